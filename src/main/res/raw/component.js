/**
 * component.js: App(), Page() and Component() record the definition of the module being loaded
 * (the route's script); Java then creates instances of it (__instanceComponent__), calls their
 * functions by path (__CallComponentFunction__: "methods.onLoad", "lifetimes.created",
 * "__bindInit__", "__setProperty__", a handler name...) and drops them (__destoryComponent__).
 * Java always calls functions under methods.* or lifetimes.*, so the user definitions are
 * normalised to that shape:
 *   App({onLaunch, onShow, onHide, onError, ...})   -> methods.*, onError as methods.error
 *   Page({data, onLoad, onReady, onShow, onHide, onUnload, handlers, ...}) -> data, methods.*
 *   Component({properties, data, methods, lifetimes, created, attached, ready, ...}) as is
 * App and Page fields and Component methods are also put on the instance (this.x).
 */
(function (global) {

    var instances = Object.create(null);
    var appInstance = null;
    var LIFETIMES = ['created', 'attached', 'ready', 'moved', 'detached'];

    // copy of plain objects and arrays, so instances of one route do not share their data
    function clone(value) {
        if (Array.isArray(value)) return value.map(clone);
        if (value && typeof value === 'object' && Object.getPrototypeOf(value) === Object.prototype) {
            var copy = {};
            for (var key in value) copy[key] = clone(value[key]);
            return copy;
        }
        return value;
    }

    function register(definition) {
        var module = __currentModule__();
        if (module) module.definition = definition;
    }

    // App/Page: functions -> methods (App's onError as error), everything but data on the instance
    function normalise(options, isApp) {
        var definition = { data: options.data || {}, properties: {}, methods: {}, lifetimes: {}, own: {} };
        for (var key in options) {
            if (key === 'data') continue;
            if (typeof options[key] === 'function') {
                definition.methods[isApp && key === 'onError' ? 'error' : key] = options[key];
            }
            definition.own[key] = options[key];
        }
        return definition;
    }

    function App(options) {
        register(normalise(options || {}, true));
    }

    function Page(options) {
        register(normalise(options || {}, false));
    }

    function Component(options) {
        options = options || {};
        var lifetimes = {};
        LIFETIMES.forEach(function (name) {
            var fn = (options.lifetimes && options.lifetimes[name]) || options[name];
            if (typeof fn === 'function') lifetimes[name] = fn;
        });
        register({
            data: options.data || {},
            properties: options.properties || {},
            methods: options.methods || {},
            lifetimes: lifetimes,
            own: options.methods || {}
        });
    }

    function defaultOf(type) {
        if (type === String) return '';
        if (type === Number) return 0;
        if (type === Boolean) return false;
        if (type === Array) return [];
        return null;
    }

    // attribute text -> value of the declared property type
    function convert(text, type) {
        if (text === null || text === undefined) return defaultOf(type);
        if (type === String) return String(text);
        if (type === Number) return Number(text);
        if (type === Boolean) return text !== '' && text !== 'false';
        if (type === Object || type === Array) {
            try {
                return JSON.parse(text);
            } catch (e) {
                return defaultOf(type);
            }
        }
        return text;
    }

    function Instance() {
        __ViewModel__.call(this);
    }

    Instance.prototype = Object.create(__ViewModel__.prototype);
    Instance.prototype.constructor = Instance;

    // data-* attribute of the component's tag (name lower-cased by Java)
    Instance.prototype.__setDataset__ = function (name, value) {
        this.dataset[name] = value;
    };

    /**
     * Attribute of the component's tag. Only declared properties are taken; the HTML parser
     * lower-cases attribute names, so a declared name is also matched ignoring case.
     */
    Instance.prototype.__setProperty__ = function (name, value) {
        var types = this.__propertyTypes__;
        var key = name in types ? name : null;
        for (var k in types) {
            if (key === null && k.toLowerCase() === String(name).toLowerCase()) key = k;
        }
        if (key === null) return;
        var patch = {};
        patch[key] = this.properties[key] = convert(value, types[key]);
        this.setData(patch);
    };

    function instantiate(definition, id, rootId, route) {
        var instance = new Instance();
        instance.id = id;
        instance.rootId = rootId;
        instance.route = route.charAt(0) === '/' ? route.substring(1) : route;
        instance.data = clone(definition.data || {});
        instance.properties = {};
        instance.methods = definition.methods || {};
        instance.lifetimes = definition.lifetimes || {};
        instance.dataset = {};
        instance.__propertyTypes__ = Object.create(null);
        var properties = definition.properties || {};
        for (var name in properties) {
            var property = properties[name];
            var full = property !== null && typeof property === 'object'; // {type, value} or a type
            var type = full ? property.type : property;
            var value = full && 'value' in property ? clone(property.value) : defaultOf(type);
            instance.__propertyTypes__[name] = type;
            instance.properties[name] = instance.data[name] = value;
        }
        var own = definition.own || {};
        for (var key in own) {
            if (!(key in instance)) instance[key] = clone(own[key]);
        }
        return instance;
    }

    /**
     * Creates instance id from the definition of the module defined for route ("/app" is the
     * App). rootId is the page id (the app's own id for the app); components of a page are created
     * before the page itself. A route whose script fails still gets an (empty) instance.
     */
    function __instanceComponent__(rootId, id, route) {
        var module = __routeModule__(route);
        var error = null;
        try {
            if (module) require(module.id);
        } catch (e) {
            error = e;
        }
        var definition = module && module.definition;
        if (instances[id]) instances[id].__bindDestroy__();
        var instance = instantiate(definition || {}, id, rootId, route);
        instances[id] = instance;
        if (route === '/app') appInstance = instance;
        if (error) throw error;
    }

    function __destoryComponent__(id) {
        var instance = instances[id];
        if (!instance) return;
        instance.__bindDestroy__();
        delete instances[id];
        if (appInstance === instance) appInstance = null;
    }

    /**
     * Calls the function at the dotted path fnPath of instance id with the remaining arguments and
     * this = the instance. A bare handler name is also looked up under methods. Unknown ids and
     * paths do nothing; nothing is returned to Java.
     */
    function __CallComponentFunction__(id, fnPath) {
        var instance = instances[id];
        if (!instance) return;
        var fn = fnPath.split('.').reduce(function (object, key) {
            return object === null || object === undefined ? undefined : object[key];
        }, instance);
        if (typeof fn !== 'function' && fnPath.indexOf('.') < 0) fn = instance.methods[fnPath];
        if (typeof fn === 'function') fn.apply(instance, Array.prototype.slice.call(arguments, 2));
    }

    function __getInstance__(id) {
        return instances[id] || null;
    }

    function __getAppInstance__() {
        return appInstance;
    }

    global.App = App;
    global.Page = Page;
    global.Component = Component;
    global.__instanceComponent__ = __instanceComponent__;
    global.__destoryComponent__ = __destoryComponent__;
    global.__CallComponentFunction__ = __CallComponentFunction__;
    global.__getInstance__ = __getInstance__;
    global.__getAppInstance__ = __getAppInstance__;
})(this);

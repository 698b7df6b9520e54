/**
 * appservice.js: the module system (define/require), the callback table and the bridge helpers
 * the native objects call (__CallBack__, __VoidCallBack__, __CallApi__, __funCallBack__), and the
 * globals J2V8 lacks (console, timers) plus getApp and getCurrentPages.
 * Runs after ComponetManager has created __gloabl__ and the api object, before mvvm.js and
 * component.js. Java reaches JS only through __JSCallBrige__ / __VoidJSCallBrige__.
 */
(function (global) {

    // ---------------------------------------------------------------- modules

    // name -> module {id, exports, loaded, definition}; factories run lazily, once per define
    var modules = Object.create(null);
    var factories = Object.create(null);
    // modules whose factory is running, innermost last
    var loading = [];

    /**
     * Registers (or replaces) a module. Java wraps page, component, app, file and native module
     * scripts as define('<name>', function(module, window){ ... }).
     */
    function define(name, factory) {
        factories[name] = factory;
        modules[name] = { id: name, exports: {}, loaded: false, definition: null };
    }

    function load(module) {
        if (!module.loaded) {
            module.loaded = true;
            loading.push(module);
            try {
                factories[module.id].call(module.exports, module, global);
            } catch (e) {
                // a failed factory runs again on the next require
                module.loaded = false;
                throw e;
            } finally {
                loading.pop();
            }
        }
        return module;
    }

    // "/a/b/c" + "../d" -> "/a/d"
    function join(base, path) {
        var parts = base.split('/');
        parts.pop();
        path.split('/').forEach(function (p) {
            if (p === '..') parts.pop();
            else if (p !== '.' && p !== '') parts.push(p);
        });
        return '/' + parts.filter(function (p) { return p !== ''; }).join('/');
    }

    /**
     * A registered name is used as is. "./x" and "../x" resolve against the module being loaded,
     * other paths ("utils/x", "/utils/x") against the project root; a path without extension gets
     * ".js". Anything else is a native module name (e.g. "__timer__", "sqlite"). A name not yet
     * registered is asked from Java (__gloabl__.define), which defines file and native modules.
     */
    function require(name) {
        var id = name;
        if (!modules[id]) {
            var current = loading.length ? loading[loading.length - 1].id : '/';
            if (name.charAt(0) === '.') {
                id = join(current.charAt(0) === '/' ? current : '/' + current, name);
            } else if (name.indexOf('/') >= 0 || /\.js$/.test(name)) {
                id = name.charAt(0) === '/' ? name : '/' + name;
            }
            if (!modules[id] && id.charAt(0) === '/' && !/\.[^\/]*$/.test(id)) id += '.js';
            if (!modules[id]) __gloabl__.define(id);
        }
        if (!modules[id]) throw new Error("module '" + name + "' is not defined");
        return load(modules[id]).exports;
    }

    /**
     * The module registered for a route (page, component or "/app"), or null; require(module.id)
     * loads it. The route is tried as given, then without a query and with or without its leading
     * "/". Java defines every route before instancing it, so Java is not asked here.
     */
    function routeModule(route) {
        var path = route.split('?')[0];
        var names = [route, path, path.charAt(0) === '/' ? path.substring(1) : '/' + path];
        for (var i = 0; i < names.length; i++) {
            if (modules[names[i]]) return modules[names[i]];
        }
        return null;
    }

    // the module whose factory is running (Page()/Component()/App() attach their definition to it)
    function currentModule() {
        return loading.length ? loading[loading.length - 1] : null;
    }

    // ---------------------------------------------------------------- callbacks

    // id -> {fn, once, group}; ids are "cb<n>" (no quote or backslash: Java quotes them)
    var callbacks = Object.create(null);
    var seq = 0;

    /**
     * Stores a function Java may call back through __funCallBack__('<id>', ...). once: dropped
     * after its first call; group: the success/fail/complete of one options object
     * ({ids: {key -> id}, keys: {id -> key}}).
     */
    function addCallBack(fn, once, group) {
        var id = 'cb' + (++seq);
        callbacks[id] = { fn: fn, once: !!once, group: group || null };
        return id;
    }

    function removeCallBack(id) {
        delete callbacks[id];
    }

    /**
     * Java calls this with no value (timers) or one JSON value (api results). A success/fail/
     * complete group is dropped after complete, or after success/fail when it has no complete;
     * other callbacks (intervals, progress handlers) stay until removed.
     */
    function __funCallBack__(id) {
        var entry = callbacks[id];
        if (!entry) return undefined;
        if (entry.once) removeCallBack(id);
        var group = entry.group;
        if (group) {
            var key = group.keys[id];
            if (key === 'complete' || ((key === 'success' || key === 'fail') && !group.ids.complete)) {
                for (var k in group.ids) removeCallBack(group.ids[k]);
            }
        }
        entry.fn.apply(null, Array.prototype.slice.call(arguments, 1));
        return undefined;
    }

    // deep copy of an argument object with its functions replaced by callback ids
    function replaceFunctions(value, group) {
        if (typeof value === 'function') return addCallBack(value);
        if (value === null || typeof value !== 'object') return value;
        if (typeof value.toJSON === 'function') return value.toJSON();
        var copy = Array.isArray(value) ? [] : {};
        Object.keys(value).forEach(function (key) {
            var item = value[key];
            if (group && typeof item === 'function' && /^(success|fail|complete)$/.test(key)) {
                copy[key] = addCallBack(item, false, group);
                group.ids[key] = copy[key];
                group.keys[copy[key]] = key;
            } else {
                copy[key] = replaceFunctions(item, null);
            }
        });
        return copy;
    }

    /**
     * [comId, methodName, ...args] as strings for Java: a function becomes a callback id, an
     * object or array JSON text (its functions ids), null/undefined null, anything else String(x).
     */
    function toJavaArgs(comId, methodName, convertFunc, args) {
        var out = [comId, methodName];
        for (var i = 0; i < args.length; i++) {
            var a = args[i];
            if (a === null || a === undefined) out.push(null);
            else if (typeof a === 'function') out.push(convertFunc ? addCallBack(a) : String(a));
            else if (typeof a === 'object') {
                out.push(JSON.stringify(convertFunc ? replaceFunctions(a, { ids: {}, keys: {} }) : a));
            }
            else out.push(String(a));
        }
        return out;
    }

    /**
     * Java answers with text: "null", JSON, a JS object literal with functions (task objects,
     * createModule), a quoted JS string ("'fail: ...'") or raw text (a stored value).
     */
    function fromJava(result) {
        if (typeof result !== 'string') return result;
        try {
            return JSON.parse(result);
        } catch (e) {
            var c = result.charAt(0);
            if (c === '{' || c === '[' || c === "'") {
                try {
                    return (0, eval)('(' + result + ')');
                } catch (e2) {
                    return result;
                }
            }
            return result;
        }
    }

    // body of every native object method that returns a value
    function __CallBack__(comId, methodName, self, convertFunc, args) {
        return fromJava(__JSCallBrige__.apply(null, toJavaArgs(comId, methodName, convertFunc, args)));
    }

    // body of every native object method that returns nothing
    function __VoidCallBack__(comId, methodName, self, convertFunc, args) {
        __VoidJSCallBrige__.apply(null, toJavaArgs(comId, methodName, convertFunc, args));
    }

    // body of every api member: <apiPrefix>.x(...) -> require('<module>').<method>(...)
    function __CallApi__(moduleName, methodName, self, args) {
        var mod = require(moduleName);
        return mod[methodName].apply(mod, args);
    }

    // ---------------------------------------------------------------- globals

    function text(value) {
        if (typeof value === 'string') return value;
        if (value instanceof Error) return value.stack || String(value);
        if (value === undefined || typeof value === 'function') return String(value);
        try {
            return JSON.stringify(value);
        } catch (e) {
            return String(value);
        }
    }

    // console -> ConsoleComponent (__console__): arguments arrive as text joined by spaces
    var console = {};
    ['log', 'info', 'debug', 'warn', 'error'].forEach(function (level) {
        console[level] = function () {
            var out = require('__console__');
            out[level].apply(out, Array.prototype.map.call(arguments, text));
        };
    });

    // timers -> TimerComponent (__timer__); timer id -> callback id
    var timeouts = Object.create(null);
    var intervals = Object.create(null);

    // Java reads the delay with Integer.parseInt; its Timer rejects an interval period of 0
    function delayOf(delay, min) {
        return Math.max(min, Math.floor(+delay) || 0);
    }

    function setTimeout(fn, delay) {
        var extra = Array.prototype.slice.call(arguments, 2);
        var timerId;
        var id = addCallBack(function () {
            delete timeouts[timerId];
            fn.apply(global, extra);
        }, true);
        timerId = __CallApi__('__timer__', 'setTimeout', null, [id, delayOf(delay, 0)]);
        timeouts[timerId] = id;
        return timerId;
    }

    function clearTimeout(timerId) {
        if (timeouts[timerId] === undefined) return;
        removeCallBack(timeouts[timerId]);
        delete timeouts[timerId];
        __CallApi__('__timer__', 'clearTimeout', null, [timerId]);
    }

    function setInterval(fn, delay) {
        var extra = Array.prototype.slice.call(arguments, 2);
        var id = addCallBack(function () {
            fn.apply(global, extra);
        });
        var timerId = __CallApi__('__timer__', 'setInterval', null, [id, delayOf(delay, 1)]);
        intervals[timerId] = id;
        return timerId;
    }

    function clearInterval(timerId) {
        if (intervals[timerId] === undefined) return;
        removeCallBack(intervals[timerId]);
        delete intervals[timerId];
        __CallApi__('__timer__', 'clearInterval', null, [timerId]);
    }

    // the App() instance (component.js keeps the instances)
    function getApp() {
        return __getAppInstance__();
    }

    // page instances from the first opened to the current one (AppComponent, __app__)
    function getCurrentPages() {
        var pages = require('__app__').getCurrentPages() || [];
        return pages.map(function (p) {
            return __getInstance__(p.id);
        }).filter(function (page) {
            return !!page;
        });
    }

    global.define = define;
    global.require = require;
    global.__routeModule__ = routeModule;
    global.__currentModule__ = currentModule;
    global.__funCallBack__ = __funCallBack__;
    global.__CallBack__ = __CallBack__;
    global.__VoidCallBack__ = __VoidCallBack__;
    global.__CallApi__ = __CallApi__;
    global.console = console;
    global.setTimeout = setTimeout;
    global.clearTimeout = clearTimeout;
    global.setInterval = setInterval;
    global.clearInterval = clearInterval;
    global.getApp = getApp;
    global.getCurrentPages = getCurrentPages;
})(this);

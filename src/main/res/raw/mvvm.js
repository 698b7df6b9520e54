/**
 * mvvm.js: data binding. Java registers the binds of a template (__bindWatchBatch__), starts them
 * (__bindInit__) and drops the watchers of removed :for copies (__bindRemoveWatch__); every bind
 * is evaluated against the instance's data (plus the :for item scopes) and each changed value is
 * sent back through the bind module: notify(rootId, watcherId, bindId, value, oldValue).
 * Defines __ViewModel__, the base of every instance component.js creates.
 */
(function (global) {

    var TAG = /\{\{([^{}]+)\}\}/;

    var templates = Object.create(null); // expression text -> {parts: [text, expr, text...], single}
    var functions = Object.create(null); // expression -> function(scope)
    var binds = Object.create(null);     // bind id -> {bind, owner}: parse-time bind, instance holding it
    var watchers = Object.create(null);  // element uid -> {bind id -> watcher}
    var lists = Object.create(null);     // uid of a :for element (template or copy) -> {item, index, list}

    function compile(expr) {
        if (!functions[expr]) {
            try {
                functions[expr] = new Function('__scope__', 'with (__scope__) { return (' + expr + '); }');
            } catch (e) {
                functions[expr] = function () { return undefined; };
            }
        }
        return functions[expr];
    }

    // a name missing from the data (or any other error) gives undefined, shown as ""
    function evaluate(expr, scope) {
        try {
            return compile(expr)(scope);
        } catch (e) {
            return undefined;
        }
    }

    // Java stores the whole text with backticks escaped: "a {{b}} c" -> ["a ", "b", " c"]
    function parse(expression) {
        var template = templates[expression];
        if (!template) {
            var parts = expression.replace(/\\`/g, '`').split(TAG);
            template = {
                parts: parts,
                single: parts.length === 3 && !parts[0].trim() && !parts[2].trim()
            };
            templates[expression] = template;
        }
        return template;
    }

    function toText(value) {
        if (value === undefined || value === null) return '';
        if (typeof value === 'object') return JSON.stringify(value);
        return String(value);
    }

    // every {{e}} replaced by its value
    function render(template, scope) {
        return template.parts.map(function (part, i) {
            return i % 2 ? toText(evaluate(part, scope)) : part;
        }).join('');
    }

    // the value itself for a lone {{e}}, otherwise the text
    function raw(template, scope) {
        return template.single ? evaluate(template.parts[1], scope) : render(template, scope);
    }

    function toList(value) {
        if (Array.isArray(value)) return value;
        if (typeof value === 'number') {
            var list = [];
            for (var i = 0; i < value; i++) list.push(i);
            return list;
        }
        return [];
    }

    /**
     * The data, plus for each enclosing :for (outermost first, forIds) its item and index names
     * set to the entry at the watcher's index (itemIndex "i,j").
     */
    function scopeOf(watcher) {
        var data = watcher.owner.data;
        if (!watcher.forIds.length) return data;
        var scope = Object.create(data);
        watcher.forIds.forEach(function (uid, k) {
            var forList = lists[uid];
            if (forList) {
                var index = watcher.indexes[k];
                scope[forList.item] = forList.list[index];
                scope[forList.index] = index;
            }
        });
        return scope;
    }

    // text per bind type: FOR the JSON array (its list kept for the item scopes), IF "true"/"false"
    function compute(watcher) {
        var bind = watcher.bind;
        var template = parse(bind.expression || '');
        var scope = scopeOf(watcher);
        if (bind.bindType === 'FOR') {
            var list = toList(raw(template, scope));
            lists[watcher.watcherId] = {
                item: bind.item || 'item',
                index: bind.index || 'index',
                list: list
            };
            return JSON.stringify(list);
        }
        if (bind.bindType === 'IF') return String(!!raw(template, scope));
        return render(template, scope);
    }

    function watch(owner, bind, uid, forIds, itemIndex) {
        var byBind = watchers[uid] || (watchers[uid] = Object.create(null));
        if (byBind[bind.id]) byBind[bind.id].removed = true;
        var watcher = {
            owner: owner,
            bind: bind,
            watcherId: uid,
            forIds: forIds || [],
            indexes: itemIndex ? String(itemIndex).split(',').map(Number) : [],
            value: undefined,
            removed: false
        };
        byBind[bind.id] = watcher;
        owner.__watchers__.push(watcher);
        return watcher;
    }

    // evaluates the watchers; a new value (always the first one) goes to Java
    function run(list) {
        list.forEach(function (watcher) {
            if (watcher.removed) return;
            var value = compute(watcher);
            if (value !== watcher.value) {
                var oldValue = watcher.value === undefined ? null : watcher.value;
                watcher.value = value;
                require('__bind__').notify(watcher.owner.rootId, watcher.watcherId, watcher.bind.id,
                    value, oldValue);
            }
        });
    }

    // "a.b[1].c" -> a.b[1].c = value, creating objects/arrays on the way
    function setPath(target, path, value) {
        var keys = String(path).replace(/\[(\d+)\]/g, '.$1').split('.');
        var object = target;
        for (var i = 0; i < keys.length - 1; i++) {
            if (object[keys[i]] === null || typeof object[keys[i]] !== 'object') {
                object[keys[i]] = /^\d+$/.test(keys[i + 1]) ? [] : {};
            }
            object = object[keys[i]];
        }
        object[keys[keys.length - 1]] = value;
    }

    /**
     * Base of the instances. rootId (the page id) and data are set by component.js. Binds are
     * evaluated from __bindInit__ on; before that setData only changes the data.
     */
    function ViewModel() {
        this.data = {};
        this.__watchers__ = [];
        this.__bindReady__ = false;
    }

    ViewModel.prototype.setData = function (patch, callback) {
        for (var key in patch) setPath(this.data, key, patch[key]);
        if (this.__bindReady__) this.__bindUpdate__();
        if (typeof callback === 'function') callback.call(this);
    };

    ViewModel.prototype.__bindUpdate__ = function () {
        this.__watchers__ = this.__watchers__.filter(function (watcher) {
            return !watcher.removed;
        });
        run(this.__watchers__.slice());
    };

    /**
     * Parse-time binds are kept by id; those outside any :for (empty forIds) are watched at once.
     * A FORITEM watches the bind it names on one :for copy (watcherId) and is evaluated at once
     * when binding has started: Java registers them while handling a :for notify.
     */
    ViewModel.prototype.__bindWatchBatch__ = function (list) {
        var fresh = [];
        for (var i = 0; i < list.length; i++) {
            var bind = list[i];
            var watcher = null;
            if (bind.bindType === 'FORITEM') {
                // the bind may belong to another instance (e.g. slot content of a page)
                var known = binds[bind.id];
                if (known) {
                    watcher = watch(known.owner, known.bind, bind.watcherId, bind.forIds, bind.itemIndex);
                }
            } else {
                binds[bind.id] = { bind: bind, owner: this };
                if (!bind.forIds || !bind.forIds.length) watcher = watch(this, bind, bind.watcherId, [], '');
            }
            if (watcher && watcher.owner.__bindReady__) fresh.push(watcher);
        }
        run(fresh);
    };

    ViewModel.prototype.__bindInit__ = function () {
        this.__bindReady__ = true;
        this.__bindUpdate__();
    };

    /**
     * uids of removed :for copies. Watchers inside a removed copy's own list (nested :for) go as
     * well: their forIds name the copy.
     */
    ViewModel.prototype.__bindRemoveWatch__ = function (uids) {
        var gone = Object.create(null);
        uids.forEach(function (uid) {
            gone[uid] = true;
        });
        Object.keys(watchers).forEach(function (uid) {
            var byBind = watchers[uid];
            var ids = Object.keys(byBind);
            var inside = ids.length && byBind[ids[0]].forIds.some(function (forId) {
                return gone[forId];
            });
            if (gone[uid] || inside) {
                ids.forEach(function (id) {
                    byBind[id].removed = true;
                });
                delete watchers[uid];
                delete lists[uid];
            }
        });
    };

    // drops every bind and watcher of this instance
    ViewModel.prototype.__bindDestroy__ = function () {
        this.__watchers__.forEach(function (watcher) {
            watcher.removed = true;
            var byBind = watchers[watcher.watcherId];
            if (byBind && byBind[watcher.bind.id] === watcher) delete byBind[watcher.bind.id];
            delete lists[watcher.watcherId];
        });
        this.__watchers__ = [];
        for (var id in binds) {
            if (binds[id].owner === this) delete binds[id];
        }
    };

    global.__ViewModel__ = ViewModel;
})(this);

/*
 * Bridge between an H5 app page and the ELight container (ELH5Activity). The container injects
 * this script after every page load; the page then uses window.elight:
 *
 *   elight.navigateTo({url, title})                 open a page in a new container screen
 *   elight.getNetworkType({success, complete})      success({networkType})
 *   elight.setClipboardData({data})
 *   elight.request({url, method, data, header, dataType, success, fail, complete})
 *                                                   success({data, statusCode, header, errMsg})
 *   elight.openFileList({user, canShare})           the transfer list of this app's files
 *   elight.previewFile({url, name, unique, user, size, canShare})
 *   elight.downloadFile({url, name, unique, user})
 *   elight.getFileInfo({url | unique, user, success, fail, complete})
 *                                                   success({status, unique, url, name, type, path, size, complete})
 *   elight.onShow(fn)                               fn() each time the screen shows
 *   elight.ready(fn)                                fn() once the bridge is there
 *
 * Because the script arrives after the page has loaded, a page waits for it with elight.ready
 * when elight exists, or else with the "ElightJSBridgeReady" document event or a global
 * function window.onElightReady. Relative URLs are resolved against the page's address.
 *
 * Each message to Java is {method, params: [JSON text of the options]}; callbacks are kept here
 * under string ids that Java hands back to __triggerElightCallbackFunction.
 */
(function (w) {
    if (w.elight && w.elight.__bridge) {
        return; // injected again into the same page: keep the callbacks registered so far
    }

    var callbacks = {};
    var lifetimes = {onShow: []};
    var seq = 0;

    function addCallback(fn, once) {
        var id = 'cb_' + (++seq) + '_' + new Date().getTime();
        callbacks[id] = function (res) {
            if (once) {
                delete callbacks[id];
            }
            if (typeof fn === 'function') {
                fn(res);
            }
        };
        return id;
    }

    function post(method, options) {
        w._elightJSBridge_.postMessage(JSON.stringify({
            method: method,
            params: [JSON.stringify(options || {})]
        }));
    }

    function absolute(url) {
        if (!url) {
            return url;
        }
        var a = document.createElement('a');
        a.href = url;
        return a.href;
    }

    function copy(options) {
        var result = {};
        for (var key in (options || {})) {
            if (Object.prototype.hasOwnProperty.call(options, key) && typeof options[key] !== 'function') {
                result[key] = options[key];
            }
        }
        return result;
    }

    // success/fail become ids; complete runs after either of them
    function withCallbacks(options, result, once) {
        var complete = options && options.complete;
        result.success = addCallback(function (res) {
            if (options && typeof options.success === 'function') {
                options.success(res);
            }
            if (typeof complete === 'function') {
                complete(res);
            }
        }, once);
        result.fail = addCallback(function (res) {
            if (options && typeof options.fail === 'function') {
                options.fail(res);
            }
            if (typeof complete === 'function') {
                complete(res);
            }
        }, once);
        return result;
    }

    function formEncode(data) {
        var parts = [];
        for (var key in data) {
            if (Object.prototype.hasOwnProperty.call(data, key)) {
                parts.push(encodeURIComponent(key) + '=' + encodeURIComponent(data[key]));
            }
        }
        return parts.join('&');
    }

    var elight = {
        __bridge: true,

        navigateTo: function (options) {
            var opts = copy(options);
            opts.url = absolute(opts.url);
            post('navigateTo', opts);
        },

        getNetworkType: function (options) {
            // Java answers success only and never removes it, so the callback removes itself
            post('getNetworkType', withCallbacks(options, {}, true));
        },

        setClipboardData: function (options) {
            var opts = copy(options);
            opts.data = (opts.data === undefined || opts.data === null) ? '' : String(opts.data);
            post('setClipboardData', opts);
        },

        request: function (options) {
            var opts = copy(options);
            var header = {};
            for (var key in (opts.header || {})) {
                if (Object.prototype.hasOwnProperty.call(opts.header, key)) {
                    header[key] = String(opts.header[key]);
                }
            }
            var data = opts.data;
            if (data === undefined || data === null) {
                data = '';
            } else if (typeof data === 'object') {
                var type = header['Content-Type'] || header['content-type'];
                if (!type) {
                    header['Content-Type'] = type = 'application/json';
                }
                data = type.indexOf('json') >= 0 ? JSON.stringify(data) : formEncode(data);
            } else {
                data = String(data);
            }
            var dataType = opts.dataType || 'json';
            var success = options && options.success;
            var req = {
                url: absolute(opts.url),
                method: (opts.method || 'GET').toUpperCase(),
                data: data,
                header: header
            };
            withCallbacks({
                success: function (res) {
                    if (dataType === 'json' && typeof res.data === 'string') {
                        try {
                            res.data = JSON.parse(res.data);
                        } catch (e) {
                            // not JSON: keep the text
                        }
                    }
                    if (typeof success === 'function') {
                        success(res);
                    }
                },
                fail: options && options.fail,
                complete: options && options.complete
            }, req, false);
            post('request', req);
        },

        openFileList: function (options) {
            post('openFileList', copy(options));
        },

        previewFile: function (options) {
            var opts = copy(options);
            opts.url = absolute(opts.url);
            post('previewFile', opts);
        },

        downloadFile: function (options) {
            var opts = copy(options);
            opts.url = absolute(opts.url);
            post('downloadFile', opts);
        },

        getFileInfo: function (options) {
            var opts = copy(options);
            if (opts.url) {
                opts.url = absolute(opts.url);
            }
            post('getFileInfo', withCallbacks(options, opts, false));
        },

        onShow: function (fn) {
            if (typeof fn === 'function') {
                lifetimes.onShow.push(fn);
            }
        },

        ready: function (fn) {
            if (typeof fn === 'function') {
                fn();
            }
        }
    };

    w.__triggerElightCallbackFunction = function (id, result) {
        var fn = callbacks[id];
        if (fn) {
            fn(result);
        }
    };

    w.__removeCallbackFunction = function (ids) {
        for (var i = 0; i < (ids || []).length; i++) {
            delete callbacks[ids[i]];
        }
    };

    w.__triggerElightlifetimes = function (name) {
        var list = lifetimes[name] || [];
        for (var i = 0; i < list.length; i++) {
            try {
                list[i]();
            } catch (e) {
                console.error(e);
            }
        }
    };

    w.elight = elight;

    // the page is ready for the bridge now
    if (typeof w.onElightReady === 'function') {
        w.onElightReady();
    }
    var event = document.createEvent('Event');
    event.initEvent('ElightJSBridgeReady', false, false);
    document.dispatchEvent(event);
    // the container's first onShow came before the bridge existed
    w.__triggerElightlifetimes('onShow');
})(window);

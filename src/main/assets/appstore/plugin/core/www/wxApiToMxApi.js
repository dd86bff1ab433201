// Injected by MXCommon into each page the web container finishes loading: a page written for the
// WeChat JS API (wx.*) gets its calls answered by this container's MXCommon plugin, with the
// wx-style {success, fail, complete} callbacks.
(function () {
    var wx = window.wx = window.wx || {};
    var waiting = [];
    var isReady = false;
    document.addEventListener('deviceready', function () {
        isReady = true;
        waiting.splice(0).forEach(function (fn) { fn(); });
    }, false);
    function whenReady(fn) {
        if (isReady) { fn(); } else { waiting.push(fn); }
    }
    // action: the MXCommon action; args: the action's arguments from the wx options.
    function toMx(action, args, result) {
        return function (options) {
            options = options || {};
            whenReady(function () {
                window.cordova.exec(function (value) {
                    value = result ? result(value) : value;
                    if (options.success) { options.success(value); }
                    if (options.complete) { options.complete(value); }
                }, function (error) {
                    if (options.fail) { options.fail(error); }
                    if (options.complete) { options.complete(error); }
                }, 'MXCommon', action, args(options));
            });
        };
    }
    wx.config = function () {};
    wx.ready = whenReady;
    wx.error = function () {};
    wx.chooseImage = toMx('chooseImage', function (o) {
        return [{count: o.count || 9, types: o.sourceType || ['album', 'camera']}];
    });
    wx.previewImage = toMx('browseImages', function (o) {
        var urls = o.urls || [];
        return [urls, Math.max(0, urls.indexOf(o.current))];
    });
    wx.scanQRCode = toMx('scanQRCode', function (o) {
        return [o.needResult === 1 || o.needResult === true];
    }, function (text) {
        return {resultStr: text};
    });
})();

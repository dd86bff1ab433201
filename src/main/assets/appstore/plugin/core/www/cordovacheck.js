// Injected by MXCommon into each page the web container finishes loading: a page that did not
// include cordova.js gets the container's copy (beside this file), so that it can reach the
// native plugins through the bridge.
(function () {
    if (window.cordova) {
        return;
    }
    var self = document.currentScript;
    var script = document.createElement('script');
    script.setAttribute('type', 'text/javascript');
    script.setAttribute('src', self.src.replace('cordovacheck.js', 'cordova.js'));
    document.body.appendChild(script);
})();

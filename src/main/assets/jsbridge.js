/*
 * Page half of the app's bridge (see BridgeWebView). The app runs this after each page load.
 * A message to the app: a hidden iframe navigates to jsbridge://message/ + the URI-encoded JSON.
 * A message from the app: JsBridge._handleMessageFromNative(json).
 * Page API: JsBridge.send(data, responseCallback) reaches the app's default handler;
 * JsBridge.registerHandler(name, function (data, responseCallback) {...}) answers the app's calls.
 * Kept free of line comments and percent signs: it is run through a javascript: URL.
 */
(function () {
    if (window.JsBridge) {
        return;
    }
    var handlers = {};
    var responseCallbacks = {};
    var uniqueId = 1;

    function postToApp(message) {
        var iframe = document.createElement('iframe');
        iframe.style.display = 'none';
        iframe.src = 'jsbridge://message/' + encodeURIComponent(JSON.stringify(message));
        document.documentElement.appendChild(iframe);
        setTimeout(function () {
            document.documentElement.removeChild(iframe);
        }, 0);
    }

    function send(data, responseCallback) {
        var message = {data: data};
        if (responseCallback) {
            var callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();
            responseCallbacks[callbackId] = responseCallback;
            message.callbackId = callbackId;
        }
        postToApp(message);
    }

    function registerHandler(handlerName, handler) {
        handlers[handlerName] = handler;
    }

    function _handleMessageFromNative(json) {
        var message = JSON.parse(json);
        if (message.responseId) {
            var responseCallback = responseCallbacks[message.responseId];
            if (responseCallback) {
                delete responseCallbacks[message.responseId];
                responseCallback(message.responseData);
            }
            return;
        }
        var handler = handlers[message.handlerName];
        if (handler) {
            handler(message.data, function (responseData) {
                if (message.callbackId) {
                    postToApp({responseId: message.callbackId, responseData: responseData});
                }
            });
        }
    }

    window.JsBridge = {
        send: send,
        registerHandler: registerHandler,
        _handleMessageFromNative: _handleMessageFromNative
    };
    var readyEvent = document.createEvent('Events');
    readyEvent.initEvent('JsBridgeReady', false, false);
    document.dispatchEvent(readyEvent);
})();

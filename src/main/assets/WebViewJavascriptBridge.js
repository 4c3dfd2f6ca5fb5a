// Page side of BridgeWebView's bridge, put into the page once it has loaded.
// Page to native: AndroidBridge.send(json); native to page: WebViewJavascriptBridge._handleMessageFromNative(message).
// A message is {handlerName, data, callbackId} (a call) or {responseId, responseData} (an answer).
(function () {
    if (window.WebViewJavascriptBridge) return;
    var handlers = {}, callbacks = {}, lastId = 0;

    function send(message) {
        AndroidBridge.send(JSON.stringify(message));
    }

    window.WebViewJavascriptBridge = {
        registerHandler: function (name, handler) {
            handlers[name] = handler;
        },
        callHandler: function (name, data, callback) {
            var message = {handlerName: name, data: data};
            if (callback) {
                message.callbackId = ++lastId;
                callbacks[lastId] = callback;
            }
            send(message);
        },
        _handleMessageFromNative: function (message) {
            if (message.responseId) {
                var callback = callbacks[message.responseId];
                delete callbacks[message.responseId];
                if (callback) callback(message.responseData);
                return;
            }
            var handler = handlers[message.handlerName];
            if (handler) handler(message.data, function (data) {
                send({responseId: message.callbackId, responseData: data});
            });
        }
    };
    document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));
})();

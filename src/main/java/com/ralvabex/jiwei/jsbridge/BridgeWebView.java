package com.ralvabex.jiwei.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Web view that talks to its page through the bridge script (assets/jsbridge.js). Both ways a
 * message is JsBridgeMessage JSON: the page's messages arrive through JsBridgeBase, and this view
 * sends to the page with loadUrl("javascript:...").
 */
public class BridgeWebView extends WebView {

    /**
     * The page sends a message by navigating a hidden iframe to this prefix plus the
     * URI-encoded message JSON.
     */
    public static final String MESSAGE_PREFIX = "jsbridge://message/";
    /**
     * The page-side function that receives a message's JSON as a string.
     */
    public static final String JS_RECEIVE = "javascript:JsBridge._handleMessageFromNative(";

    private BridgeHandler defaultHandler;
    private Map<String, ResponseCallback> responseCallbacks = new HashMap<String, ResponseCallback>();
    private long uniqueId = 0;

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Gets every message that the page sends.
     */
    public void setDefaultHandler(BridgeHandler handler) {
        this.defaultHandler = handler;
    }

    /**
     * Sends data to the page's handler of that name; its reply reaches the callback.
     */
    public void callHandler(String handlerName, String data, ResponseCallback callback) {
        JsBridgeMessage message = new JsBridgeMessage();
        message.setHandlerName(handlerName);
        message.setData(data);
        if (callback != null) {
            String callbackId = "java_cb_" + (++uniqueId);
            responseCallbacks.put(callbackId, callback);
            message.setCallbackId(callbackId);
        }
        sendToPage(message);
    }

    /**
     * The JSON goes in as a JS string literal; "%" is escaped too, since a javascript: URL is
     * percent-decoded before it runs.
     */
    private void sendToPage(JsBridgeMessage message) {
        String literal = JSONObject.quote(message.toJson()).replace("%", "\\u0025");
        loadUrl(JS_RECEIVE + literal + ");");
    }

    /**
     * A reply goes to the callback that waits for it; any other message goes to the default
     * handler, whose reply is sent back when the page asked for one.
     */
    void handleMessage(String json) {
        final JsBridgeMessage message = JsBridgeMessage.fromJson(json);
        if (message.getResponseId() != null) {
            ResponseCallback callback = responseCallbacks.remove(message.getResponseId());
            if (callback != null) {
                callback.onResponse(message.getResponseData());
            }
            return;
        }
        if (defaultHandler == null) {
            return;
        }
        ResponseCallback reply = null;
        if (message.getCallbackId() != null) {
            reply = new ResponseCallback() {
                @Override
                public void onResponse(String data) {
                    JsBridgeMessage response = new JsBridgeMessage();
                    response.setResponseId(message.getCallbackId());
                    response.setResponseData(data);
                    sendToPage(response);
                }
            };
        }
        defaultHandler.handle(message.getData(), reply);
    }

    /**
     * A page that navigates straight to an app URL hands it to the default handler as it stands.
     */
    void handleAppUrl(String url) {
        if (defaultHandler != null) {
            defaultHandler.handle(url, null);
        }
    }
}

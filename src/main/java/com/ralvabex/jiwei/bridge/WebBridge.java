/*
 * Ties the JsBridgeBase JavaScript bridge to one BridgeWebView, adding nothing beyond the
 * inherited behaviour.
 */
package com.ralvabex.jiwei.bridge;

import com.ralvabex.jiwei.jsbridge.BridgeWebView;
import com.ralvabex.jiwei.jsbridge.JsBridgeBase;

/**
 * 功能：js交互
 */

public class WebBridge extends JsBridgeBase {

    public WebBridge(BridgeWebView webView) {
        super(webView);
    }
}

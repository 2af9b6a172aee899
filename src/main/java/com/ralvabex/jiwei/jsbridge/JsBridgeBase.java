package com.ralvabex.jiwei.jsbridge;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Web view client of the bridge: it puts the bridge script into each loaded page and takes the
 * page's messages out of the URLs it navigates to.
 */
public class JsBridgeBase extends WebViewClient {

    /**
     * The page half of the bridge, shipped in the app's assets.
     */
    public static final String BRIDGE_JS = "jsbridge.js";

    protected BridgeWebView webView;
    private String bridgeScript;

    public JsBridgeBase(BridgeWebView webView) {
        this.webView = webView;
    }

    /**
     * A bridge message or an app URL (JdcBridgeHandler.APP_URL_PREFIX) is handled here and never
     * loaded; any other URL loads in the web view.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith(BridgeWebView.MESSAGE_PREFIX)) {
            webView.handleMessage(Uri.decode(url.substring(BridgeWebView.MESSAGE_PREFIX.length())));
            return true;
        }
        if (url.startsWith(JdcBridgeHandler.APP_URL_PREFIX)) {
            webView.handleAppUrl(url);
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        String script = loadBridgeScript();
        if (script != null) {
            view.loadUrl("javascript:" + script);
        }
    }

    /**
     * Read once from assets; null if it can't be read.
     */
    private String loadBridgeScript() {
        if (bridgeScript == null) {
            try {
                InputStream in = webView.getContext().getAssets().open(BRIDGE_JS);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                in.close();
                bridgeScript = out.toString("UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bridgeScript;
    }
}

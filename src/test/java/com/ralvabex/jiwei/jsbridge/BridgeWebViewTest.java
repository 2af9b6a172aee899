/*
 * Wires a BridgeWebView to a JdcBridgeHandler as its default handler and to a WebBridge client,
 * then plays the page's side by calling the client's shouldOverrideUrlLoading with message URLs.
 * Messages the app sends to the page are read back from the last javascript: URL the shadow
 * WebView loaded. One test covers page-to-app messages and portal URLs routed to SchemeHandler.
 * The other covers an app call whose reply comes back from the page and must reach its callback
 * exactly once.
 */
package com.ralvabex.jiwei.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebViewClient;

import com.ralvabex.jiwei.AppTestCase;
import com.ralvabex.jiwei.bridge.WebBridge;
import com.ralvabex.jiwei.controller.SchemeHandlerTest;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The bridge's round trip: page messages reach the default handler and get replies; replies reach callHandler's callback. */
public class BridgeWebViewTest extends AppTestCase {

    private BridgeWebView web;
    private WebViewClient client;

    @Before
    public void setUpBridge() {
        web = new BridgeWebView(RuntimeEnvironment.getApplication(), null);
        web.setDefaultHandler(new JdcBridgeHandler());
        web.setWebViewClient(new WebBridge(web));
        // The client is read back from the shadow so calls go to the instance the view actually
        // holds.
        client = shadowOf(web).getWebViewClient();
    }

    @Test
    public void pageMessageWithCallbackIdGetsReplyAndAppUrlIsHandled() throws Exception {
        SchemeHandlerTest.Shares shares = new SchemeHandlerTest.Shares();
        shares.register();
        // A message without a callbackId is consumed, and nothing is loaded back into the page.
        assertTrue(pageSends("{\"data\":\"x\"}"));
        assertNull(shadowOf(web).getLastLoadedUrl());

        // With a callbackId, the handler's reply is sent back carrying that id as its responseId.
        assertTrue(pageSends("{\"data\":\"x\",\"callbackId\":\"cb_1\"}"));
        JsBridgeMessage reply = sentToPage();
        assertEquals("cb_1", reply.getResponseId());
        assertEquals("DyJdcBridgeHandler response data", reply.getResponseData());

        // A portal URL for the current host with op=share is taken by the app and turned into a
        // ShareEvent. This is the path SchemeHandlerTest drives directly.
        String portal = "portal://app.portal.example/current?op=share&data=" + SchemeHandlerTest.DATA;
        assertTrue(client.shouldOverrideUrlLoading(web, portal));
        assertEquals("https://x.example/7", shares.got.get(0).getShare_url());
        // An ordinary https link returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://app.news-portal.example/content/1.html"));
    }

    @Test
    public void callHandlerReplyReachesItsCallbackOnce() throws Exception {
        final List<String> replies = new ArrayList<>();
        web.callHandler("dytcb", "{\"cname\":\"100%\"}", new ResponseCallback() {
            @Override
            public void onResponse(String data) {
                replies.add(data);
            }
        });
        // The % in the data must not appear raw in the javascript: URL handed to the WebView.
        assertFalse(shadowOf(web).getLastLoadedUrl().contains("%"));
        JsBridgeMessage call = sentToPage();
        assertEquals("dytcb", call.getHandlerName());
        assertEquals("{\"cname\":\"100%\"}", call.getData());

        // The same reply arrives twice, but the callback fires only for the first, so a callback
        // is dropped once used.
        String answer = "{\"responseId\":\"" + call.getCallbackId() + "\",\"responseData\":\"ok\"}";
        pageSends(answer);
        pageSends(answer);
        assertEquals(1, replies.size());
        assertEquals("ok", replies.get(0));
    }

    private boolean pageSends(String json) {
        // A page message is MESSAGE_PREFIX followed by the URI-encoded JSON.
        return client.shouldOverrideUrlLoading(web, BridgeWebView.MESSAGE_PREFIX + Uri.encode(json));
    }

    /** The message in the last javascript: URL loaded, read back from its JS string literal. */
    private JsBridgeMessage sentToPage() throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL is JS_RECEIVE, then a JS string literal, then ");". Wrapping the literal in
        // brackets lets org.json parse it as a one-element array, which undoes its escapes.
        assertTrue(url, url.startsWith(BridgeWebView.JS_RECEIVE) && url.endsWith(");"));
        String literal = url.substring(BridgeWebView.JS_RECEIVE.length(), url.length() - 2);
        return JsBridgeMessage.fromJson(new JSONArray("[" + literal + "]").getString(0));
    }
}

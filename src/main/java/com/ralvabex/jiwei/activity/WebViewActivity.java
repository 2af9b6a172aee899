/*
 * Shows one web page in a BridgeWebView. The title and URL come from the intent extras that
 * createIntent writes. onCreate reads the extras and sets the title. It then configures the view
 * through initWebView before loading the URL, so the first request already uses those settings and
 * clients. A WebBridge subclass and a chrome client show the progress bar during loading and hide
 * it when loading ends. Back steps through the page history before leaving the screen.
 */
package com.ralvabex.jiwei.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.ralvabex.jiwei.R;
import com.ralvabex.jiwei.bridge.WebBridge;
import com.ralvabex.jiwei.common.base.BaseActivity;
import com.ralvabex.jiwei.jsbridge.BridgeWebView;
import com.ralvabex.jiwei.jsbridge.JdcBridgeHandler;
import com.ralvabex.jiwei.log.LogUtil;
import com.ralvabex.jiwei.util.CommonUtil;

public class WebViewActivity extends BaseActivity {
    private BridgeWebView webView;
    private ProgressBar progressBar;
    private String title;
    private String url;
    /**
     * The same keys are used by createIntent to write the extras and by onCreate to read them, so
     * both must stay in step.
     */
    private final static String TITLE_KEY = "title";
    private final static String URL_KEY = "url";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        webView = (BridgeWebView) findViewById(R.id.html);
        progressBar = (ProgressBar) findViewById(R.id.pbLoad);
        title = getIntent().getStringExtra(TITLE_KEY);
        url = getIntent().getStringExtra(URL_KEY);
        setTitleText(title);
        // Has to run before loadUrl so the settings, the bridge handler and the clients apply to
        // the first page.
        initWebView();
        LogUtil.log(getClass().getSimpleName() + " load url:" + url);
        webView.loadUrl(url);
    }

    protected void initWebView() {
        webView.setDefaultHandler(new JdcBridgeHandler());
        // 设置滚动条样式
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings settings = webView.getSettings();
        // Every load goes to the network instead of the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        // Together with overview mode, pages are laid out for their own viewport and zoomed out to
        // fit the screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setBlockNetworkImage(false);
        // android5.0 及以上默认不加载 http 与 https 混合内容，这里也不加载
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Web databases are stored under the app's cache directory.
        settings.setDatabasePath(getApplicationContext().getCacheDir().getAbsolutePath());
        // Keeps the WebView's default user agent and appends a suffix ending in the app's version
        // code.
        settings.setUserAgentString(settings.getUserAgentString()+";newsclient.example/" + CommonUtil.getVersionCode());
        settings.setPluginState(WebSettings.PluginState.ON);
        // Each override except the SSL one calls super, so the WebBridge behaviour is kept.
        webView.setWebViewClient(new WebBridge(webView) {
            @Override
            public void onPageFinished(WebView webView, String url) {
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(webView, url);
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.log("shouldOverrideUrlLoading: " + url);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时取消加载
                handler.cancel();
            }
        });
        webView.setWebChromeClient(chromeClient);
    }

    /**
     * Initialised when the activity is constructed, before onCreate, so it already exists when
     * initWebView attaches it.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String t) {
            super.onReceivedTitle(view, t);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // A value of 0 or 100 hides the bar. A value of 45, for example, shows it at 45.
            if (newProgress <= 0 || newProgress >= 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back first steps through the page history and turns sharing off. Only when no history is
        // left does the screen close.
        if (webView.canGoBack()) {
            webView.goBack();
            setShareEnabled(false);
        } else {
            super.onBackPressed();
        }
    }

    public static Intent createIntent(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(TITLE_KEY, title);
        intent.putExtra(URL_KEY, url);
        return intent;
    }
}

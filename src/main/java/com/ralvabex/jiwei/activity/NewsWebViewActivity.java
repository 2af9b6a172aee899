/*
 * Shows one news article in a JavaScript-bridge `WebView`, with a bottom bar for back, font size,
 * favourite and share. Article fields come from a serialized `NewsEntity` extra when present,
 * otherwise from the four string extras that `createIntent` writes. When a page finishes, the
 * activity calls the page's `share_info` script and reapplies any saved font size through the
 * bridge handler `dytcb`. A `ShareEvent` delivered to `NewsWebViewHandler` may overwrite the
 * title, URL, thumbnail and share id, and these are then used for both sharing and favourites. The
 * favourite state is read once from `NewsController` and then toggled locally on each tap.
 */
package com.ralvabex.jiwei.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ralvabex.jiwei.R;
import com.ralvabex.jiwei.bridge.WebBridge;
import com.ralvabex.jiwei.common.base.BaseActivity;
import com.ralvabex.jiwei.common.dialog.BottomDialog;
import com.ralvabex.jiwei.controller.NewsController;
import com.ralvabex.jiwei.event.ShareEvent;
import com.ralvabex.jiwei.jsbridge.BridgeWebView;
import com.ralvabex.jiwei.jsbridge.JdcBridgeHandler;
import com.ralvabex.jiwei.jsbridge.ResponseCallback;
import com.ralvabex.jiwei.log.LogUtil;
import com.ralvabex.jiwei.model.UserFavModel;
import com.ralvabex.jiwei.model.bean.NewsEntity;
import com.ralvabex.jiwei.model.bean.ShareConfig;
import com.ralvabex.jiwei.model.bean.ShareEntity;
import com.ralvabex.jiwei.notify.EventHandler;
import com.ralvabex.jiwei.preference.SharedPrefs;
import com.ralvabex.jiwei.share.ShareMoreDialog;
import com.ralvabex.jiwei.util.CommonUtil;
import com.ralvabex.jiwei.util.ShareUtils;
import com.ralvabex.jiwei.util.ToastUtils;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;

import org.json.JSONObject;

public class NewsWebViewActivity extends BaseActivity {
    private ProgressBar progressBar;
    private BridgeWebView webView;
    private RelativeLayout shareButton;
    private RelativeLayout backButton;
    private RelativeLayout fontButton;
    private RelativeLayout favButton;
    private ImageView favIcon;
    private String newsTitle;
    private String newsUrl;
    private String thumbUrl;
    private String newsId;
    private ImageView shareIcon;
    /**
     * Not reassigned in this class. Font reapplication depends on it equalling "news", and it is
     * passed to the share action.
     */
    private String newsType = "news";
    /**
     * Stays empty until a `ShareEvent` supplies a share id.
     */
    private String shareId = "";
    private NewsEntity jumpModel;
    private final static String TITLE_EXTRA = "title";
    private final static String URL_EXTRA = "targetUrl";
    private final static String THUMB_EXTRA = "pic_url";
    private final static String ID_EXTRA = "id";
    private ShareMoreDialog.Builder shareDialog;
    private BottomDialog.Builder fontDialog;
    private ArrayList<ShareConfig> shareConfigs;
    /**
     * Mirrors whether `newsId` is stored as a favourite and picks the favourite icon.
     */
    private boolean favorited = false;
    private NewsWebViewHandler handler = new NewsWebViewHandler();
    private NewsController dataManager = NewsController.getInstance();

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_news_webview);
        hideTitleBar();
        handler.register();
        webView = (BridgeWebView) findViewById(R.id.html);
        progressBar = (ProgressBar) findViewById(R.id.pbLoad);
        backButton = (RelativeLayout) findViewById(R.id.btn_back_new_web);
        fontButton = (RelativeLayout) findViewById(R.id.btn_font);
        shareButton = (RelativeLayout) findViewById(R.id.btn_share);
        favButton = (RelativeLayout) findViewById(R.id.btn_fav_news);
        shareIcon = (ImageView) findViewById(R.id.iv_share);
        favIcon = (ImageView) findViewById(R.id.iv_fav_news);

        backButton.setOnClickListener(this);
        fontButton.setOnClickListener(this);
        favButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        shareDialog = new ShareMoreDialog.Builder(this);
        fontDialog = new BottomDialog.Builder(this);
        // A serialized entity under "jump_center_model" takes precedence over the separate string
        // extras.
        jumpModel = (NewsEntity) getIntent().getSerializableExtra("jump_center_model");
        if (jumpModel == null) {
            this.newsTitle = getIntent().getStringExtra(TITLE_EXTRA);
            this.newsUrl = getIntent().getStringExtra(URL_EXTRA);
            this.thumbUrl = getIntent().getStringExtra(THUMB_EXTRA);
            this.newsId = getIntent().getStringExtra(ID_EXTRA);
        } else {
            this.newsTitle = jumpModel.getTitle();
            this.newsUrl = jumpModel.getUrl();
            this.thumbUrl = jumpModel.getThumb();
            this.newsId = jumpModel.getId();
        }
        // The favourite lookup uses `newsId`, so a null or wrong id shows the not-favourited icon.
        this.favorited = dataManager.isFavorite(newsId);
        favIcon.setImageResource(favorited ? R.drawable.ic_news_has_fav : R.drawable.ic_news_fav);
        setupWebView();
        LogUtil.log(getClass().getSimpleName() + " load targetUrl:" + newsUrl);
        webView.loadUrl(newsUrl);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == backButton) {
            finish();
        } else if (v == shareButton) {
            // Share configurations are fetched lazily and fetched again while the list is still
            // null or empty.
            if (shareConfigs == null || shareConfigs.isEmpty()) {
                shareConfigs = NewsController.getInstance().getShareConfigs();
            }
            showShareDialog();
        } else if (v == fontButton) {

            // The progress bar is hidden only when loading ends or has not started, so the font
            // dialog waits until the page can receive bridge calls.
            if (progressBar.getVisibility() == View.GONE) {
                showFontDialog();
            } else {
                ToastUtils.showToast("请先等待信息加载完成");
            }
        } else if (v == favButton) {
            // Adding saves a new `UserFavModel` built from the current fields, while removing goes
            // through the controller by `newsId`. The flag and icon flip in both cases.
            if (!favorited) {
                UserFavModel model = new UserFavModel();
                model.setNid(newsId);
                model.setTitle(newsTitle);
                model.setThumb(thumbUrl);
                model.setUrl(newsUrl);
                model.save();
                ToastUtils.showToast("收藏成功");
            } else {
                dataManager.removeFavorite(newsId);
                ToastUtils.showToast("取消收藏成功");
            }
            favorited = !favorited;
            favIcon.setImageResource(favorited ? R.drawable.ic_news_has_fav : R.drawable.ic_news_fav);
        }
    }

    private void showFontDialog() {
        fontDialog.setItems(getResources().getStringArray(R.array.select_font_size), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dialog rows 0, 1 and 2 map to big, middle and small. Any other index leaves
                // `fontSize` null, and that null is both stored and sent.
                String fontSize = null;
                if (which == 0) {
                    fontSize = "font-big";
                } else if (which == 1) {
                    fontSize = "font-middle";
                } else if (which == 2) {
                    fontSize = "font-small";
                }
                SharedPrefs.putString("font_size", fontSize);
                changeFontSize(fontSize);
            }
        });
        fontDialog.setFooter("取消", null);
        fontDialog.show();
    }

    /**
     * Sends `{"cb":"changesize","params":{"cname":"font-big"}}` (for big) to the page's `dytcb`
     * handler. The reply is only logged, and JSON errors are caught and printed.
     */
    private void changeFontSize(String fontSize) {
        try {
            JSONObject callBackJson = new JSONObject();
            JSONObject dataJson = new JSONObject();
            callBackJson.put("cb", "changesize");
            dataJson.put("cname", fontSize);
            callBackJson.put("params", dataJson);
            LogUtil.log("callBackJson:" + callBackJson.toString());
            webView.callHandler("dytcb", callBackJson.toString(), new ResponseCallback() {
                @Override
                public void onResponse(String data) {
                    LogUtil.log("data from server :" + data);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * `position` indexes `shareConfigs`, the same list given to the dialog in `showShareDialog`.
     * The link icon copies `newsUrl` to the clipboard, the five social icons start a share action,
     * and any other icon does nothing.
     */
    private AdapterView.OnItemClickListener shareItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            shareDialog.dismiss();
            ShareConfig config = shareConfigs.get(position);
            switch (config.getIcon()) {
                case R.drawable.ic_link_share_normal:
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(newsUrl);
                    ToastUtils.showToast("复制链接成功");
                    break;
                case R.drawable.ic_qq_share_normal:
                case R.drawable.ic_qqkj_share_normal:
                case R.drawable.ic_sina_share_normal:
                case R.drawable.ic_wx_share_normal:
                case R.drawable.ic_wx_circle_share_normal:
                    // Uses the current fields, which a `ShareEvent` may have replaced since the
                    // page opened.
                    ShareUtils.buildShareAction(NewsWebViewActivity.this, newsType, shareId, newsTitle, newsUrl, thumbUrl, config.getShareMedia()).share();
                    break;
            }
        }
    };

    public void showShareDialog() {
        shareDialog.setIconVisibility(View.GONE);
        shareDialog.setTitle("");
        shareDialog.setShareList(shareConfigs);
        shareDialog.setItemClickListener(shareItemListener);
        shareDialog.setNegativeButton("取消", null);
        shareDialog.buildDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the Umeng share API, which uses them to finish share flows
        // that returned from another app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Turns on JavaScript, DOM storage and databases stored in the cache directory, disables HTTP
     * caching, fits wide pages to the screen and appends the app version code to the user agent.
     */
    protected void setupWebView() {
        webView.setDefaultHandler(new JdcBridgeHandler());
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings webViewSetting = webView.getSettings();
        webViewSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webViewSetting.setJavaScriptEnabled(true);
        webViewSetting.setDefaultTextEncodingName("utf-8");
        webViewSetting.setUseWideViewPort(true);
        webViewSetting.setLoadWithOverviewMode(true);
        webViewSetting.setDomStorageEnabled(true);
        webViewSetting.setDatabaseEnabled(true);
        webViewSetting.setDatabasePath(this.getApplicationContext().getCacheDir().getAbsolutePath());
        webViewSetting.setPluginState(WebSettings.PluginState.ON);
        webViewSetting.setUserAgentString(webViewSetting.getUserAgentString() + ";newsapp.example/" + CommonUtil.getVersionCode());
        // Mixed-content mode exists only from API 21, where HTTP resources on HTTPS pages are
        // blocked.
        if (Build.VERSION.SDK_INT >= 21) {
            webViewSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webView.setWebViewClient(new WebBridge(webView) {

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
                // Runs after every finished page, including pages reached through links, and calls
                // the page's `share_info` function with its `share` variable.
                webView.loadUrl("javascript:share_info(share)");
                String fontSize = SharedPrefs.getString("font_size");
                // The saved font size is reapplied only when one has been stored and the content
                // type is "news".
                if (!TextUtils.isEmpty(fontSize) && "news".equals(newsType)) {
                    changeFontSize(fontSize);
                }
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                return super.shouldOverrideUrlLoading(webView, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL certificate error cancels the load instead of proceeding.
                handler.cancel();
            }


        });
        webView.setWebChromeClient(chromeClient);


    }

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Progress from 1 to 99 shows the bar, while 0 or 100 hides it; that visibility also
            // gates the font dialog.
            if (newProgress > 0 && newProgress < 100) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };

    @Override
    public void onBackPressed() {
        // Back first walks the `WebView` history and closes the activity only when no earlier page
        // remains.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.unregister();
    }

    /**
     * Writes the four extras read by `onCreate` when no serialized entity is present.
     */
    public static Intent createIntent(Context context, String id, String title, String url, String thumb) {
        Intent intent = new Intent(context, NewsWebViewActivity.class);
        intent.putExtra(TITLE_EXTRA, title);
        intent.putExtra(URL_EXTRA, url);
        intent.putExtra(THUMB_EXTRA, thumb);
        intent.putExtra(ID_EXTRA, id);
        return intent;
    }

    private class NewsWebViewHandler extends EventHandler {
        /**
         * Non-null share data enables the share icon and replaces the share id, title, URL and
         * thumbnail. A null share changes nothing, and the method returns true in both cases.
         */
        public boolean onEvent(ShareEvent event) {
            ShareEntity share = event.share;
            if (share != null) {
                shareIcon.setImageResource(R.drawable.ic_news_share_enable);
                shareId = share.getShare_id();
                newsTitle = share.getShare_title();
                newsUrl = share.getShare_url();
                thumbUrl = share.getShare_img();
            }
            return true;
        }
    }

}

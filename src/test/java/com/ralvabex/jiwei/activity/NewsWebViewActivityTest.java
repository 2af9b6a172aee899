/*
 * Drives one article screen through its features in order. It checks the page load and the
 * mixed-content setting, then the share dialog: a chooser for position 0, the clipboard for
 * position 5. The font dialog sends a changesize script and saves the size, which reaches a second
 * article once its page finishes. A page-sent share message enables the share icon and replaces
 * the shared text, and back steps through web history before finishing. The fields hold the first
 * article and its web view so the share helpers act on that screen.
 */
package com.ralvabex.jiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.ralvabex.jiwei.AppTestCase;
import com.ralvabex.jiwei.R;
import com.ralvabex.jiwei.preference.SharedPrefs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The article screen's page, share and font dialogs, the page's share message and back. */
public class NewsWebViewActivityTest extends AppTestCase {

    /**
     * The first article's URL, also pushed as its first history entry.
     */
    static final String URL = "https://app.news-portal.example/content/1.html";

    private NewsWebViewActivity article;
    private WebView web;

    @Test
    public void articleLoadsSharesChangesFontAndWalksBack() {
        article = start(NewsWebViewActivity.class, NewsWebViewActivity.createIntent(
                RuntimeEnvironment.getApplication(), "1", "标题", URL, null));
        web = (WebView) article.findViewById(R.id.html);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        // Mixed content must be never allowed on the article's web view.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        // Position 0 shares through a chooser whose text ends with a space and the article URL.
        assertTrue(shareText(0).endsWith(" " + URL));
        // Position 5 copies the bare URL to the clipboard instead of starting an activity.
        share(5);
        ClipboardManager clipboard = (ClipboardManager) article.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(URL, clipboard.getText().toString());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // The client's onPageFinished is called directly to mark the page loaded before the font
        // dialog is used; the same client later receives the bridge message.
        client.onPageFinished(web, URL);
        article.findViewById(R.id.btn_font).performClick();
        idle();
        ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.content);
        ((AdapterView<?>) items.getChildAt(0)).performItemClick(null, 1, 1);
        // Choosing item 1 loads a javascript: URL calling changesize with font-middle, and stores
        // that value under font_size.
        String js = shadowOf(web).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:") && js.contains("changesize") && js.contains("font-middle"));
        assertEquals("font-middle", SharedPrefs.getString("font_size"));
        // The saved size is sent to the next article once its page has loaded.
        String next = "https://app.news-portal.example/content/2.html";
        WebView nextWeb = (WebView) start(NewsWebViewActivity.class, NewsWebViewActivity.createIntent(
                RuntimeEnvironment.getApplication(), "2", "标题2", next, null)).findViewById(R.id.html);
        shadowOf(nextWeb).getWebViewClient().onPageFinished(nextWeb, next);
        // After the finish callback, the last loaded URL is the font script rather than the page.
        String sent = shadowOf(nextWeb).getLastLoadedUrl();
        assertTrue(sent, sent.contains("changesize") && sent.contains("font-middle"));

        String msg = "{\"data\":\"portal://app.portal.example/current?op=share&data={\\\"share_id\\\":\\\"9\\\","
                + "\\\"share_title\\\":\\\"新\\\",\\\"share_url\\\":\\\"https://x.example/9\\\",\\\"share_img\\\":\\\"\\\"}\"}";
        assertTrue(client.shouldOverrideUrlLoading(web, "jsbridge://message/" + Uri.encode(msg)));
        ImageView icon = (ImageView) article.findViewById(R.id.iv_share);
        // After the message, the share icon switches to its enabled drawable, and position 1
        // shares the message's title, a space and its URL.
        assertEquals(R.drawable.ic_news_share_enable, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("新 https://x.example/9", shareText(1));

        // Two history entries let the first back press go back inside the web view, leaving the
        // activity running on the first URL; the second back press finishes it.
        shadowOf(web).pushEntryToHistory(URL);
        shadowOf(web).pushEntryToHistory("https://app.news-portal.example/content/2.html");
        article.onBackPressed();
        assertFalse(article.isFinishing());
        assertEquals(URL, web.getOriginalUrl());
        article.onBackPressed();
        assertTrue(article.isFinishing());
    }

    /** Taps the share button, then the dialog's platform at that position. */
    private void share(int position) {
        // Idles after the tap so the dialog is showing before its platform list is read.
        article.findViewById(R.id.btn_share).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AdapterView<?>) dialog.findViewById(R.id.share_list)).performItemClick(null, position, position);
        idle();
        // The chosen platform must close the dialog.
        assertFalse(dialog.isShowing());
    }

    /**
     * Shares at the position and returns the text of the ACTION_SEND intent wrapped in the chooser
     * the activity started; it fails if no chooser was started.
     */
    private String shareText(int position) {
        share(position);
        Intent chooser = shadowOf(article).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }
}

/*
 * Opens 关于我们 from the main screen's left menu and checks the web screen's title, its about.php
 * page, and that mixed content is never allowed. Back is then tested against two pushed history
 * entries.
 */
package com.ralvabex.jiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralvabex.jiwei.AppTestCase;
import com.ralvabex.jiwei.R;

import org.junit.Test;

/** 关于我们 opens the web page screen with its title and page; back walks the history. */
public class WebViewActivityTest extends AppTestCase {

    @Test
    public void aboutUsShowsTitleLoadsPageAndBackWalksHistory() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.rl_left_gywm).performClick();
        WebViewActivity page = (WebViewActivity) startNext();
        assertEquals("关于我们", ((TextView) page.findViewById(R.id.base_title_text)).getText().toString());
        WebView web = (WebView) page.findViewById(R.id.html);
        String about = "https://app.news-portal.example/content/about.php";
        assertEquals(about, shadowOf(web).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        // The about page followed by the contact page gives the web view one step of back history.
        shadowOf(web).pushEntryToHistory(about);
        shadowOf(web).pushEntryToHistory("https://app.news-portal.example/content/contact.php");
        // The first back press returns to about.php and keeps the screen open.
        page.onBackPressed();
        assertFalse(page.isFinishing());
        assertEquals(about, web.getOriginalUrl());
        // With no page left to return to, back finishes the screen.
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }
}

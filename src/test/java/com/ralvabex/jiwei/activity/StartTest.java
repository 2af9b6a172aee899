/*
 * Starts the splash screen and checks that push_switch is on and push is not marked stopped. After
 * 3000 ms the splash is finishing and the main screen has started. The main screen's indicator
 * must show the six default tabs in order, and its list must fill with the first tab's news, whose
 * first row after the headers has a known title.
 */
package com.ralvabex.jiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvabex.jiwei.AppTestCase;
import com.ralvabex.jiwei.R;
import com.ralvabex.jiwei.model.bean.NewsEntity;
import com.ralvabex.jiwei.preference.SharedPrefs;
import com.ralvabex.jiwei.viewpager.view.indicator.ScrollIndicatorView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The launcher's splash opens the main screen with the default tabs and the first tab's news. */
public class StartTest extends AppTestCase {

    @Test
    public void splashOpensMainWithTabsAndFirstTabNews() throws Exception {
        SplashActivity splash = start(SplashActivity.class, null);
        // At the splash, push defaults to on: the switch is true and the jpush preferences hold no
        // stopped flag.
        assertTrue(SharedPrefs.getBoolean("push_switch"));
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("jpush", Context.MODE_PRIVATE)
                .getBoolean("push_stopped", false));
        // Idles 3000 ms so the splash can move on to the main screen.
        idleFor(3000);
        assertTrue(splash.isFinishing());
        MainActivity main = (MainActivity) startNext();

        ScrollIndicatorView tabs = (ScrollIndicatorView) main.findViewById(R.id.moretab_indicator);
        String[] expected = {"要闻", "举报", "巡察", "曝光台", "审查", "丛谈"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ((TextView) tabs.getTabView(i)).getText().toString());
        }
        // The list or its adapter may not exist yet, so the wait checks both for null and needs
        // more than one row.
        idleUntil("first tab's news", () -> {
            ListView list = (ListView) main.findViewById(R.id.news_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 1;
        });
        ListView list = (ListView) main.findViewById(R.id.news_list);
        // Header views take the first adapter positions, so the first news row sits at the header
        // count.
        NewsEntity first = (NewsEntity) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("市纪委召开全会部署今年党风廉政建设工作", first.getTitle());
    }
}

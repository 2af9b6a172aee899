/*
 * Runs the real activities under Robolectric to check the plain news list. MainActivity's first
 * tab pages through the server's data, refreshes, and opens both rows and its banner header.
 * NewsDetailActivity shows a cached first page on a second start, shows a server error message as
 * a toast, and switches to an empty view when the first page has no items. NewsListAsserts helpers
 * wait for row counts and check which URL was opened. FixedReplyServer gives one fixed reply body
 * for the length of its try block.
 */
package com.ralvabex.jiwei.fragment;

import static com.ralvabex.jiwei.NewsListAsserts.URL;
import static com.ralvabex.jiwei.NewsListAsserts.assertOpened;
import static com.ralvabex.jiwei.NewsListAsserts.loadMoreOn;
import static com.ralvabex.jiwei.NewsListAsserts.state;
import static com.ralvabex.jiwei.NewsListAsserts.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.ralvabex.jiwei.AppTestCase;
import com.ralvabex.jiwei.FixedReplyServer;
import com.ralvabex.jiwei.R;
import com.ralvabex.jiwei.activity.MainActivity;
import com.ralvabex.jiwei.activity.NewsDetailActivity;
import com.ralvabex.jiwei.model.NewsModel;
import com.ralvabex.jiwei.model.bean.NewsEntity;
import com.ralvabex.jiwei.preference.SharedPrefs;
import com.ralvabex.jiwei.util.CommonUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The plain news list (要闻 tab, NewsDetailActivity), and the cached-then-network first page. */
public class NewsNormalFragmentTest extends AppTestCase {

    @Test
    public void newsTabPagesToTheEndRefreshesAndOpensRowsAndBanner() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        ListView list = (ListView) main.findViewById(R.id.news_list);
        RefreshLayout refresh = (RefreshLayout) main.findViewById(R.id.refreshLayout);
        // The first page gives six rows, and the banner sits above them as the list's single
        // header view, so adapter positions of articles start at 1.
        waitForRows(list, 6);
        assertEquals(1, list.getHeaderViewsCount());

        // Position 1 skips the header at position 0, so the click opens the first article, id 101.
        list.performItemClick(null, 1, 0);
        assertOpened(URL + "101");
        // The banner image carries its NewsEntity as its view tag, and tapping it must open that
        // entity's url.
        View page = list.findViewById(R.id.activity_middle_imageview);
        page.performClick();
        assertOpened(((NewsEntity) page.getTag()).getUrl());

        // Two load-mores take the list from 6 to 12 and then to 14 rows, after which load-more is
        // switched off.
        refresh.autoLoadmore();
        waitForRows(list, 12);
        idleFor(2000);
        refresh.autoLoadmore();
        waitForRows(list, 14);
        assertFalse(loadMoreOn(refresh));
        // The cached copy under this key still starts with the first page's item 101 after paging.
        NewsModel cached = CommonUtil.fromJson(SharedPrefs.getString("news_list_content_1"), NewsModel.class);
        assertEquals("101", cached.list.get(0).getId());

        idleFor(2000);
        refresh.autoRefresh();
        // idleUntil polls this condition, and the nested idleFor gives the layout time between
        // checks until it leaves its refreshing state.
        idleUntil("refresh", () -> {
            idleFor(100);
            return !state(refresh, "refreshing");
        });
        // Six rows after the refresh shows it replaced the list instead of appending to it. The
        // next load-more then continues from page two: position 7, with the header at 0, holds the
        // seventh article, url 107.
        waitForRows(list, 6);
        refresh.autoLoadmore();
        waitForRows(list, 12);
        assertEquals(URL + "107", ((NewsEntity) list.getItemAtPosition(7)).getUrl());
    }

    /** A second start shows page 1 from the cache, and a failing server's message still shows. */
    @Test
    public void secondStartShowsCachedPageThenServerError() throws Exception {
        // The intent opens list 3, whose first page holds four rows beginning with url 301.
        Activity first = start(NewsDetailActivity.class, NewsDetailActivity.createIntent(RuntimeEnvironment.getApplication(), 3));
        waitForRows((ListView) first.findViewById(R.id.news_list), 4);
        first.finish();
        // A status 0 reply with a msg is an error reply for every request made inside this block.
        try (FixedReplyServer ignored = new FixedReplyServer("{\"status\":0,\"msg\":\"服务器维护中\"}")) {
            Activity second = start(NewsDetailActivity.class, NewsDetailActivity.createIntent(RuntimeEnvironment.getApplication(), 3));
            ListView list = (ListView) second.findViewById(R.id.news_list);
            // The count is checked right after start, before any idling, so the four rows can only
            // come from the cache written by the first start.
            assertEquals(4, list.getAdapter().getCount());
            // The failing refresh still reports the server's msg as a toast, while the cached rows
            // stay in place.
            idleUntil("error toast", () -> "服务器维护中".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(URL + "301", ((NewsEntity) list.getAdapter().getItem(0)).getUrl());
        }
    }

    @Test
    public void emptyFirstPageShowsEmptyView() throws Exception {
        // A successful reply with an empty list and one page in total.
        try (FixedReplyServer ignored = new FixedReplyServer("{\"status\":1,\"body\":{\"list\":[],\"maxpage\":1}}")) {
            Activity activity = start(NewsDetailActivity.class, NewsDetailActivity.createIntent(RuntimeEnvironment.getApplication(), 4));
            View empty = activity.findViewById(R.id.tv_empty);
            idleUntil("empty view", () -> empty.getVisibility() == View.VISIBLE);
            // The empty view replaces the list and does not sit beside it.
            assertEquals(View.GONE, activity.findViewById(R.id.news_list).getVisibility());
        }
    }
}

/*
 * Exercises the search screen, opened from the main screen's right menu or started directly. A
 * blank keyword only toasts, a keyword with no match hides the list behind the empty view, and 纪
 * fills pages of 6, 6 and 4 rows. The second test wraps load-more in fixed replies. A status-0
 * reply toasts its msg and an empty list ends load-more; each time the spinner stops and the 6
 * rows stay.
 */
package com.ralvabex.jiwei.activity;

import static com.ralvabex.jiwei.NewsListAsserts.loadMoreOn;
import static com.ralvabex.jiwei.NewsListAsserts.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ralvabex.jiwei.AppTestCase;
import com.ralvabex.jiwei.FixedReplyServer;
import com.ralvabex.jiwei.R;
import com.ralvabex.jiwei.model.bean.NewsEntity;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The right menu's 搜索; search.php finds 16 titles holding 纪 (3 pages of 6); a failed or empty next page. */
public class SearchTest extends AppTestCase {

    @Test
    public void noMatchShowsEmptyViewThenKeywordFindsNewsPageByPage() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.rl_right_search).performClick();
        SearchActivity search = (SearchActivity) startNext();
        ListView list = (ListView) search.findViewById(R.id.shop_search_list);
        RefreshLayout refresh = (RefreshLayout) search.findViewById(R.id.refreshLayout);

        // Whitespace alone is refused as an empty keyword.
        search(search, "  ");
        assertEquals("关键词不能为空", ShadowToast.getTextOfLatestToast());

        search(search, "没有这样的新闻");
        // A search with no match shows the empty view and hides the list.
        idleUntil("empty view", () -> search.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());

        // A later search that finds news shows its list again.
        search(search, "纪");
        idleUntil("page 1", () -> list.getAdapter().getCount() == 6);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.tv_empty).getVisibility());
        // Pages 2 and 3 add 6 and then 4 rows: 6 + 6 = 12, then 12 + 4 = 16.
        for (int page = 2; page <= 3; page++) {
            // The 2000 ms idle lets the refresh layout settle after the previous load before the
            // next load-more.
            idleFor(2000);
            refresh.autoLoadmore();
            int expected = page == 2 ? 12 : 16;
            idleUntil("page " + page, () -> list.getAdapter().getCount() == expected);
        }
        // Every row across the three pages holds the keyword.
        for (int i = 0; i < 16; i++) {
            assertTrue(((NewsEntity) list.getAdapter().getItem(i)).getTitle().contains("纪"));
        }
    }

    @Test
    public void failedOrEmptyLoadMoreEndsItsSpinner() throws Exception {
        SearchActivity search = start(SearchActivity.class, null);
        ListView list = (ListView) search.findViewById(R.id.shop_search_list);
        RefreshLayout refresh = (RefreshLayout) search.findViewById(R.id.refreshLayout);
        search(search, "纪");
        idleUntil("page 1", () -> list.getAdapter().getCount() == 6);
        idleFor(2000);
        // A status-0 reply fails the load-more, and its msg is shown as a toast.
        try (FixedReplyServer ignored = new FixedReplyServer("{\"status\":0,\"msg\":\"服务器维护中\"}")) {
            refresh.autoLoadmore();
            idleUntil("error toast", () -> "服务器维护中".equals(ShadowToast.getTextOfLatestToast()));
        }
        idleFor(2000);
        // After the failure the refresh layout is no longer loading.
        assertFalse(state(refresh, "loading"));
        // An empty list ends load-more, even though maxpage 3 is above page 2.
        try (FixedReplyServer ignored = new FixedReplyServer("{\"status\":1,\"body\":{\"list\":[],\"maxpage\":3}}")) {
            refresh.autoLoadmore();
            idleUntil("end of data", () -> !loadMoreOn(refresh));
        }
        idleFor(2000);
        assertFalse(state(refresh, "loading"));
        // Neither reply changed the 6 rows of page 1.
        assertEquals(6, list.getAdapter().getCount());
    }

    /**
     * Types the keyword, taps the search button and idles once.
     */
    private static void search(SearchActivity search, String keyword) {
        ((EditText) search.findViewById(R.id.et_key)).setText(keyword);
        search.findViewById(R.id.tv_search).performClick();
        idle();
    }
}

/*
 * Covers the list screen for one group id. For group 61, page 1 holds 6 rows, and one load-more
 * adds a 7th row and turns load-more off; a tap on row 0 opens URL plus 6101. For group 62, a
 * first run fills the cache. A second start, with the server answering status 0, still shows the 3
 * cached rows and toasts the server's msg.
 */
package com.ralvabex.jiwei.activity;

import static com.ralvabex.jiwei.NewsListAsserts.URL;
import static com.ralvabex.jiwei.NewsListAsserts.assertOpened;
import static com.ralvabex.jiwei.NewsListAsserts.loadMoreOn;
import static com.ralvabex.jiwei.NewsListAsserts.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.widget.ListView;

import com.ralvabex.jiwei.AppTestCase;
import com.ralvabex.jiwei.FixedReplyServer;
import com.ralvabex.jiwei.R;
import com.ralvabex.jiwei.model.bean.NewsEntity;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** One group's paged list; and its cached first page. */
public class NewsSpecialListActivityTest extends AppTestCase {

    /**
     * Application context used to build each start intent.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void listsTheGroupPageByPageAndOpensRows() throws Exception {
        NewsSpecialListActivity activity = start(NewsSpecialListActivity.class, NewsSpecialListActivity.newIntent(app, 61, "巡察动态"));
        ListView list = (ListView) activity.findViewById(R.id.news_list);
        waitForRows(list, 6);
        RefreshLayout refresh = (RefreshLayout) activity.findViewById(R.id.refreshLayout);
        // Load-more fetches the next page, which adds a single row (URL plus 6107) and, as the
        // last page, disables further loading.
        refresh.autoLoadmore();
        waitForRows(list, 7);
        assertEquals(URL + "6107", ((NewsEntity) list.getAdapter().getItem(6)).getUrl());
        assertFalse(loadMoreOn(refresh));
        list.performItemClick(null, 0, 0);
        assertOpened(URL + "6101");
    }

    /** A second start shows page 1 from the cache, and a failing server's message still shows. */
    @Test
    public void secondStartShowsCachedPageThenServerError() throws Exception {
        NewsSpecialListActivity first = start(NewsSpecialListActivity.class, NewsSpecialListActivity.newIntent(app, 62, "巡察整改"));
        waitForRows((ListView) first.findViewById(R.id.news_list), 3);
        // Finishing the first screen leaves group 62's first page in the cache.
        first.finish();
        // Inside this block requests get the fixed status-0 reply, so only the cache can fill the
        // list.
        try (FixedReplyServer ignored = new FixedReplyServer("{\"status\":0,\"msg\":\"服务器维护中\"}")) {
            NewsSpecialListActivity second = start(NewsSpecialListActivity.class, NewsSpecialListActivity.newIntent(app, 62, "巡察整改"));
            ListView list = (ListView) second.findViewById(R.id.news_list);
            // The 3 rows are present before any idling, so they come from the cache; the error
            // toast comes later, once the failed request returns.
            assertEquals(3, list.getAdapter().getCount());
            idleUntil("error toast", () -> "服务器维护中".equals(ShadowToast.getTextOfLatestToast()));
        }
    }
}

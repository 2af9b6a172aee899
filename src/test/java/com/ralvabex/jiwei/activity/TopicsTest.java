/*
 * Follows the topics screen into one topic. The first test loads 3 topics and opens row 0. The
 * topic screen shows a banner header and page 1 in two groups; the test then checks the banner, a
 * row, a group header's more link, and a second page that ends load-more. The second test gives
 * the topic list a one-topic first page and then an empty second page, which must end load-more
 * and stop the spinner.
 */
package com.ralvabex.jiwei.activity;

import static com.ralvabex.jiwei.NewsListAsserts.URL;
import static com.ralvabex.jiwei.NewsListAsserts.assertOpened;
import static com.ralvabex.jiwei.NewsListAsserts.loadMoreOn;
import static com.ralvabex.jiwei.NewsListAsserts.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvabex.jiwei.AppTestCase;
import com.ralvabex.jiwei.FixedReplyServer;
import com.ralvabex.jiwei.R;
import com.ralvabex.jiwei.model.bean.NewsCateEntity;
import com.ralvabex.jiwei.model.bean.NewsEntity;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** 专题专栏's topics (cid 7), a topic's screen (special.php, 2 pages for topic 71), an empty next page. */
public class TopicsTest extends AppTestCase {

    @Test
    public void topicOpensItsScreenWithBannerGroupsMoreRowsAndNextPage() throws Exception {
        NewsCatesActivity topics = start(NewsCatesActivity.class, null);
        ListView list = (ListView) topics.findViewById(R.id.news_list);
        // The topic list is ready once its adapter holds 3 topics.
        idleUntil("topics", () -> list.getAdapter().getCount() == 3);
        assertEquals("清廉家风", ((NewsCateEntity) list.getAdapter().getItem(1)).name);
        list.performItemClick(null, 0, 0);

        Activity special = startNext();
        StickyListHeadersListView items = (StickyListHeadersListView) special.findViewById(R.id.list);
        StickyListHeadersAdapter adapter = (StickyListHeadersAdapter) items.getAdapter();
        // The adapter count leaves out the banner header: 3 items of group 711 and 2 of group 712
        // make 5.
        idleUntil("topic 71's first page", () -> items.getAdapter() != null && adapter.getCount() == 5);
        // The banner is the list's header; groups 711 (3 items) and 712 (2) make page 1.
        assertEquals(1, items.getWrappedList().getHeaderViewsCount());
        // An item's type carries its group id, so positions 2 and 3 are the last item of 711 and
        // the first of 712.
        assertEquals(711, ((NewsEntity) adapter.getItem(2)).getType());
        assertEquals(712, ((NewsEntity) adapter.getItem(3)).getType());
        // The banner click opens the article at URL plus 7111.
        special.findViewById(R.id.iv_banner).performClick();
        assertOpened(URL + "7111");

        // The wrapped list counts the banner as position 0, so position 1 is the first item; it
        // starts NewsWebViewActivity with its title in the title extra.
        items.getWrappedList().performItemClick(null, 1, 1);
        Intent article = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewsWebViewActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("党纪学习教育读书班开班", article.getStringExtra("title"));

        // The sticky header at position 3 belongs to group 712, titled 以案说纪; its more link opens a
        // plain list for that group.
        View header = adapter.getHeaderView(3, null, items.getWrappedList());
        assertEquals("以案说纪", ((TextView) header.findViewById(R.id.tv_title)).getText().toString());
        header.findViewById(R.id.tv_more).performClick();
        Activity more = startNext();
        assertEquals("以案说纪", ((TextView) more.findViewById(R.id.base_title_text)).getText().toString());
        ListView moreList = (ListView) more.findViewById(R.id.news_list);
        // The more screen's list holds group 712's 2 rows.
        idleUntil("list 712", () -> moreList.getAdapter().getCount() == 2);

        // Idles 2000 ms so the earlier loads have settled before load-more on the topic screen.
        idleFor(2000);
        ((RefreshLayout) special.findViewById(R.id.refreshLayout)).autoLoadmore();
        // Page 2 adds 2 items (5 + 2 = 7), the first of them at position 5, and as the last page
        // it turns load-more off.
        idleUntil("topic 71's second page", () -> adapter.getCount() == 7);
        assertEquals("学纪知纪明纪守纪心得", ((NewsEntity) adapter.getItem(5)).getTitle());
        assertFalse(loadMoreOn((RefreshLayout) special.findViewById(R.id.refreshLayout)));
    }

    @Test
    public void emptyLaterTopicPageEndsLoadMore() throws Exception {
        NewsCatesActivity topics;
        // The fixed reply gives one topic and maxpage 2, so load-more stays on after page 1.
        try (FixedReplyServer ignored = new FixedReplyServer("{\"status\":1,\"body\":{\"list\":[{\"id\":71,\"name\":\"清廉家风\"}],\"maxpage\":2}}")) {
            topics = start(NewsCatesActivity.class, null);
            ListView list = (ListView) topics.findViewById(R.id.news_list);
            idleUntil("topics", () -> list.getAdapter().getCount() == 1);
        }
        RefreshLayout refresh = (RefreshLayout) topics.findViewById(R.id.refreshLayout);
        idleFor(2000);
        // Page 2 arrives empty although maxpage is 2, and the screen must still turn load-more
        // off.
        try (FixedReplyServer ignored = new FixedReplyServer("{\"status\":1,\"body\":{\"list\":[],\"maxpage\":2}}")) {
            refresh.autoLoadmore();
            idleUntil("end of topics", () -> !loadMoreOn(refresh));
        }
        idleFor(2000);
        // The spinner must have stopped as well.
        assertFalse(state(refresh, "loading"));
    }
}

package com.ralvabex.jiwei.activity;

import static com.ralvabex.jiwei.NewsListAsserts.URL;
import static com.ralvabex.jiwei.NewsListAsserts.assertOpened;
import static com.ralvabex.jiwei.NewsListAsserts.waitForRows;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.ralvabex.jiwei.AppTestCase;
import com.ralvabex.jiwei.R;
import com.ralvabex.jiwei.model.bean.NewsEntity;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** One category's paged news list; a category without news shows the empty view. */
public class CateDetailActivityTest extends AppTestCase {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void listsTheCategoryPageByPageAndOpensRows() throws Exception {
        // createIntent takes the title to show and the category id to load; category 1 has at
        // least two pages of six rows.
        CateDetailActivity activity = start(CateDetailActivity.class, CateDetailActivity.createIntent(app, "要闻", "1"));
        ListView list = (ListView) activity.findViewById(R.id.news_list);
        waitForRows(list, 6);
        ((RefreshLayout) activity.findViewById(R.id.refreshLayout)).autoLoadmore();
        waitForRows(list, 12);
        // Position 6 is the first row of the second page, whose numbering carries on from the
        // first page: article 107.
        assertEquals(URL + "107", ((NewsEntity) list.getAdapter().getItem(6)).getUrl());
        // Position 1 is the list's second row, article 102; the click is performed with no view.
        list.performItemClick(null, 1, 1);
        assertOpened(URL + "102");
    }

    @Test
    public void emptyCategoryShowsEmptyView() throws Exception {
        CateDetailActivity activity = start(CateDetailActivity.class, CateDetailActivity.createIntent(app, "无", "99"));
        View empty = activity.findViewById(R.id.tv_empty);
        idleUntil("empty view", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.news_list).getVisibility());
    }
}

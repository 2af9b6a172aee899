/*
 * Shows a paged news list for one category whose id and title arrive as intent extras.
 * Pull-to-refresh calls reload, which sets page back to 1 and asks the shared NewsController for
 * that page. Load-more asks for the current page again. Both answers come back later as a
 * NewsSearchEvent to the inner handler. The handler replaces or appends adapter items, moves page
 * on, and turns load-more on or off by comparing page with the server's maxpage. The handler is
 * registered in onCreate before the first refresh starts and unregistered in onDestroy, and the
 * scroll listener starts load-more by itself until the loading flag blocks it.
 */
package com.ralvabex.jiwei.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralvabex.jiwei.R;
import com.ralvabex.jiwei.adapter.NewsAdapter;
import com.ralvabex.jiwei.controller.NewsController;
import com.ralvabex.jiwei.common.base.BaseActivity;
import com.ralvabex.jiwei.event.NewsSearchEvent;
import com.ralvabex.jiwei.http.ServerCode;
import com.ralvabex.jiwei.model.bean.NewsEntity;
import com.ralvabex.jiwei.notify.EventHandler;
import com.ralvabex.jiwei.util.ToastUtils;
import com.ralvabex.jiwei.view.BannerView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

public class CateDetailActivity extends BaseActivity {

    /**
     * Extra keys shared by createIntent and onCreate; if only one side changes, onCreate reads
     * null.
     */
    private static final String EXTRA_ID = "id";

    private static final String EXTRA_NAME = "name";

    /**
     * Sent unchanged with every page request for this screen.
     */
    private String categoryId;

    private NewsController presenter = NewsController.getInstance();
    private NewsAdapter adapter;

    private ListView listView;
    private View emptyView;
    private RefreshLayout refreshLayout;
    private BannerView bannerView;

    /**
     * Next page to request, starting at 1; only the handler advances it, so loadMore asks for the
     * same number again until a result for it arrives.
     */
    private int page = 1;
    /**
     * Set true once the last page has been received; the scroll listener checks it, and only
     * reload clears it.
     */
    private boolean loading = false;
    // When set, list positions are shifted by one for a header row.
    private boolean hasHeader = false;
    private CateDetailHandler handler = new CateDetailHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_cate_detaill);
        // Registered before initViews so the handler is listening when the first automatic refresh
        // sends its request.
        handler.register();

        String title = getIntent().getStringExtra(EXTRA_NAME);
        categoryId = getIntent().getStringExtra(EXTRA_ID);

        setTitleText(title);

        initViews();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.news_list);
        emptyView = findViewById(R.id.tv_empty);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // Listeners are attached before autoRefresh so the refresh it starts reaches reload
        // through the refresh listener.
        initRefresh();
        refreshLayout.autoRefresh();

        adapter = new NewsAdapter(this);
        listView.setAdapter(adapter);

        // Both pause flags are false, so images keep loading during scroll and fling; scroll
        // events are passed on to scrollListener.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),
                false, false, scrollListener));
        listView.setOnItemClickListener(itemClickListener);
    }

    private void initRefresh() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                reload();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                loadMore();
            }
        });
    }

    public void reload() {
        page = 1;
        loading = false;
        presenter.loadCateDetail(categoryId, page);
    }

    /**
     * Does not change page; the page number the handler left behind decides what comes next.
     */
    public void loadMore() {
        presenter.loadCateDetail(categoryId, page);
    }

    /**
     * The same handler answers both refresh and load-more, so both indicators are ended together,
     * each with a 2000 ms delay.
     */
    private void finishRefresh() {
        refreshLayout.finishRefresh(2000);
        refreshLayout.finishLoadmore(2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.unregister();
    }

    private class CateDetailHandler extends EventHandler {
        public void onEvent(NewsSearchEvent event) {
            if (event.code == ServerCode.SUCCESS) {
                List<NewsEntity> items = event.model.list;
                if (items == null || items.isEmpty()) {
                    // An empty first page shows the empty view; an empty later page only ends
                    // the load-more.
                    if (page == 1 && !event.append) {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        refreshLayout.setEnableRefresh(false);
                    }
                    if (!event.append) {
                        finishRefresh();
                    }
                } else {
                    // page is still 1 only for the first result after reload, so that result
                    // replaces the list and later ones are added to it.
                    if (page == 1) {
                        adapter.replaceItems(items);
                    } else {
                        adapter.appendItems(items);
                    }
                    // The last page switches load-more off until reload.
                    if (event.model.maxpage <= page) {
                        loading = true;
                        refreshLayout.setEnableLoadmore(false);
                    } else {
                        refreshLayout.setEnableLoadmore(true);
                    }
                    // Only the server's (non-append) result moves page on.
                    if (!event.append) {
                        // Example: reload sets page to 1, a success moves it to 2, and the next
                        // loadMore asks for page 2.
                        page++;
                        finishRefresh();
                    }
                }
            } else {
                // A failure leaves page unchanged, so the next pull or load-more asks for the same
                // page again.
                finishRefresh();
                ToastUtils.showToast(event.message);
            }
        }
    }


    /**
     * The title becomes the screen title and the id is passed to every page request.
     */
    public static Intent createIntent(Context context, String title, String id) {
        Intent intent = new Intent(context, CateDetailActivity.class);
        intent.putExtra(EXTRA_NAME, title);
        intent.putExtra(EXTRA_ID, id);
        return intent;
    }

    /**
     * Works in two steps: onScroll arms the trigger near the end of the list, and the next idle
     * state starts load-more through the refresh layout.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        boolean loadMoreTriggered = false;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Firing only when the list becomes idle avoids asking for data in the middle of a
            // fling.
            if (!loading && loadMoreTriggered) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    refreshLayout.autoLoadmore();
                    loadMoreTriggered = false;
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Arm a load-more once the visible window reaches three items before the last one.
            if (firstVisibleItem + visibleItemCount >= totalItemCount - 3) {
                // Example: 20 items with item 12 first and 6 visible gives 18 >= 17, which arms
                // the trigger.
                loadMoreTriggered = true;
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            try {
                // Any failure here, such as an index out of range after the shift, is caught and
                // logged, so no screen opens.
                int pos = hasHeader ? position - 1 : position;
                NewsEntity news = adapter.getItem(pos);
                Intent intent = NewsWebViewActivity.createIntent(context, news.getId(), news.getTitle(),news.getUrl(),news.getThumb());
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}

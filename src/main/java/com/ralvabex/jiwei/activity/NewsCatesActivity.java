/*
 * Shows news categories page by page. Requests go through NewsController.loadCategoryNews, and
 * results come back as a NewsCatesEvent to the inner handler. The handler replaces or appends
 * adapter items, moves page on, and disables load-more once maxpage is reached or an empty later
 * page arrives. Scrolling near the end starts load-more through the refresh layout until the
 * loading flag blocks it. Tapping a row opens NewsSpecialCateActivity with that category's id, and
 * the handler is registered in onCreate and unregistered in onDestroy.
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
import com.ralvabex.jiwei.adapter.NewsCateAdapter;
import com.ralvabex.jiwei.controller.NewsController;
import com.ralvabex.jiwei.common.base.BaseActivity;
import com.ralvabex.jiwei.event.NewsCatesEvent;
import com.ralvabex.jiwei.http.ServerCode;
import com.ralvabex.jiwei.util.ToastUtils;
import com.ralvabex.jiwei.model.bean.NewsCateEntity;
import com.ralvabex.jiwei.notify.EventHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

public class NewsCatesActivity extends BaseActivity {

    private NewsController presenter = NewsController.getInstance();
    private NewsCateAdapter adapter;

    private ListView listView;
    private View emptyView;
    private RefreshLayout refreshLayout;
    /**
     * Next page to request; reload sets it to 1 and only a non-append success moves it on.
     */
    private int page = 1;
    /**
     * Blocks the scroll listener from starting load-more after the last page; reload clears it.
     */
    private boolean loading = false;
    private NewsCatesHandler handler = new NewsCatesHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_cates);
        setTitleText("专题专栏");
        // Registered before initViews so the handler is listening for the reply to the first
        // automatic refresh.
        handler.register();
        initViews();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.news_list);
        emptyView = findViewById(R.id.tv_empty);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.autoRefresh();
        initRefresh();

        adapter = new NewsCateAdapter(this);
        listView.setAdapter(adapter);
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

    /**
     * Clearing loading here lets scrolling start load-more again after the last page was reached.
     */
    public void reload() {
        page = 1;
        loading = false;
        presenter.loadCategoryNews(page);
    }

    /**
     * Asks for the current page number; only the handler changes it.
     */
    public void loadMore() {
        presenter.loadCategoryNews(page);
    }

    /**
     * Ends both indicators, each with a 2000 ms delay, since one handler serves refresh and
     * load-more alike.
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


    private class NewsCatesHandler extends EventHandler {
        public void onEvent(NewsCatesEvent event) {
            if (event.code == ServerCode.SUCCESS) {
                List<NewsCateEntity> items = event.model.list;
                if (items == null || items.isEmpty()) {
                    // The empty view is shown only for an empty first page that is not an append.
                    // An empty later page ends the load-more and switches it off.
                    if (page == 1 && !event.append) {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        refreshLayout.setEnableRefresh(false);
                        finishRefresh();
                    } else if (!event.append) {
                        loading = true;
                        refreshLayout.setEnableLoadmore(false);
                        finishRefresh();
                    }
                } else {
                    // The first result after reload replaces the list; later pages are added to
                    // it.
                    if (page == 1) {
                        adapter.replaceItems(items);
                    } else {
                        adapter.appendItems(items);
                    }
                    // On the last page, load-more is switched off and loading is set, which blocks
                    // the scroll trigger until reload clears it.
                    if (event.model.maxpage <= page) {
                        loading = true;
                        refreshLayout.setEnableLoadmore(false);
                    } else {
                        refreshLayout.setEnableLoadmore(true);
                    }
                    if (!event.append) {
                        // Example: with maxpage 2, page 1 succeeds and becomes 2, page 2 succeeds
                        // and load-more is switched off, leaving page at 3.
                        page++;
                        finishRefresh();
                    }
                }
            } else {
                // On failure page is unchanged, so a retry asks for the same page.
                finishRefresh();
                ToastUtils.showToast(event.message);
            }
        }
    }

    /**
     * onScroll arms the trigger near the list end, and the next idle state calls autoLoadmore once
     * and disarms it.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        boolean loadMoreTriggered = false;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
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
                // Example: 15 items with item 8 first and 4 visible gives 12 >= 12, which arms the
                // trigger.
                loadMoreTriggered = true;
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list has no header row here, so the click position is used directly as the
            // adapter index.
            NewsCateEntity news = adapter.getItem(position);
            startActivity(NewsSpecialCateActivity.createIntent(context, news.id));
        }
    };


    public static Intent createIntent(Context context) {
        return new Intent(context, NewsCatesActivity.class);
    }
}

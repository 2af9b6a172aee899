/*
 * Shows a paged, plain list of one special category's news, opened through `newIntent` with the
 * category id and name. Pull-to-refresh resets `page` and `noMoreData`; load-more requests the
 * current `page`. `NewsSpecialListHandler` applies each result, advances `page` after non-append
 * results, and switches load-more on or off. A scroll listener also starts load-more once
 * scrolling stops near the end of the list, unless `noMoreData` is set.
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
import com.ralvabex.jiwei.common.base.BaseActivity;
import com.ralvabex.jiwei.controller.NewsController;
import com.ralvabex.jiwei.event.NewsSpecialListEvent;
import com.ralvabex.jiwei.http.ServerCode;
import com.ralvabex.jiwei.model.bean.NewsEntity;
import com.ralvabex.jiwei.notify.EventHandler;
import com.ralvabex.jiwei.util.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

public class NewsSpecialListActivity extends BaseActivity {
    private ListView listView;
    private RefreshLayout refreshLayout;
    private NewsController dataManager = NewsController.getInstance();
    private NewsAdapter adapter;
    private int specialId;
    private String specialName;
    private int page = 1;
    /**
     * Set when the last page has been reached or an empty later page arrives. It stops
     * scroll-triggered loading until `refresh` clears it.
     */
    private boolean noMoreData = false;
    private NewsSpecialListHandler handler = new NewsSpecialListHandler();
    private View emptyView;
    private static final String ID_EXTRA = "extra_id";
    private static final String NAME_EXTRA = "extra_name";

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_news_special_list);
        handler.register();
        Intent intent = getIntent();
        // Falls back to id 1 when the intent carries no id.
        this.specialId = intent.getIntExtra(ID_EXTRA, 1);
        this.specialName = intent.getStringExtra(NAME_EXTRA);
        setTitleText(specialName);
        initViews();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.news_list);
        emptyView = findViewById(R.id.tv_empty);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        initRefresh();
        refreshLayout.autoRefresh();
        adapter = new NewsAdapter(context);
        listView.setAdapter(adapter);
        // Image loading is not paused on scroll or fling, and scroll events are passed on to
        // `scrollListener` for auto load-more.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, false, scrollListener));
        listView.setOnItemClickListener(itemClickListener);
    }

    private void initRefresh() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refresh();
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
     * Resets paging so that the next result replaces the list instead of appending to it.
     */
    public void refresh() {
        page = 1;
        noMoreData = false;
        dataManager.loadSpecialNewsList(specialId, page);
    }

    public void loadMore() {
        dataManager.loadSpecialNewsList(specialId, page);
    }

    /**
     * `delayed` is passed to both finish calls. Success uses 2000, while empty results and
     * failures use 0 to end the indicators at once.
     */
    private void finishLoading(int delayed) {
        refreshLayout.finishRefresh(delayed);
        refreshLayout.finishLoadmore(delayed);
    }

    private class NewsSpecialListHandler extends EventHandler {
        public void onEvent(NewsSpecialListEvent event) {
            if (event.code == ServerCode.SUCCESS) {
                List<NewsEntity> data = event.model.list;
                if (data != null && !data.isEmpty()) {
                    if (page == 1) {
                        adapter.replaceItems(data);
                    } else {
                        adapter.appendItems(data);
                    }
                    // `maxpage` is the total page count. For example, with `maxpage` 3, page 3
                    // turns load-more off and page 2 keeps it on.
                    if (event.model.maxpage <= page) {
                        noMoreData = true;
                        refreshLayout.setEnableLoadmore(false);
                    } else {
                        refreshLayout.setEnableLoadmore(true);
                    }
                    adapter.notifyDataSetChanged();
                    // Append results neither advance `page` nor end the refresh and load-more
                    // indicators.
                    if (!event.append) {
                        page++;
                        finishLoading(2000);
                    }
                } else {
                    // An empty first page replaces the list with the empty view and disables
                    // pull-to-refresh.
                    if (page == 1 && !event.append) {
                        finishLoading(0);
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        refreshLayout.setEnableRefresh(false);
                    } else if (!event.append) {
                        // An empty later page ends the load-more and switches it off.
                        finishLoading(0);
                        noMoreData = true;
                        refreshLayout.setEnableLoadmore(false);
                    }
                }
            } else {
                // On failure `page` is unchanged, so the next load-more asks for the same page
                // again.
                finishLoading(0);
                ToastUtils.showToast(event.message);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.unregister();
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        // Armed by `onScroll` near the list end and consumed once when scrolling goes idle, so
        // each approach to the end triggers at most one load.
        boolean loadTriggered = false;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (!noMoreData) {
                // Loading waits for the scroll to stop, which avoids firing requests during a
                // fling.
                if (loadTriggered && scrollState == SCROLL_STATE_IDLE) {
                    refreshLayout.autoLoadmore();
                    loadTriggered = false;
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // True within three items of the end. For example, with a total of 20, first 12 and
            // visible 5, the sum is 17 >= 17; a short list always meets this test.
            if ((firstVisibleItem + visibleItemCount) >= totalItemCount - 3) {
                loadTriggered = true;
            }
        }


    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Any exception while reading the item or starting the article is printed, and the
            // click has no effect.
            try {
                NewsEntity item = adapter.getItem(position);
                Intent intent = NewsWebViewActivity.createIntent(context, item.getId(), item.getTitle(), item.getUrl(), item.getThumb());
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Writes the same extra keys that `onCreate` reads back.
     */
    public static Intent newIntent(Context context, int id, String name) {
        Intent intent = new Intent(context, NewsSpecialListActivity.class);
        intent.putExtra(ID_EXTRA, id);
        intent.putExtra(NAME_EXTRA, name);
        return intent;
    }
}

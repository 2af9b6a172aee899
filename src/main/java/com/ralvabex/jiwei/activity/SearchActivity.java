/*
 * Runs a paged news search. Tapping the search button trims the keyword and requests page 1 from
 * the shared NewsController. The result arrives later as a NewsSearchEvent at SearchHandler, which
 * is registered in onCreate and unregistered in onDestroy. The handler replaces or appends the
 * list items based on pageIndex, then advances pageIndex and switches load-more on or off.
 * Pull-to-refresh restarts at page 1. Scrolling near the bottom triggers load-more once scrolling
 * stops. The fields keyword, pageIndex and noMoreData are shared by the click handler, the refresh
 * callbacks and the event handler.
 */
package com.ralvabex.jiwei.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvabex.jiwei.R;
import com.ralvabex.jiwei.adapter.NewsAdapter;
import com.ralvabex.jiwei.common.base.BaseActivity;
import com.ralvabex.jiwei.controller.NewsController;
import com.ralvabex.jiwei.event.NewsSearchEvent;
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

public class SearchActivity extends BaseActivity {

    /**
     * searchNews returns no result here; each response comes back only as an event to
     * SearchHandler.
     */
    private NewsController newsService = NewsController.getInstance();

    private TextView searchButton;
    private EditText keywordInput;
    private View emptyView;
    private ListView resultList;
    private RefreshLayout refreshLayout;

    private NewsAdapter adapter;

    /**
     * Set only by the search button as trimmed, non-empty text, and reused unchanged by refresh
     * and loadMore.
     */
    private String keyword;

    /**
     * The page number the next request asks for. SearchHandler reads it to choose between
     * replacing and appending, and increments it only after a successful non-empty page.
     */
    private int pageIndex;

    /**
     * Must be registered before the first search, or the response events are never received.
     */
    private SearchHandler searchHandler = new SearchHandler();

    /**
     * Set when a page comes back empty or is the last page. It stops scroll-triggered loads until
     * refresh or a new search clears it.
     */
    private boolean noMoreData = false;

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        // Remembers that the list came near its end during scrolling, so the load starts only once
        // scrolling has stopped.
        boolean pendingLoad = false;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // After the last page nothing is triggered, whatever pendingLoad holds.
            if (noMoreData) return;
            // Clearing the flag after the call means one idle state starts only one load.
            if (pendingLoad && scrollState == SCROLL_STATE_IDLE) {
                refreshLayout.autoLoadmore();
                pendingLoad = false;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // 距底部还剩三项时做标记，停止滚动后自动加载更多
            if (firstVisibleItem + visibleItemCount >= totalItemCount - 3) {
                // For example, with 20 items, the first visible at 10 and 7 visible, 17 >= 17
                // marks a pending load.
                pendingLoad = true;
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Any exception from the item lookup or from building the intent is printed, and the
            // tap is ignored.
            try {
                NewsEntity entity = adapter.getItem(position);
                Intent intent = NewsWebViewActivity.createIntent(context, entity.getId(), entity.getTitle(), entity.getUrl(), entity.getThumb());
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setTitleText("搜索");
        searchHandler.register();
        searchButton = (TextView) findViewById(R.id.tv_search);
        keywordInput = (EditText) findViewById(R.id.et_key);
        emptyView = findViewById(R.id.tv_empty);
        resultList = (ListView) findViewById(R.id.shop_search_list);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // Pull-to-refresh stays off until the search button supplies a keyword, and is switched on
        // in onClick.
        refreshLayout.setEnableRefresh(false);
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
        adapter = new NewsAdapter(context);
        resultList.setAdapter(adapter);
        searchButton.setOnClickListener(this);

        // Both pause flags are false, so image loading continues while scrolling. The wrapper
        // still forwards every scroll callback to scrollListener.
        resultList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, false, scrollListener));
        resultList.setOnItemClickListener(itemClickListener);
    }

    public void refresh() {
        // The reset makes SearchHandler replace the adapter items rather than append to them.
        pageIndex = 1;
        noMoreData = false;
        newsService.searchNews(keyword, pageIndex);
    }

    public void loadMore() {
        // pageIndex already points at the next page because SearchHandler increments it after each
        // success. A failed request leaves it unchanged, so a retry asks for the same page.
        newsService.searchNews(keyword, pageIndex);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_search) {
            keyword = keywordInput.getText().toString().trim();
            if (TextUtils.isEmpty(keyword)) {
                ToastUtils.showToast("关键词不能为空");
            } else {
                // A new search always restarts at page 1 with more data expected; the keyword
                // field keeps the trimmed text so refresh and load-more reuse it.
                pageIndex = 1;
                noMoreData = false;
                hideSoftInput();
                refreshLayout.setEnableRefresh(true);
                // The loading dialog is dismissed at the start of SearchHandler.onEvent for any
                // response code.
                showLoading("搜索中");
                newsService.searchNews(keyword, pageIndex);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this the handler no longer receives search events for this destroyed screen.
        searchHandler.unregister();
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, SearchActivity.class);
    }

    private class SearchHandler extends EventHandler {
        public void onEvent(NewsSearchEvent event) {
            dismissLoading();
            if (event.code == ServerCode.SUCCESS) {
                List<NewsEntity> result = event.model.list;
                // An empty result on page 1 shows the empty view and disables pull-to-refresh; on
                // any page it leaves pageIndex unchanged, marks the end of the data and finishes
                // the refresh and load-more animations.
                if (result == null || result.isEmpty()) {
                    if (pageIndex == 1) {
                        resultList.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        refreshLayout.setEnableRefresh(false);
                    }
                    noMoreData = true;
                    refreshLayout.setEnableLoadmore(false);
                    finishRefreshing();
                    return;
                }
                if (pageIndex == 1) {
                    // Shows the list again after an earlier search found nothing.
                    resultList.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    adapter.replaceItems(result);
                } else {
                    adapter.appendItems(result);
                }

                // The last page switches load-more off.
                if (event.model.maxpage <= pageIndex) {
                    noMoreData = true;
                    refreshLayout.setEnableLoadmore(false);
                } else {
                    refreshLayout.setEnableLoadmore(true);
                }
                pageIndex++;
                finishRefreshing();
            } else {
                // On failure the list and pageIndex stay as they were, and the server message is
                // shown.
                finishRefreshing();
                ToastUtils.showToast(event.message);
            }
        }
    }

    /**
     * Both animations are finished because the handler does not know whether a refresh or a
     * load-more started the request. Each is passed a 2000 ms delay.
     */
    private void finishRefreshing() {
        refreshLayout.finishRefresh(2000);
        refreshLayout.finishLoadmore(2000);
    }
}

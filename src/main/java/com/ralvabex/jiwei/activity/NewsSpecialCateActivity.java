/*
 * Shows one special topic's news as a single list split under clickable category headers, with an
 * optional banner header above it. `onCreate` registers the event handler, builds the views and
 * reads the topic id from the intent; `autoRefresh` then drives `loadFirstPage`, which asks
 * `NewsController` for a page. Results come back as `NewsRefreshEvent`s to `SpecialHandler`, which
 * flattens the categories and replaces or appends adapter items. The `page` field is shared by the
 * request methods and the handler: requests send it as is, and the handler advances it after each
 * non-append success.
 */
package com.ralvabex.jiwei.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.ralvabex.jiwei.R;
import com.ralvabex.jiwei.adapter.NewsStickyAdapter;
import com.ralvabex.jiwei.common.base.BaseActivity;
import com.ralvabex.jiwei.controller.NewsController;
import com.ralvabex.jiwei.event.NewsRefreshEvent;
import com.ralvabex.jiwei.http.ServerCode;
import com.ralvabex.jiwei.model.NewsModel;
import com.ralvabex.jiwei.model.bean.NewsEntity;
import com.ralvabex.jiwei.notify.EventHandler;
import com.ralvabex.jiwei.util.ImageLoaderUtil;
import com.ralvabex.jiwei.util.ToastUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Implements the adapter's header-click callback so that a tap on a category header opens that
 * category's full list.
 */
public class NewsSpecialCateActivity extends BaseActivity implements NewsStickyAdapter.OnHeaderClickListener {
    private StickyListHeadersListView listView;
    private RefreshLayout refreshLayout;
    private NewsStickyAdapter adapter;
    private NewsController dataManager = NewsController.getInstance();
    /**
     * Topic id read from the `ID_EXTRA` extra, defaulting to 0; it is sent with every request and
     * used to filter incoming events.
     */
    private int specialId;
    /**
     * Next server page to request. It is reset to 1 by `loadFirstPage` and advanced by the
     * handler.
     */
    private int page = 1;
    private SpecialHandler eventHandler = new SpecialHandler();
    private View emptyView;
    private static final String ID_EXTRA = "id";
    /**
     * Set once the banner header has been inflated. It blocks a second header and shifts
     * item-click positions by one.
     */
    private boolean bannerAdded;

    public static Intent createIntent(Context context, int id) {
        Intent intent = new Intent(context, NewsSpecialCateActivity.class);
        intent.putExtra(ID_EXTRA, id);
        return intent;
    }

    @Override
    public void onCreate(Bundle onSaveState) {
        super.onCreate(onSaveState);
        eventHandler.register();
        setContentView(R.layout.activity_news_special_cate);
        initViews();
        Intent intent = getIntent();
        this.specialId = intent.getIntExtra(ID_EXTRA, 0);
    }

    public void initViews() {
        listView = (StickyListHeadersListView) findViewById(R.id.list);
        listView.setAreHeadersSticky(false);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        emptyView = findViewById(R.id.tv_empty);
        initRefresh();
        adapter = new NewsStickyAdapter(context);
        listView.setAdapter(adapter);
        adapter.setOnHeaderClickListener(this);
        listView.setOnItemClickListener(itemClickListener);
        // Starts the first load through the refresh listener set up in `initRefresh`.
        refreshLayout.autoRefresh();
    }

    private void initRefresh() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadFirstPage();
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
     * Pull-to-refresh starts over from page 1; the handler replaces the adapter contents when
     * `page` is 1.
     */
    public void loadFirstPage() {
        page = 1;
        dataManager.loadSpecialTopic(specialId, page);
    }

    /**
     * Sends the current `page`, which the handler has already moved past the last page shown.
     */
    public void loadMore() {
        dataManager.loadSpecialTopic(specialId, page);
    }


    @Override
    public void onClick(View v) {
        // Only the banner image is handled here; its tag holds the `NewsEntity` set in
        // `addBanner`.
        switch (v.getId()) {
            case R.id.iv_banner:
                NewsEntity news = (NewsEntity) v.getTag();
                Intent intent = NewsWebViewActivity.createIntent(context, news.getId(), news.getTitle(), news.getUrl(), news.getThumb());
                startActivity(intent);
                break;
        }
    }


    @Override
    public void onHeaderClick(NewsEntity category) {
        // `getType` and `getName` hold the category id and name that `flattenItems` copied onto
        // each entity, so the list screen opens that category.
        startActivity(NewsSpecialListActivity.newIntent(context, category.getType(), category.getName()));
    }

    private class SpecialHandler extends EventHandler {
        public void onEvent(NewsRefreshEvent event) {
            // Events for any other topic id are dropped, so they cannot change this list or
            // `page`.
            if (event.cateId != specialId) {
                return;
            }
            if (event.code == ServerCode.SUCCESS) {
                List<NewsEntity> data = flattenItems(event);
                if (data != null && !data.isEmpty()) {
                    if (page == 1) {
                        if (!event.append) {
                            // The adapter is detached while the banner header is added, then set
                            // again just below.
                            listView.setAdapter(null);
                            addBanner(event);
                        }
                        listView.setAdapter(adapter);
                        adapter.replaceItems(data);
                    } else {
                        adapter.appendItems(data);
                    }
                    // Only non-append results move `page`. For example, page 1 loads with
                    // `maxpage` 3, so `page` becomes 2 and load-more checks 2-1=1<3, which stays
                    // enabled; an append result compares `page` itself.
                    if (!event.append) {
                        page++;
                    }
                } else {
                    // An empty first page hides the list, shows the empty view and turns off
                    // pull-to-refresh. An empty later page only turns off load-more.
                    if (page == 1 && !event.append) {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        refreshLayout.setEnableRefresh(false);
                    }
                }
                // page has moved past each server page shown, and load-more stays on while pages
                // remain after it.
                refreshLayout.setEnableLoadmore(data != null && !data.isEmpty() && (event.append ? page : page - 1) < event.model.maxpage);
            } else {
                ToastUtils.showToast(event.message);
            }
            // Runs on success and on failure, so whichever indicator, refresh or load-more, is
            // active always ends.
            finishLoading();
        }
    }

    /**
     * Only the first banner entry is shown. Nothing is added when the list is null or empty, or
     * when a banner already exists.
     */
    private void addBanner(NewsRefreshEvent event) {
        List<NewsEntity> hotlist = event.model.banner;
        if (!bannerAdded && hotlist != null && !hotlist.isEmpty()) {
            View header = View.inflate(this.context, R.layout.view_special_banner, null);
            listView.addHeaderView(header);
            ImageView banner = (ImageView) header.findViewById(R.id.iv_banner);
            NewsEntity entity = hotlist.get(0);
            ImageLoaderUtil.initImageLoader(context).displayImage(entity.getThumb(), banner);
            banner.setOnClickListener(this);
            // The entity travels on the view tag so that `onClick` can open its article.
            banner.setTag(entity);
            bannerAdded = true;
        }
    }


    private void finishLoading() {
        // Both indicators are finished, each with a 2000 ms delay argument, because the handler
        // cannot tell which one is running.
        refreshLayout.finishRefresh(2000);
        refreshLayout.finishLoadmore(2000);
    }

    /**
     * Joins every category's items into one list in server order. Each entity gets its category's
     * id as type and name as name; for example, category 5 with two items and category 7 with one
     * yields three items typed 5, 5, 7.
     */
    private List<NewsEntity> flattenItems(NewsRefreshEvent event) {
        List<NewsEntity> items = new ArrayList<NewsEntity>();
        List<NewsModel.Category> categories = event.model.cates;
        for (NewsModel.Category category : categories) {
            List<NewsEntity> entities = category.items;
            for (NewsEntity entity : entities) {
                entity.setType(category.id);
                entity.setName(category.name);
                items.add(entity);
            }
        }
        return items;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the `register` call in `onCreate`, so that no events reach a destroyed
        // screen.
        eventHandler.unregister();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // With a banner, `ListView` position 0 is the header, so position 1 maps to adapter
            // index 0.
            int headerOffset = bannerAdded ? 1 : 0;
            int index = position - headerOffset;
            NewsEntity item = adapter.getItem(index);
            Intent intent = NewsWebViewActivity.createIntent(context, item.getId(), item.getTitle(), item.getUrl(), item.getThumb());
            startActivity(intent);
        }
    };
}

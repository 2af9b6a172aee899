/*
 * Shows one category's news grouped under per-category section headers in a sticky-header list
 * with pull-to-refresh. Requests go to the shared NewsController; NewsPageEvent results reach the
 * inner handler, which flattens the categories into one list tagged with their id and name, fills
 * the adapter, may add a banner header for category 7 and sets load-more from the page count.
 * Tapping a row opens the article and tapping a section header opens that category's special list.
 * The handler is registered on first visibility and unregistered in onDestroy.
 */
package com.ralvabex.jiwei.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.ralvabex.jiwei.R;
import com.ralvabex.jiwei.activity.NewsSpecialListActivity;
import com.ralvabex.jiwei.activity.NewsWebViewActivity;
import com.ralvabex.jiwei.adapter.NewsStickyAdapter;
import com.ralvabex.jiwei.common.base.LazyFragment;
import com.ralvabex.jiwei.controller.NewsController;
import com.ralvabex.jiwei.event.NewsPageEvent;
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
 * 功能描述：新闻  专题 fragment
 */

public class NewsSpecialFragment extends LazyFragment implements View.OnClickListener,
        NewsStickyAdapter.OnHeaderClickListener {

    private static final String cateIdKey = "cate_id";

    /**
     * Requests go through this shared controller and answers come back only as events to handler.
     */
    private NewsController presenter = NewsController.getInstance();

    private StickyListHeadersListView listView;

    private RefreshLayout refreshLayout;

    private NewsStickyAdapter adapter;

    private View emptyView;

    private int cateId;

    private int page = 1;

    /**
     * True once the banner header occupies list position 0.
     */
    private boolean bannerShown;

    private SpecialHandler handler = new SpecialHandler();


    private class SpecialHandler extends EventHandler {

        public void onEvent(NewsPageEvent e) {
            // Results for other categories are dropped, since every instance receives each event.
            if (e.cateId != cateId) {
                return;
            }
            if (e.code == ServerCode.SUCCESS) {
                // The categories are turned into one flat list so the adapter can draw a header
                // wherever the category changes.
                List<NewsEntity> data = flattenCategories(e);
                if (data != null && !data.isEmpty()) {
                    if (page == 1) {
                        if (!e.append) {
                            // The adapter is detached so the banner header can be added before it
                            // is set again.
                            listView.setAdapter(null);
                            showBanner(e);
                        }
                        listView.setAdapter(adapter);
                        adapter.replaceItems(data);
                    } else {
                        adapter.appendItems(data);
                    }
                    // As in the normal list, only the server's (non-append) page moves page on.
                    if (!e.append) {
                        page++;
                    }
                } else if (page == 1 && !e.append) {
                    // An empty first page hides the list, shows the empty view and turns off
                    // pull-down refresh.
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    refreshLayout.setEnableRefresh(false);
                }
                // Refresh state and finishRefresh run for every result, including empty pages and
                // errors. page has moved past each server page shown (not past a cached one), and
                // load-more stays on while pages remain after it.
                refreshLayout.setEnableLoadmore(!data.isEmpty() && (e.append ? page : page - 1) < e.model.maxpage);
            } else {
                // page is left unchanged on failure, so a retry asks for the same page.
                ToastUtils.showToast(e.message);
            }
            finishRefresh();
        }
    }

    public static NewsSpecialFragment newInstance(int cateId) {

        Bundle args = new Bundle();
        args.putInt(cateIdKey, cateId);
        NewsSpecialFragment fragment = new NewsSpecialFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            cateId = getArguments().getInt(cateIdKey);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == rootView) {
            // Views are looked up here, so initViews must run before any other method uses
            // listView or refreshLayout.
            rootView = View.inflate(context, R.layout.fragment_news_special, null);
            initViews();
        }
        return rootView;
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        if (isVisible) {
            // Registration is skipped once the handler has a positive id, so repeated visibility
            // changes register it once.
            if (handler.getId() <= 0) {
                handler.register();
            }
            // adapter exists by now because onCreateView has already called initViews.
            if (adapter.getItems() == null || adapter.getItems().isEmpty()) {
                // autoRefresh starts the pull-down refresh, whose listener calls onRefresh to
                // request page 1.
                refreshLayout.autoRefresh();
            }
            initRefresh();
        }
    }

    private void initRefresh() {
//下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshView) {
                // The qualified call is needed because inside the listener the name onRefresh
                // refers to the listener's own one-argument method.
                NewsSpecialFragment.this.onRefresh();
            }
        });
        //上拉加载
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshView) {
                onLoadMore();
            }
        });
    }

    public void initViews() {
        listView = (StickyListHeadersListView) findViewById(R.id.list);
        // Section headers scroll away with their rows instead of staying pinned at the top.
        listView.setAreHeadersSticky(false);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        emptyView = findViewById(R.id.tv_empty);
        initRefresh();

        adapter = new NewsStickyAdapter(context);
        listView.setAdapter(adapter);
        // Header taps reach onHeaderClick with the entity of that section.
        adapter.setOnHeaderClickListener(this);

        listView.setOnItemClickListener(itemClickListener);
    }


    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The banner header takes list position 0, so shift down by one for the adapter.
            NewsEntity news = adapter.getItem(bannerShown ? position - 1 : position);
            Intent intent = NewsWebViewActivity.createIntent(context, news.getId(), news.getTitle(), news.getUrl(), news.getThumb());
            startActivity(intent);
        }
    };

    @Override
    public void onHeaderClick(NewsEntity entity) {
        // Type and name were set on the entity by flattenCategories, so they identify the
        // section's category.
        Intent intent = NewsSpecialListActivity.newIntent(context, entity.getType(), entity.getName());
        startActivity(intent);
    }

    /**
     * Refresh starts again at page 1; page was already increased after the previous successful
     * load, so load-more requests the next page.
     */
    public void onRefresh() {
        page = 1;
        presenter.loadNewsList(cateId, page);
    }

    public void onLoadMore() {
        // page already holds the next page after the last server result.
        presenter.loadNewsList(cateId, page);
    }

    private void finishRefresh() {
        refreshLayout.finishRefresh(2000);
        refreshLayout.finishLoadmore(2000);
    }

    /**
     * Copies every category's items in order into a new list and stamps each entity with its
     * category's id and name; for example categories 5 with two items and 6 with one give three
     * entities typed 5, 5, 6. The entities are changed in place, and the result is empty rather
     * than null when no category has items.
     */
    private List<NewsEntity> flattenCategories(NewsPageEvent event) {
        List<NewsEntity> data = new ArrayList<>();
        for (NewsModel.Category cate : event.model.cates) {
            for (NewsEntity news : cate.items) {
                news.setType(cate.id);  //设置NewsEntity类型
                news.setName(cate.name);  //设置NewsEntity名称(用于显示header)
                data.add(news);
            }
        }
        return data;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_banner:
                // The tag is the NewsEntity that showBanner put on the image.
                NewsEntity news = (NewsEntity) v.getTag();
                Intent intent = NewsWebViewActivity.createIntent(context, news.getId(), news.getTitle(), news.getUrl(),news.getThumb());
                startActivity(intent);
                break;
        }
    }

    private void showBanner(NewsPageEvent e) {
        List<NewsEntity> banners = e.model.banner;
        // 只有 7 号分类显示头部图片
        if (!bannerShown && banners != null && !banners.isEmpty() &&
                cateId == 7) {
            View view = View.inflate(context, R.layout.view_special_banner, null);
            listView.addHeaderView(view);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_banner);
            NewsEntity news = banners.get(0);
            ImageLoaderUtil.initImageLoader(context).displayImage(news.getThumb(), imageView);
            imageView.setOnClickListener(this);

            // onClick reads this tag to open the article.
            imageView.setTag(news);
            bannerShown = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops events reaching the fragment after it is destroyed.
        handler.unregister();
    }
}

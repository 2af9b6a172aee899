/*
 * Shows one category's news as a paged ListView inside a pull-to-refresh layout. Loads are
 * requested from the shared NewsController, and results come back as NewsPageEvent objects to the
 * inner handler, which fills the adapter, adds a one-time banner header, moves page on and turns
 * load-more on or off. The handler is registered when the fragment first becomes visible and
 * unregistered in onDestroy. page, loadedAll and bannerShown are shared by the handler, the
 * refresh listeners, the scroll listener and the click handlers.
 */
package com.ralvabex.jiwei.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralvabex.jiwei.R;
import com.ralvabex.jiwei.activity.NewsWebViewActivity;
import com.ralvabex.jiwei.adapter.NewsAdapter;
import com.ralvabex.jiwei.common.base.LazyFragment;
import com.ralvabex.jiwei.controller.NewsController;
import com.ralvabex.jiwei.event.NewsPageEvent;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：新闻列表fragment
 */
public class NewsNormalFragment extends LazyFragment implements View.OnClickListener {

    /**
     * Argument key under which newInstance stores the category id and onCreate reads it back.
     */
    private static final String cateIdKey = "cate_id";

    /**
     * Requests go out through this shared controller; results do not come back from the call but
     * arrive later as NewsPageEvent objects in listHandler.
     */
    private NewsController presenter = NewsController.getInstance();
    private NewsAdapter adapter;
    private NewsListHandler listHandler = new NewsListHandler();

    private int cateId;
    /**
     * Next page to request: reload sets it to 1 and each non-append result with data adds one, so
     * after page 1 is shown it is 2 and load-more asks for page 2.
     */
    private int page = 1;
    private ListView listView;

    /**
     * Set when the last or an empty later page arrives, this stops the scroll listener from
     * starting more loads until reload clears it.
     */
    private boolean loadedAll = false;

    /**
     * True once the banner header is in the list; the header then takes row 0, so item clicks
     * subtract one before asking the adapter.
     */
    private boolean bannerShown = false;

    private View emptyView;
    private RefreshLayout refreshLayout;
    private BannerView bannerView;
    /**
     * Arms a flag when the list nears its end and starts a load-more only when scrolling then
     * comes to rest, so one fling leads to one request.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        boolean scrolledNearEnd = false;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (!loadedAll) {
                // The flag is cleared after the call, so the next load waits until the list is
                // scrolled near the end again.
                if (scrolledNearEnd && scrollState == SCROLL_STATE_IDLE) {
                    refreshLayout.autoLoadmore();
                    scrolledNearEnd = false;
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Fires once the last visible row is four rows from the end or nearer, for example
            // rows 0–16 visible out of 20, so a fast fling past that row still arms it.
            if (firstVisibleItem + visibleItemCount >= totalItemCount - 3) {
                scrolledNearEnd = true;
            }
        }
    };

    private class NewsListHandler extends EventHandler {
        public void onEvent(NewsPageEvent e) {
            // Every instance receives each NewsPageEvent, so results for other categories are
            // dropped here.
            if (e.cateId != cateId) {
                return;
            }
            if (e.code == ServerCode.SUCCESS) {
                List<NewsEntity> data = e.model.list;
                if (data != null && !data.isEmpty()) {

                    if (page == 1) {
                        if (!e.append) {   //普通列表添加头部广告
                            // The adapter is detached first so the banner header can be added
                            // before it is set again below.
                            listView.setAdapter(null);
                            showBanner(e);
                        }

                        listView.setAdapter(adapter);
                        // Page 1 replaces whatever the adapter held, so a pull-down refresh does
                        // not duplicate rows.
                        adapter.replaceItems(data);
                    } else {
                        adapter.appendItems(data);
                    }

                    // maxpage is the number of pages: when this response is the last page, stop
                    // offering pull-up loading.
                    if (e.model.maxpage <= page) {
                        // For example with maxpage 3, the third result arrives while page is 3, 3
                        // <= 3 holds and loading stops; page is still moved on to 4 below.
                        loadedAll = true;
                        refreshLayout.setEnableLoadmore(false);
                    } else {
                        refreshLayout.setEnableLoadmore(true);
                    }

                    // An append result fills the list without moving page on or ending the refresh
                    // indicators.
                    if (!e.append) {
                        page++;
                        finishRefresh();
                    }
                } else {
                    // Empty first page: show the empty view and turn off pull-down refresh. An
                    // empty later page ends the pull-up loading and turns it off.
                    if (page == 1 && !e.append) {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        refreshLayout.setEnableRefresh(false);
                        finishRefresh();
                    } else if (!e.append) {
                        loadedAll = true;
                        refreshLayout.setEnableLoadmore(false);
                        finishRefresh();
                    }
                }
            } else {
                // On failure page is left as it was, so the next refresh or load-more asks for the
                // same page again.
                finishRefresh();
                ToastUtils.showToast(e.message);
            }
        }
    }

    public static NewsNormalFragment newInstance(int cateId) {
        // The category id goes into the arguments, which Android restores when it recreates the
        // fragment.
        NewsNormalFragment fragment = new NewsNormalFragment();

        Bundle args = new Bundle();
        args.putInt(cateIdKey, cateId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments cateId stays 0.
        if (getArguments() != null) {
            cateId = getArguments().getInt(cateIdKey);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Once rootView exists the same view is returned and initViews is not run again, so views,
        // adapter and listeners are set up once per instance.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_news_normal, container, false);
            initViews();
        }
        return rootView;
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        if (isVisible) {
            if (listHandler.getId() <= 0) {
                listHandler.register();
            }

            if (adapter.getItems() == null || adapter.getItems().isEmpty()) {
                loadIfEmpty();
            }
            initRefresh();
        }
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.news_list);
        emptyView = findViewById(R.id.tv_empty);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        initRefresh();
        adapter = new NewsAdapter(getContext());
        // The image loader's scroll listener keeps loading images during scroll and fling and
        // passes each scroll event on to scrollListener.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, false, scrollListener));
        listView.setOnItemClickListener(itemClickListener);
    }

    private void initRefresh() {
        //下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshView) {
                reload();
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

    /**
     * Category 1002 loads favorites straight away without the refresh animation; other categories
     * start the pull-down refresh, whose listener calls reload.
     */
    private void loadIfEmpty() {
        // 1002 号分类单独加载
        if (cateId == 1002) {
            presenter.loadFavorites();
        } else {
            refreshLayout.autoRefresh();
        }
    }

    /**
     * Resets paging before the request so the result is treated as page 1 and replaces the list;
     * for category 1002 page is not sent.
     */
    public void reload() {
        page = 1;
        loadedAll = false;
        if (cateId == 1002) {
            presenter.loadFavorites();
        } else {
            presenter.loadNewsList(cateId, page);
        }
    }

    /**
     * page already points past the last page shown, so this asks for the next one.
     */
    public void onLoadMore() {
        presenter.loadNewsList(cateId, page);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_middle_imageview:
                // The clicked banner view is expected to carry its NewsEntity as the tag.
                NewsEntity news = (NewsEntity) v.getTag();
                Intent intent = NewsWebViewActivity.createIntent(context, news.getId(), news.getTitle(), news.getUrl(), news.getThumb());
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // bannerView is null until showBanner has added a banner, so playback is only started or
        // stopped once one exists.
        if (bannerView != null) {
            bannerView.startPlay();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerView != null) {
            bannerView.stopPlay();
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // With the banner header present, list position 1 is adapter item 0.
                if (bannerShown) {
                    position -= 1;
                }
                NewsEntity news = adapter.getItem(position);
                Intent intent = NewsWebViewActivity.createIntent(context, news.getId(), news.getTitle(), news.getUrl(), news.getThumb());
                startActivity(intent);
            } catch (Exception e) {
                // Any exception from the lookup or the activity start is printed and the click is
                // ignored.
                e.printStackTrace();
            }
        }
    };

    private void finishRefresh() {
        // Both indicators are ended, each after a 2000 ms delay, since either a refresh or a
        // load-more may be running.
        refreshLayout.finishRefresh(2000);
        refreshLayout.finishLoadmore(2000);
    }

    private void showBanner(NewsPageEvent e) {
        List<NewsEntity> banners = e.model.banner;
        // The banner is added at most once, only when the result has banners and the category is
        // not 2, 3, 4 or 1002.
        if (!bannerShown && banners != null && !banners.isEmpty() &&
                (cateId != 2 && cateId != 3 && cateId != 4) &&
                cateId != 1002) {
            View view = View.inflate(getActivity(), R.layout.view_news_banner_head, null);
            bannerView = (BannerView) view.findViewById(R.id.banner_view);
            bannerView.setData((ArrayList<NewsEntity>) banners);
            bannerView.startPlay();
            // Banner clicks go to onClick in this fragment.
            bannerView.setOnClickListener(this);
            listView.addHeaderView(view);
            bannerShown = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops events from reaching a destroyed fragment's views.
        listHandler.unregister();
    }
}

/*
 * Stand-in for SmartRefreshLayout's refresh layout interface, by the names the app's lists call
 * (NewsNormalFragment, NewsSpecialFragment, CateDetailActivity, NewsCatesActivity,
 * NewsSpecialCateActivity, NewsSpecialListActivity, SearchActivity).
 */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Unlike the library's interface, these methods return void, not the layout.
 */
public interface RefreshLayout {

    void setOnRefreshListener(OnRefreshListener listener);

    void setOnLoadmoreListener(OnLoadmoreListener listener);

    /**
     * Starts a refresh, soon after on the main looper.
     */
    void autoRefresh();

    /**
     * Starts a load-more, soon after on the main looper.
     */
    void autoLoadmore();

    /**
     * Whether a refresh is allowed.
     */
    void setEnableRefresh(boolean enabled);

    /**
     * Whether a load-more is allowed.
     */
    void setEnableLoadmore(boolean enabled);

    /**
     * Ends the refresh after delayed milliseconds.
     */
    void finishRefresh(int delayed);

    /**
     * Ends the load-more after delayed milliseconds.
     */
    void finishLoadmore(int delayed);
}

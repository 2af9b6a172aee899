/*
 * Stand-in for SmartRefreshLayout's refresh layout interface, by the names the app's lists call
 * (NewsNormalFragment, NewsSpecialFragment, CateDetailActivity, NewsCatesActivity,
 * NewsSpecialCateActivity, NewsSpecialListActivity, SearchActivity).
 */
package com.scwang.smartrefresh.layout.a;

import com.scwang.smartrefresh.layout.c.b;
import com.scwang.smartrefresh.layout.c.d;

public interface h {

    /**
     * Sets the refresh listener.
     */
    void b(d listener);

    /**
     * Sets the load-more listener.
     */
    void b(b listener);

    /**
     * Starts a refresh, soon after on the main looper.
     */
    void w();

    /**
     * Starts a load-more, soon after on the main looper.
     */
    void x();

    /**
     * Whether a refresh is allowed.
     */
    void A(boolean enabled);

    /**
     * Whether a load-more is allowed.
     */
    void B(boolean enabled);

    /**
     * Ends the refresh after delayed milliseconds.
     */
    void l(int delayed);

    /**
     * Ends the load-more after delayed milliseconds.
     */
    void k(int delayed);
}

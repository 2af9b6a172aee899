/*
 * Stand-in for SmartRefreshLayout's load-more listener, as the app's lists implement it.
 */
package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.a.h;

public interface b {

    void a(h refreshLayout);
}

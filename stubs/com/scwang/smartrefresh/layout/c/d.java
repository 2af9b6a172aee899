/*
 * Stand-in for SmartRefreshLayout's refresh listener, as the app's lists implement it.
 */
package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.a.h;

public interface d {

    void a_(h refreshLayout);
}

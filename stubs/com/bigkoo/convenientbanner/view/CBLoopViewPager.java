/*
 * Stand-in for ConvenientBanner's looping pager, created by the app's BannerView and driven by the
 * looping adapter adapter.CBPageAdapter. When the pager reaches its first or last page, the adapter
 * moves it to getFristItem() (the library's spelling) or getLastItem(), a page that shows the same
 * item with room to swipe on.
 */
package com.bigkoo.convenientbanner.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.bigkoo.convenientbanner.adapter.CBPageAdapter;

public class CBLoopViewPager extends ViewPager {

    public CBLoopViewPager(Context context) {
        super(context);
    }

    public CBLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stands in for the first page: the first item of the second round when looping, else 0.
     */
    public int getFristItem() {
        CBPageAdapter adapter = (CBPageAdapter) getAdapter();
        return adapter.getCount() > adapter.getRealCount() ? adapter.getRealCount() : 0;
    }

    /**
     * Stands in for the last page: the last item of the first round.
     */
    public int getLastItem() {
        return ((CBPageAdapter) getAdapter()).getRealCount() - 1;
    }
}

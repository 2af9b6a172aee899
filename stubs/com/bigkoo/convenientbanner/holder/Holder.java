/*
 * Stand-in for ConvenientBanner's page holder, by the library's own names, called by the looping
 * adapter adapter.CBPageAdapter (used by the app's BannerView): it builds a page's view, then
 * binds an item to it.
 */
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {

    /**
     * Builds the page's view.
     */
    View createView(Context context);

    /**
     * Binds the item at position to the view built by createView.
     */
    void UpdateUI(Context context, int position, T data);
}

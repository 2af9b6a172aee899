/*
 * Stand-in for ConvenientBanner's page holder, called by the looping adapter a.a_2 (used by the
 * app's BannerView): it builds a page's view, then binds an item to it.
 */
package com.bigkoo.convenientbanner.b;

import android.content.Context;
import android.view.View;

public interface b<T> {

    /**
     * Builds the page's view.
     */
    View a(Context context);

    /**
     * Binds the item at position to the view built by a(Context).
     */
    void a(Context context, int position, T data);
}

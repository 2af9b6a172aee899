/*
 * Stand-in for ConvenientBanner's resource ids, read by the looping adapter adapter.CBPageAdapter:
 * the view-tag key under which a page view keeps its holder is the app's own id.
 */
package com.bigkoo.convenientbanner;

public final class R {

    public static final class id {
        public static final int cb_item_tag = com.ralvabex.jiwei.R.id.tag_key;
    }
}

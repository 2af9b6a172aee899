/*
 * Stand-in for ConvenientBanner's holder creator, called by the looping adapter
 * adapter.CBPageAdapter (used by the app's BannerView): it makes one page holder per page view.
 */
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<Holder> {

    Holder createHolder();
}

/*
 * Stand-in for ConvenientBanner's holder creator, called by the looping adapter a.a_2 (used by
 * the app's BannerView): it makes one page holder per page view.
 */
package com.bigkoo.convenientbanner.b;

public interface a_2<Holder> {

    Holder a();
}

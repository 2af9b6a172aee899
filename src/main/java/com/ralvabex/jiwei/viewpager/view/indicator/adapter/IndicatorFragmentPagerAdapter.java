package com.ralvabex.jiwei.viewpager.view.indicator.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter whose pages are fragments and whose tabs come from getTabView, one per page.
 */
public abstract class IndicatorFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Pages come from FragmentPagerAdapter's getItem and getCount. The indicator calls getTabView
     * once per page when its adapter is set.
     */
    public IndicatorFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The tab view for the page at position; the indicator passes null as convertView.
     */
    public abstract View getTabView(int position, View convertView, ViewGroup parent);
}

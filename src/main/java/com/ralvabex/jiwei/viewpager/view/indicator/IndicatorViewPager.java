package com.ralvabex.jiwei.viewpager.view.indicator;

import android.support.v4.view.ViewPager;

import com.ralvabex.jiwei.viewpager.view.indicator.adapter.IndicatorFragmentPagerAdapter;

/**
 * Joins the tab strip and the pager: a tab tap selects its page, a page change selects its tab.
 */
public class IndicatorViewPager {

    private ScrollIndicatorView indicatorView;
    private ViewPager viewPager;

    public IndicatorViewPager(final ScrollIndicatorView indicatorView, final ViewPager viewPager) {
        this.indicatorView = indicatorView;
        this.viewPager = viewPager;
        // setOnPageChangeListener replaces any listener the pager had, so no other code should set
        // one on this pager.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicatorView.setCurrentItem(position);
            }
        });
        indicatorView.setOnTabClickListener(new ScrollIndicatorView.OnTabClickListener() {
            @Override
            public void onTabClick(int position) {
                viewPager.setCurrentItem(position);
                // Set here as well, because a tap on the page already shown gives no
                // onPageSelected.
                indicatorView.setCurrentItem(position);
            }
        });
    }

    /**
     * The adapter gives the pager its fragments and the strip its tabs.
     */
    public void setAdapter(IndicatorFragmentPagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        indicatorView.setAdapter(adapter);
        // The pager may keep its page when the adapter changes; the strip starts on that page,
        // which is 0 for a new pager.
        indicatorView.setCurrentItem(viewPager.getCurrentItem());
    }
}

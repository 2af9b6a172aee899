package com.ralvabex.jiwei.viewpager.view.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.ralvabex.jiwei.viewpager.view.indicator.adapter.IndicatorFragmentPagerAdapter;
import com.ralvabex.jiwei.viewpager.view.indicator.slidebar.ColorBar;
import com.ralvabex.jiwei.viewpager.view.indicator.transition.ColorTransitionBuilder;

/**
 * Tab strip that scrolls sideways. The tabs sit in a row, the bar under the selected one.
 */
public class ScrollIndicatorView extends HorizontalScrollView {

    private FrameLayout content;
    private LinearLayout tabLayout;
    private ColorBar scrollBar;
    private ColorTransitionBuilder transition;
    private OnTabClickListener tabClickListener;
    /**
     * -1 means no tab is selected. getChildAt(-1) returns null, so no bar is placed and no scroll
     * happens.
     */
    private int currentItem = -1;
    /**
     * Set by setCurrentItem and cleared in onLayout, so the scroll waits until the tabs have
     * positions.
     */
    private boolean scrollPending;

    /**
     * Told which tab was tapped.
     */
    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the content when the tabs are narrower than the strip.
        setFillViewport(true);
        content = new FrameLayout(context);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        content.addView(tabLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(content, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setScrollBar(ColorBar bar) {
        if (scrollBar != null) {
            content.removeView(scrollBar);
        }
        scrollBar = bar;
        // Width 0 here; onLayout gives the bar its real left and right.
        content.addView(bar, new FrameLayout.LayoutParams(0, bar.getBarHeight(), Gravity.BOTTOM));
        requestLayout();
    }

    public void setOnTransitionListener(ColorTransitionBuilder transition) {
        this.transition = transition;
        // Recolours only the tabs already built. Tabs built later are coloured on the next
        // setCurrentItem.
        updateTabs();
    }

    void setOnTabClickListener(OnTabClickListener listener) {
        this.tabClickListener = listener;
    }

    /**
     * Builds one tab per page from the adapter's getTabView; a tap on a tab is handed to the tab
     * click listener.
     */
    void setAdapter(IndicatorFragmentPagerAdapter adapter) {
        // Old tabs go first, so a second adapter replaces the tabs instead of adding to them.
        tabLayout.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = adapter.getTabView(i, null, tabLayout);
            // Captured per tab, so each listener reports its own tab's position.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tabClickListener != null) {
                        tabClickListener.onTabClick(position);
                    }
                }
            });
            // Used only when the adapter's view has no layout params of its own.
            if (tab.getLayoutParams() == null) {
                tab.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            tabLayout.addView(tab);
        }
    }

    public View getTabView(int position) {
        return tabLayout.getChildAt(position);
    }

    /**
     * Selects the tab: it takes the selected colour, the bar moves under it and the strip scrolls
     * it into the middle.
     */
    public void setCurrentItem(int position) {
        currentItem = position;
        updateTabs();
        scrollPending = true;
        requestLayout();
    }

    private void updateTabs() {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            View tab = tabLayout.getChildAt(i);
            tab.setSelected(i == currentItem);
            if (transition != null) {
                transition.onTransition(tab, i == currentItem);
            }
        }
    }

    private void scrollToTab() {
        View tab = getTabView(currentItem);
        if (tab != null) {
            // Centres the tab. A 200 px tab at left 500 in a 600 px strip scrolls to 500 - (600 -
            // 200) / 2 = 300. HorizontalScrollView keeps the result within the scroll range.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    /**
     * The bar is laid out after the tabs, so it takes the selected tab's left and right; a newly
     * selected tab is then scrolled into view.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (scrollBar == null) {
            return;
        }
        View tab = getTabView(currentItem);
        int bottom = content.getHeight();
        if (tab == null) {
            // With no selected tab the bar gets zero size at the bottom and shows nothing.
            scrollBar.layout(0, bottom, 0, bottom);
        } else {
            // Tab edges are relative to tabLayout, which sits at the content's left, so they serve
            // as the bar's edges too.
            scrollBar.layout(tab.getLeft(), bottom - scrollBar.getBarHeight(), tab.getRight(), bottom);
        }
        if (scrollPending) {
            // Cleared before scrolling, so later layouts do not scroll again.
            scrollPending = false;
            scrollToTab();
        }
    }
}

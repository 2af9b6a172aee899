package com.ralvabex.jiwei.viewpager.view.indicator.slidebar;

import android.content.Context;
import android.view.View;

/**
 * A solid bar of one colour that the indicator lays under the selected tab.
 */
public class ColorBar extends View {

    private int barHeight;

    /**
     * @param color  the bar's colour
     * @param height the bar's height in pixels
     */
    public ColorBar(Context context, int color, int height) {
        super(context);
        // The indicator reads this for the bar's layout height and its place above the bottom.
        this.barHeight = height;
        setBackgroundColor(color);
    }

    public int getBarHeight() {
        return barHeight;
    }
}

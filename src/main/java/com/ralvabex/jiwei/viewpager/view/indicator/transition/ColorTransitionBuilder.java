package com.ralvabex.jiwei.viewpager.view.indicator.transition;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Colours a tab's text: one colour for the selected tab, another for the rest.
 */
public class ColorTransitionBuilder {

    /**
     * Both stay 0, which is fully transparent, until setColorId is called.
     */
    private int selectedColor;
    private int otherColor;

    /**
     * Both ids are colour resources, read once here.
     */
    public ColorTransitionBuilder setColorId(Context context, int selectedColorRes, int otherColorRes) {
        // Colours are read only here, so later changes to the resources are not seen.
        this.selectedColor = context.getResources().getColor(selectedColorRes);
        this.otherColor = context.getResources().getColor(otherColorRes);
        return this;
    }

    /**
     * Only a tab that is a TextView is coloured; other tab views are left as they are.
     */
    public void onTransition(View tabView, boolean selected) {
        if (tabView instanceof TextView) {
            ((TextView) tabView).setTextColor(selected ? selectedColor : otherColor);
        }
    }
}

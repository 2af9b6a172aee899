/*
 * Stand-in for the design library's NavigationView, the drawers of activity_main (MainActivity).
 * Its header views are its children in XML.
 */
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NavigationView extends FrameLayout {

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The header view at that index.
     */
    public View getHeaderView(int index) {
        // Any child at that index here. The library counts header views only.
        return getChildAt(index);
    }
}

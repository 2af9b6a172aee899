/*
 * Stand-in for appcompat-v7's Toolbar, used in activity_main (MainActivity): a plain frame that
 * holds the title bar's own views.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class Toolbar extends FrameLayout {

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

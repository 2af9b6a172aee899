/*
 * Starts the main screen twice and taps the right menu's push row each time. Each run checks the
 * icon before the tap, that the drawer closes, that push_switch flips, and that the jpush
 * preferences' push_stopped flag holds its opposite. The switch saved by the first tap decides the
 * icon on the second start, so the two calls must run in this order.
 */
package com.ralvabex.jiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ImageView;

import com.ralvabex.jiwei.AppTestCase;
import com.ralvabex.jiwei.R;
import com.ralvabex.jiwei.preference.SharedPrefs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The right menu's 推送 stops or resumes push; the saved switch and the icon follow. */
public class PushSwitchTest extends AppTestCase {

    /**
     * before is the switch at start: the tap must store !before in push_switch and before in
     * push_stopped.
     */
    private MainActivity tapPush(boolean before) {
        MainActivity main = start(MainActivity.class, MainActivity.createIntent(RuntimeEnvironment.getApplication()));
        assertEquals(before ? R.drawable.ic_right_menu_push_on : R.drawable.ic_right_menu_push_off, icon(main));
        // The right icon opens the drawer; tapping the push row must close it again.
        main.findViewById(R.id.iv_right_icon).performClick();
        main.findViewById(R.id.rl_right_push).performClick();
        idle();
        assertFalse(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.END));
        assertEquals(!before, SharedPrefs.getBoolean("push_switch"));
        // push_stopped is read from the separate jpush preferences file, defaulting to false.
        assertEquals(before, RuntimeEnvironment.getApplication().getSharedPreferences("jpush", Context.MODE_PRIVATE)
                .getBoolean("push_stopped", false));
        return main;
    }

    /**
     * Returns the drawable resource id of the push icon.
     */
    private static int icon(MainActivity main) {
        return shadowOf(((ImageView) main.findViewById(R.id.iv_push_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pushItemStopsAndResumesPushAndTheSwitchIsKept() {
        // Seeding push_switch as true makes the first start show push on.
        SharedPrefs.putBoolean("push_switch", true);
        assertEquals(R.drawable.ic_right_menu_push_off, icon(tapPush(true)));
        // a later start shows the saved switch, and the next tap turns push on again
        assertEquals(R.drawable.ic_right_menu_push_on, icon(tapPush(false)));
        assertTrue(SharedPrefs.getBoolean("push_switch"));
    }
}

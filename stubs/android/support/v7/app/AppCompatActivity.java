/*
 * Stand-in for appcompat-v7's AppCompatActivity, the base of MainActivity and BaseActivity.
 * It is support-v4's FragmentActivity with the toolbar hook MainActivity calls.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {

    /**
     * The toolbar already sits in the layout and the theme has no action bar, so there is nothing
     * to replace.
     */
    public void setSupportActionBar(Toolbar toolbar) {
    }
}

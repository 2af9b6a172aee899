/*
 * Stand-in for appcompat-v7's ActionBarDrawerToggle, used by MainActivity as its DrawerLayout's
 * listener. The app draws its own menu icons, so the toggle only keeps the toolbar's description
 * in step with the start drawer.
 */
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final Toolbar toolbar;
    private final int openDescription;
    private final int closeDescription;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                                 int openDescription, int closeDescription) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.toolbar = toolbar;
        this.openDescription = openDescription;
        this.closeDescription = closeDescription;
    }

    /**
     * Syncs the toggle with the start drawer: the toolbar says what a tap would do.
     */
    public void syncState() {
        // Sets only a description. The library also draws the icon and toggles on tap.
        if (toolbar != null) {
            boolean open = drawerLayout.isDrawerOpen(Gravity.START);
            toolbar.setContentDescription(activity.getString(open ? closeDescription : openDescription));
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        syncState();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        syncState();
    }
}

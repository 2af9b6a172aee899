/*
 * Opens MainActivity, switches to the third tab of the indicator and checks the grouped list shown
 * there. Items in one group share a header id, a header's "more" starts NewsSpecialListActivity
 * with the group's id, a row click opens its article, and a drag up at the list's end fetches page
 * two. The RefreshLayout around the list is driven with raw touch events instead of autoLoadmore,
 * so the gesture path itself is exercised.
 */
package com.ralvabex.jiwei.fragment;

import static com.ralvabex.jiwei.NewsListAsserts.URL;
import static com.ralvabex.jiwei.NewsListAsserts.assertOpened;
import static com.ralvabex.jiwei.NewsListAsserts.loadMoreOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralvabex.jiwei.AppTestCase;
import com.ralvabex.jiwei.R;
import com.ralvabex.jiwei.activity.MainActivity;
import com.ralvabex.jiwei.activity.NewsSpecialListActivity;
import com.ralvabex.jiwei.model.bean.NewsEntity;
import com.ralvabex.jiwei.viewpager.view.indicator.ScrollIndicatorView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The 巡察 tab's grouped list, its headers' "more", rows and next page. */
public class NewsSpecialFragmentTest extends AppTestCase {

    @Test
    public void inspectionTabGroupsItemsOpensMoreAndRowsAndLoadsNextPage() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        ((ScrollIndicatorView) main.findViewById(R.id.moretab_indicator)).getTabView(2).performClick();
        StickyListHeadersListView list = (StickyListHeadersListView) main.findViewById(R.id.list);
        // The adapter is set only once data has loaded, so both its presence and its six items are
        // awaited.
        idleUntil("grouped items", () -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
        // Items 0 to 2 share a header id and item 3 starts another, so the first group holds three
        // items.
        assertEquals(list.getAdapter().getHeaderId(0), list.getAdapter().getHeaderId(2));
        assertNotEquals(list.getAdapter().getHeaderId(2), list.getAdapter().getHeaderId(3));

        // findViewById returns the first tv_more in the list, which belongs to the first group's
        // header.
        TextView more = (TextView) list.findViewById(R.id.tv_more);
        // The title is read from the same header view as "more", tying the button to the "巡察动态"
        // group.
        assertEquals("巡察动态", ((TextView) ((View) more.getParent()).findViewById(R.id.tv_title)).getText().toString());
        more.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewsSpecialListActivity.class.getName(), intent.getComponent().getClassName());
        // The extra carries the id of the group whose header was tapped.
        assertEquals(61, intent.getIntExtra("extra_id", 0));

        // Position 3 on the wrapped list is the first item of the second group, id 6201.
        list.getWrappedList().performItemClick(null, 3, 3);
        assertOpened(URL + "6201");

        // A drag up at the list's end, as a finger gives it, loads the next page.
        RefreshLayout refresh = (RefreshLayout) list.getParent();
        // RefreshLayout is an interface, so the cast to View gives access to dispatchTouchEvent.
        View layout = (View) refresh;
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 400, 0));
        // The move goes from y 400 to y 200, an upward drag of 200 pixels. All three events share
        // one timestamp.
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 200, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 200, 0));
        // Page two adds three items, taking the count from 6 to 9, and the first new item lands at
        // position 6 with id 6301.
        idleUntil("page 2", () -> list.getAdapter().getCount() == 9);
        assertEquals("6301", ((NewsEntity) list.getAdapter().getItem(6)).getId());
        // After page two, load-more is switched off.
        assertFalse(loadMoreOn(refresh));
    }
}

package com.ralvabex.jiwei;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.ralvabex.jiwei.activity.NewsWebViewActivity;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Checks shared by the news list tests. */
public final class NewsListAsserts {

    /** An article's url as the news server's stand-in gives it. */
    public static final String URL = "http://test.example/news/show.php?id=";

    private NewsListAsserts() {
    }

    /** Waits until the list holds this many rows besides its header views. */
    public static void waitForRows(ListView list, int rows) throws InterruptedException {
        // The adapter also counts the list's header views, so they are taken off.
        AppTestCase.idleUntil(rows + " rows", () -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() == rows);
    }

    /** The last started activity is the article screen for this url. */
    public static void assertOpened(String url) {
        // Takes the intent off the queue, so a second call checks the next one.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewsWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(url, next.getStringExtra("targetUrl"));
    }

    /** Whether the refresh layout's stand-in would run a load-more now. */
    public static boolean loadMoreOn(RefreshLayout refresh) {
        return state(refresh, "loadMoreEnabled");
    }

    /** A flag of the refresh layout's stand-in, e.g. whether a refresh still runs. */
    public static boolean state(RefreshLayout refresh, String flag) {
        try {
            // getDeclaredField looks only at the class itself, so the flag must be declared there
            // and not in a superclass.
            Field field = refresh.getClass().getDeclaredField(flag);
            field.setAccessible(true);
            return field.getBoolean(refresh);
        } catch (ReflectiveOperationException e) {
            // A renamed flag fails the test instead of reading as false.
            throw new AssertionError(e);
        }
    }
}

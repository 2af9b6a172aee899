/*
 * Starts the detail list screen with id 4 and checks its title, its 4 rows and the first row's URL
 * (URL plus 401). It then starts the screen with id 1 and checks that it toasts a data error and
 * finishes.
 */
package com.ralvabex.jiwei.activity;

import static com.ralvabex.jiwei.NewsListAsserts.URL;
import static com.ralvabex.jiwei.NewsListAsserts.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvabex.jiwei.AppTestCase;
import com.ralvabex.jiwei.R;
import com.ralvabex.jiwei.model.bean.NewsEntity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** From the left menu: 基层风采 (4) lists its news; an id other than 3 or 4 toasts and closes. */
public class NewsDetailActivityTest extends AppTestCase {

    @Test
    public void grassrootsListsItsNewsAndOtherIdCloses() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NewsDetailActivity activity = start(NewsDetailActivity.class, NewsDetailActivity.createIntent(app, 4));
        assertEquals("基层风采", ((TextView) activity.findViewById(R.id.base_title_text)).getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.news_list);
        // Waits until the list holds 4 rows before the first one is read.
        waitForRows(list, 4);
        assertEquals(URL + "401", ((NewsEntity) list.getAdapter().getItem(0)).getUrl());

        // Id 1 is not one the screen accepts, so it toasts the data error and is already
        // finishing.
        NewsDetailActivity other = start(NewsDetailActivity.class, NewsDetailActivity.createIntent(app, 1));
        assertEquals("数据信息出错，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertTrue(other.isFinishing());
    }
}

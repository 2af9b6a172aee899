/*
 * Walks one article through the favourites flow. The star on the article screen saves it, and the
 * favourites screen reached from the main screen lists it and keeps it after a pull-down refresh.
 * Tapping its row reopens the article, whose star then removes it. The saved state lives in the
 * NewsController singleton, so each later step relies on the earlier click having saved article
 * 42.
 */
package com.ralvabex.jiwei.activity;

import static com.ralvabex.jiwei.NewsListAsserts.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralvabex.jiwei.AppTestCase;
import com.ralvabex.jiwei.R;
import com.ralvabex.jiwei.controller.NewsController;
import com.ralvabex.jiwei.model.bean.NewsEntity;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The article's star saves or removes it; 我的收藏 lists what is saved and a row opens it. */
public class MineFavActivityTest extends AppTestCase {

    @Test
    public void starSavesArticleFavouritesListOpensItAndStarRemovesIt() throws Exception {
        // Article 42 starts unsaved, so the star shows the empty icon; icons are compared by the
        // resource id their drawable was created from.
        NewsWebViewActivity article = start(NewsWebViewActivity.class, NewsWebViewActivity.createIntent(
                RuntimeEnvironment.getApplication(), "42", "收藏的文章", "https://app.news-portal.example/content/42.html", null));
        assertEquals(R.drawable.ic_news_fav, star(article));
        // The click goes to the button, while the star is read from its separate image view.
        article.findViewById(R.id.btn_fav_news).performClick();
        assertTrue(NewsController.getInstance().isFavorite("42"));
        assertEquals(R.drawable.ic_news_has_fav, star(article));

        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.rl_right_fav).performClick();
        // The favourites screen is the activity the menu row launched; its list holds only article
        // 42, under the title given above.
        MineFavActivity fav = (MineFavActivity) startNext();
        ListView list = (ListView) fav.findViewById(R.id.news_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("收藏的文章", ((NewsEntity) list.getAdapter().getItem(0)).getTitle());
        // A pull-down reloads the saved articles, not the server's list 1002.
        RefreshLayout refresh = (RefreshLayout) fav.findViewById(R.id.refreshLayout);
        refresh.autoRefresh();
        // Polls in 100 ms steps until the refresh layout stops reporting refreshing, then checks
        // that the saved row is still the only one and the list is still visible.
        idleUntil("refresh", () -> {
            idleFor(100);
            return !state(refresh, "refreshing");
        });
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        // Row 0 reopens the saved article; its web view loads the stored URL and its star starts
        // filled, because article 42 is still saved.
        list.performItemClick(null, 0, 0);

        NewsWebViewActivity again = (NewsWebViewActivity) startNext();
        assertEquals("https://app.news-portal.example/content/42.html",
                shadowOf((android.webkit.WebView) again.findViewById(R.id.html)).getLastLoadedUrl());
        assertEquals(R.drawable.ic_news_has_fav, star(again));
        // A second tap on the star removes the favourite and resets the icon.
        again.findViewById(R.id.btn_fav_news).performClick();
        assertFalse(NewsController.getInstance().isFavorite("42"));
        assertEquals(R.drawable.ic_news_fav, star(again));
    }

    /**
     * Returns the drawable resource id the star image was created from.
     */
    private static int star(NewsWebViewActivity article) {
        return shadowOf(((ImageView) article.findViewById(R.id.iv_fav_news)).getDrawable()).getCreatedFromResId();
    }
}

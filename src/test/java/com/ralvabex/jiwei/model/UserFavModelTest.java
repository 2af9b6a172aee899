/*
 * Saves favourites through the UserFavModel ORM and finds them by nid, using an nid full of quotes
 * and SQL text, then removes that nid through NewsController. Two rows share the odd nid and one
 * row has nid "6"; after removal, only the "6" row must remain.
 */
package com.ralvabex.jiwei.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvabex.jiwei.AppTestCase;
import com.ralvabex.jiwei.controller.NewsController;

import org.junit.Test;

import java.util.List;

/** Favourites by nid: values go in as SQL parameters, and removing an nid removes all its rows and only those. */
public class UserFavModelTest extends AppTestCase {

    @Test
    public void nidWithQuotesIsFoundAndRemovedAlone() {
        // Quotes and OR 1=1 would change a query built by joining strings. Passed as a bound
        // parameter, the nid is matched literally.
        String nid = "it's \"5\" OR 1=1";
        save(nid, "甲");
        save("6", "乙");
        save(nid, "甲");
        // The ? placeholder binds nid as a parameter; both rows saved with it must be found.
        List<UserFavModel> found = UserFavModel.where("nid = ?", nid).find(UserFavModel.class);
        assertEquals(2, found.size());
        assertEquals("甲", found.get(0).getTitle());
        assertEquals("https://x.example/" + nid, found.get(0).getUrl());

        NewsController.getInstance().removeFavorite(nid);
        assertFalse(NewsController.getInstance().isFavorite(nid));
        assertTrue(NewsController.getInstance().isFavorite("6"));
        // Exactly one row is left, so removal neither missed a duplicate nor matched the "6" row.
        assertEquals(1, UserFavModel.findAll(UserFavModel.class).size());
    }

    /**
     * The save result is asserted so that a failed insert stops the test at this point.
     */
    private static void save(String nid, String title) {
        UserFavModel model = new UserFavModel();
        model.setNid(nid);
        model.setTitle(title);
        model.setUrl("https://x.example/" + nid);
        assertTrue(model.save());
    }
}

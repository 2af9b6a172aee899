/*
 * Checks that NewsTabController.fetchTabs reports the server's tab list through a NewsTabEvent and
 * also writes the same list as JSON under the "news_cate_content" preference. A registered
 * TabHandler captures the event, the test idles until it arrives, and then it compares the event's
 * tabs and the cached copy, parsed back with Gson, against the same server data.
 */
package com.ralvabex.jiwei.controller;

import static org.junit.Assert.assertEquals;

import com.google.gson.reflect.TypeToken;
import com.ralvabex.jiwei.AppTestCase;
import com.ralvabex.jiwei.event.NewsTabEvent;
import com.ralvabex.jiwei.http.ServerCode;
import com.ralvabex.jiwei.model.bean.NewsTabEntity;
import com.ralvabex.jiwei.notify.EventHandler;
import com.ralvabex.jiwei.preference.SharedPrefs;
import com.ralvabex.jiwei.util.CommonUtil;

import org.junit.Test;

import java.util.List;

/** The server's tab list arrives in a NewsTabEvent and is cached. */
public class NewsTabControllerTest extends AppTestCase {

    /**
     * Keeps the last NewsTabEvent delivered while registered; it stays null until a reply arrives,
     * which is what idleUntil polls for.
     */
    public static class TabHandler extends EventHandler {
        NewsTabEvent event;

        public void onEvent(NewsTabEvent event) {
            this.event = event;
        }
    }

    @Test
    public void fetchTabsPostsAndCachesServerTabs() throws Exception {
        TabHandler handler = new TabHandler();
        handler.register();
        // Clearing the cache key first means the later read can only succeed if fetchTabs wrote
        // the key during this run.
        SharedPrefs.removeValue("news_cate_content");
        NewsTabController.getInstance().fetchTabs();
        // fetchTabs returns before the reply is handled, so the loopers are run until the handler
        // has seen the event.
        idleUntil("tab event", () -> handler.event != null);

        assertEquals(ServerCode.SUCCESS, handler.event.code);
        assertEquals(6, handler.event.tabs.size());
        assertEquals("曝光台", handler.event.tabs.get(3).getName());
        assertEquals(5, handler.event.tabs.get(3).getId());
        // The cached value is read back with a TypeToken because a generic List type cannot be
        // written as a class literal.
        List<NewsTabEntity> cached = CommonUtil.fromJson(SharedPrefs.getString("news_cate_content"),
                new TypeToken<List<NewsTabEntity>>() { }.getType());
        assertEquals(6, cached.size());
        assertEquals("丛谈", cached.get(5).getName());
        assertEquals(19, cached.get(5).getId());
    }
}

package com.ralvabex.jiwei;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvabex.jiwei.activity.MainActivity;
import com.ralvabex.jiwei.activity.SplashActivity;
import com.ralvabex.jiwei.model.bean.NewsEntity;

import newsserver.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The README's start command: starts the news server's stand-in, then the app as its manifest
 * does (DyJdcApplication, then the launcher SplashActivity), lets the splash pass into the main
 * screen and prints what it shows. Not a test: surefire's default patterns leave it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        NewsServer server = NewsServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            System.out.println("splash shown: " + splash.getClass().getSimpleName());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Intent next = shadowOf(splash).getNextStartedActivity();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

            ListView list = null;
            for (int i = 0; i < 100 && (list == null || list.getAdapter() == null); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                list = (ListView) main.findViewById(R.id.news_list);
            }
            System.out.println("tabs:");
            printTexts(main.findViewById(R.id.moretab_indicator));
            System.out.println("first tab's news:");
            for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof NewsEntity) {
                    NewsEntity news = (NewsEntity) item;
                    System.out.println("  " + news.getTimes() + "  " + news.getTitle());
                }
            }
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}

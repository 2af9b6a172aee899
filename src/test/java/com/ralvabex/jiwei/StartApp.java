package com.ralvabex.jiwei;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvabex.jiwei.activity.SplashActivity;
import com.ralvabex.jiwei.model.bean.NewsEntity;

import org.junit.Test;

/**
 * The README's start command: with the news server's stand-in running (AppTestCase), starts the
 * app as its manifest does (DyJdcApplication, then the launcher SplashActivity), lets the splash
 * pass into the main screen and prints what it shows. Not a test: surefire's default patterns
 * leave it out.
 */
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        System.out.println("splash shown: " + start(SplashActivity.class, null).getClass().getSimpleName());
        // Moves the looper clock on 3 s, so the splash's delayed tasks run.
        idleFor(3000);
        final View main = startNext().getWindow().getDecorView();
        // The list is looked up again on each try, since it may only exist once the first tab is
        // built.
        idleUntil("the first tab's news", () -> {
            ListView list = (ListView) main.findViewById(R.id.news_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 1;
        });
        System.out.println("tabs:");
        printTexts(main.findViewById(R.id.moretab_indicator));
        System.out.println("first tab's news:");
        ListView list = (ListView) main.findViewById(R.id.news_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only NewsEntity items are printed; other items are skipped.
            if (item instanceof NewsEntity) {
                System.out.println("  " + ((NewsEntity) item).getTimes() + "  " + ((NewsEntity) item).getTitle());
            }
        }
    }

    private static void printTexts(View view) {
        // Depth-first, so the texts come out in the order of the view tree.
        if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

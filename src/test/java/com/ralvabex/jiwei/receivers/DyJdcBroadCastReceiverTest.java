/*
 * Delivers push broadcasts, as the push SDK would, to the receiver the manifest declares, and
 * checks which activity it starts. Registration, message and notification-received broadcasts
 * start nothing and leave the "push_info" preference empty. An opened notification with a news
 * payload starts NewsWebViewActivity directly when DyJdcApplication.initialized is true. Otherwise
 * it saves the payload to push_info and starts MainActivity, which opens the article and clears
 * push_info. An open without a payload, or with a blank one, opens no article.
 */
package com.ralvabex.jiwei.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import cn.jpush.android.api.JPushInterface;

import com.ralvabex.jiwei.AppTestCase;
import com.ralvabex.jiwei.DyJdcApplication;
import com.ralvabex.jiwei.activity.MainActivity;
import com.ralvabex.jiwei.activity.NewsWebViewActivity;
import com.ralvabex.jiwei.preference.SharedPrefs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Push broadcasts are logged; an opened notification opens its article. */
public class DyJdcBroadCastReceiverTest extends AppTestCase {

    /**
     * The payload sent in the push extra, giving the article's id, title, url and an empty thumb.
     */
    private static final String NEWS = "{\"id\":\"101\",\"title\":\"市纪委召开全会部署今年党风廉政建设工作\","
            + "\"url\":\"http://test.example/news/101.html\",\"thumb\":\"\"}";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Hands the push SDK's broadcast to the receiver the manifest registers for it. */
    private Intent push(String action, String key, String value) throws Exception {
        // The category is part of what queryBroadcastReceivers matches against the manifest, and
        // exactly one receiver must match each action.
        Intent intent = new Intent(action).addCategory("com.ralvabex.jiwei").putExtra(key, value);
        List<ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(action, 1, found.size());
        ((BroadcastReceiver) Class.forName(found.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
        // Idling lets work posted by onReceive run before the started activity is read. That read
        // gives null when nothing was started.
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private static void assertArticle(Intent intent) {
        assertEquals(NewsWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("101", intent.getStringExtra("id"));
        assertEquals("市纪委召开全会部署今年党风廉政建设工作", intent.getStringExtra("title"));
        // The article's url travels as the targetUrl extra.
        assertEquals("http://test.example/news/101.html", intent.getStringExtra("targetUrl"));
    }

    @Test
    public void registrationMessageAndNotificationAreOnlyLogged() throws Exception {
        // initialized is static and persists across tests, so each test sets it first.
        DyJdcApplication.initialized = true;
        assertNull(push(JPushInterface.ACTION_REGISTRATION_ID, JPushInterface.EXTRA_REGISTRATION_ID, "reg-1"));
        assertNull(push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_EXTRA, NEWS));
        assertNull(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.EXTRA_EXTRA, NEWS));
        assertEquals("", SharedPrefs.getString("push_info"));
    }

    @Test
    public void openedNotificationStartsMainWhichOpensTheArticleWhenAppWasNotRunning() throws Exception {
        DyJdcApplication.initialized = false;
        Intent next = push(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA, NEWS);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // An activity started from a receiver's context must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(NEWS, SharedPrefs.getString("push_info"));

        // Starting MainActivity with that intent must open the article from push_info, then clear
        // push_info and set initialized.
        MainActivity main = start(MainActivity.class, next);
        assertArticle(shadowOf(main).getNextStartedActivity());
        assertEquals("", SharedPrefs.getString("push_info"));
        assertTrue(DyJdcApplication.initialized);
    }

    @Test
    public void openedNotificationWithoutPayloadOpensNoArticle() throws Exception {
        DyJdcApplication.initialized = true;
        // A notification with only an alert text and no payload starts nothing, even while the app
        // is running.
        assertNull(push(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_ALERT, "新消息"));

        DyJdcApplication.initialized = false;
        // A blank payload still starts MainActivity, but no article opens and push_info is empty
        // afterwards.
        Intent next = push(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA, " ");
        MainActivity main = start(MainActivity.class, next);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("", SharedPrefs.getString("push_info"));
    }

    @Test
    public void openedNotificationOpensTheArticleDirectlyWhenAppIsRunning() throws Exception {
        DyJdcApplication.initialized = true;
        Intent next = push(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA, NEWS);
        assertArticle(next);
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The direct path opens the article without going through push_info.
        assertEquals("", SharedPrefs.getString("push_info"));
    }
}

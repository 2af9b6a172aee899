package com.ralvabex.jiwei;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ralvabex.jiwei.notify.EventCenter;

import newsserver.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Base of the app's tests: the news server's stand-in runs once for the JVM and the app reaches it
 * at its test address through the JVM's proxy settings; the captcha codes the server logs are
 * kept for the report tests; activities started here are destroyed after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    private static NewsServer server;
    /**
     * volatile: the server's logging thread writes it and the test thread reads it.
     */
    private static volatile String captcha;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Only the first test starts the server and adds the log handler; later tests share both.
        if (server == null) {
            // Port 0 takes a free port, and getPort reports the port taken.
            server = NewsServer.start(0);
            Logger.getLogger("newsserver").addHandler(new Handler() {
                @Override
                public void publish(LogRecord record) {
                    String message = record.getMessage();
                    // Only messages that start with "captcha " carry a code, and the last one
                    // wins.
                    if (message != null && message.startsWith("captcha ")) {
                        captcha = message.substring("captcha ".length());
                    }
                }

                @Override
                public void flush() {
                }

                @Override
                public void close() {
                }
            });
        }
        // Set again before every test, because FixedReplyServer changes the port for as long as it
        // is open.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void closeActivities() throws Exception {
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the test
            }
        }
        // Singletons outlive the app between tests: drop handlers a test left registered.
        Field receivers = EventCenter.class.getDeclaredField("receivers");
        // A private field reached by reflection; if it is renamed, every test's teardown fails.
        receivers.setAccessible(true);
        ((Map<?, ?>) receivers.get(EventCenter.getInstance())).clear();
    }

    /** The code in the last captcha image the server made. */
    protected static String captcha() {
        return captcha;
    }

    protected <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // setup takes the activity through create, start and resume and makes it visible.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        controllers.add(controller);
        // Runs the tasks already posted, so the activity's first work is done before the test
        // looks.
        idle();
        return controller.get();
    }

    /** Starts the activity that the last startActivity call asked for. */
    protected Activity startNext() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            fail("no activity was started");
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return start(cls, intent);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper, e.g. for the refresh layout's end delays. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds: replies come on OkHttp's threads. */
    protected static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // 500 tries with 20 ms sleeps gives about 10 s before the test fails.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The sleep gives the OkHttp threads time to post their replies before the next idle.
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }
}

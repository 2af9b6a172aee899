/*
 * Stand-in for the JPush SDK's interface, used by MainActivity (the push switch) and
 * DyJdcBroadCastReceiver (the broadcasts' actions and extras; the manifest's intent-filter names
 * the same actions). The push service itself is not rebuilt: the stand-in keeps whether push is
 * stopped in its own preferences file.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

    /**
     * The stand-in's own preferences file, and its key.
     */
    static final String PREFS_NAME = "jpush";
    static final String KEY_PUSH_STOPPED = "push_stopped";

    /**
     * Only records the flag. The SDK also stops the push service.
     */
    public static void stopPush(Context context) {
        setStopped(context, true);
    }

    public static void resumePush(Context context) {
        setStopped(context, false);
    }

    private static void setStopped(Context context, boolean stopped) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_PUSH_STOPPED, stopped).apply();
    }
}

/*
 * Handles JPush broadcasts. Registration, custom messages and received notifications are only
 * logged, while a tapped notification opens the news item named in its payload. If the application
 * is already initialized, the payload is parsed into a NewsEntity and its article view is started
 * directly. Otherwise the raw payload is saved under push_info and MainActivity is launched.
 */
package com.ralvabex.jiwei.receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.ralvabex.jiwei.DyJdcApplication;
import com.ralvabex.jiwei.activity.MainActivity;
import com.ralvabex.jiwei.activity.NewsWebViewActivity;
import com.ralvabex.jiwei.log.LogUtil;
import com.ralvabex.jiwei.preference.SharedPrefs;
import com.ralvabex.jiwei.util.CommonUtil;
import com.ralvabex.jiwei.model.bean.NewsEntity;

public class  DyJdcBroadCastReceiver extends BroadcastReceiver {
    private NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // A broadcast without extras is ignored entirely, whatever its action.
        if (extras != null) {
            if (notificationManager == null) {
                notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
            }
            // The constant is on the left of equals, so a null action matches no branch and
            // reaches the final log line instead of throwing.
            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                LogUtil.print("JPush用户注册成功");
                LogUtil.print("[MyReceiver] 接收Registration Id : " +
                        extras.getString(JPushInterface.EXTRA_REGISTRATION_ID));
            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                LogUtil.print("接受到推送下来的自定义消息");
                LogUtil.print(String.format("[%s] 接收到推送下来的自定义消息: %s", JPushInterface.EXTRA_EXTRA,
                        extras.getString(JPushInterface.EXTRA_EXTRA)));
            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                LogUtil.print("接受到推送下来的通知");
                logNotification(context, extras);
            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                LogUtil.print("用户点击打开了通知");
                openNotification(context, extras);
            } else {
                LogUtil.print("Unhandled intent - " + intent.getAction());
            }
        }
    }

    /**
     * Only logs the title, alert and extra payload; nothing is shown or stored here.
     */
    private void logNotification(Context context, Bundle extras) {
        String title = extras.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        String alert = extras.getString(JPushInterface.EXTRA_ALERT);
        String payload = extras.getString(JPushInterface.EXTRA_EXTRA);
        LogUtil.print(" title : " + title);
        LogUtil.print("message : " + alert);
        LogUtil.print("extras : " + payload);


    }

    private void openNotification(Context context, Bundle extras) {

        String payload = extras.getString(JPushInterface.EXTRA_EXTRA);
        if (DyJdcApplication.initialized){
            NewsEntity newsEntity = CommonUtil.fromJson(payload, NewsEntity.class);
            // A notification without a payload has no article to open.
            if (newsEntity == null) {
                return;
            }
            // A receiver's context is not an activity, and Android requires FLAG_ACTIVITY_NEW_TASK
            // to start an activity from such a context; the same applies to the MainActivity
            // intent below.
            context.startActivity(NewsWebViewActivity.createIntent(context, newsEntity.getId(), newsEntity.getTitle(), newsEntity.getUrl(), newsEntity.getThumb())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            // The payload is stored as received and may be null if the notification carried no
            // extra.
            SharedPrefs.putString("push_info", payload);
            Intent i = new Intent(context, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }
}

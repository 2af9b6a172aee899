/*
 * Navigation helpers: opening URLs and dial screens with intents, checking whether a package is
 * installed, and keeping a shared list of live activities so they can be closed together. Every
 * access to the list is synchronized on the list itself. addActivity and removeActivity keep it
 * current; finishAllActivities and setSingleActivity finish entries and reset it.
 */
package com.ralvabex.jiwei.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.ralvabex.jiwei.DyJdcApplication;

import java.util.ArrayList;
import java.util.List;

public class NavigationUtil {
    /**
     * 已启动的页面，用于统一关闭。
     */
    private static final List<Activity> activityStack = new ArrayList<Activity>();


    public static void openUrl(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));

        // 如果是从Application里面打开，则添加flag
        if (context instanceof DyJdcApplication) {
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK; an
            // Activity context can start it in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    public static void openUrl(String url) {
        openUrl(CommonUtil.getContext(), url);
    }


    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = false;
        if (!TextUtils.isEmpty(packageName)) {
            try {
                // getApplicationInfo throws NameNotFoundException when the package is unknown.
                // GET_UNINSTALLED_PACKAGES also matches packages that were removed but kept their
                // data.
                context.getPackageManager()
                        .getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {// 如果没有安装会进到这里
                installed = false;
            }
        }
        // An empty or null package name returns false without any lookup.
        return installed;
    }

    public static void finishAllActivities() {
        synchronized (activityStack) {
            for (Activity activity : activityStack) {
                activity.finish();
            }
            activityStack.clear();
        }
    }

    /**
     * 只保留指定的activity，关闭其余页面
     */
    public static void setSingleActivity(Activity activity) {
        synchronized (activityStack) {
            // Every other activity is finished; the one passed in is kept even if it was never
            // added.
            for (Activity a : activityStack) {
                if (activity != a) {
                    a.finish();
                }
            }
            activityStack.clear();
            // Afterwards the list holds only this activity.
            activityStack.add(activity);
        }
    }

    public static void addActivity(Activity activity) {
        synchronized (activityStack) {
            activityStack.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        synchronized (activityStack) {
            activityStack.remove(activity);
        }
    }

    public static void dial(String phoneNumuber) {
        // The argument is parsed as a complete URI, so it must carry its scheme, such as "tel:",
        // for the dialer to handle it.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(phoneNumuber));
        // The application context is not an Activity, so the new-task flag is always needed here
        // and in openLink.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CommonUtil.getContext().startActivity(intent);
    }

    public static void openLink(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CommonUtil.getContext().startActivity(intent);
    }

}

/*
 * Tests the version check that runs when the main screen starts and again from the right menu, and
 * the APK download it can start. An AppUpdateEvent listener counts replies, so each check is
 * awaited by its reply count rather than by time. The third test lowers the installed version to
 * 0.9 so the server's 1.0.0 is newer. It then walks the offer dialog, an unrelated download that
 * takes id 0 first, progress, a refused second download, and completion broadcasts of which only
 * the app's id leads to an install intent. Later steps read the saved apk_down_load_id and the
 * request state set earlier, so their order matters.
 */
package com.ralvabex.jiwei.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvabex.jiwei.AppTestCase;
import com.ralvabex.jiwei.R;
import com.ralvabex.jiwei.activity.MainActivity;
import com.ralvabex.jiwei.event.AppUpdateEvent;
import com.ralvabex.jiwei.notify.EventHandler;
import com.ralvabex.jiwei.preference.SharedPrefs;
import com.ralvabex.jiwei.update.ApkDownloader;
import com.ralvabex.jiwei.update.UpdateDialog;
import com.ralvabex.jiwei.util.CommonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

/** The version check at start and from the right menu's 检查更新, then the APK download. */
public class AppUpdateManagerTest extends AppTestCase {

    /**
     * Counts AppUpdateEvents received; each check, from start or from the menu, adds one.
     */
    private final AtomicInteger replies = new AtomicInteger();
    /**
     * Listener that only increments replies; startMain registers it before the main screen starts
     * so the start's check is counted.
     */
    private final EventHandler counter = new EventHandler() {
        public void onEvent(AppUpdateEvent event) {
            replies.incrementAndGet();
        }
    };

    private MainActivity startMain() throws Exception {
        counter.register();
        MainActivity main = start(MainActivity.class, null);
        idleUntil("the start's check", () -> replies.get() == 1);
        // The start's check must show no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
        return main;
    }

    private void checkFromMenu(MainActivity main) throws Exception {
        // Reads the count before the click so the wait ends on this check's own reply.
        int before = replies.get();
        main.findViewById(R.id.rl_right_version).performClick();
        idleUntil("the menu's check", () -> replies.get() == before + 1);
    }

    @Test
    public void startIsQuietAndMenuShowsTheCurrentVersion() throws Exception {
        MainActivity main = startMain();
        checkFromMenu(main);
        // With the installed version equal to the server's, the menu check reports the current
        // version.
        assertEquals("已是最新版本，无需更新。\n当前版本号：1.0.0", message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void closingMainDuringTheMenuCheckDismissesItsLoadingDialog() throws Exception {
        // Built through a controller so the activity can be destroyed while the menu check's
        // loading dialog is still showing; nothing idles in between.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.rl_right_version).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Destroying the activity must dismiss the loading dialog.
        controller.pause().stop().destroy();
        assertFalse(loading.isShowing());
    }

    @Test
    public void newerVersionDownloadsWithProgressAndInstallsWhenComplete() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = startMain();
        // Sets the installed versionName to 0.9, then calls CommonUtil.init again after the
        // change.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        CommonUtil.init(app);

        // Not forced (the server's status "0"): 稍后再说 only closes the dialog.
        checkFromMenu(main);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("1. 优化新闻列表加载\n2. 修复已知问题", message(offer));
        // On an unforced offer btn_positive only dismisses: the main screen keeps running and the
        // saved id stays 0.
        offer.findViewById(R.id.btn_positive).performClick();
        assertFalse(offer.isShowing());
        assertFalse(main.isFinishing());
        assertEquals(0L, SharedPrefs.getLong("apk_down_load_id").longValue());

        // Ids start at 1 on a device, at 0 (the app's "none") in the shadow: another download takes 0.
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(new DownloadManager.Request(Uri.parse("http://test.example/other.zip")));
        checkFromMenu(main);
        updateNow();
        // The saved id finds the app's request in the shadow, and its URI is the 1.0.0 APK.
        long id = SharedPrefs.getLong("apk_down_load_id");
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
        assertEquals("http://test.example/app/jiwei-1.0.0.apk", request.getUri().toString());
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog is an UpdateDialog that stays showing while the download runs.
        assertTrue(progress instanceof UpdateDialog && progress.isShowing());

        request.setTotalSize(200);
        request.setBytesSoFar(50);
        // Notifying PROGRESS_URI makes the dialog show bytes so far over total size: 50 of 200
        // gives 25%.
        app.getContentResolver().notifyChange(ApkDownloader.PROGRESS_URI, null);
        idle();
        assertEquals("25%", ((TextView) progress.findViewById(R.id.update_progress_text)).getText().toString());

        // 立即更新 again while that download runs starts no second one.
        request.setStatus(DownloadManager.STATUS_RUNNING);
        checkFromMenu(main);
        updateNow();
        assertEquals("请稍候，正在下载更新中", ShadowToast.getTextOfLatestToast());
        // Still 2 requests, the other download and the app's, and the saved id is unchanged.
        assertEquals(2, shadowOf(manager).getRequestCount());
        assertEquals(id, SharedPrefs.getLong("apk_down_load_id").longValue());

        // The APK, with the app's package and signature, lands in the public dir, which on a device
        // (not in Robolectric) is inside the external storage dir.
        assertTrue(request.getDestination().getPath().endsWith("/jiwei/apk/jiwei_1.0.0.apk"));
        // A 3-byte file at the expected path, plus archive info with the app's package and a
        // signature, lets the completed download be checked.
        File apk = new File(Environment.getExternalStorageDirectory(), "jiwei/apk/jiwei_1.0.0.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[]{new Signature("0a0b0c")};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
        request.setBytesSoFar(200);
        // Marks the request complete at 200 of 200 bytes before the broadcasts.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Sends a completion broadcast for id 0 first and then for the app's id; only the second
        // may close the dialog.
        for (long done : new long[]{0, id}) {
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, done));
            idle();
            if (done == 0) {
                assertTrue(progress.isShowing()); // another download's completion is not ours
            }
        }
        // Not idled further: the app then exits after a second.
        assertFalse(progress.isShowing());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file://" + apk.getPath(), install.getDataString());
    }

    /** Taps the update dialog's 立即更新. */
    private static void updateNow() {
        // The app targets API 23, where any public dir may be made; the shadow allows only the
        // standard ones from API 29, so the tap runs as on API 28.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is 28 only for the click; the finally block restores it even if the click
        // throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Idles so the click's download and dialog changes take effect.
        idle();
    }

    /**
     * Requires the dialog to be showing and returns the text of the first child of its content
     * view.
     */
    private static String message(Dialog dialog) {
        assertTrue(dialog.isShowing());
        return ((TextView) ((ViewGroup) dialog.findViewById(R.id.content)).getChildAt(0)).getText().toString();
    }
}

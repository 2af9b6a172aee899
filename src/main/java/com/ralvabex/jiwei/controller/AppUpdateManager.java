/*
 * Checks the server for a newer app version, offers an update dialog and, if the user accepts,
 * downloads the APK through the system DownloadManager and then starts the installer.
 * requestUpdate only posts an AppUpdateEvent. showUpdateDialog must run first, because it sets the
 * context, DownloadManager and ApkDownloader that every later step reads. startDownload registers
 * a ContentObserver for progress and a broadcast receiver for completion, and both lead into
 * updateProgress; completion of the tracked download then calls installApk. The active download id
 * is kept in SharedPrefs so that a download still running from an earlier call is not enqueued
 * again.
 */
package com.ralvabex.jiwei.controller;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.View;

import com.ralvabex.jiwei.activity.MainActivity;
import com.ralvabex.jiwei.common.dialog.CenterDialog;
import com.ralvabex.jiwei.event.AppUpdateEvent;
import com.ralvabex.jiwei.http.ApiException;
import com.ralvabex.jiwei.http.ApiRequestBuilder;
import com.ralvabex.jiwei.http.HttpUtil;
import com.ralvabex.jiwei.http.ResponseHandler;
import com.ralvabex.jiwei.http.ServerCode;
import com.ralvabex.jiwei.log.LogUtil;
import com.ralvabex.jiwei.model.AppUpdateModel;
import com.ralvabex.jiwei.notify.EventCenter;
import com.ralvabex.jiwei.preference.SharedPrefs;
import com.ralvabex.jiwei.update.ApkDownloader;
import com.ralvabex.jiwei.update.DownloadProgressEvent;
import com.ralvabex.jiwei.update.UpdateDialog;
import com.ralvabex.jiwei.util.CommonUtil;
import com.ralvabex.jiwei.util.FileUtils;
import com.ralvabex.jiwei.util.ToastUtils;

import java.io.File;
import java.util.Arrays;

/**
 * Single eager instance. Its fields hold the state of one update flow, and a second
 * showUpdateDialog call overwrites them.
 */
public class AppUpdateManager extends BaseController {

    private Context                     context;
    private DownloadManager             downloadManager;
    private MainActivity                activity;
    private AppUpdateModel              updateModel;
    private ApkDownloader               apkDownloader;
    private ProgressObserver            contentObserver;
    /**
     * The no-arg Handler binds to the Looper of the thread that first loads this class, so that
     * thread must have one; ProgressObserver callbacks are delivered through it.
     */
    private Handler                     handler             =   new Handler();
    private DownloadCompleteReceiver    receiver;
    /**
     * True when the server status is "1". Then each "later" or "no" button ends the process, and
     * the progress dialog gets no cancel or background buttons.
     */
    private boolean             forceUpdate;

    /**
     * Id of the download enqueued in this process, 0 until startDownload enqueues one. The
     * completion receiver ignores broadcasts for other ids, and the cancel button removes this id.
     */
    private long                downloadId          =   0;
    private UpdateDialog.UpdateDialogBuilder progressDialog;

    private static AppUpdateManager instance = new AppUpdateManager();

    private AppUpdateManager() { }

    public static AppUpdateManager getInstance() {
        return instance;
    }

    /**
     * Runs only while the has_first_in flag is absent or false. It sets the flag and turns the
     * push switch on, so later calls leave the user's push setting as it is.
     */
    public void initPreferences() {
        boolean hasFirstIn = SharedPrefs.getBoolean("has_first_in");
        if (!hasFirstIn) {
            SharedPrefs.putBoolean("has_first_in", true);
            SharedPrefs.putBoolean("push_switch", true);
        }
    }

    /**
     * The type argument is only passed through on the event; the request itself is built from the
     * current version name.
     */
    public void requestUpdate(String type) {
        // The query sends the platform and the running app's version name.
        ApiRequestBuilder request = new ApiRequestBuilder("data/upgrade.php?device=android&version="+ CommonUtil.getVersionName());
        final AppUpdateEvent event = new AppUpdateEvent();
        event.type = type;
        HttpUtil.enqueueRequest(request, new ResponseHandler<AppUpdateModel>() {
            @Override
            protected void onError(ApiException error) {
                event.message = error.getMsg();
                postEvent(event);
                // A failed check also deletes the files in the APK download directory and resets
                // the stored download id to 0. The next startDownload therefore neither finds an
                // old file to install nor treats an old id as still running.
                cleanupDownload();
            }

            @Override
            public void onSuccess(AppUpdateModel appUpdateModel) throws Exception {
                // Only success sets SUCCESS; the error path leaves code at the event's default and
                // update unset.
                event.code = ServerCode.SUCCESS;
                event.update = appUpdateModel;
                postEvent(event);
            }
        });
    }

    /**
     * The directory path is the external storage root, a separator, then appDirName and
     * downloadApkDirName joined directly.
     */
    private void cleanupDownload() {
        FileUtils.deleteFilesInDir(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + FileUtils.appDirName + FileUtils.downloadApkDirName);
        SharedPrefs.putLong("apk_down_load_id", 0L);
    }

    /**
     * Returns true only after starting the system installer for a non-empty regular file whose
     * signature matches. A missing or empty file returns false, and a mismatched archive is
     * deleted before false is returned.
     */
    private boolean installApk(String path) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        File apkFile = new File(path);
        if (apkFile.length() > 0 && apkFile.exists() && apkFile.isFile()) {
            if (!hasSameSignature(path)) {
                apkFile.delete();
                return false;
            }
            i.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
            return true;
        }
        return false;
    }

    /**
     * Matches only when the archive's package name equals this app's and the two signature arrays
     * are equal element by element in order. An unparsable archive, an archive without signatures,
     * or a failed lookup of the installed package all give false.
     */
    private boolean hasSameSignature(String path) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // An empty archive signature array would otherwise compare equal to an empty installed
            // array, so unsigned archives are rejected here.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null) {
                return false;
            }
            return context.getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Must run before any download step, because startDownload, the receiver and updateProgress
     * use activity, context, downloadManager and apkDownloader directly.
     */
    public void showUpdateDialog(MainActivity activity, AppUpdateModel model) {
        this.activity = activity;
        this.updateModel = model;
        this.context = activity;
        this.downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        this.apkDownloader = new ApkDownloader(downloadManager);
        CenterDialog.Builder builder = new CenterDialog.Builder(activity);

        // A null status throws here.
        forceUpdate = model.getStatus().equals("1");
        if (forceUpdate) {
            builder.setCancelable(false);
            builder.setPositiveButton("稍后再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    // Declining a forced update ends the process instead of letting the old
                    // version keep running.
                    System.exit(0);
                }
            });
        } else {
            builder.setPositiveButton("稍后再说", null);
        }
        builder.setIconVisibility(View.GONE);
        builder.setTitle("更新提示");
        builder.setMessage(model.getMsg());
        // The negative slot holds the accept action and the positive slot holds "later".
        builder.setNegativeButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startDownload();
            }
        });
        builder.createAndShow();

    }

    /**
     * The observer and receiver are registered before the early returns, so they are in place even
     * when an existing file goes to the install prompt or a stored download is still running.
     */
    private void startDownload() {
        contentObserver = new ProgressObserver();
        receiver = new DownloadCompleteReceiver();
        context.getContentResolver().registerContentObserver(ApkDownloader.PROGRESS_URI, true, contentObserver);
        context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        String downloadDir = FileUtils.getDownloadApkDir();
        File downDir = new File(downloadDir);
        if (!downDir.exists()) {
            downDir.mkdirs();
        }
        String apkFileName = FileUtils.getApkFileName(updateModel);
        // An APK already present under the expected name is offered for install instead of being
        // downloaded again.
        if (installIfDownloaded(downloadDir, apkFileName)) {
            return;
        }
        // 创建请求
        DownloadManager.Request downloadRequest = new DownloadManager.Request(Uri.parse(updateModel.getUrl()));

        //设置下载文件的路径
        downloadRequest.setDestinationInExternalPublicDir(downloadDir, apkFileName);

        //设置通知的显示类型，下载进行时和完成后显示通知
        downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        downloadRequest.setTitle("示例客户端");//标题
        downloadRequest.setDescription("下载提示");
        //设置类型为.apk
        downloadRequest.setMimeType("application/vnd.android.package-archive");

        // The id saved by an earlier enqueue, possibly from a previous run of the process. It is 0
        // when none was saved or after cleanupDownload.
        Long savedDownLoadId = SharedPrefs.getLong("apk_down_load_id");
        int savedStatus = apkDownloader.getStatus(savedDownLoadId);
        LogUtil.log("savedDownLoadId："+savedDownLoadId+",status："+savedStatus);
        // While the stored download is still pending, running or paused, the toast is shown
        // instead of a second download and progress dialog.
        if (savedDownLoadId.longValue() != 0 && (savedStatus == DownloadManager.STATUS_PENDING
                || savedStatus == DownloadManager.STATUS_RUNNING || savedStatus == DownloadManager.STATUS_PAUSED)) {
            ToastUtils.showToast("请稍候，正在下载更新中");
        } else {
            //把这个请求提交交给下载管理器去完成
            downloadId = downloadManager.enqueue(downloadRequest);
            // Saving the id lets a later call, even after a restart, see that this download is
            // still pending or running.
            SharedPrefs.putLong("apk_down_load_id", downloadId);
            showDownloadProgress();
        }
    }

    /**
     * Resolves downloadDir under the external storage root. When the file exists, it shows an
     * install prompt and returns true so startDownload stops; otherwise it returns false. Only
     * existence is checked here, and size and signature are checked later by installApk.
     */
    private boolean installIfDownloaded(String downloadDir, String apkFileName) {
        File apkFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + downloadDir, apkFileName);
        if (apkFile.exists()) {
            CenterDialog.Builder builder = new CenterDialog.Builder(activity);
            builder.setTitle("提示");
            builder.setMessage("示例客户端 v"
                    + updateModel.getVersion() + "已下载完毕，立即安装？");
            if (forceUpdate) {
                builder.setPositiveButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        System.exit(0);
                    }
                });
            } else {
                builder.setPositiveButton("否", null);
            }
            builder.setNegativeButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The path is built again from FileUtils in the same way as in the completion
                    // receiver, rather than reusing apkFile.
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + FileUtils.getDownloadApkDir() + FileUtils.getApkFileName(updateModel);
                    installApk(path);
                }
            });
            builder.createAndShow();
            return true;
        }
        return false;
    }

    /**
     * Back and outside touches cannot close this dialog. For a forced update it has no buttons at
     * all, so it stays until updateProgress dismisses it.
     */
    private void showDownloadProgress() {
        progressDialog = new UpdateDialog.UpdateDialogBuilder(activity);
        progressDialog.setCancelable(false);
        progressDialog.setIconVisibility(View.GONE);
        progressDialog.setTitle("玩命下载中");
        if (!forceUpdate) {
            progressDialog.setPositiveButton("取消下载", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // DownloadManager.remove stops the download and deletes any partial file; the
                    // id saved in SharedPrefs is left unchanged.
                    downloadManager.remove(downloadId);
                    ToastUtils.showToast("您已取消了下载");
                }
            });
            progressDialog.setNegativeButton("后台下载", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the dialog closes; the download goes on with its system notification.
                    dialog.dismiss();
                }
            });
        }
        // 创建下载进度对话框
        progressDialog.show();
    }

    /**
     * Registered with descendants included, so any change under ApkDownloader.PROGRESS_URI
     * triggers a progress refresh for downloadId.
     */
    class ProgressObserver extends ContentObserver {

        public ProgressObserver() {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            updateProgress();
        }
    }

    /**
     * DownloadManager broadcasts completion for every download, so only the id matching downloadId
     * is acted on.
     */
    class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (id == downloadId) {
                // Publishes the final byte counts before the status check and the install.
                updateProgress();
                int status = apkDownloader.getStatus(downloadId);
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + FileUtils.getDownloadApkDir() + FileUtils.getApkFileName(updateModel);
                    // The singleton is the same object as the enclosing instance, since the
                    // constructor is private.
                    AppUpdateManager.getInstance().installApk(path);
                }
            }
        }
    }

    /**
     * getProgress gives downloaded bytes at index 0 and total bytes at index 1; both are sent as a
     * DownloadProgressEvent through EventCenter.
     */
    private void updateProgress() {
        int[] bytesAndStatus = apkDownloader.getProgress(downloadId);

        final DownloadProgressEvent event = DownloadProgressEvent.obtain();
        event.total = bytesAndStatus[1];
        event.downloaded = bytesAndStatus[0];
        EventCenter.getInstance().send(event);

        // Equal counts are taken as completion. For example, 5242880 of 5242880 bytes dismisses
        // the progress dialog and schedules the exit.
        if (event.total == event.downloaded) {
            progressDialog.dismiss();
            // Posting the exit instead of calling it directly lets the current callback finish
            // first. In the completion receiver, that means installApk runs right after this
            // method returns.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.exit(0);
                }
            }, 1000);
        }

    }
}

package com.ralvabex.jiwei.update;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads an APK download's progress and status from the DownloadManager.
 */
public class ApkDownloader {

    /**
     * The downloads' content uri; it changes as a download makes progress.
     */
    public static final Uri PROGRESS_URI = Uri.parse("content://downloads/my_downloads");

    private DownloadManager downloadManager;

    public ApkDownloader(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    /**
     * Index 0 holds the bytes downloaded, 1 the total (-1 while unknown), 2 the status (0 when the
     * download is not found).
     */
    public int[] getProgress(long downloadId) {
        int[] bytesAndStatus = new int[]{0, -1, 0};
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    bytesAndStatus[0] = (int) cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    bytesAndStatus[1] = (int) cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    bytesAndStatus[2] = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                }
            } finally {
                cursor.close();
            }
        }
        return bytesAndStatus;
    }

    /**
     * One of DownloadManager's STATUS_ values, or 0 when the download is not found.
     */
    public int getStatus(long downloadId) {
        return getProgress(downloadId)[2];
    }
}

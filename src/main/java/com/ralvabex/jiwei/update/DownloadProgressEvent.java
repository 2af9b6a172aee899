package com.ralvabex.jiwei.update;

import com.ralvabex.jiwei.notify.Event;

/**
 * Progress of the APK download, in bytes.
 */
public class DownloadProgressEvent extends Event {

    public int total;
    public int downloaded;

    /**
     * A new event on each call; nothing here is pooled or reused.
     */
    public static DownloadProgressEvent obtain() {
        return new DownloadProgressEvent();
    }
}

package com.ralvabex.jiwei.model;

/**
 * The newer version the server offers: status "1" marks a forced update; msg is the change list
 * shown to the user, url the APK to download.
 */
public class AppUpdateModel {
    private String status;
    private String msg;
    private String url;
    private String version;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }
}

package com.ralvabex.jiwei.model.bean;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * One entry of the share dialog: its label, its icon and the platform it shares to (null for
 * copying the link).
 */
public class ShareConfig {
    private String label;
    private int icon;
    private SHARE_MEDIA shareMedia;

    public ShareConfig(String label, int icon, SHARE_MEDIA shareMedia) {
        this.label = label;
        this.icon = icon;
        this.shareMedia = shareMedia;
    }

    public String getLabel() {
        return label;
    }

    public int getIcon() {
        return icon;
    }

    public SHARE_MEDIA getShareMedia() {
        return shareMedia;
    }
}

package com.ralvabex.jiwei.model.bean;

/**
 * Share data a page sends through the bridge (portal://.../current?op=share&data={...}).
 */
public class ShareEntity {
    private String share_id;
    private String share_title;
    private String share_url;
    private String share_img;

    public String getShare_id() {
        return share_id;
    }

    public String getShare_title() {
        return share_title;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getShare_img() {
        return share_img;
    }
}

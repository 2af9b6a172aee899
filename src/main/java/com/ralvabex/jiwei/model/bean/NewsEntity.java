package com.ralvabex.jiwei.model.bean;

import java.io.Serializable;

/**
 * One news item as the server sends it. In grouped lists type and name carry the item's group id
 * and group name. Serializable, as the models holding it are.
 */
public class NewsEntity implements Serializable {
    private String id;
    private String title;
    private String url;
    private String thumb;
    private String times;
    private int type;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getTimes() {
        return times;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

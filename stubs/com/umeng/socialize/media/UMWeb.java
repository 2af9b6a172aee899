/*
 * Stand-in for the Umeng share SDK's web link media, built by ShareUtils: a url with its
 * thumbnail, title and description.
 */
package com.umeng.socialize.media;

public class l {

    public final String url;
    public UMImage thumb;
    public String title;
    public String description;

    public l(String url) {
        this.url = url;
    }

    /**
     * Sets the thumbnail.
     */
    public void a(UMImage thumb) {
        this.thumb = thumb;
    }

    /**
     * Sets the title.
     */
    public void b(String title) {
        this.title = title;
    }

    /**
     * Sets the description.
     */
    public void a(String description) {
        this.description = description;
    }
}

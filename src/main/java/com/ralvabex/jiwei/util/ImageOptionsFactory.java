/*
 * Builds the display options for images shown in the UI: one placeholder drawable for loading,
 * empty URIs and failures, caching in memory and on disk, no scaling, and a 300 ms fade-in.
 */
package com.ralvabex.jiwei.util;

import com.ralvabex.jiwei.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ImageOptionsFactory {

    public static DisplayImageOptions createDisplayOptions() {
        // A new options object is built on every call.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_pic_load)
                .showImageForEmptyUri(R.drawable.ic_pic_load)
                .showImageOnFail(R.drawable.ic_pic_load)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300))
                .build();
    }
}

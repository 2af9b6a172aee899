package com.ralvabex.jiwei.util;

import com.ralvabex.jiwei.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ImageOptionsFactory {

    public static DisplayImageOptions createDisplayOptions() {
        return new DisplayImageOptions.Builder()
                .b(R.drawable.ic_pic_load)
                .c(R.drawable.ic_pic_load)
                .d(R.drawable.ic_pic_load)
                .b(true)
                .c(true)
                .imageScaleType(ImageScaleType.NONE)
                .displayer(new com.nostra13.universalimageloader.core.b.b(300))
                .d();
    }
}

package com.ralvabex.jiwei.common.base;

import android.app.Application;

import com.ralvabex.jiwei.util.CommonUtil;
import com.ralvabex.jiwei.util.ImageLoaderUtil;

/**
 * Sets up the common utils and the image loader before any screen starts, and keeps the
 * application for code that has no context of its own (SharedPrefs).
 */
public class BaseApplication extends Application {

    public static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        CommonUtil.init(this);
        ImageLoaderUtil.initImageLoader(this);
    }
}

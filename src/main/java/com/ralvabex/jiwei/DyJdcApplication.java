/*
 * Application entry point that runs the base class setup, then creates and registers a
 * GlobleHandler bound to itself.
 */
package com.ralvabex.jiwei;

import com.ralvabex.jiwei.common.base.BaseApplication;

public class DyJdcApplication extends BaseApplication {

    public static boolean initialized = false;

    @Override
    public void onCreate() {
        super.onCreate();
        new GlobleHandler(this).register();
    }
}

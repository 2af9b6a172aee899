/*
 * EventHandler holding a Context; the application creates one with itself and registers it at
 * startup.
 */
package com.ralvabex.jiwei;

import android.content.Context;

import com.ralvabex.jiwei.notify.EventHandler;

public class GlobleHandler extends EventHandler {
    private Context mContext;

    public GlobleHandler(Context context) {
        mContext = context;
    }
}

/*
 * Stand-in for the Umeng share SDK's entry point, which NewsWebViewActivity hands its activity
 * results to. The stand-in's shares return no result through the activity, so there is nothing
 * to take.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * Empty; the SDK hands these results on to the platform's handler.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

package com.ralvabex.jiwei.log;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * App log, written through android.util.Log under one tag.
 */
public class LogUtil {
    private static final String TAG = "jiwei";

    public static void log(Object message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void debug(Object message) {
        Log.d(TAG, String.valueOf(message));
    }

    /**
     * Logs a JSON object or array indented; any other text is logged as it is.
     */
    public static void json(String json) {
        String message = json;
        try {
            String text = json.trim();
            if (text.startsWith("{")) {
                message = new JSONObject(text).toString(4);
            } else if (text.startsWith("[")) {
                message = new JSONArray(text).toString(4);
            }
        } catch (Exception e) {
            // Not JSON: keep the raw text.
        }
        Log.d(TAG, String.valueOf(message));
    }

    public static void print(Object message) {
        Log.v(TAG, String.valueOf(message));
    }
}

/*
 * Wraps a single private SharedPreferences file in static typed put and get pairs, along with the
 * key names callers use. Every put commits synchronously and returns whether the write succeeded.
 * The plain getters fall back to "", 0 or false when a key is missing, while the OrDefault
 * variants take the fallback value from the caller. CacheEntry stores a string together with the
 * time it was saved, as JSON written and read by Gson, under a normal string key. clearAll empties
 * the whole file and applies the change asynchronously.
 */
package com.ralvabex.jiwei.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralvabex.jiwei.common.base.BaseApplication;
import com.ralvabex.jiwei.util.CommonUtil;
import com.google.gson.Gson;

/**
 * @description 客户端帮助类
 */
public class SharedPrefs {

    public final static String TOKEN_KEY = "token";

    public static final String NEWS_CATE_CONTENT_KEY = "news_cate_content";

    public static final String NEWS_LIST_CONTENT_PREFIX = "news_list_content_";

    public static final String NEWS_CATE_DETAIL_CONTENT_PREFIX = "news_cate_detail_content_";

    public static final String NEWS_CATES_CONTENT_KEY = "news_cates_content_";

    public static final String NEWS_SPECIAL_LIST_CONTENT_PREFIX = "news_special_list_content_";

    public static final String REGISTRATION_ID_KEY = "registeration_id";

    public static final String PUSH_SWITCH_KEY = "push_switch";

    public static final String HAS_FIRST_IN_KEY = "has_first_in";

    public static final String FONT_SIZE_KEY = "font_size";

    public static final String PUSH_INFO_KEY = "push_info";

    public static final String APK_DOWN_LOAD_ID_KEY = "apk_down_load_id";

    /**
     * Every method opens this file. Renaming it would leave all stored values unread.
     */
    private static final String PREFS_NAME = "dyt";

    public static boolean removeValue(String key) {
        SharedPreferences settings = BaseApplication.instance.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key);
        // commit writes synchronously on the calling thread and returns false if the write failed.
        return editor.commit();
    }

    public static boolean putString(String key, String value) {
        SharedPreferences settings = BaseApplication.instance.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public static String getString(String key) {
        SharedPreferences settings = BaseApplication.instance.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key returns "" rather than null. getCacheEntry depends on this to detect an
        // absent entry.
        return settings.getString(key, "");
    }

    public static String getStringOrDefault(String key, String defaultValue) {
        SharedPreferences settings = BaseApplication.instance.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(key, defaultValue);
    }

    public static boolean putInt(String key, int value) {
        SharedPreferences settings = BaseApplication.instance.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public static int getInt(String key) {
        SharedPreferences settings = BaseApplication.instance.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key and a stored 0 both return 0. Use getIntOrDefault when they must be told
        // apart.
        return settings.getInt(key, 0);
    }

    public static int getIntOrDefault(String key, int defaultValue) {
        SharedPreferences settings = BaseApplication.instance.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getInt(key, defaultValue);
    }


    /**
     * The boxed value is unboxed for the editor, so it must not be null. The same holds for
     * putFloat and putLong.
     */
    public static boolean putBoolean(String key, Boolean value) {
        SharedPreferences settings = BaseApplication.instance.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public static Boolean getBoolean(String key) {
        SharedPreferences settings = BaseApplication.instance.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(key, false);
    }

    public static Boolean getBooleanOrDefault(String key, boolean defaultValue) {
        SharedPreferences settings = BaseApplication.instance.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(key, defaultValue);
    }

    public static boolean putFloat(String key, Float value) {
        SharedPreferences settings = BaseApplication.instance.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(key, value);
        return editor.commit();
    }

    public static Float getFloat(String key) {
        SharedPreferences settings = BaseApplication.instance.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getFloat(key, 0);
    }

    public static Float getFloatOrDefault(String key, float defaultVlaue) {
        SharedPreferences settings = BaseApplication.instance.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getFloat(key, defaultVlaue);
    }

    public static boolean putLong(String key, Long value) {
        SharedPreferences settings = BaseApplication.instance.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static Long getLong(String key) {
        SharedPreferences settings = BaseApplication.instance.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getLong(key, 0);
    }

    public static Long getLongOrDefault(String key, long defaultValue) {
        SharedPreferences settings = BaseApplication.instance.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getLong(key, defaultValue);
    }

    private static String toJson(CacheEntry entry) {
        // A new Gson instance is created on each call, so no serializer state is shared.
        return new Gson().toJson(entry);
    }

    private static CacheEntry fromJson(String json) {
        return new Gson().fromJson(json, CacheEntry.class);
    }


    /**
     * Removes every key in the file, including the token and the settings. apply writes in the
     * background and reports no result.
     */
    public static void clearAll() {
        final SharedPreferences settings = CommonUtil.getContext().getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Serialized as JSON with the fields value and timestamp. timestamp holds epoch milliseconds
     * as decimal text.
     */
    public static class CacheEntry {
        public String value;
        public String timestamp;
    }

    /**
     * A missing or empty key yields an entry whose two fields are both "". Otherwise the stored
     * JSON is parsed by Gson, and any field absent from the JSON stays null.
     */
    public static CacheEntry getCacheEntry(String key) {
        String jsonString = getString(key);
        CacheEntry entry = new CacheEntry();
        if (TextUtils.isEmpty(jsonString)) {
            entry.timestamp = "";
            entry.value = "";
        } else {
            entry = fromJson(jsonString);
        }
        return entry;
    }

    /**
     * Overwrites any earlier entry under the key. The save time is stamped here rather than passed
     * in by the caller.
     */
    public static boolean putCacheEntry(String key, String value) {
        CacheEntry entry = new CacheEntry();
        entry.value = value;
        // String concatenation turns the long millisecond count into its decimal text.
        entry.timestamp = "" + System.currentTimeMillis();
        String jsonString = toJson(entry);
        SharedPreferences settings = BaseApplication.instance.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, jsonString);
        return editor.commit();
    }
}

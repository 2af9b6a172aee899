package com.ralvabex.jiwei.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtils {

    /**
     * Posts every toast to the main looper, so callers on any thread can show one.
     */
    private static class ToastHandler extends Handler {
        private static final int MSG_TEXT = 0x2775;
        private static final int MSG_RESOURCE = 0x2776;

        private Context context;

        public ToastHandler() {
            super(Looper.getMainLooper());
            this.context = CommonUtil.getContext();
        }

        public void postText(String text, int length) {
            Message msg = obtainMessage(MSG_TEXT);
            msg.obj = text;
            msg.arg1 = length;
            sendMessage(msg);
        }

        public void postResource(int res, int length) {
            Message msg = obtainMessage(MSG_RESOURCE);
            msg.arg1 = length;
            msg.arg2 = res;
            sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TEXT) {
                Toast.makeText(context, (String) msg.obj, msg.arg1).show();
            } else if (msg.what == MSG_RESOURCE && msg.arg2 > 0) {
                Toast.makeText(context, msg.arg2, msg.arg1).show();
            }
        }
    }

    private static ToastHandler handler = new ToastHandler();

    /**
     * show a short Toast in UI or background thread
     *
     * @param text
     * @see Toast#LENGTH_SHORT
     */
    public static void showToast(String text) {
        // Empty or null text is ignored here, but showLongToast(String) posts it unchecked.
        if (!TextUtils.isEmpty(text))
            handler.postText(text, Toast.LENGTH_SHORT);
    }

    /**
     * show a long Toast in UI or background thread
     *
     * @param text
     * @see Toast#LENGTH_LONG
     */
    public static void showLongToast(String text) {
        handler.postText(text, Toast.LENGTH_LONG);
    }
    /**
     * show a short Toast in UI or background thread
     *
     * @param resource
     * @see Toast#LENGTH_SHORT
     */
    public static void showToast(int resource) {
        handler.postResource(resource, Toast.LENGTH_SHORT);
    }
    /**
     * show a long Toast in UI or background thread
     *
     * @param resource
     * @see Toast#LENGTH_LONG
     */
    public static void showLongToast(int resource) {
        handler.postResource(resource, Toast.LENGTH_LONG);
    }
}

/*
 * Callback for asynchronous requests: it parses on OkHttp's thread and delivers results on the
 * main thread. Subclasses fix T, and the Gson TypeToken parent captures it, so getType tells
 * HttpUtil.parseResponse what to build. onResponse and onFailure wrap the outcome in a Message to
 * MainThreadHandler, which then calls onSuccess or onError on the main looper. It also serves as
 * the upload ProgressListener and logs progress by default.
 */
package com.ralvabex.jiwei.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;

/**
 * Http 响应数据处理基类
 * 用户自定义的 ResponseHandler 的泛型类型会自动序列化{@link #onSuccess(Object)}方法里的data的类型
 */
public abstract class ResponseHandler<T> extends TypeToken<T> implements ProgressListener, com.squareup.okhttp.Callback {
    private static final String TAG = "AppHttpResponseHandler";

    protected static final int MSG_ERROR = 1010101;
    protected static final int MSG_SUCCESS = 1010102;

    public static final String DEFAULT_CHARSET = "UTF-8";

    private String charset = DEFAULT_CHARSET;
    /**
     * One per instance, bound to the main looper, so onSuccess and onError run there.
     */
    private MainThreadHandler<T> handler = new MainThreadHandler<T>(this);

    protected ResponseHandler() {
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getCharset() {
        return this.charset == null ? DEFAULT_CHARSET : charset;
    }

    @Override
    public void onProgress(String fileName, long processedBytes, long totalBytes) {
        String formatStr = "Progress %d from %d (%2.0f%%)";
        // -1 marks an unknown total; e.g. 512 of 2048 bytes logs "Progress 512 from 2048 (25%)".
        double percent = (totalBytes > 0) ? (processedBytes * 1.0 / totalBytes) * 100 : -1;
        String msg = String.format(formatStr, processedBytes, totalBytes, percent);
        Log.v(TAG, msg);
    }


    public static class MainThreadHandler<T> extends Handler {
        private ResponseHandler<T> owner;

        public MainThreadHandler(ResponseHandler<T> owner) {
            super(Looper.getMainLooper());
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ERROR: {
                    ApiException e = (ApiException) msg.obj;
                    owner.onError(e);
                }
                break;

                case MSG_SUCCESS: {
                    T data = (T) msg.obj;
                    try {
                        owner.onSuccess(data);
                    } catch (Exception e) {
                        // An exception thrown by onSuccess is reported through onError as UNKNOWN,
                        // so it does not escape into the looper.
                        owner.onError(new ApiException(ServerCode.UNKNOWN,e));
                    }

                }
                break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * 只处理运行正常的情况
     */
    public abstract void onSuccess(T data) throws Exception;

    protected abstract void onError(ApiException e);


    @Override
    public final void onResponse(Response response) throws IOException {
        try {
            T value = HttpUtil.parseResponse(response, this.getType());
            Message msg = handler.obtainMessage(MSG_SUCCESS);
            msg.obj = value;
            handler.sendMessage(msg);
        } catch (ApiException e) {
            Message msg = handler.obtainMessage(MSG_ERROR);
            msg.obj = e;
            handler.sendMessage(msg);

        } catch (JSONException e) {
            Message msg = handler.obtainMessage(MSG_ERROR);
            msg.obj = new ApiException(ServerCode.PARSE_ERROR, e);
            handler.sendMessage(msg);
        }
    }

    @Override
    public final void onFailure(Request request, IOException e) {
        Message msg = handler.obtainMessage(MSG_ERROR);
        // Failures before any response arrives are delivered as NET_IO_ERROR with the IOException
        // as cause.
        msg.obj = new ApiException(ServerCode.NET_IO_ERROR, e);
        handler.sendMessage(msg);
    }
}

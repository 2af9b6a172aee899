/*
 * Sends requests built by ApiRequestBuilder through one shared OkHttpClient and turns the
 * responses into typed values. The enqueue methods register the ResponseHandler as the builder's
 * progress listener before building, then run the call asynchronously with that same handler as
 * the callback. execute runs the call on the calling thread and folds failures into a Result.
 * parseResponse is the decoder both paths use: it unwraps the server's status/body envelope or
 * raises an ApiException. buildJsonParams produces a JSON parameter string with device fields and
 * the stored token.
 */
package com.ralvabex.jiwei.http;

import android.text.TextUtils;

import com.ralvabex.jiwei.log.LogUtil;
import com.ralvabex.jiwei.preference.SharedPrefs;
import com.ralvabex.jiwei.util.CommonUtil;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
    private static final String TAG = "HttpUtil";
    /**
     * Shared by every call so settings and connections are reused, and configured once in the
     * static block below.
     */
    private final static OkHttpClient client = new OkHttpClient();

    private final static int TIMEOUT_MS = 30 * 1000;
    public static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    static {
        // Runs at class load: it sets 30-second connect and read timeouts and installs an
        // accept-all CookieManager as the process-wide default cookie handler. Any failure becomes
        // a RuntimeException, so the class then fails to initialize.
        try {
            client.setConnectTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS);
            client.setReadTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS);

            CookieManager cm = new CookieManager();
            cm.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
            CookieHandler.setDefault(cm);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * 进行数据请求
     *
     * @param handler 响应,并进行数据解析处理
     */
    public static <T> void enqueuePost(ApiRequestBuilder builder, ResponseHandler<T> handler) {
        // Must come before build, since build hands the listener to each file body.
        builder.setListener(handler);
        client.newCall(builder.build()).enqueue(handler);
    }


    public static <T> void enqueueGet(ApiRequestBuilder builder, ResponseHandler<T> handler) {
        builder.setListener(handler);
        client.newCall(builder.buildGet()).enqueue(handler);
    }

    public static <T> void enqueueRequest(ApiRequestBuilder builder, ResponseHandler<T> handler) {
        builder.setListener(handler);
        client.newCall(builder.build()).enqueue(handler);
    }

    public static <T> Result<T> execute(ApiRequestBuilder builder, TypeToken<T> typeToken) {
        return execute(builder,typeToken.getType());
    }

    /**
     * Blocks the calling thread until the response is read. An IOException from the call itself
     * becomes NET_IO_ERROR, and a success carries the parsed value with SUCCESS status.
     */
    public static <T> Result<T> execute(ApiRequestBuilder builder, Type type) {
        Result<T> r;

        try {
            T value = parseResponse(client.newCall(builder.build()).execute(), type);
            r = new Result<T>(ServerCode.SUCCESS, value);

        } catch (IOException e) {
            r = new Result<T>(ServerCode.NET_IO_ERROR, null);

        } catch (JSONException e) {
            r = new Result<T>(ServerCode.PARSE_ERROR, null);

        } catch (ApiException e) {
            r = new Result<T>(e.getServerCode(), null);
        }

        return r;
    }


    /**
     * Decodes in this order. A non-2xx HTTP status throws with that code and reason. JSON without
     * a "status" key is parsed whole into type. Status 1 returns the value, and any other status
     * throws with that status and the "msg" text. Read and parse errors caught below are also
     * turned into an ApiException, so every failure leaves as one with a numeric code, a message
     * and no cause.
     */
    public static <T> T parseResponse(Response response, Type type) throws IOException, JSONException, ApiException {
        int errorCode = ServerCode.UNKNOWN.getCode();
        String errorMsg = "";

        try {
            if (response.isSuccessful()) {
                String value = response.body().string();
                LogUtil.debug("url:" + response.request().url().toString());
                LogUtil.json(value);
                JSONObject jsonObject = new JSONObject(value);
                if (jsonObject.has("status")) {
                    int status = jsonObject.optInt("status");
                    // fromCode maps unlisted numbers to UNKNOWN, and only 1 counts as success;
                    // status 0 is therefore thrown as an error with code 0.
                    ServerCode serverCode = ServerCode.fromCode(status);

                    if (serverCode == ServerCode.SUCCESS) {
                        T returnValue;
                        if (jsonObject.has("body")) {
                            String body = jsonObject.optString("body");
                            // For String the body is returned as raw text, and optString yields
                            // the JSON text when the body is an object or an array.
                            if (type == String.class) {
                                return (T) body;
                            }
                            // An empty array or object yields null, e.g. {"status":1,"body":"[]"}
                            // returns null for any non-String type.
                            if ("[]".equals(body) || "{}".equals(body)) {
                                returnValue = null;
                            } else {
                                // JSON object and array types get the body as that type.
                                if (type == JSONObject.class) {
                                    returnValue = (T) jsonObject.getJSONObject("body");
                                } else if (type == JSONArray.class) {
                                    returnValue = (T) jsonObject.getJSONArray("body");
                                } else {
                                    returnValue = CommonUtil.fromJson(body, type);
                                }
                            }

                        } else {
                            // Without a "body" key the whole envelope is converted into type.
                            returnValue = CommonUtil.fromJson(value, type);
                        }
                        return returnValue;
                    } else {
                        errorMsg = jsonObject.optString("msg");
                        // e.g. {"status":5,"msg":"x"} ends in an ApiException with code 5 and
                        // message "x".
                        errorCode = status;
                    }
                } else {
                    return CommonUtil.fromJson(value, type);
                }
            } else {
                // HTTP error status codes are passed through as the error code. The unread body is
                // closed, so its connection goes back to the pool.
                response.body().close();
                errorCode = response.code();
                errorMsg = response.message();
            }
        } catch (IOException e) {
            errorCode = ServerCode.NET_IO_ERROR.getCode();
            errorMsg = "网络数据通讯错误！";

        } catch (JSONException e) {
            errorCode = ServerCode.PARSE_ERROR.getCode();
            errorMsg = "服务器返回值错误！";
        } catch (Exception e) {
            // Any other exception raised while decoding is reported as UNKNOWN with its own
            // message.
            errorMsg = e.getMessage();
            errorCode = ServerCode.UNKNOWN.getCode();
        }
        throw new ApiException(errorCode, errorMsg, null);
    }


    /**
     * Adds device_id, channel_no, os and imei, plus token when a non-empty one is stored,
     * overwriting those keys, and serializes the map as a JSON object string. A null map starts
     * empty, and a passed map is modified in place.
     */
    public static String buildJsonParams(Map<String, String> params) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        params.put("device_id", CommonUtil.getDeviceId());
        params.put("channel_no", CommonUtil.getChannel());
        params.put("os", "android");
        params.put("imei", CommonUtil.getImei());
        String token = SharedPrefs.getString("token");
        if (!TextUtils.isEmpty(token))
            params.put("token", token);
        JSONObject jsonObject = new JSONObject(params);
        return jsonObject.toString();
    }

}

package com.ralvabex.jiwei.jsbridge;

/**
 * js 注入原生 接口
 */
public interface JsBridgeHandler {
    /**
     * 供 js 调用
     * @param data  传过来的数据
     * @param callback 供 js 回调的接口
     */
    void dispatch(String data, JsCallback callback);

    /**
     * Failure is reported through this separate error-string path, not through dispatch.
     */
    void onFailure(String errorMsg);
}

/*
 * Pairs a ServerCode status with the parsed value that HttpUtil.execute returns.
 */
package com.ralvabex.jiwei.http;

public class Result<T> {
    public T data = null;
    public ServerCode status = ServerCode.UNKNOWN;

    Result(ServerCode status, T data) {
        this.status = status;
        this.data = data;
    }
}

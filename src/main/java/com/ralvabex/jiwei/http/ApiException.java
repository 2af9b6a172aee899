/*
 * Carries a failed request's outcome, either as a numeric code with message (as
 * HttpUtil.parseResponse throws it) or as a ServerCode with cause (as ResponseHandler builds it).
 */
package com.ralvabex.jiwei.http;

public class ApiException extends Exception {
    private Throwable cause;
    private String msg;
    private int code;
    private ServerCode serverCode;

    public ApiException(int code, String msg, Throwable cause) {
        super(msg, cause);

        this.code = code;
        this.msg = msg;
        this.cause = cause;
    }

    public int getCode() {
        return code;
    }

    public ApiException(ServerCode serverCode, Throwable cause) {
        super(serverCode.toString(), cause);
        this.serverCode = serverCode;
        this.cause = cause;

    }

    @Override
    public void printStackTrace() {
        if (cause != null)
            cause.printStackTrace();
    }

    public String getMsg() {
        return msg;
    }

    public ServerCode getServerCode() {
        return serverCode;
    }
}

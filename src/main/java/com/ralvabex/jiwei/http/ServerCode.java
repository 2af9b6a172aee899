/*
 * Lists server status codes plus local parse and network failures; each pairs a number with the
 * message that toString returns.
 */
package com.ralvabex.jiwei.http;

public enum ServerCode {
    UNKNOWN(-1, "未知错误"), SUCCESS_GETVCODE(0, "未注册东营通,可以绑定"),
    SUCCESS(1, "成功"),
    PARSE_ERROR(100,"返回值解析出错!"),
    NET_IO_ERROR(101,"网络通讯出错！");

    private int code = 0;
    private String message = "";

    ServerCode(int code, String message) {
        this.code = code;
        this.message = message;

    }

    /**
     * Linear search over the values; an unlisted number such as 5 maps to UNKNOWN.
     */
    public static ServerCode fromCode(int code) {
        for (ServerCode e : ServerCode.values()) {
            if (e.code == code)
                return e;
        }
        return UNKNOWN;
    }

    public int getCode(){
        return this.code;
    }

    @Override
    public String toString() {
        return message;
    }
}

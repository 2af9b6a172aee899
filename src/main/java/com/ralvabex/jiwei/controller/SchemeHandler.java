/*
 * Dispatches scheme links by host. Only host "current" with op=share is acted on: the JSON object
 * embedded in the query becomes a ShareEvent sent through EventCenter.
 */
package com.ralvabex.jiwei.controller;

import android.text.TextUtils;

import com.ralvabex.jiwei.event.ShareEvent;
import com.ralvabex.jiwei.model.bean.ShareEntity;
import com.ralvabex.jiwei.notify.EventCenter;
import com.ralvabex.jiwei.util.CommonUtil;

public class SchemeHandler {

    private static SchemeHandler instance = new SchemeHandler();

    private SchemeHandler() {

    }

    public static SchemeHandler getInstance() {
        return instance;
    }

    public void handleScheme(String host, String query) {
        String params = null;
        // params spans from the first '{' to the last '}', inclusive. For example,
        // op=share&data={"a":1} gives {"a":1}; if either brace is missing, params stays null.
        if (query.contains("{") && query.contains("}")) {
            int startIndex = query.indexOf("{");
            int endIndex = query.lastIndexOf("}");
            params = query.substring(startIndex, endIndex+1);
        }
        // Any exception in the dispatch, such as malformed JSON, is printed and swallowed, so a
        // bad link posts nothing.
        try {
            switch (host) {
                case "current":
                    String op = getOpParam(query);
                    if (!TextUtils.isEmpty(op)) {
                        if (op.equals("share")) {//分享
                            ShareEntity share = CommonUtil.fromJson(params, ShareEntity.class);
                            //发送一个消息
                            ShareEvent event = new ShareEvent();
                            event.share = share;
                            EventCenter.getInstance().send(event);
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only queries containing '&' are searched, so a query of just op=share returns null. The
     * first segment starting with op= wins, and its value is the text between the first and second
     * '='; for example, op=share gives share.
     */
    private String getOpParam(String query) {
        String value = null;
        if (query.contains("&")) {
            String[] split = query.split("&");
            for (int i = 0; i < split.length; i++) {
                String s = split[i];
                if (s.startsWith("op=")) {
                    String[] op = s.split("=");
                    if (op.length > 1) {
                        value = op[1];
                    }
                    break;
                }
            }
        }
        return value;
    }
}

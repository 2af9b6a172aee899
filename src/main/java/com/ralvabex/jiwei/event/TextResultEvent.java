/*
 * Carries a text result, a title and content with a server code that stays UNKNOWN until set.
 */
package com.ralvabex.jiwei.event;

import com.ralvabex.jiwei.http.ServerCode;
import com.ralvabex.jiwei.notify.Event;

/**
 * 功能描述：文本执行结果
 */
public class TextResultEvent extends Event {

    public ServerCode code = ServerCode.UNKNOWN;

    public String title;

    public String content;
}

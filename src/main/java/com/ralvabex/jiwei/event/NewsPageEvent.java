/*
 * Carries one news list result; the list fragments drop it unless cateId matches theirs, and only
 * non-append results move their page on.
 */
package com.ralvabex.jiwei.event;

import com.ralvabex.jiwei.http.ServerCode;
import com.ralvabex.jiwei.model.NewsModel;
import com.ralvabex.jiwei.notify.Event;

public class NewsPageEvent extends Event {

    public ServerCode code = ServerCode.UNKNOWN;

    public String message;

    public NewsModel model;

    public int cateId;

    public boolean append;
}

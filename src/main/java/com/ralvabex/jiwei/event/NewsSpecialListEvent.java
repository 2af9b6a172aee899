/*
 * Carries a special list result: the server code (UNKNOWN by default), a message, an append flag
 * and the special list model.
 */
package com.ralvabex.jiwei.event;

import com.ralvabex.jiwei.http.ServerCode;
import com.ralvabex.jiwei.model.NewsSpecialListModel;
import com.ralvabex.jiwei.notify.Event;

public class NewsSpecialListEvent extends Event {

    public ServerCode code = ServerCode.UNKNOWN;

    public String message;

    public boolean append;

    public NewsSpecialListModel model;
}

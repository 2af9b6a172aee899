/*
 * Carries a news search result: the server code (UNKNOWN by default), a message, the search model
 * and an append flag.
 */
package com.ralvabex.jiwei.event;

import com.ralvabex.jiwei.http.ServerCode;
import com.ralvabex.jiwei.model.NewsSearchModel;
import com.ralvabex.jiwei.notify.Event;

public class NewsSearchEvent extends Event {

    public ServerCode code = ServerCode.UNKNOWN;

    public String message;

    public NewsSearchModel model;

    public boolean append;
}

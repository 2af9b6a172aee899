/*
 * Carries one page of news categories: the server code (UNKNOWN by default), a message, the page
 * number, the model and an append flag.
 */
package com.ralvabex.jiwei.event;

import com.ralvabex.jiwei.http.ServerCode;
import com.ralvabex.jiwei.model.NewsCatesModel;
import com.ralvabex.jiwei.notify.Event;

public class NewsCatesEvent extends Event {

    public ServerCode code = ServerCode.UNKNOWN;

    public String message;

    public int page;

    public NewsCatesModel model;

    public boolean append;
}

/*
 * Carries the loaded news tabs as a list of NewsTabEntity, with a server code that stays UNKNOWN
 * until set and a message.
 */
package com.ralvabex.jiwei.event;

import com.ralvabex.jiwei.http.ServerCode;
import com.ralvabex.jiwei.model.bean.NewsTabEntity;
import com.ralvabex.jiwei.notify.Event;

import java.util.ArrayList;

/**
 * 功能描述：新闻tab事件
 */
public class NewsTabEvent extends Event{

    public ServerCode code = ServerCode.UNKNOWN;

    public String message;

    public ArrayList<NewsTabEntity> tabs;
}

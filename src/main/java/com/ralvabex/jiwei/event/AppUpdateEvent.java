/*
 * Carries an app update check result: a server code that stays UNKNOWN until set, the update
 * model, a message and a type.
 */
package com.ralvabex.jiwei.event;

import com.ralvabex.jiwei.http.ServerCode;
import com.ralvabex.jiwei.model.AppUpdateModel;
import com.ralvabex.jiwei.notify.Event;

/**
 * 功能：更新版本事件
 */

public class AppUpdateEvent extends Event {

    public ServerCode code = ServerCode.UNKNOWN;

    public AppUpdateModel update;

    public String message;

    public String type;
}

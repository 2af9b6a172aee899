/*
 * Carries the ShareEntity to share to whichever handler receives the event.
 */
package com.ralvabex.jiwei.event;

import com.ralvabex.jiwei.model.bean.ShareEntity;
import com.ralvabex.jiwei.notify.Event;

/**
 * 功能描述：分享事件
 */
public class ShareEvent extends Event {

    public ShareEntity share;
}

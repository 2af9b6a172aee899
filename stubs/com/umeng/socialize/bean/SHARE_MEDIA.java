/*
 * Stand-in for the Umeng share SDK's platform list, used by NewsController's share options and
 * ShareUtils.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * The SDK lists many more platforms.
     */
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA
}

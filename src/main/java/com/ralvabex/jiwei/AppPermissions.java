/*
 * Holds the custom push-message permission name as a string constant.
 */
package com.ralvabex.jiwei;

public final class AppPermissions {

    public static final class PushPermission {
        public static final String JPUSH_MESSAGE = "com.ralvabex.jiwei.permission.JPUSH_MESSAGE";
    }
}

package com.ralvabex.jiwei.jsbridge;

/**
 * The callback that JsBridgeHandler.dispatch is given for its answer to js. Nothing calls a member
 * of it, so it declares none.
 */
public interface JsCallback {
}

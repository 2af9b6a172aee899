/*
 * Native handler contract: takes bridge data and answers through a ResponseCallback.
 */
package com.ralvabex.jiwei.jsbridge;

public interface BridgeHandler {

	public void handle(String data, ResponseCallback callback);

}

/*
 * Receives the reply string a BridgeHandler sends back after handling data.
 */
package com.ralvabex.jiwei.jsbridge;

public interface ResponseCallback {

	public void onResponse(String data);

}

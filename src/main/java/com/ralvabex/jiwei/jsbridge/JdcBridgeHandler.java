/*
 * Handles bridge data that carries an app URL: it URL-decodes the string twice, splits the text
 * after the fixed prefix into an object name and a query string, and passes both to SchemeHandler.
 * The callback, when present, gets the same fixed reply whether or not the data parsed.
 */
package com.ralvabex.jiwei.jsbridge;

import android.text.TextUtils;

import com.ralvabex.jiwei.controller.SchemeHandler;
import com.ralvabex.jiwei.log.LogUtil;

import java.net.URLDecoder;

public class JdcBridgeHandler implements BridgeHandler {

	public static final String APP_URL_PREFIX = "portal://app.portal.example/";

	@Override
	public void handle(String data, ResponseCallback callback) {

		if (!TextUtils.isEmpty(data)) {
			LogUtil.log("DyJdcBridgeHandler data is " + data);
			try {
				// Two decodes undo double encoding; a malformed escape throws, and the exception
				// is only printed.
				String decodedOnce = URLDecoder.decode(data, "utf-8");
				String urlDecodeStr = URLDecoder.decode(decodedOnce, "utf-8");

				LogUtil.log(urlDecodeStr);
				// The object name runs from the prefix's end to the first "?" after it.
				int objStart = urlDecodeStr.indexOf(APP_URL_PREFIX) + APP_URL_PREFIX.length();
				int query = urlDecodeStr.indexOf("?", objStart);
				// Without the prefix, indexOf gives -1 and objStart is off, so the contains check
				// must pass before any substring is taken.
				if (urlDecodeStr.contains(APP_URL_PREFIX) && query >= 0) {
					String obj = urlDecodeStr.substring(objStart, query);
					LogUtil.log("obj = " + obj);
					String allParamsStr = urlDecodeStr.substring(query + 1);
					LogUtil.log("allParamsStr:" + allParamsStr);
					SchemeHandler.getInstance().handleScheme(obj, allParamsStr);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (callback != null) {
			callback.onResponse("DyJdcBridgeHandler response data");
		}
	}
}

/*
 * Holds one JavaScript bridge message and converts it to and from JSON text with org.json. A
 * message names a handler with data and a callbackId, or carries a responseId with responseData.
 * The class keeps all five fields and does not check which ones are filled. toJson writes the
 * fields under the key constants, and fromJson and fromJsonArray read the same keys back.
 */
package com.ralvabex.jiwei.jsbridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsBridgeMessage {
    // 响应回调
    private String responseId;
    private String responseData;

    // handler
    private String callbackId;

    // data
    private String data;
    private String handlerName;

    /**
     * These key names are shared by toJson and both parsers, so renaming one changes the wire
     * format in both directions.
     */
    private static final String RESPONSE_ID_KEY = "responseId";
    private static final String RESPONSE_DATA_KEY = "responseData";

    private static final String CALLBACK_ID_KEY = "callbackId";
    private static final String DATA_KEY = "data";
    private static final String HANDLER_NAME_KEY = "handlerName";


    public String getResponseId() {
        return responseId;
    }

    public void setResponseId(String responseId) {
        this.responseId = responseId;
    }

    public String getResponseData() {
        return responseData;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getHandlerName() {
        return handlerName;
    }

    public void setHandlerName(String handlerName) {
        this.handlerName = handlerName;
    }


    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            // org.json removes a key when put is given null, so unset fields are left out of the
            // output rather than written as null.
            object.put(CALLBACK_ID_KEY, getCallbackId());
            object.put(DATA_KEY, getData());
            object.put(HANDLER_NAME_KEY, getHandlerName());
            object.put(RESPONSE_DATA_KEY, getResponseData());
            object.put(RESPONSE_ID_KEY, getResponseId());
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only when a put throws JSONException; the caller then gets null instead of JSON
        // text.
        return null;
    }


    public static JsBridgeMessage fromJson(String json){
        JsBridgeMessage jsBridgeMessage = new JsBridgeMessage();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing key leaves the field null; getString turns a non-string value, such as a
            // number, into its text.
            jsBridgeMessage.setHandlerName(jsonObject.has(HANDLER_NAME_KEY)? jsonObject.getString(HANDLER_NAME_KEY):null);
            jsBridgeMessage.setCallbackId(jsonObject.has(CALLBACK_ID_KEY)?jsonObject.getString(CALLBACK_ID_KEY):null);
            jsBridgeMessage.setResponseData(jsonObject.has(RESPONSE_DATA_KEY)?jsonObject.getString(RESPONSE_DATA_KEY):null);
            jsBridgeMessage.setResponseId(jsonObject.has(RESPONSE_ID_KEY)?jsonObject.getString(RESPONSE_ID_KEY):null);
            jsBridgeMessage.setData(jsonObject.has(DATA_KEY)?jsonObject.getString(DATA_KEY):null);
        }catch (JSONException e){
            // On malformed input the stack trace is printed and the message is still returned,
            // holding whatever fields were set before the failure, or all nulls if the text did
            // not parse at all.
            e.printStackTrace();
        }

        return jsBridgeMessage;
    }


    public static List<JsBridgeMessage> fromJsonArray(String jsonStr){
        List<JsBridgeMessage> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            for (int i=0;i<jsonArray.length();i++){
                JsBridgeMessage jsBridgeMessage = new JsBridgeMessage();
                JSONObject object = jsonArray.getJSONObject(i);
                jsBridgeMessage.setHandlerName(object.has(HANDLER_NAME_KEY)? object.getString(HANDLER_NAME_KEY):null);
                jsBridgeMessage.setCallbackId(object.has(CALLBACK_ID_KEY)?object.getString(CALLBACK_ID_KEY):null);
                jsBridgeMessage.setResponseData(object.has(RESPONSE_DATA_KEY)?object.getString(RESPONSE_DATA_KEY):null);
                jsBridgeMessage.setResponseId(object.has(RESPONSE_ID_KEY)?object.getString(RESPONSE_ID_KEY):null);
                jsBridgeMessage.setData(object.has(DATA_KEY)?object.getString(DATA_KEY):null);
                list.add(jsBridgeMessage);
            }
        }catch (JSONException e){
            // Any failure ends the loop: messages parsed before it stay in the list, the failing
            // element is not added, and input that is not a JSON array gives an empty list.
            e.printStackTrace();
        }

        return list;
    }
}

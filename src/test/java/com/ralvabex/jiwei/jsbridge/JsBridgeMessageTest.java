/*
 * Checks JsBridgeMessage's conversion to and from JSON. A message written with toJson leaves out
 * fields never set, and those fields read back as null. Of a list, fromJsonArray returns only the
 * leading entries the test expects. Bad input gives an empty list or a message with null fields
 * instead of an exception.
 */
package com.ralvabex.jiwei.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.ralvabex.jiwei.AppTestCase;

import org.junit.Test;

import java.util.List;

/** JsBridgeMessage's JSON form, one message or a list. */
public class JsBridgeMessageTest extends AppTestCase {

    @Test
    public void roundTripLeavesUnsetFieldsOut() {
        JsBridgeMessage call = new JsBridgeMessage();
        call.setHandlerName("share");
        call.setCallbackId("cb_1");
        call.setData("{\"title\":\"标题\"}");
        String json = call.toJson();
        // A field that was never set is left out of the JSON entirely.
        assertFalse(json.contains("responseId"));

        JsBridgeMessage back = JsBridgeMessage.fromJson(json);
        assertEquals("share", back.getHandlerName());
        assertEquals("cb_1", back.getCallbackId());
        assertEquals("{\"title\":\"标题\"}", back.getData());
        assertNull(back.getResponseId());
        assertNull(back.getResponseData());
    }

    @Test
    public void listsAndBadJson() {
        List<JsBridgeMessage> list = JsBridgeMessage.fromJsonArray(
                "[{\"responseId\":\"java_cb_1\",\"responseData\":\"ok\"},{\"handlerName\":\"h\"},5,{\"data\":\"x\"}]");
        assertEquals(2, list.size());
        assertEquals("java_cb_1", list.get(0).getResponseId());
        assertEquals("ok", list.get(0).getResponseData());
        assertEquals("h", list.get(1).getHandlerName());

        // Text that is not JSON gives an empty list, and broken JSON gives a message whose fields
        // are null instead of throwing.
        assertEquals(0, JsBridgeMessage.fromJsonArray("not json").size());
        JsBridgeMessage bad = JsBridgeMessage.fromJson("{broken");
        assertNull(bad.getData());
        assertNull(bad.getCallbackId());
    }
}

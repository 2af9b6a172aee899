/*
 * Drives SchemeHandler.handleScheme with a host and a query string and counts the ShareEvents it
 * sends. A registered Shares handler collects the ShareEntity of each event. One test passes a
 * well-formed share and checks every field. The other passes hosts, ops and data values that must
 * all be dropped. DATA and Shares are public so BridgeWebViewTest can reach the same path through
 * a portal URL.
 */
package com.ralvabex.jiwei.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvabex.jiwei.AppTestCase;
import com.ralvabex.jiwei.event.ShareEvent;
import com.ralvabex.jiwei.model.bean.ShareEntity;
import com.ralvabex.jiwei.notify.EventHandler;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** SchemeHandler: only current?op=share with a JSON data param becomes a ShareEvent; the rest is dropped. */
public class SchemeHandlerTest extends AppTestCase {

    /**
     * share_title holds a closing brace, so a reader that ended the JSON at the first '}' would
     * cut it short; the share test checks that the title survives whole.
     */
    public static final String DATA = "{\"share_id\":\"7\",\"share_title\":\"a}b\",\"share_url\":\"https://x.example/7\",\"share_img\":\"i.png\"}";

    /** Keeps the share data of each ShareEvent sent. */
    public static class Shares extends EventHandler {
        public final List<ShareEntity> got = new ArrayList<>();

        public void onEvent(ShareEvent event) {
            // Events without share data are skipped, so got holds only parsed shares.
            if (event.share != null) {
                got.add(event.share);
            }
        }
    }

    private final Shares shares = new Shares();
    private final SchemeHandler scheme = SchemeHandler.getInstance();

    @Before
    public void listen() {
        // Registered before each test so that every handleScheme call in it is observed.
        shares.register();
    }

    @Test
    public void shareOpSendsTheDataBetweenTheOuterBraces() {
        // A further parameter follows the JSON, so the data must be taken up to DATA's outer
        // closing brace and no further; the title "a}b" proves the inner brace did not end it.
        scheme.handleScheme("current", "op=share&data=" + DATA + "&from=page");
        assertEquals(1, shares.got.size());
        ShareEntity share = shares.got.get(0);
        assertEquals("7", share.getShare_id());
        assertEquals("a}b", share.getShare_title());
        assertEquals("https://x.example/7", share.getShare_url());
        assertEquals("i.png", share.getShare_img());
    }

    @Test
    public void otherHostsOpsAndMissingOrBadDataSendNoShare() {
        // Each call below is a case that must send nothing: another host, a null host, another op,
        // an empty op, no data parameter, JSON cut off mid-key, and an object whose key has no
        // value.
        scheme.handleScheme("other", "op=share&data=" + DATA);
        scheme.handleScheme(null, "op=share&data=" + DATA);
        scheme.handleScheme("current", "op=like&data=" + DATA);
        scheme.handleScheme("current", "op=&data=" + DATA);
        scheme.handleScheme("current", "op=share&id=7");
        scheme.handleScheme("current", "op=share&data={share_id:");
        scheme.handleScheme("current", "op=share&data={\"share_id\"}");
        assertTrue(shares.got.isEmpty());
    }
}

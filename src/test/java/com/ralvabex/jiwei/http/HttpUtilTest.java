/*
 * Feeds hand-built OkHttp responses to HttpUtil.parseResponse and checks what it returns or
 * throws, then makes a real enqueuePost fail against a closed port. Replies are JSON with status,
 * body and msg. A status 1 reply yields its body parsed into the requested type. Status 0, an HTTP
 * error code such as 500, or text that is not JSON throws ApiException with a code and a message.
 * The last test checks that a connect failure reaches ResponseHandler.onError as NET_IO_ERROR on
 * the main looper's thread.
 */
package com.ralvabex.jiwei.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.ralvabex.jiwei.AppTestCase;
import com.ralvabex.jiwei.model.bean.NewsTabEntity;
import com.squareup.okhttp.ConnectionPool;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Okio;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.ServerSocket;
import java.util.List;

/** HttpUtil.parseResponse's status and body cases, and a network failure through ResponseHandler. */
public class HttpUtilTest extends AppTestCase {

    /**
     * Gson's type for a list of tabs, because a generic type cannot be given as a class literal.
     */
    private static final Type TAB_LIST = new TypeToken<List<NewsTabEntity>>() { }.getType();

    private static <T> T parse(int code, String body, Type type) throws Exception {
        return parse(code, ResponseBody.create(HttpUtil.JSON_TYPE, body), type);
    }

    /**
     * Every response uses the same request URL and the message "Server Error", so HTTP error cases
     * can check that the message becomes ApiException's msg.
     */
    private static <T> T parse(int code, ResponseBody body, Type type) throws Exception {
        Response response = new Response.Builder()
                .request(new Request.Builder().url("http://test.example/news/cates.php").build())
                .protocol(Protocol.HTTP_1_1).code(code).message("Server Error")
                .body(body).build();
        return HttpUtil.parseResponse(response, type);
    }

    private static ApiException error(int code, String body) throws Exception {
        return error(code, ResponseBody.create(HttpUtil.JSON_TYPE, body), body);
    }

    /**
     * Returns the ApiException that parsing throws, or fails naming what when nothing is thrown;
     * the name is passed separately because a streamed body cannot be printed.
     */
    private static ApiException error(int code, ResponseBody body, String what) throws Exception {
        try {
            parse(code, body, NewsTabEntity.class);
        } catch (ApiException e) {
            return e;
        }
        throw new AssertionError("no ApiException for " + what);
    }

    @Test
    public void successRepliesGiveTheModel() throws Exception {
        // An array body parses to a list, and an object body parses to one entity.
        List<NewsTabEntity> tabs = parse(200, "{\"status\":1,\"body\":[{\"name\":\"要闻\",\"id\":1}]}", TAB_LIST);
        assertEquals("要闻", tabs.get(0).getName());
        NewsTabEntity tab = parse(200, "{\"status\":1,\"body\":{\"name\":\"审查\",\"id\":2}}", NewsTabEntity.class);
        assertEquals(2, tab.getId());
        // An empty array or empty object body gives null. Asking for String returns the body's raw
        // JSON text, here "[]".
        assertNull(parse(200, "{\"status\":1,\"body\":[]}", TAB_LIST));
        assertNull(parse(200, "{\"status\":1,\"body\":{}}", NewsTabEntity.class));
        assertEquals("[]", parse(200, "{\"status\":1,\"body\":[]}", String.class));
        // JSONObject and JSONArray requests get the org.json forms of the body.
        assertEquals(7, ((JSONObject) parse(200, "{\"status\":1,\"body\":{\"id\":7}}", JSONObject.class)).getInt("id"));
        assertEquals(2, ((JSONArray) parse(200, "{\"status\":1,\"body\":[1,2]}", JSONArray.class)).length());
        // With status 1 but no body key, the whole reply is parsed as the model (id 4). With no
        // status at all, the whole reply is parsed too.
        assertEquals(4, ((NewsTabEntity) parse(200, "{\"status\":1,\"id\":4}", NewsTabEntity.class)).getId());
        assertEquals("丛谈", ((NewsTabEntity) parse(200, "{\"name\":\"丛谈\",\"id\":19}", NewsTabEntity.class)).getName());
    }

    @Test
    public void failedRepliesThrowApiException() throws Exception {
        // status 0 gives code 0 and carries the reply's msg.
        ApiException server = error(200, "{\"status\":0,\"msg\":\"验证码错误\"}");
        assertEquals(0, server.getCode());
        assertEquals("验证码错误", server.getMsg());

        // The HTTP 500 wins over status 1 in the body: the code is the HTTP code and the msg is
        // the response message.
        ApiException http = error(500, "{\"status\":1,\"body\":{}}");
        assertEquals(500, http.getCode());
        assertEquals("Server Error", http.getMsg());
        // The error reply's unread body is closed, which hands its connection back.
        final boolean[] closed = {false};
        Buffer content = new Buffer().writeUtf8("<html>502</html>");
        // Length -1 marks the body's length as unknown, and the ForwardingSource records when the
        // body is closed.
        ResponseBody watched = ResponseBody.create(HttpUtil.JSON_TYPE, -1, Okio.buffer(new ForwardingSource(content) {
            @Override
            public void close() throws IOException {
                closed[0] = true;
                super.close();
            }
        }));
        assertEquals(502, error(502, watched, "a 502").getCode());
        assertTrue(closed[0]);

        // Text that is not JSON in a 200 reply gives PARSE_ERROR's code.
        assertEquals(ServerCode.PARSE_ERROR.getCode(), error(200, "<html>oops</html>").getCode());
    }

    @Test
    public void networkFailureReachesOnErrorOnMainLooper() throws Exception {
        int closedPort;
        // Binding port 0 picks a free port, and closing the socket leaves a port with nothing
        // listening on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String port = System.getProperty("http.proxyPort");
        // Pointing the proxy port at the closed port makes connecting fail. The old value is put
        // back in finally so later tests are not affected.
        System.setProperty("http.proxyPort", String.valueOf(closedPort));
        // Evicting pooled connections stops the request from reusing a connection opened earlier
        // by another test.
        ConnectionPool.getDefault().evictAll();
        final ApiException[] error = new ApiException[1];
        final Thread[] thread = new Thread[1];
        try {
            HttpUtil.enqueuePost(new ApiRequestBuilder("news/cates.php"), new ResponseHandler<String>() {
                @Override
                public void onSuccess(String data) {
                    fail("reply through a closed port: " + data);
                }

                @Override
                protected void onError(ApiException e) {
                    error[0] = e;
                    thread[0] = Thread.currentThread();
                }
            });
            idleUntil("network error", () -> error[0] != null);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        assertEquals(ServerCode.NET_IO_ERROR, error[0].getServerCode());
        // onError must run on the main looper's thread, not on the thread that did the network
        // call.
        assertSame(Looper.getMainLooper().getThread(), thread[0]);
    }
}

package com.ralvabex.jiwei;

import com.squareup.okhttp.ConnectionPool;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Answers every request with one fixed reply, for replies the news server's stand-in never gives
 * (an error, an empty page); it is the app's proxy until closed.
 */
public class FixedReplyServer implements AutoCloseable {

    private final HttpServer server;
    /**
     * Read at construction, so close brings back the port that was in use before this server.
     */
    private final String oldPort = System.getProperty("http.proxyPort");

    public FixedReplyServer(String json) throws IOException {
        final byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        // Binds to loopback only. Port 0 takes a free port, and a backlog of 0 takes the system
        // default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            // An empty reply has length 0, which HttpServer treats as a chunked body.
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        useProxy(String.valueOf(server.getAddress().getPort()));
    }

    @Override
    public void close() {
        // Stops at once, without waiting for exchanges still running.
        server.stop(0);
        useProxy(oldPort);
    }

    /** Pooled connections would still go to the old proxy: drop them. */
    private static void useProxy(String port) {
        System.setProperty("http.proxyPort", port);
        ConnectionPool.getDefault().evictAll();
    }
}

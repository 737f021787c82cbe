/*
 * Test helper that serves canned pages from an in-process HTTP server and sends every https URL to
 * it. The server and the URL handler factory are created once, on the first serve() call, and
 * later calls only add pages. youtubePage wraps a stream map in the player config script that the
 * tests feed to YoutubeBuilder.
 */
package com.solverio.client.downloader;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Serves test pages on 127.0.0.1 and routes every https link there, whatever its host. */
final class PageServer {
    private static final Map<String, String> pages = new ConcurrentHashMap<>();
    private static int port;

    static String youtubePage(String streamMap) {
        return "<script>var ytplayer = ytplayer || {};ytplayer.config = {\"args\":"
                + "{\"url_encoded_fmt_stream_map\":\"" + streamMap + "\"}};</script>";
    }

    /** Serves body at the path and query that a link asks for; other paths answer 404. */
    static synchronized void serve(String pathAndQuery, String body) throws IOException {
        // URL.setURLStreamHandlerFactory may be called only once per JVM, so setup is guarded by
        // port and the method is synchronized.
        if (port == 0) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                // The lookup key is the raw path plus query, for example /watch?v=abcdefghij1.
                String page = pages.get(exchange.getRequestURI().toString());
                byte[] bytes = page == null ? new byte[0] : page.getBytes(StandardCharsets.UTF_8);
                // A length of -1 means no body is sent with a 404.
                exchange.sendResponseHeaders(page == null ? 404 : 200, page == null ? -1 : bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
            server.start();
            port = server.getAddress().getPort();
            // Returning null for other protocols keeps their default handlers. An https URL keeps
            // its path and query but goes to plain http on the local port.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new URL("http", "127.0.0.1", port, url.getFile()).openConnection();
                }
            });
        }
        pages.put(pathAndQuery, body);
    }
}

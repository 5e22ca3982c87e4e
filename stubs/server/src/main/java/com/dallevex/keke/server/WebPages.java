package com.dallevex.keke.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import okhttp3.mockwebserver.MockResponse;

/**
 * The app's web pages (every path under /h5/): one plain page (titled by its path) whose buttons
 * call the app's bridge handlers and which shows the app's answers (share, upload, download).
 */
final class WebPages implements LocalServer.Endpoints {

    @Override
    public void register(LocalServer server) {
        String page = read();
        server.route("/h5/*", call -> new MockResponse().setHeader("Content-Type", "text/html;charset=UTF-8").setBody(page));
    }

    private static String read() {
        try (InputStream in = WebPages.class.getResourceAsStream("/h5.html")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

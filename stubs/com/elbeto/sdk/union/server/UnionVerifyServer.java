/*
 * Stand-in for the union's own verify server (a game's server, not rebuilt here): HTTP on
 * 127.0.0.1 at a free port. A non-empty playerId signs in as the user "u_" + playerId with a fresh
 * token; an empty or missing one is refused.
 */
package com.elbeto.sdk.union.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class UnionVerifyServer {
    private static final Pattern PLAYER_ID = Pattern.compile("(?:^|&)playerId=([^&]+)");

    private final HttpServer mServer;

    public UnionVerifyServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/verify", this::handle);
        mServer.start();
    }

    public String getVerifyUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/verify";
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Matcher playerId = PLAYER_ID.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String answer = "{\"success\":false,\"msg\":\"playerId is empty\"}";
        if (playerId.find()) {
            answer = "{\"success\":true,\"userId\":" + JSONObject.quote("u_" + URLDecoder.decode(playerId.group(1), StandardCharsets.UTF_8))
                    + ",\"token\":\"" + UUID.randomUUID() + "\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

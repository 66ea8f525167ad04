/*
 * Stand-in for the game's sign-in server (the Avalon auth server). It listens on this machine's
 * loopback address and answers GET /auth?sid=<session id> with JSON: {"state":1,"data":{"userID",
 * "username","token"}} derived from the session id, or {"state":0,"msg":...} when the session id
 * is empty. Start it with AuthServer.start(port) and stop the returned server with stop(0).
 */
package com.zenrezo.authserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AuthServer {

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/auth", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = answer(sid(exchange.getRequestURI().getRawQuery()))
                        .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }

    /** The answer for a session id: the user id, name and token come from its SHA-256. */
    public static String answer(String sid) {
        if (sid.isEmpty()) {
            return "{\"state\":0,\"msg\":\"invalid sid\"}";
        }
        String hash = sha256(sid);
        String userID = hash.substring(0, 16);
        return "{\"state\":1,\"data\":{\"userID\":\"" + userID + "\",\"username\":\"uc_" + userID
                + "\",\"token\":\"" + hash.substring(16) + "\"}}";
    }

    private static String sid(String query) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("sid=")) {
                    return URLDecoder.decode(pair.substring(4), StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    private static String sha256(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

// Stand-in for the more-games server behind Constant's URLs, which can't be had here: a small
// HTTP server on 127.0.0.1 that answers from catalog.json beside it and serves the files under
// files/. Point Constant's URL fields at notificationUrl() and moregameUrl().
package com.welretia.moregameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class MoregameServer {

    private static final String NOTIFICATION_PATH = "/cbc/API/more_game.php";
    private static final String MOREGAME_PATH = "/cbc/API/more_game_detail.php";
    private static final String[] GAME_FILES = {"icon", "img", "video", "apk"};

    private final HttpServer server;
    private final JSONObject catalog;
    private int nextGame;
    private volatile Map<String, String> lastForm;

    /** Starts the server on an ephemeral port. */
    public MoregameServer() throws IOException, JSONException {
        catalog = new JSONObject(new String(read("catalog.json"), "UTF-8"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(NOTIFICATION_PATH, exchange -> {
            lastForm = parseForm(new String(readAll(exchange.getRequestBody()), "UTF-8"));
            answer(exchange, "application/json", notification(lastForm).toString().getBytes("UTF-8"));
        });
        server.createContext(MOREGAME_PATH, exchange -> answer(exchange,
                "application/json", ("{\"url\":\"" + url("/moregame.html") + "\"}").getBytes("UTF-8")));
        server.createContext("/moregame.html", exchange -> answer(exchange, "text/html", page().getBytes("UTF-8")));
        server.createContext("/files/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/files/".length());
            byte[] data = name.contains("/") ? null : read("files/" + name);
            if (data == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            if (name.endsWith(".apk")) {
                exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=" + name);
            }
            answer(exchange, contentType(name), data);
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public String notificationUrl() {
        return url(NOTIFICATION_PATH);
    }

    public String moregameUrl() {
        return url(MOREGAME_PATH);
    }

    /** The form of the last notification request, or null before the first. */
    public Map<String, String> getLastForm() {
        return lastForm;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Status "1" with the next catalog game that is not the caller's, a fresh one on each call;
     * status "0" for an unknown channel or when no other game is left.
     */
    private synchronized JSONObject notification(Map<String, String> form) {
        try {
            JSONObject answer = new JSONObject().put("status", "0");
            JSONArray channels = catalog.getJSONArray("channels");
            boolean knownChannel = false;
            for (int i = 0; i < channels.length(); i++) {
                knownChannel |= channels.getString(i).equals(form.get("channel_id"));
            }
            if (!knownChannel) {
                return answer;
            }
            JSONArray games = catalog.getJSONArray("games");
            for (int i = 0; i < games.length(); i++) {
                JSONObject game = new JSONObject(games.getJSONObject(nextGame++ % games.length()).toString());
                if (!game.getString("package").equals(form.get("package"))) {
                    for (String key : GAME_FILES) {
                        String file = game.getString(key);
                        game.put(key, file.isEmpty() ? "" : url("/files/" + file));
                    }
                    return game.put("status", "1");
                }
            }
            return answer;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private String page() {
        StringBuilder html = new StringBuilder("<html><body><h1>More games</h1><ul>");
        try {
            JSONArray games = catalog.getJSONArray("games");
            for (int i = 0; i < games.length(); i++) {
                JSONObject game = games.getJSONObject(i);
                html.append("<li><img src=\"/files/").append(game.getString("icon")).append("\" width=\"64\"> ")
                        .append(game.getString("gameName")).append(" <a href=\"/files/")
                        .append(game.getString("apk")).append("\">Download</a></li>");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return html.append("</ul></body></html>").toString();
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) {
            return "image/png";
        }
        if (name.endsWith(".mp4")) {
            return "video/mp4";
        }
        return name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
    }

    private static void answer(HttpExchange exchange, String contentType, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    private static byte[] read(String resource) throws IOException {
        InputStream in = MoregameServer.class.getResourceAsStream(resource);
        return in == null ? null : readAll(in);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            data.write(buffer, 0, read);
        }
        in.close();
        return data.toByteArray();
    }
}

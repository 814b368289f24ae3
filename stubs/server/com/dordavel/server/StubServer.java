// Stand-in for the app's server, which can't be had here: a small HTTP server on this machine that
// reads one data file (sample-data.json beside this folder) and computes each reply the app asks for.
package com.dordavel.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {

    /** Serves the data file on localhost:port; the data is read anew for every request. */
    public static HttpServer start(Path dataFile, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            String reply;
            int status = 200;
            try {
                reply = reply(new JSONObject(Files.readString(dataFile)), form.get("method"), form.get("value"));
            } catch (JSONException | RuntimeException e) {
                reply = String.valueOf(e);
                status = 400;
            }
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    static String reply(JSONObject data, String method, String value) throws JSONException {
        switch (method) {
            case "welive": {
                JSONObject live = data.getJSONObject("live");
                JSONObject row = new JSONObject().put("C2", live.getString("status")).put("C3", live.getString("link"));
                return rply(new JSONArray().put(row));
            }
            case "contentlist": {
                List<String> active = new ArrayList<>();
                for (JSONObject show : list(data.getJSONArray("shows"))) {
                    if (show.getBoolean("active")) active.add(show.getString("group"));
                }
                return rply(videos(data, v -> active.contains(v.optString("group"))));
            }
            case "featurelist":
                return rply(videos(data, v -> v.optBoolean("featured")));
            case "verup": {
                JSONObject version = data.getJSONObject("version");
                int code = Integer.parseInt(value);
                JSONObject row = new JSONObject()
                        .put("trueup", code < version.getInt("latest") ? "1" : "0")
                        .put("forceup", code < version.getInt("oldest") ? "1" : "0")
                        .put("newver", String.valueOf(version.getInt("latest")))
                        .put("newname", version.getString("name"));
                return new JSONObject().put("server_update", new JSONArray().put(row)).toString();
            }
            case "webisodelist": {
                JSONArray rows = new JSONArray();
                for (JSONObject show : list(data.getJSONArray("shows"))) {
                    if (!show.getBoolean("webisode")) continue;
                    String group = show.getString("group");
                    List<JSONObject> own = list(videos(data, v -> group.equals(v.optString("group"))));
                    rows.put(new JSONObject()
                            .put("R1", own.isEmpty() ? "" : own.get(0).getString("Code3"))
                            .put("R2", own.isEmpty() ? "" : own.get(0).getString("VideoTitle3"))
                            .put("R3", show.getString("image"))
                            .put("R4", group)
                            .put("R5", show.getString("name"))
                            .put("R6", show.getString("description"))
                            .put("R7", show.getString("link")));
                }
                return rply(rows);
            }
            case "showwebisodes":
                for (JSONObject show : list(data.getJSONArray("shows"))) {
                    if (show.getString("group").equals(value)) {
                        return show.getString("name") + "zzzzzz" + rply(videos(data, v -> value.equals(v.optString("group"))));
                    }
                }
                throw new IllegalArgumentException("no show " + value);
            default:
                throw new IllegalArgumentException("no method " + method);
        }
    }

    /** The videos that pass the filter, newest first, in the fields the app reads. */
    static JSONArray videos(JSONObject data, Predicate<JSONObject> filter) throws JSONException {
        List<JSONObject> chosen = new ArrayList<>();
        for (JSONObject video : list(data.getJSONArray("videos"))) {
            if (filter.test(video)) chosen.add(video);
        }
        chosen.sort((a, b) -> Long.compare(b.optLong("uploaded"), a.optLong("uploaded")));
        JSONArray rows = new JSONArray();
        for (JSONObject video : chosen) {
            rows.put(new JSONObject()
                    .put("Code3", video.getString("code"))
                    .put("VideoTitle3", video.getString("title"))
                    .put("VideoDesc3", video.getString("description"))
                    .put("ImgSrc3", video.getString("image"))
                    .put("UploadDate3", String.valueOf(video.getLong("uploaded"))));
        }
        return rows;
    }

    static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) items.add(array.getJSONObject(i));
        return items;
    }

    static String rply(JSONArray rows) throws JSONException {
        return new JSONObject().put("bazzletvserver_rply", rows).toString();
    }
}

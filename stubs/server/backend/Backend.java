/*
 * Stand-in for the app's backend (its servers are not part of this project): a small JDK HttpServer
 * on 127.0.0.1 that keeps its state in memory, seeded from the JSON files beside it. The app's URLs
 * name other hosts; tests and the launcher set the JVM's proxy settings to this server (useAsProxy),
 * so every request of the app reaches it with its absolute URL, and it answers by path.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Backend {
    /** One method of the app's API: answers with the whole reply (a JSONObject, or Request.Bytes), or throws a Reply. */
    public interface Method {
        Object call(Request request) throws Exception;
    }

    /** A part of the API; each registers its methods and keeps its own state. */
    public interface Area {
        void register(Backend backend);
    }

    private final Map<String, Method> methods = new HashMap<>();
    private final Map<String, Method> paths = new HashMap<>();
    private final Map<Class<?>, Area> areas = new HashMap<>();
    private final Map<String, List<String>> queries = new HashMap<>();
    private HttpServer server;
    public final Store store = new Store();

    public Backend() {
        for (Area area : new Area[]{new Session(), new Home(), new Stations(), new Refuel(), new Manager(),
                new Cards(), new Vehicles(), new Services()}) {
            areas.put(area.getClass(), area);
            area.register(this);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Area> T area(Class<T> type) {
        return (T) areas.get(type);
    }

    /** Registers a method of the API under its "method" parameter. */
    public void method(String name, Method method) {
        methods.put(name, method);
    }

    /**
     * Another registered method's answer (its data) to a copy of this request, with the parameters
     * (name, value, ...) added where the request has none; an area may read another area's answer
     * this way. Not counted in calls.
     */
    Object ask(String method, Request request, String... params) throws Exception {
        Request copy = new Request(URI.create("/jdwl/api"), new byte[0]);
        copy.params.putAll(request.params);
        copy.params.put("method", method);
        for (int i = 0; i < params.length; i += 2) {
            copy.params.putIfAbsent(params[i], params[i + 1]);
        }
        return ((JSONObject) methods.get(method).call(copy)).opt("data");
    }

    /** How often the API's method has been asked for (for tests that wait for the app's requests). */
    public synchronized int calls(String method) {
        return queries.getOrDefault(method, new ArrayList<>()).size();
    }

    /** The raw queries of the API method's requests so far, in order; null for one that had none (a POST form). */
    public synchronized List<String> queries(String method) {
        return new ArrayList<>(queries.getOrDefault(method, new ArrayList<>()));
    }

    /** Registers an answer for a path other than the API's (images, files, other services). */
    public void path(String path, Method method) {
        paths.put(path, method);
    }

    public Backend start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Points every plain-HTTP connection of this JVM at this server. */
    public Backend useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            Request request = new Request(exchange.getRequestURI(), readAll(exchange.getRequestBody()));
            Object reply;
            synchronized (this) {
                reply = answer(request);
            }
            if (reply instanceof Request.Bytes) {
                body = ((Request.Bytes) reply).data;
                type = ((Request.Bytes) reply).type;
            } else if (reply == null) {
                status = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
            } else {
                body = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object answer(Request request) throws Exception {
        Method byPath = paths.get(request.path);
        if (byPath == null && !request.path.equals("/jdwl/api") && !request.path.equals("/app/api")) {
            for (Map.Entry<String, Method> e : paths.entrySet()) {
                if (e.getKey().endsWith("/") && request.path.startsWith(e.getKey())) {
                    byPath = e.getValue();
                }
            }
            if (byPath == null) {
                // The images of other hosts that the app names are not held here: a placeholder stands for each.
                return request.path.matches(".*\\.(png|jpe?g|gif)") ? new Request.Bytes(resource("img/placeholder.png"), "image/png") : null;
            }
        }
        try {
            if (byPath != null) {
                return byPath.call(request);
            }
            queries.computeIfAbsent(request.param("method"), m -> new ArrayList<>()).add(request.query);
            Method method = methods.get(request.param("method"));
            if (method == null) {
                return Reply.error(400, "未知方法").json();
            }
            return method.call(request);
        } catch (Reply reply) {
            return reply.json();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The usual reply: code 200 with its data. */
    public static JSONObject ok(Object data) {
        try {
            return new JSONObject().put("code", 200).put("data", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads a seed file that lies beside this class. */
    public static JSONObject seed(String name) {
        try (InputStream in = Backend.class.getResourceAsStream(name)) {
            return new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("seed " + name, e);
        }
    }

    public static byte[] resource(String name) {
        try (InputStream in = Backend.class.getResourceAsStream(name)) {
            return readAll(in);
        } catch (Exception e) {
            throw new IllegalStateException("resource " + name, e);
        }
    }

    /** The rows of a JSON array, in a list of their own. */
    public static List<JSONObject> rows(JSONArray array) {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            rows.add(array.optJSONObject(i));
        }
        return rows;
    }

    /** The index of the text in the array, or -1. */
    public static int indexOf(JSONArray array, String text) {
        for (int i = 0; i < array.length(); i++) {
            if (array.optString(i).equals(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The first row whose key holds the id, both compared as text, or null. */
    public static JSONObject find(JSONArray rows, String key, Object id) {
        for (int i = 0; id != null && i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null && row.has(key) && String.valueOf(row.opt(key)).equals(String.valueOf(id))) {
                return row;
            }
        }
        return null;
    }
}

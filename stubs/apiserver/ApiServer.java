/*
 * Stand-in for the app's HTTP API server, which can't be had: a small working
 * replacement on 127.0.0.1 that keeps its data in memory (Store) and answers the
 * JSON shapes that the app's entity classes parse. Only the endpoints the app
 * calls are here; each area of the app registers its own in a class of this folder.
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class ApiServer {

    /** One request: its path, its query and form parameters, and its raw body. */
    public static class Request {
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public byte[] body = new byte[0];
        public String contentType = "";

        Request(String path) {
            this.path = path;
        }

        public String get(String name) {
            return params.get(name);
        }

        public String get(String name, String fallback) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? fallback : v;
        }

        public int getInt(String name, int fallback) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (RuntimeException e) {
                return fallback;
            }
        }
    }

    /** Answers one endpoint with the object to send as JSON (or a String sent as is, as HTML). */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    private final Map<String, Handler> paths = new HashMap<>();
    private final Map<String, Handler> methods = new HashMap<>();
    public final Store store = new Store();
    private HttpServer server;

    public ApiServer() {
        FeedApi.register(this);
        PostApi.register(this);
        PostEditApi.register(this);
        GroupApi.register(this);
        AccountApi.register(this);
        ShopApi.register(this);
        DressingApi.register(this);
    }

    /** Endpoints under {host}/api/... and other plain paths. */
    public void register(String path, Handler handler) {
        paths.put(path, handler);
    }

    /** Endpoints called as {host}/?method=NAME. */
    public void registerMethod(String method, Handler handler) {
        methods.put(method, handler);
    }

    public ApiServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        // One thread an exchange, so that a client slow to send its body holds up no other.
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "apiserver");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return this;
    }

    /** The base URL the app's host settings are pointed at. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange.getRequestURI().getPath());
        parseParams(exchange.getRequestURI().getRawQuery(), request.params);
        request.contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        request.body = readAll(exchange.getRequestBody());
        if (request.contentType.startsWith("application/x-www-form-urlencoded")) {
            parseParams(new String(request.body, StandardCharsets.UTF_8), request.params);
        }
        Handler handler = paths.get(request.path);
        if (handler == null && request.get("method") != null) {
            handler = methods.get(request.get("method"));
        }
        int status = 200;
        Object answer;
        if (handler == null) {
            status = 404;
            answer = Json.error(404, "no such endpoint: " + request.path);
        } else {
            try {
                synchronized (store) {
                    answer = handler.handle(request);
                }
            } catch (Exception e) {
                status = 500;
                answer = Json.error(500, String.valueOf(e));
            }
        }
        byte[] bytes = answer instanceof byte[] ? (byte[]) answer
                : (answer instanceof String ? (String) answer : Json.GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                answer instanceof byte[] ? "application/octet-stream"
                        : answer instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static void parseParams(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Starts the replacement on the given port (default 8866) until the process ends. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8866;
        ApiServer server = new ApiServer().start(port);
        System.out.println("API replacement on " + server.url());
    }
}

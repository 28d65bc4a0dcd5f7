/*
 * Stand-in for the app's own web API (the home-monitoring backend), which can't be had here. Written from
 * what the app's code sends and expects: a plain JDK HTTP server on a loopback port that keeps its state in
 * memory (State, seeded from stubs/server/seed.json) and computes every answer from it. This class is the
 * plumbing: settings, a small router, the access-token check and the JSON replies; the endpoints are grouped
 * by area in AuthApi, AccountApi and HomeApi, and the client-logging sink in LogApi.
 *
 * Settings (system property, else environment variable): hm.server.port / HM_SERVER_PORT (default 8080,
 * 0 = any free port), hm.server.seed / HM_SERVER_SEED (default stubs/server/seed.json).
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public final class HmServer {

    /** An error reply: HTTP status plus the {errorCode, errorMessage} body the app parses. */
    static final class ApiError extends RuntimeException {
        final int status;
        final int code;

        ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }

        ApiError(int status, String message) {
            this(status, status, message);
        }
    }

    /** One request as a handler sees it: path groups, decoded query, headers, body and the signed-in account. */
    static final class Call {
        final Matcher path;
        final Map<String, String> query;
        final Headers headers;
        final String body;
        State.Account account;

        Call(Matcher path, Map<String, String> query, Headers headers, String body) {
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        String q(String name) {
            return query.get(name);
        }

        long id(int group) {
            return Long.parseLong(path.group(group));
        }

        JsonObject json() {
            if (body.isBlank()) return new JsonObject();
            try {
                return JsonParser.parseString(body).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new ApiError(400, "Malformed JSON body");
            }
        }
    }

    interface Handler {
        Object handle(Call call);
    }

    /** A handler's reply that is a web page (HTML), or with a location a redirect, instead of JSON. */
    record Page(int status, String location, String html) {
        void send(HttpExchange exchange) throws IOException {
            byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            if (location != null) exchange.getResponseHeaders().set("Location", location);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) exchange.getResponseBody().write(bytes);
            exchange.close();
        }
    }

    /** A handler's reply meaning "2xx, no body" (sent as 204). */
    static final Object NO_CONTENT = new Object();

    private record Route(String method, Pattern pattern, boolean signedIn, Handler handler) { }

    final State state;
    final Gson gson = new Gson();
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private HmServer(int port, Path seed) throws IOException {
        state = State.load(seed);
        AuthApi.register(this);
        AccountApi.register(this);
        HomeApi.register(this);
        PushApi.register(this);
        LogApi.register(this);
        DevicesApi.register(this);
        MoreApi.register(this);
        NestApi.register(this);
        GeoApi.register(this);
        ModesApi.register(this);
        ActionCenterApi.register(this);
        PinsApi.register(this);
        SirenApi.register(this);
        ProApi.register(this);
        CameraApi.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        PagesApi.register(this, http);
        http.setExecutor(executor);
    }

    /** Starts a server on the loopback port (0: any free one) with the state of the seed file. */
    public static HmServer start(int port, Path seed) throws IOException {
        HmServer server = new HmServer(port, seed);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HmServer server = start(Integer.parseInt(setting("hm.server.port", "HM_SERVER_PORT", "8080")),
                Path.of(setting("hm.server.seed", "HM_SERVER_SEED", "stubs/server/seed.json")));
        System.out.println("HM server listening on " + server.baseUrl());
    }

    private static String setting(String property, String env, String fallback) {
        String value = System.getProperty(property, System.getenv(env));
        return value == null || value.isEmpty() ? fallback : value;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL the app's node list (or its custom URL) points at; ends in "/" as Retrofit needs. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The client-log records uploaded to the log sink so far (LogApi), oldest first. */
    public List<JsonObject> clientLogs() {
        synchronized (state) {
            return new ArrayList<>(state.clientLogs);
        }
    }

    /** The recipient tests the server recorded for the account of the phone (MoreApi), oldest first. */
    public List<JsonObject> recipientTests(String phone) {
        synchronized (state) {
            return new ArrayList<>(MoreApi.tests(state, state.account(phone)));
        }
    }

    public void stop() {
        http.stop(0);
        ModesApi.stop(this);
        executor.shutdownNow();
    }

    /** Registers a handler; the pattern is matched against the whole path without its leading "/". */
    void route(String method, String pattern, boolean signedIn, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pattern), signedIn, handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath().replaceFirst("^/+", "");
        int status = 200;
        String reply;
        try {
            InputStream in = exchange.getRequestBody();
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            Object result;
            synchronized (state) {
                result = dispatch(method, path, query, exchange.getRequestHeaders(), body);
            }
            if (result instanceof Page page) {
                System.out.println(method + " /" + path + " -> " + page.status);
                page.send(exchange);
                return;
            }
            reply = result == NO_CONTENT ? null : gson.toJson(result);
        } catch (RuntimeException e) {
            ApiError error = e instanceof ApiError ? (ApiError) e : new ApiError(500, e.toString());
            status = error.status;
            JsonObject body = new JsonObject();
            body.addProperty("errorCode", error.code);
            body.addProperty("errorMessage", error.getMessage());
            reply = body.toString();
        }
        System.out.println(method + " /" + path + " -> " + (reply == null ? 204 : status));
        if (reply == null) {
            exchange.sendResponseHeaders(204, -1);
        } else {
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private Object dispatch(String method, String path, Map<String, String> query, Headers headers, String body) {
        for (Route route : routes) {
            Matcher matcher = route.pattern.matcher(path);
            if (!route.method.equals(method) || !matcher.matches()) continue;
            Call call = new Call(matcher, query, headers, body);
            if (route.signedIn) {
                call.account = state.accountForToken(query.get("access_token"));
                if (call.account == null) throw new ApiError(401, "Invalid or expired access token");
            }
            return route.handler.handle(call);
        }
        throw new ApiError(404, "No such endpoint: " + method + " /" + path);
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }
}

/*
 * Server replacement: stands in for the company's office server that the app talks to over HTTP
 * (HttpAddress.GL_ADDRESS + "api/<group>/<name>"). A small JDK HTTP server on a loopback port,
 * holding its state in memory (Store, seeded from seed.json), answering each endpoint in the
 * envelope the app reads: {"code":0,"data":...}, or {"code":<error>} on an error path.
 */
package cn.com.pelrovio.projectk.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OfficeServer {

    /** One endpoint: returns the envelope's data, or throws ApiError for an error code. */
    public interface Endpoint {
        Object handle(Request request) throws ApiError;
    }

    /** An error answer: {"code":code}, with data where the app reads some. */
    public static class ApiError extends Exception {
        final int code;
        final Object data;

        public ApiError(int code) {
            this(code, null);
        }

        public ApiError(int code, Object data) {
            super("code " + code);
            this.code = code;
            this.data = data;
        }
    }

    /** A request's form and query parameters, and the member its token names. */
    public class Request {
        public final Map<String, String> params;
        /** A multipart body's files by field name (their file names are in params). */
        public final Map<String, byte[]> files = new LinkedHashMap<>();

        Request(Map<String, String> params) {
            this.params = params;
        }

        public String get(String name) {
            String v = params.get(name);
            return v == null || v.equals("null") ? "" : v;
        }

        /** The member whose token came with the request, else ErrorCode.TOKEN_INVALID. */
        public Store.Session session() throws ApiError {
            Store.Session s = store.sessions.get(get("token"));
            if (s == null) throw new ApiError(ErrorCode.TOKEN_INVALID);
            return s;
        }
    }

    public static final Gson GSON = new Gson();

    public final Store store;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    /** Handlers answering every path below a prefix themselves (e.g. served files). */
    private final Map<String, com.sun.net.httpserver.HttpHandler> rawRoutes = new HashMap<>();
    /** Files answered as they are at their path below GL_ADDRESS (e.g. uploaded pictures). */
    public final Map<String, byte[]> files = new java.util.concurrent.ConcurrentHashMap<>();
    /** Run by stop(), after the HTTP side: areas that start more (the push side) add to it. */
    public final java.util.List<Runnable> onStop = new java.util.ArrayList<>();
    private HttpServer server;

    public OfficeServer(Store store) {
        this.store = store;
        UserApi.register(this);
        HomeApi.register(this);
        PushServer.register(this);
        LetterApi.register(this);
        ScheduleApi.register(this);
        RoomApi.register(this);
        MeetingApi.register(this);
        DocumentApi.register(this);
        MailApi.register(this);
        ClockingApi.register(this);
        ApprovalApi.register(this);
        TaskApi.register(this);
        ChatApi.register(this);
    }

    /** Registers an endpoint under its path below GL_ADDRESS, e.g. "api/user/login". */
    public void route(String path, Endpoint endpoint) {
        endpoints.put("/" + path, endpoint);
    }

    /** Registers a handler that answers every path starting with "/" + prefix itself. */
    public void routeRaw(String prefix, com.sun.net.httpserver.HttpHandler handler) {
        rawRoutes.put("/" + prefix, handler);
    }

    /** Starts on 127.0.0.1:port (0 = a free port). */
    public OfficeServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::answer);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return this;
    }

    /** The base URL the app's HttpAddress.GL_ADDRESS must hold. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        ((ExecutorService) server.getExecutor()).shutdownNow();
        for (Runnable r : onStop) r.run();
    }

    private void answer(HttpExchange ex) throws IOException {
        try {
            Endpoint endpoint = endpoints.get(ex.getRequestURI().getPath());
            for (Map.Entry<String, com.sun.net.httpserver.HttpHandler> raw : rawRoutes.entrySet()) {
                if (endpoint == null && ex.getRequestURI().getPath().startsWith(raw.getKey())) {
                    raw.getValue().handle(ex);
                    return;
                }
            }
            if (endpoint == null) {
                String path = ex.getRequestURI().getPath().substring(1);
                byte[] file = files.get(path);
                // The seed's pictures (rooms, micro-chat posts) were never uploaded: a plain placeholder each.
                if (file == null && path.matches("uploads?/.+\\.jpg")) file = Store.class.getResourceAsStream("/placeholder.png").readAllBytes();
                ex.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
                if (file != null) ex.getResponseBody().write(file);
                return;
            }
            Map<String, String> params = new LinkedHashMap<>();
            parse(ex.getRequestURI().getRawQuery(), params);
            Request request = new Request(params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/form-data")) parseMultipart(body, contentType, request);
            else parse(new String(body, StandardCharsets.UTF_8), params);
            Map<String, Object> envelope = new LinkedHashMap<>();
            try {
                Object data;
                synchronized (store) {
                    data = endpoint.handle(request);
                }
                if (data instanceof byte[]) { // a file, sent as it is
                    ex.sendResponseHeaders(200, ((byte[]) data).length == 0 ? -1 : ((byte[]) data).length);
                    try (OutputStream os = ex.getResponseBody()) {
                        os.write((byte[]) data);
                    }
                    return;
                }
                envelope.put("code", 0);
                envelope.put("data", data == null ? "" : data);
            } catch (ApiError e) {
                envelope.put("code", e.code);
                if (e.data != null) envelope.put("data", e.data);
            }
            byte[] out = GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** A multipart form's fields into params; a file field gives its file name and byte count ("name|size"). */
    private static void parseMultipart(byte[] body, String type, Request into) {
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
            if (head < 0 || !name.find() || name.start() > head) continue;
            byte[] value = part.substring(head + 4, Math.max(head + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
            if (name.group(3) != null) into.files.put(name.group(1), value);
            into.params.put(name.group(1), name.group(3) != null ? name.group(3) : new String(value, StandardCharsets.UTF_8));
        }
    }
}

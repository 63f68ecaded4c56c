// A stand-in for the app's own server (the ZenveVex service, which can't be had). A small HTTP server that serves the
// endpoints of the app's Retrofit interfaces (app.terms.*Api, api.*Api) from in-memory state seeded from
// stubs/backend/seed.json (see Endpoints). Tests start it in-process with BackendStandIn.start(0); the README's
// command starts it on a given port.
package backend;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okio.Buffer;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class BackendStandIn {
    static final JsonAdapter<Object> JSON = new Moshi.Builder().build().adapter(Object.class).serializeNulls();

    /** A handler's answer other than 200 with a JSON body; thrown or returned. */
    static final class Reply extends RuntimeException {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String contentType, byte[] body) {
            super(null, null, false, false);
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int status, Object value) {
            return new Reply(status, "application/json; charset=utf-8", JSON.toJson(value).getBytes(UTF_8));
        }

        /** The server's error body: {"message": ..., "error_type": ...}. */
        static Reply error(int status, String errorType, String message) {
            return json(status, Endpoints.map("message", message, "error_type", errorType));
        }

        static Reply redirect(String location) {
            return new Reply(307, null, new byte[0]).with("Location", location);
        }

        Reply with(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** One endpoint: answers with a value sent as 200 JSON, or with a Reply. */
    interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** A multipart/form-data part: its field name, file name (or null) and bytes. */
    record Part(String name, String filename, byte[] data) {}

    /** A request as the handlers see it. */
    static final class Request {
        final HttpExchange exchange;
        final Matcher path;
        final byte[] body;
        /** The account of the request's token, on the endpoints that need one. */
        String user;

        Request(HttpExchange exchange, Matcher path, byte[] body) {
            this.exchange = exchange;
            this.path = path;
            this.body = body;
        }

        String param(String name) {
            return path.group(name);
        }

        String query(String name) {
            return decodeForm(exchange.getRequestURI().getRawQuery()).get(name);
        }

        Map<String, String> form() {
            return decodeForm(new String(body, UTF_8));
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> json() throws IOException {
            return (Map<String, Object>) JSON.fromJson(new String(body, UTF_8));
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The server's URL as the client named it. */
        String baseUrl() {
            return "http://" + header("Host");
        }

        List<Part> parts() throws IOException {
            String boundary = MediaType.get(header("Content-Type")).parameter("boundary");
            List<Part> parts = new ArrayList<>();
            try (MultipartReader reader = new MultipartReader(new Buffer().write(body), boundary)) {
                for (MultipartReader.Part part; (part = reader.nextPart()) != null; ) {
                    String disposition = part.headers().get("Content-Disposition");
                    parts.add(new Part(dispositionValue(disposition, "name"), dispositionValue(disposition, "filename"),
                        part.body().readByteArray()));
                }
            }
            return parts;
        }
    }

    private record Route(String method, Pattern pattern, boolean authenticated, Handler handler) {}

    private final HttpServer server;
    private final List<Route> routes = new ArrayList<>();
    /** The endpoints and their state (tests read what was posted from it). */
    public final Endpoints endpoints;
    /** Every request received, as "METHOD /path" (tests read what the app sent). */
    public final List<String> requests = java.util.Collections.synchronizedList(new ArrayList<>());

    private BackendStandIn(HttpServer server, Path seed) throws IOException {
        this.server = server;
        this.endpoints = new Endpoints(this, seed);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts the stand-in on 127.0.0.1 (port 0: a free one) with the seed data of stubs/backend/seed.json. */
    public static BackendStandIn start(int port) throws IOException {
        return start(port, Path.of("stubs/backend/seed.json"));
    }

    public static BackendStandIn start(int port, Path seed) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        BackendStandIn standIn = new BackendStandIn(server, seed);
        server.start();
        return standIn;
    }

    /** The base URL to give the app (App.BASE_URL_PROPERTY). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Adds an endpoint. In the pattern, {name} stands for one path segment, read with Request.param(name); an
     * authenticated endpoint needs the header "Authorization: token <api token>".
     */
    void route(String method, String pattern, boolean authenticated, Handler handler) {
        String regex = pattern.replaceAll("\\{(\\w+)}", "(?<$1>[^/]+)");
        routes.add(new Route(method, Pattern.compile(regex), authenticated, handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply = null;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            requests.add(method + " " + path);
            for (Route route : routes) {
                Matcher matcher = route.pattern.matcher(path);
                if (!route.method.equals(method) || !matcher.matches()) continue;
                Request request = new Request(exchange, matcher, body);
                synchronized (endpoints) {
                    if (route.authenticated) request.user = authenticate(request);
                    Object value = route.handler.handle(request);
                    reply = value instanceof Reply r ? r : Reply.json(200, value);
                }
                break;
            }
            if (reply == null) reply = Reply.error(404, "resource_not_found", "No such resource: " + method + " " + path);
        } catch (Reply thrown) {
            reply = thrown;
        } catch (Exception e) {
            reply = Reply.error(500, "internal_server_error", String.valueOf(e));
        }
        reply.headers.forEach(exchange.getResponseHeaders()::add);
        // The app's client rewrites http to https (ClientIdentityInterceptor) but talks plain http here; OkHttp's cache
        // cannot store an https answer that came without a TLS handshake, so no answer of the stand-in is cacheable.
        exchange.getResponseHeaders().add("Cache-Control", "no-store");
        if (reply.contentType != null) exchange.getResponseHeaders().add("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        exchange.getResponseBody().write(reply.body);
        exchange.close();
    }

    /**
     * The account of the request's token. A request without a token is sent to the sign-in endpoint, which answers 401
     * unless the request comes back with a token (then it is sent back where it came from); a wrong token gets 401.
     */
    private String authenticate(Request request) {
        String authorization = request.header("Authorization");
        if (authorization == null) {
            String target = request.exchange.getRequestURI().getRawPath();
            String query = request.exchange.getRequestURI().getRawQuery();
            throw Reply.redirect("/api/sessions/new?return_to=" + URLEncoder.encode(query == null ? target : target + "?" + query, UTF_8));
        }
        return endpoints.userOfToken(authorization);
    }

    static Map<String, String> decodeForm(String encoded) {
        Map<String, String> values = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return values;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            values.put(URLDecoder.decode(name, UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return values;
    }

    private static String dispositionValue(String disposition, String name) {
        Matcher matcher = Pattern.compile(";\\s*" + name + "=\"([^\"]*)\"").matcher(disposition);
        return matcher.find() ? matcher.group(1) : null;
    }

    /** Starts the stand-in on the port given (default 8080) and serves until stopped. */
    public static void main(String[] args) throws Exception {
        BackendStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in (for the app's own server) listening on " + standIn.url());
        Thread.currentThread().join();
    }
}

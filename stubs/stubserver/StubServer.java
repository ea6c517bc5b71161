// Stand-in for the app's backends (main site /apiv3-5/, reservations host /ldr/, Iugu, Kinesis Firehose): one in-memory HTTP server.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {

    /** Answers a request matched by {@link #route}; returns the body (JSONObject, JSONArray or text). */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** The payment processor: answers unpaid unless a test sets it to paid. */
    public static final class Billing {
        private static volatile boolean paid;

        public static void setPaid(boolean p) {
            paid = p;
        }

        static boolean approves() {
            return paid;
        }
    }

    /** The settings' forced plan migration: seed.json's "force_migration" unless a test or a run sets it. */
    public static final class Migration {
        private static volatile Boolean forced;

        public static void setForced(Boolean f) {
            forced = f;
        }

        static boolean forced(JSONObject seed) throws JSONException {
            return forced != null ? forced : seed.getBoolean("force_migration");
        }
    }

    static final String V3 = "/apiv3/", V4 = "/apiv4/", V5 = "/apiv5/", LDR5 = "/ldr/apiv5/", ANY5 = "/(?:apiv5|ldr/apiv5)/";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private final HttpServer http;
    private final List<Object[]> routes = new ArrayList<>();
    private final Map<String, List<String>> firehose = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private int seq = 1000;
    final String base;
    final JSONObject seed;
    final Catalog catalog;
    final Accounts accounts;
    final Bookings bookings;
    final Payments payments;
    public final Rallelio rallelio = new Rallelio(this);
    public final Flowsense flowsense = new Flowsense(this);

    private StubServer(int port) throws Exception {
        seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/stubserver/seed.json")), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        catalog = new Catalog(this);
        accounts = new Accounts(this);
        bookings = new Bookings(this);
        payments = new Payments(this);
        route("POST", "/firehose/([^/]+)", r -> {
            firehose.computeIfAbsent(r.m.group(1), k -> new ArrayList<>()).add(new String(r.body, StandardCharsets.UTF_8));
            return obj("RecordId", String.valueOf(nextId()));
        });
        http.createContext("/", this::serve);
        http.start();
    }

    public static StubServer start(int port) throws Exception {
        return new StubServer(port);
    }

    /** Serves on the given port (default 8089) until killed; run from the project root. */
    public static void main(String[] args) throws Exception {
        System.out.println("Stub server on " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8089).base);
    }

    public void stop() {
        http.stop(0);
        Billing.setPaid(false);
        Migration.setForced(null);
    }

    /** Adds a handler for a method and a full-path regex (groups are in {@code r.m}). */
    public synchronized void route(String method, String pathRegex, Handler h) {
        routes.add(new Object[]{method, Pattern.compile(pathRegex), h});
    }

    /** The record bodies delivered to a Firehose stream, in order. */
    public synchronized List<String> firehoseRecords(String stream) {
        return new ArrayList<>(firehose.getOrDefault(stream, new ArrayList<>()));
    }

    /** The requests served so far ("METHOD /path?query"), in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    synchronized int nextId() {
        return ++seq;
    }

    String url(String path) {
        return base + path;
    }

    private void serve(HttpExchange ex) throws IOException {
        Object out;
        int status;
        try {
            Req r = new Req(ex);
            synchronized (this) {
                try {
                    out = dispatch(r);
                    status = r.status;
                } catch (ApiError e) {
                    out = e.body;
                    status = e.status;
                }
            }
        } catch (Exception e) {
            out = new ApiError(500, "Erro interno: " + e, null, null).body;
            status = 500;
        }
        byte[] b = out instanceof byte[] ? (byte[]) out : String.valueOf(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    private Object dispatch(Req r) throws Exception {
        requests.add(r.method + " " + r.ex.getRequestURI());
        for (Object[] route : routes) {
            Matcher m = ((Pattern) route[1]).matcher(r.path);
            if (route[0].equals(r.method) && m.matches()) {
                r.m = m;
                return ((Handler) route[2]).handle(r);
            }
        }
        throw new ApiError(404, "Endereço não encontrado: " + r.method + " " + r.path, null, null);
    }

    /** One request: path (slashes collapsed), query and form/JSON body parameters, headers. */
    public static final class Req {
        public final String method, path;
        public final byte[] body;
        public final Map<String, List<String>> params = new HashMap<>();
        public JSONObject json = new JSONObject();
        public Matcher m;
        public int status = 200;
        final HttpExchange ex;

        Req(HttpExchange ex) throws Exception {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            body = ex.getRequestBody().readAllBytes();
            parse(ex.getRequestURI().getRawQuery());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            String text = new String(body, StandardCharsets.UTF_8);
            if (type.startsWith("application/json") && !text.isEmpty()) json = new JSONObject(text);
            else if (type.startsWith("application/x-www-form-urlencoded")) parse(text);
        }

        private void parse(String raw) throws Exception {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.computeIfAbsent(k, x -> new ArrayList<>()).add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        /** A query or form parameter, else a top-level JSON field, else null. */
        public String p(String k) {
            List<String> v = params.get(k);
            return v != null ? v.get(0) : json.has(k) && !json.isNull(k) ? json.optString(k) : null;
        }

        public List<String> all(String k) {
            return params.getOrDefault(k, new ArrayList<>());
        }

        public String header(String k) {
            return ex.getRequestHeaders().getFirst(k);
        }

        public int id(int group) {
            return Integer.parseInt(m.group(group));
        }
    }

    /** The backend's error answer: {"error":{"description":…,"raw_errors":{field:[message]}}}. */
    static final class ApiError extends Exception {
        final int status;
        final JSONObject body;

        ApiError(int status, String description, String field, String message) {
            super(description);
            this.status = status;
            JSONObject raw = field == null ? new JSONObject() : obj(field, new JSONArray().put(message));
            body = obj("error", obj("description", description, "raw_errors", raw));
        }

        ApiError(String description, String field, String message) {
            this(422, description, field, message);
        }
    }

    static JSONObject obj(Object... kv) {
        try {
            JSONObject o = new JSONObject();
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
            return o;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static String time(LocalDateTime t) {
        return t == null ? "" : TIME.format(t);
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty() || s.equals("null");
    }
}

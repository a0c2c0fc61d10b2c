package shopstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the shop's server, which can't be had here: a small HTTP/1.1 server on loopback that
 * answers the app's API from the data files in stubs/data and keeps what users change in memory
 * (see {@link Store}). Raw sockets rather than the JDK's HttpServer, because the app reads the
 * "Set-Cookie" and "link" headers by their exact names and the JDK server renames headers.
 *
 * Paths: "/app/v3/..." and "/cache/app/v3/..." (the v3 API, answered with "result"), "/api/..."
 * (the channel API, bare JSON), "/source/procuploadapp.asp" (image upload), "/img/..." and
 * "/upload/..." (images). The app is pointed here with -Dshop.server=http://127.0.0.1:port.
 * -Dshop.mode=maintenance, closed or fail (read at each request) makes every v3 path answer so;
 * -Dshop.delay=MILLIS makes each v3 answer that late, as a slow network would.
 */
public class ShopServer {

    /** One route's work; returns a JSONObject (v3 reply), a JSONArray (channel reply) or a Reply. */
    public interface Handler {
        Object handle(Request req) throws Exception;
    }

    private static ShopServer running;

    public final Catalogue data;
    public final Store store;
    private final Map<Pattern, Handler> routes = new LinkedHashMap<>();
    private final ServerSocket socket;

    /** Starts the server once per class loader on a free port and points the app at it (again, when another class loader's took the address). */
    public static synchronized ShopServer start() throws IOException {
        if (running == null) {
            running = new ShopServer(Integer.getInteger("shop.server.port", 0));
        }
        System.setProperty("shop.server", running.base());
        return running;
    }

    /** Runs the server alone until killed, printing its address. */
    public static void main(String[] args) throws Exception {
        System.out.println(start().base());
        Thread.currentThread().join();
    }

    ShopServer(int port) throws IOException {
        data = new Catalogue(System.getProperty("shop.data", "stubs/data"));
        store = new Store(data);
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Routes.registerAll(this);
        Thread t = new Thread(this::serve, "shop-stand-in-server");
        t.setDaemon(true);
        t.start();
    }

    public String base() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    /** Registers a handler for the v3 path (e.g. "home/home.asp") or, with "api/", a channel path regex. */
    public void route(String pathRegex, Handler handler) {
        routes.put(Pattern.compile(pathRegex), handler);
    }

    private void serve() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread t = new Thread(() -> answer(client), "shop-stand-in-request");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void answer(Socket client) {
        try (Socket c = client) {
            Request req = Request.read(c.getInputStream());
            Reply reply;
            if (req == null) {
                return;
            }
            try {
                reply = dispatch(req);
            } catch (Exception e) {
                e.printStackTrace();
                reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
            reply.write(c.getOutputStream());
        } catch (IOException ignored) {
        }
    }

    Reply dispatch(Request req) throws Exception {
        String path = req.path.replaceFirst("^/+", "").replaceFirst("^cache/", "");
        if (path.startsWith("img/") || path.startsWith("upload/")) {
            return store.image(path, req.query);
        }
        if (path.equals("source/procuploadapp.asp")) {
            path = "app/v3/" + path;
        }
        boolean v3 = path.startsWith("app/v3/");
        String key = v3 ? path.substring("app/v3/".length()) : path;
        if (v3) {
            Thread.sleep(Long.getLong("shop.delay", 0));
        }
        JSONObject mode = v3 ? StartRoutes.mode(this, System.getProperty("shop.mode", "")) : null;
        if (mode != null) {
            return Reply.json(mode.toString());
        }
        for (Map.Entry<Pattern, Handler> e : routes.entrySet()) {
            Matcher m = e.getKey().matcher(key);
            if (m.matches()) {
                req.match = m;
                Object out = e.getValue().handle(req);
                if (out instanceof Reply) {
                    return (Reply) out;
                }
                if (out instanceof JSONObject && v3 && !((JSONObject) out).has("result")) {
                    ((JSONObject) out).put("result", "ok");
                }
                return Reply.json(out.toString());
            }
        }
        return new Reply(404, "text/plain", ("no route: " + req.path).getBytes(StandardCharsets.UTF_8));
    }

    /** A v3 failure with the text the app shows. */
    public static JSONObject fail(String text) throws JSONException {
        return new JSONObject().put("result", "fail").put("text", text);
    }

    /** A parsed request: method, path, query and POST parameters, cookie header, multipart file. */
    public static class Request {
        public String method, path, cookie = "";
        public final Map<String, String> query = new LinkedHashMap<>();
        public JSONObject body = new JSONObject();
        public byte[] raw = new byte[0];
        public Matcher match;

        static Request read(InputStream in) throws IOException {
            String line = readLine(in);
            if (line == null || line.isEmpty()) {
                return null;
            }
            Request r = new Request();
            String[] parts = line.split(" ");
            r.method = parts[0];
            String target = parts.length > 1 ? parts[1] : "/";
            int q = target.indexOf('?');
            r.path = q < 0 ? target : target.substring(0, q);
            if (q >= 0) {
                for (String kv : target.substring(q + 1).split("&")) {
                    int eq = kv.indexOf('=');
                    if (eq > 0) {
                        r.query.put(kv.substring(0, eq), decode(kv.substring(eq + 1)));
                    }
                }
            }
            int length = 0;
            String contentType = "";
            // Only a Content-Length header sizes the body. A request sent with chunked transfer
            // coding, which HTTP/1.1 servers must accept, leaves length at 0 here, so its body is
            // read as empty and its parameters come from the query alone.
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                int colon = h.indexOf(':');
                if (colon < 0) continue;
                String name = h.substring(0, colon).trim().toLowerCase(Locale.ROOT);
                String value = h.substring(colon + 1).trim();
                if (name.equals("content-length")) length = Integer.parseInt(value);
                if (name.equals("cookie")) r.cookie = value;
                if (name.equals("content-type")) contentType = value;
            }
            r.raw = in.readNBytes(length);
            if (!contentType.startsWith("multipart/") && r.raw.length > 0) {
                try {
                    r.body = new JSONObject(new String(r.raw, StandardCharsets.UTF_8));
                } catch (JSONException ignored) {
                }
            }
            return r;
        }

        private static String readLine(InputStream in) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != -1 && c != '\n') {
                if (c != '\r') b.write(c);
            }
            return c == -1 && b.size() == 0 ? null : b.toString(StandardCharsets.UTF_8);
        }

        static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        /** A parameter from the POST body, else the query; "" when absent. */
        public String param(String name) {
            Object v = body.opt(name);
            if (v == null || v == JSONObject.NULL) {
                v = query.get(name);
            }
            return v == null ? "" : v.toString();
        }

        /** A parameter the app sends through Util.encodingString, decoded. */
        public String decoded(String name) {
            return decode(param(name));
        }

        public int intParam(String name, int def) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** A path group of the route's regex. */
        public String group(int i) {
            return match.group(i);
        }

        /** The bytes of the multipart part named {@code field}, or null. */
        public byte[] filePart(String field) {
            String text = new String(raw, StandardCharsets.ISO_8859_1);
            int at = text.indexOf("name=\"" + field + "\"");
            if (at < 0) return null;
            int start = text.indexOf("\r\n\r\n", at) + 4;
            int end = text.lastIndexOf("\r\n--");
            return end > start ? text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1) : null;
        }
    }

    /** An answer with its exact header names. */
    public static class Reply {
        final int status;
        final String type;
        final byte[] body;
        final List<String[]> headers = new ArrayList<>();

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(String json) {
            return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public Reply header(String name, String value) {
            headers.add(new String[] {name, value});
            return this;
        }

        void write(OutputStream out) throws IOException {
            // Each connection carries one request and one reply and is then closed, whereas
            // HTTP/1.1 keeps connections open by default. Every status other than 200 gets the
            // reason phrase "Error", so a 404 or 500 is told apart only by its code.
            StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(status).append(status == 200 ? " OK" : " Error").append("\r\n");
            sb.append("Content-Type: ").append(type).append("\r\n");
            sb.append("Content-Length: ").append(body.length).append("\r\n");
            sb.append("Connection: close\r\n");
            for (String[] h : headers) {
                sb.append(h[0]).append(": ").append(h[1]).append("\r\n");
            }
            sb.append("\r\n");
            out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
            out.write(body);
            out.flush();
        }
    }

    /** The address of a placeholder image the data names: "p101", or "p101_300x400" for its size. */
    public String image(String name) {
        return base() + "/img/" + name + ".png";
    }

    /** One page of {@code all} from {@code skip}: {skip: the next offset, limit, isLast: 1 or 0, list}. */
    public static JSONObject page(JSONArray all, int skip, int limit) throws JSONException {
        JSONArray list = new JSONArray();
        int from = Math.max(0, skip), to = Math.min(all.length(), from + Math.max(1, limit));
        for (int i = from; i < to; i++) {
            list.put(all.get(i));
        }
        return new JSONObject().put("skip", to).put("limit", limit).put("isLast", to >= all.length() ? 1 : 0).put("list", list);
    }

    /** JSON helper: a new array of the given values. */
    public static JSONArray array(Iterable<?> values) {
        JSONArray a = new JSONArray();
        for (Object v : values) a.put(v);
        return a;
    }
}

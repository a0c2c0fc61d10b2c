package shopstub;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in server's memory: members and their sessions, guest carts, hearts, and uploaded
 * images, plus the plain placeholder PNGs it serves for the images its data names. Everything a
 * user changes lives here for as long as the server runs.
 *
 * Cookies, as the app's loaders read them (each "&" part by its name, so the names are not first
 * and no attribute follows them): a member gets "UInfo=Key=<session>&UserID=..&UserName=..&Email=..";
 * a guest buyer "GInfo=GuestCartUser=<cart>"; a guest order lookup "GInfo=OrderSerial=<order>&UserName=..&Key=<session>".
 */
public class Store {
    private static final Pattern KEY = Pattern.compile("Key=([^&;\\s]+)");
    private static final Pattern GUEST_CART = Pattern.compile("GuestCartUser=([^&;\\s]+)");

    final Catalogue data;
    /** id → member (id, pw as the app sends it, name, email, phone...). */
    public final Map<String, JSONObject> members = new HashMap<>();
    /** session key → member id, or "order:<serial>" for a guest's order lookup. */
    public final Map<String, String> sessions = new HashMap<>();
    /** member id → hearted product ids / brand ids, in the order given. */
    public final Map<String, Set<String>> productHearts = new HashMap<>();
    public final Map<String, Set<String>> brandHearts = new HashMap<>();
    /** cart owner ("m:<member>" or "g:<guest cart>") → cart lines {idx, optioncode, count, message}, oldest first. */
    public final Map<String, List<JSONObject>> carts = new HashMap<>();
    private final List<byte[]> uploads = new ArrayList<>();

    Store(Catalogue data) {
        this.data = data;
        addMembers(data.arr("members"));
    }

    /** Adds the members of an area's data {id, ...}, keeping one already there. */
    void addMembers(JSONArray list) {
        for (int i = 0; i < list.length(); i++) {
            members.putIfAbsent(list.optJSONObject(i).optString("id"), list.optJSONObject(i));
        }
    }

    /** Starts a member session; the Set-Cookie value the app stores as its member cookie. */
    public synchronized String signIn(String memberId) {
        String key = UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, memberId);
        JSONObject m = members.get(memberId);
        return "UInfo=Key=" + key + "&UserID=" + enc(memberId) + "&UserName=" + enc(m == null ? "" : m.optString("name"))
                + "&Email=" + enc(m == null ? "" : m.optString("email"));
    }

    /** Starts a guest's order-lookup session. */
    public synchronized String guestOrder(String serial) {
        String key = UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, "order:" + serial);
        JSONObject order = data.find("orders", "serial", serial);
        return "GInfo=OrderSerial=" + enc(serial) + "&UserName=" + enc(order == null ? "" : order.optString("guest"))
                + "&Key=" + key + "; path=/";
    }

    /** A new guest cart's cookie. */
    public String guestCart() {
        return "GInfo=GuestCartUser=" + UUID.randomUUID().toString().replace("-", "") + "; path=/";
    }

    /** The signed-in member's id, or null. */
    public synchronized String member(ShopServer.Request r) {
        Matcher m = KEY.matcher(r.cookie);
        while (m.find()) {
            String who = sessions.get(m.group(1));
            if (who != null && !who.startsWith("order:")) {
                return who;
            }
        }
        return null;
    }

    /** The guest's looked-up order serial, or null. */
    public synchronized String guestOrderSerial(ShopServer.Request r) {
        Matcher m = KEY.matcher(r.cookie);
        while (m.find()) {
            String who = sessions.get(m.group(1));
            if (who != null && who.startsWith("order:")) {
                return who.substring("order:".length());
            }
        }
        return null;
    }

    /** Whose cart a request works on: "m:<member>" or "g:<guest cart>", or null for neither. */
    public String cartOwner(ShopServer.Request r) {
        String member = member(r);
        if (member != null) {
            return "m:" + member;
        }
        Matcher m = GUEST_CART.matcher(r.cookie);
        return m.find() ? "g:" + m.group(1) : null;
    }

    public synchronized Set<String> hearts(Map<String, Set<String>> which, String member) {
        return which.computeIfAbsent(member, k -> new LinkedHashSet<>());
    }

    /** How many members heart the product or brand {@code id}, on top of the catalogue's own count. */
    public synchronized int heartCount(Map<String, Set<String>> which, String id, int catalogueCount) {
        int n = catalogueCount;
        for (Set<String> s : which.values()) {
            if (s.contains(id)) n++;
        }
        return n;
    }

    /** The number of items in the request's cart (0 without one). */
    public synchronized int cartCount(ShopServer.Request r) {
        String owner = cartOwner(r);
        int n = 0;
        for (JSONObject line : owner == null ? new ArrayList<JSONObject>() : carts.getOrDefault(owner, new ArrayList<>())) {
            n += line.optInt("count", 1);
        }
        return n;
    }

    /** Keeps an uploaded image; its path under the server. */
    public synchronized String upload(byte[] bytes) {
        uploads.add(bytes);
        return "upload/" + uploads.size() + ".jpg";
    }

    ShopServer.Reply image(String path, Map<String, String> query) throws IOException {
        if (path.startsWith("upload/")) {
            int n = Integer.parseInt(path.replaceAll("\\D", ""));
            synchronized (this) {
                if (n < 1 || n > uploads.size()) return new ShopServer.Reply(404, "text/plain", new byte[0]);
                return new ShopServer.Reply(200, "image/jpeg", uploads.get(n - 1));
            }
        }
        // img/<name>[_<w>x<h>].png: a solid placeholder, its colour from the name, scaled down to ≤ 200 px;
        // a thumbnail (cmd=thumb) is as wide and high as asked
        String name = path.substring(4).replaceFirst("\\.png$", "");
        int w = 200, h = 200;
        Matcher m = Pattern.compile("_(\\d+)x(\\d+)$").matcher(name);
        if ("thumb".equals(query.get("cmd"))) {
            w = Math.max(1, Integer.parseInt(query.get("width")));
            h = Math.max(1, Integer.parseInt(query.get("height")));
        } else if (m.find()) {
            w = Integer.parseInt(m.group(1));
            h = Integer.parseInt(m.group(2));
            double scale = Math.min(1.0, 200.0 / Math.max(w, h));
            w = Math.max(1, (int) (w * scale));
            h = Math.max(1, (int) (h * scale));
        }
        int hash = name.hashCode();
        int rgb = 0x808080 | (hash & 0x7f7f7f);
        return new ShopServer.Reply(200, "image/png", png(w, h, rgb));
    }

    static byte[] png(int w, int h, int rgb) throws IOException {
        byte[] rows = new byte[h * (1 + w * 3)];
        for (int y = 0, i = 0; y < h; y++) {
            rows[i++] = 0;
            for (int x = 0; x < w; x++) {
                rows[i++] = (byte) (rgb >> 16);
                rows[i++] = (byte) (rgb >> 8);
                rows[i++] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(rows);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream ih = new DataOutputStream(ihdr);
        ih.writeInt(w);
        ih.writeInt(h);
        ih.write(new byte[] {8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        DataOutputStream o = new DataOutputStream(out);
        o.writeInt(body.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        o.write(t);
        o.write(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        o.writeInt((int) crc.getValue());
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** A member's JSON or a fail reply's text when no one is signed in. */
    public JSONObject memberJson(ShopServer.Request r) throws JSONException {
        String id = member(r);
        return id == null ? null : members.get(id);
    }
}

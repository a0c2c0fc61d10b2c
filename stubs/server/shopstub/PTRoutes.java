package shopstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The paths of the PT, BWL and test cast screens (data: pt.json): the PT list of a group (past,
 * current and coming by their times against the clock), a PT's detail with its store paged, the
 * BWL picks paged by skip and the test cast paged by idx.
 *
 * A PT's times are given as "<days>d HH:mm[:ss]": that many days from today, at that local time;
 * a PT without a start is coming, unscheduled.
 */
final class PTRoutes {
    private static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    /** PT idx → the members who took part in its lucky draw (the lucky draw's entry path adds them). */
    static final Map<String, Set<String>> luckyTries = new HashMap<>();

    private PTRoutes() {
    }

    static void register(ShopServer s) {
        s.store.addMembers(s.data.arr("ptmembers"));
        s.route("pt/ptlist\\.asp", req -> ptList(s, req));
        s.route("pt/pt\\.asp", req -> pt(s, req));
        s.route("pt/ptProductList\\.asp", req -> store(s, req, s.data.find("pts", "idx", req.param("idx")), req.intParam("skip", 0), req.intParam("limit", 20)));
        s.route("bwl/bwllist\\.asp", req -> bwlList(s, req));
        s.route("cast/testcastlist\\.asp", req -> testCast(s, ""));
        s.route("cast/testcastlistmore\\.asp", req -> testCast(s, req.param("idx")));
    }

    private static int pageSize(ShopServer s, String key) {
        return s.data.obj("ptpages").optInt(key);
    }

    /** The moment of a data time, or 0 for none. */
    static long at(String spec) {
        if (spec.isEmpty()) {
            return 0;
        }
        String[] p = spec.split("d ");
        return LocalDate.now().plusDays(Integer.parseInt(p[0])).atTime(LocalTime.parse(p[1]))
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static String time(String spec) {
        return spec.isEmpty() ? "" : UTC.format(java.time.Instant.ofEpochMilli(at(spec)));
    }

    /** "0" past (ended), "1" current, "2" coming (not started, or unscheduled). */
    static String group(JSONObject pt) {
        long now = System.currentTimeMillis();
        long start = at(pt.optString("start"));
        if (start == 0 || start > now) {
            return "2";
        }
        return at(pt.optString("end")) < now ? "0" : "1";
    }

    /**
     * PTListLoader: a page of the group's PTs, past ones the latest first, current ones the first
     * to end first, coming ones the first to start first (unscheduled last). Current PTs give
     * their rolling images, the others their one image.
     */
    static JSONObject ptList(ShopServer s, ShopServer.Request req) throws JSONException {
        String group = req.param("group");
        List<JSONObject> pts = new ArrayList<>();
        JSONArray all = s.data.arr("pts");
        for (int i = 0; i < all.length(); i++) {
            if (group.equals(group(all.getJSONObject(i)))) {
                pts.add(all.getJSONObject(i));
            }
        }
        Comparator<JSONObject> order = "0".equals(group) ? Comparator.comparingLong(p -> -at(p.optString("end")))
                : "1".equals(group) ? Comparator.comparingLong(p -> at(p.optString("end")))
                : Comparator.comparingLong(p -> p.optString("start").isEmpty() ? Long.MAX_VALUE : at(p.optString("start")));
        pts.sort(order);
        JSONArray rows = new JSONArray();
        for (JSONObject pt : pts) {
            JSONObject image = Shapes.image(s, pt.getString("image"));
            if ("1".equals(group)) {
                JSONArray urls = new JSONArray();
                for (int i = 0; i < pt.getJSONArray("images").length(); i++) {
                    urls.put(s.image(pt.getJSONArray("images").getString(i)));
                }
                image = new JSONObject().put("ratio", Shapes.image(s, pt.getJSONArray("images").getString(0)).get("ratio")).put("list", urls);
            }
            rows.put(new JSONObject()
                    .put("title", pt.getString("title"))
                    .put("startTime", time(pt.optString("start")))
                    .put("endTime", time(pt.optString("end")))
                    .put("link", new JSONObject().put("menu", "pt").put("value1", pt.getString("idx")))
                    .put("image", image));
        }
        return ShopServer.page(rows, req.intParam("skip", 0), pageSize(s, "pt"));
    }

    /**
     * PTDetailLoader's first page: the title, isnow for a current PT, the PT tab's items, the
     * store's banner and first page, the lucky draw (try "y" once the member took part) and the share.
     */
    static JSONObject pt(ShopServer s, ShopServer.Request req) throws JSONException {
        JSONObject pt = s.data.find("pts", "idx", req.param("idx"));
        if (pt == null) {
            return ShopServer.fail("PT를 찾을 수 없습니다.");
        }
        JSONArray items = new JSONArray();
        for (int i = 0; i < pt.getJSONArray("items").length(); i++) {
            items.put(item(s, pt.getJSONArray("items").getJSONObject(i)));
        }
        JSONObject out = new JSONObject()
                .put("title", pt.getString("title"))
                .put("isnow", "1".equals(group(pt)) ? "y" : "n")
                .put("pt", new JSONObject().put("list", items))
                .put("share", new JSONObject()
                        .put("title", pt.getString("title"))
                        .put("text", pt.getString("about"))
                        .put("link", "http://www.shop.example/pt/pt.asp?idx=" + pt.getString("idx"))
                        .put("image", s.image(pt.getString("image")))
                        .put("thumb", s.image(pt.getString("image"))));
        if (pt.has("store")) {
            String banner = pt.getJSONObject("store").getString("image");
            out.put("store", store(s, req, pt, 0, pageSize(s, "store"))
                    .put("image", new JSONObject().put("url", s.image(banner)).put("height", height(s, banner))));
        }
        if (pt.has("lucky")) {
            JSONObject lucky = pt.getJSONObject("lucky");
            JSONArray list = new JSONArray();
            for (int i = 0; i < lucky.getJSONArray("list").length(); i++) {
                String name = lucky.getJSONArray("list").getString(i);
                list.put(new JSONObject().put("path", s.image(name)).put("height", height(s, name)));
            }
            String member = s.store.member(req);
            boolean tried;
            synchronized (luckyTries) {
                tried = member != null && luckyTries.getOrDefault(pt.getString("idx"), new HashSet<>()).contains(member);
            }
            out.put("lucky", new JSONObject()
                    .put("try", tried ? "y" : "n")
                    .put("topmargin", lucky.getInt("topmargin"))
                    .put("color", lucky.getString("color"))
                    .put("image", new JSONObject().put("url", s.image(lucky.getString("image"))).put("height", height(s, lucky.getString("image"))))
                    .put("list", list));
        }
        return out;
    }

    /** A page of a PT's store products as product cells: {list, skip, isLast}. */
    static JSONObject store(ShopServer s, ShopServer.Request req, JSONObject pt, int skip, int limit) throws JSONException {
        if (pt == null || !pt.has("store")) {
            return ShopServer.fail("PT를 찾을 수 없습니다.");
        }
        JSONArray ids = pt.getJSONObject("store").getJSONArray("products");
        JSONArray cells = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            cells.put(Shapes.productCell(s, req, s.data.find("products", "id", ids.getString(i))));
        }
        return ShopServer.page(cells, skip, limit);
    }

    /** An image's height on the 640-wide design the app scales from. */
    private static int height(ShopServer s, String name) throws JSONException {
        JSONArray ratio = Shapes.image(s, name).getJSONArray("ratio");
        return ratio.getInt(1) * 640 / ratio.getInt(0);
    }

    /** A PT or test cast item of a data record: basic, controlmovie / showmovie, slide, or else a data cell. */
    static JSONObject item(ShopServer s, JSONObject rec) throws JSONException {
        String type = rec.optString("type");
        if (type.equals("basic")) {
            JSONObject contents = new JSONObject()
                    .put("image", new JSONObject().put("path", s.image(rec.getString("image"))).put("height", height(s, rec.getString("image"))))
                    .put("title", rec.getString("title"))
                    .put("text", rec.getString("text"));
            if (rec.has("link")) {
                contents.put("link", rec.getJSONObject("link"));
            }
            return new JSONObject().put("type", type).put("contents", contents);
        }
        if (type.endsWith("movie")) {
            String url = rec.getString("movieurl");
            return new JSONObject().put("type", type).put("contents", new JSONObject()
                    .put("movieurl", url)
                    .put("movieimage", s.image(rec.getString("movieimage")))
                    .put("moviesource", url.contains("youtu") ? "youtube" : "vimeo")
                    .put("movieheight", height(s, rec.getString("movieimage"))));
        }
        if (type.equals("slide")) {
            JSONArray list = new JSONArray();
            for (int i = 0; i < rec.getJSONArray("list").length(); i++) {
                JSONObject slide = rec.getJSONArray("list").getJSONObject(i);
                list.put(new JSONObject(slide.toString())
                        .put("image", new JSONObject().put("path", s.image(slide.getString("image"))).put("height", height(s, slide.getString("image")))));
            }
            return new JSONObject().put("type", type).put("height", rec.getInt("height")).put("list", list);
        }
        return Shapes.dataCell(s, rec);
    }

    /** BWLListLoader: a page of the picks from skip, each {subject: its code, title, product cell}. */
    static JSONObject bwlList(ShopServer s, ShopServer.Request req) throws JSONException {
        JSONArray picks = s.data.arr("bwl");
        JSONArray rows = new JSONArray();
        for (int i = 0; i < picks.length(); i++) {
            JSONObject pick = picks.getJSONObject(i);
            rows.put(new JSONObject()
                    .put("subject", pick.getString("subject"))
                    .put("title", pick.getString("title"))
                    .put("product", Shapes.productCell(s, req, s.data.find("products", "id", pick.getString("product")))));
        }
        return ShopServer.page(rows, req.intParam("skip", 0), pageSize(s, "bwl"));
    }

    /**
     * TestCastListLoader: a page of the test cast, newest (highest idx) first, from the row of idx
     * {@code from} ("" for the first page); nextidx is the idx the next page starts from, "" after the last.
     */
    static JSONObject testCast(ShopServer s, String from) throws JSONException {
        JSONArray all = s.data.arr("testcast");
        int limit = pageSize(s, "testcast");
        int start = 0;
        while (!from.isEmpty() && start < all.length() && Integer.parseInt(all.getJSONObject(start).getString("idx")) > Integer.parseInt(from)) {
            start++;
        }
        JSONArray list = new JSONArray();
        for (int i = start; i < Math.min(all.length(), start + limit); i++) {
            list.put(item(s, all.getJSONObject(i)));
        }
        String next = start + limit < all.length() ? all.getJSONObject(start + limit).getString("idx") : "";
        return new JSONObject().put("nextidx", next).put("list", list);
    }
}

/*
 * Serves the event screens from the data's events, with comments and lucky draw entries kept in
 * memory. At registration it adds the event members and loads the data's comments into the
 * comments map, putting each one at the front so the newest comes first and numbering them from
 * lastCommentIdx, the same counter new comments use, so a comment's idx is unique across all
 * events. Each event's start and end are turned into epoch milliseconds by PTRoutes.at and
 * compared with the clock on every request, so an event moves from no group to current to ended
 * without any stored state. The event detail builds the first page of products and then adds the
 * info, slide, contents, share, comments and brand. Reading, adding and deleting comments all lock
 * the comments map, while a lucky draw entry is recorded under the PTRoutes.luckyTries lock, where
 * a member's second try on the same PT is turned away before anything is appended to luckyEntries.
 */
package shopstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The paths of the event screens (data: event.json): the event list of a group (current or ended,
 * by their times against the clock), an event's detail with its products paged, its comments paged,
 * written and removed, and the entry to a PT's lucky draw.
 *
 * An event's times are given as PT times are: "<days>d HH:mm[:ss]" from today (see PTRoutes.at).
 */
final class EventRoutes {
    private static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm");

    /** event idx → its comments {idx, user, date, text}, newest first. */
    private static final Map<String, List<JSONObject>> comments = new HashMap<>();
    private static int lastCommentIdx;

    /** PT idx → the lucky draw entries {member, name, phone, address, email}, in the order sent. */
    static final Map<String, List<JSONObject>> luckyEntries = new HashMap<>();

    private EventRoutes() {
    }

    static void register(ShopServer s) {
        s.store.addMembers(s.data.arr("eventmembers"));
        JSONArray given = s.data.arr("eventcomments");
        for (int i = 0; i < given.length(); i++) {
            JSONObject c = given.optJSONObject(i);
            comments.computeIfAbsent(c.optString("event"), k -> new ArrayList<>()).add(0, new JSONObject(Map.of(
                    "idx", String.valueOf(++lastCommentIdx), "user", c.optString("user"),
                    "date", c.optString("date"), "text", c.optString("text"))));
        }
        s.route("event/eventlist\\.asp", req -> eventList(s, req));
        s.route("event/event\\.asp", req -> event(s, req));
        s.route("event/eventProductList\\.asp", req -> products(s, req, find(s, req.param("idx")), req.intParam("skip", 0),
                Math.min(req.intParam("limit", 20), pageSize(s, "products"))));
        s.route("event/eventcommentlist\\.asp", req -> commentList(s, req));
        s.route("event/addeventcomment\\.asp", req -> addComment(s, req));
        s.route("event/deleteeventcomment\\.asp", req -> deleteComment(s, req));
        s.route("pt/addlucky\\.asp", req -> addLucky(s, req));
    }

    private static int pageSize(ShopServer s, String key) {
        return s.data.obj("eventpages").optInt(key);
    }

    private static JSONObject find(ShopServer s, String idx) {
        return s.data.find("events", "idx", idx);
    }

    private static String time(String spec) {
        return UTC.format(java.time.Instant.ofEpochMilli(PTRoutes.at(spec)));
    }

    /** "0" current (started, not ended), "1" ended, "" not started yet (in no group). */
    private static String group(JSONObject event) {
        long now = System.currentTimeMillis();
        if (PTRoutes.at(event.optString("start")) > now) {
            return "";
        }
        return PTRoutes.at(event.optString("end")) < now ? "1" : "0";
    }

    /**
     * EventListLoader: a page of the group's events, current ones the first to end first, ended
     * ones the last to end first; each row's link opens the event.
     */
    static JSONObject eventList(ShopServer s, ShopServer.Request req) throws JSONException {
        String group = req.param("group");
        List<JSONObject> events = new ArrayList<>();
        JSONArray all = s.data.arr("events");
        for (int i = 0; i < all.length(); i++) {
            if (group.equals(group(all.getJSONObject(i)))) {
                events.add(all.getJSONObject(i));
            }
        }
        Comparator<JSONObject> byEnd = Comparator.comparingLong(e -> PTRoutes.at(e.optString("end")));
        events.sort("1".equals(group) ? byEnd.reversed() : byEnd);
        JSONArray rows = new JSONArray();
        for (JSONObject e : events) {
            rows.put(new JSONObject()
                    .put("idx", e.getString("idx"))
                    .put("title", new JSONObject().put("text", e.getString("title")).put("color", "000000"))
                    .put("tag", new JSONObject().put("text", e.getString("tag")).put("color", e.getString("tagcolor")))
                    .put("startTime", time(e.getString("start")))
                    .put("endTime", time(e.getString("end")))
                    .put("image", Shapes.image(s, e.getString("image")))
                    .put("link", new JSONObject().put("menu", "event").put("value1", e.getString("idx")).put("title", e.getString("title"))));
        }
        return ShopServer.page(rows, req.intParam("skip", 0), pageSize(s, "list"));
    }

    /**
     * EventLoader's first page: the info, the slide gallery, the contents, the first page of the
     * products, the brand, the share and, for an event that takes comments, the latest comments.
     */
    static JSONObject event(ShopServer s, ShopServer.Request req) throws JSONException {
        JSONObject e = find(s, req.param("idx"));
        if (e == null) {
            return ShopServer.fail("이벤트를 찾을 수 없습니다.");
        }
        JSONObject info = new JSONObject()
                .put("idx", e.getString("idx"))
                .put("title", e.getString("title"))
                .put("text", e.getString("text"))
                .put("tag", e.getString("tag"))
                .put("startTime", time(e.getString("start")))
                .put("endTime", time(e.getString("end")))
                .put("image", Shapes.image(s, e.getString("image")));
        if (e.has("link")) {
            info.put("link", e.getJSONObject("link"));
        }
        JSONArray slide = new JSONArray();
        for (int i = 0; e.has("slide") && i < e.getJSONArray("slide").length(); i++) {
            JSONObject one = e.getJSONArray("slide").getJSONObject(i);
            slide.put(new JSONObject(one.toString()).put("image", Shapes.image(s, one.getString("image"))));
        }
        JSONArray contents = new JSONArray();
        for (int i = 0; i < e.getJSONArray("contents").length(); i++) {
            contents.put(item(s, e.getJSONArray("contents").getJSONObject(i)));
        }
        JSONObject out = products(s, req, e, 0, pageSize(s, "products"))
                .put("iscomment", e.optBoolean("comment") ? "y" : "n")
                .put("info", info)
                .put("slide", slide)
                .put("contents", contents)
                .put("share", new JSONObject()
                        .put("title", e.getString("title"))
                        .put("text", e.getString("text").replace("<br>", " "))
                        .put("link", "http://www.shop.example/event/event.asp?eC=" + e.getString("idx"))
                        .put("image", s.image(e.getString("image")))
                        .put("thumb", s.image(e.getString("image"))));
        if (e.optBoolean("comment")) {
            out.put("comment", commentPage(s, req, e.getString("idx"), 0, pageSize(s, "detailcomments")).get("list"));
        }
        if (e.has("brand")) {
            JSONObject b = s.data.find("brands", "idx", e.getString("brand"));
            out.put("brand", new JSONObject()
                    .put("idx", b.getString("idx"))
                    .put("brandkr", b.getString("brandkr"))
                    .put("branden", b.getString("branden"))
                    .put("heart", s.store.heartCount(s.store.brandHearts, b.getString("idx"), b.optInt("hearts")))
                    .put("image", Shapes.image(s, b.getString("image"))));
        }
        return out;
    }

    /** A content item of a data record: basic or gift {title, text, image, link}, else as PT items are (movies, data cells). */
    private static JSONObject item(ShopServer s, JSONObject rec) throws JSONException {
        String type = rec.optString("type");
        if (!type.equals("basic") && !type.equals("gift")) {
            return PTRoutes.item(s, rec);
        }
        JSONObject contents = new JSONObject().put("text", rec.getString("text")).put("image", Shapes.image(s, rec.getString("image")));
        if (rec.has("title")) {
            contents.put("title", rec.getString("title"));
        }
        if (rec.has("link")) {
            contents.put("link", rec.getJSONObject("link"));
        }
        return new JSONObject().put("type", type).put("contents", contents);
    }

    /** A page of an event's products as product cells: {list, skip, isLast}. */
    private static JSONObject products(ShopServer s, ShopServer.Request req, JSONObject e, int skip, int limit) throws JSONException {
        if (e == null) {
            return ShopServer.fail("이벤트를 찾을 수 없습니다.");
        }
        JSONArray ids = e.getJSONArray("products");
        JSONArray cells = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            cells.put(Shapes.productCell(s, req, s.data.find("products", "id", ids.getString(i))));
        }
        return ShopServer.page(cells, skip, limit);
    }

    /** A page of an event's comments, newest first, each marked ismine "y" when the request's member wrote it. */
    private static JSONObject commentPage(ShopServer s, ShopServer.Request req, String eventIdx, int skip, int limit) throws JSONException {
        String member = s.store.member(req);
        JSONArray list = new JSONArray();
        synchronized (comments) {
            for (JSONObject c : comments.getOrDefault(eventIdx, new ArrayList<>())) {
                list.put(new JSONObject(c.toString()).put("ismine", c.getString("user").equals(member) ? "y" : "n"));
            }
        }
        return ShopServer.page(list, skip, limit);
    }

    /** EventCommentListLoader: a page of the event's comments from skip. */
    static JSONObject commentList(ShopServer s, ShopServer.Request req) throws JSONException {
        JSONObject e = find(s, req.param("eventidx"));
        if (e == null || !e.optBoolean("comment")) {
            return ShopServer.fail("한마디를 남길 수 없는 이벤트입니다.");
        }
        return commentPage(s, req, e.getString("idx"), req.intParam("skip", 0),
                Math.min(req.intParam("limit", 20), pageSize(s, "comments")));
    }

    /** AddEventCommentLoader: the signed-in member's comment on the event, kept first; the new comment back. */
    static JSONObject addComment(ShopServer s, ShopServer.Request req) throws JSONException {
        String member = s.store.member(req);
        if (member == null) {
            return ShopServer.fail("로그인이 필요합니다.");
        }
        JSONObject e = find(s, req.param("eventidx"));
        if (e == null || !e.optBoolean("comment")) {
            return ShopServer.fail("한마디를 남길 수 없는 이벤트입니다.");
        }
        String text = req.decoded("text").trim();
        if (text.isEmpty()) {
            return ShopServer.fail("내용을 입력해 주세요.");
        }
        JSONObject c;
        synchronized (comments) {
            c = new JSONObject().put("idx", String.valueOf(++lastCommentIdx)).put("user", member)
                    .put("date", DAY.format(LocalDateTime.now())).put("text", text);
            comments.computeIfAbsent(e.getString("idx"), k -> new ArrayList<>()).add(0, c);
        }
        return new JSONObject().put("comment", new JSONObject(c.toString()).put("ismine", "y"));
    }

    /** DeleteEventCommentLoader: removes the comment idx of the event, when the signed-in member wrote it. */
    static JSONObject deleteComment(ShopServer s, ShopServer.Request req) throws JSONException {
        String member = s.store.member(req);
        if (member == null) {
            return ShopServer.fail("로그인이 필요합니다.");
        }
        synchronized (comments) {
            List<JSONObject> list = comments.getOrDefault(req.param("eventidx"), new ArrayList<>());
            for (JSONObject c : list) {
                if (c.getString("idx").equals(req.param("idx"))) {
                    if (!c.getString("user").equals(member)) {
                        return ShopServer.fail("본인이 남긴 한마디만 지울 수 있습니다.");
                    }
                    list.remove(c);
                    return new JSONObject();
                }
            }
        }
        return ShopServer.fail("한마디를 찾을 수 없습니다.");
    }

    /**
     * LuckyDrawLoader: the signed-in member's entry to the PT's lucky draw (data1 name, data2 phone,
     * data3 address, data4 email), kept; the member is then among PTRoutes.luckyTries. Once a member only.
     */
    static JSONObject addLucky(ShopServer s, ShopServer.Request req) throws JSONException {
        String member = s.store.member(req);
        if (member == null) {
            return ShopServer.fail("로그인이 필요합니다.");
        }
        String idx = req.param("idx");
        JSONObject pt = s.data.find("pts", "idx", idx);
        if (pt == null || !pt.has("lucky")) {
            return ShopServer.fail("응모할 수 없는 PT입니다.");
        }
        synchronized (PTRoutes.luckyTries) {
            if (!PTRoutes.luckyTries.computeIfAbsent(idx, k -> new HashSet<>()).add(member)) {
                return ShopServer.fail("이미 응모하셨습니다.");
            }
            luckyEntries.computeIfAbsent(idx, k -> new ArrayList<>()).add(new JSONObject()
                    .put("member", member)
                    .put("name", req.decoded("data1"))
                    .put("phone", req.decoded("data2"))
                    .put("address", req.decoded("data3"))
                    .put("email", req.decoded("data4")));
        }
        return new JSONObject();
    }
}

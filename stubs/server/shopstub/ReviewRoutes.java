package shopstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A product's reviews and questions: the data's, with what members write, edit and delete kept here
 * (their counts are the product's review and Q&A counts); the reviewer state of the member for the
 * product, from the member's orders (in the data's orders, mypageorders and revieworders); and the
 * image upload. An order line is delivered on its order's "deliverydays" (days from today) or else
 * its date; a review may be written within the data's reviewpage "days" of that.
 */
public final class ReviewRoutes {
    private static final Pattern SIZE = Pattern.compile("_(\\d+)x(\\d+)$");
    private static final String[] ORDERS = {"orders", "mypageorders", "revieworders"};

    /**
     * {idx, product, member, date yyyy-MM-dd, rating, text, image [{url, width, height}]}, the data's first;
     * one written here also keeps the order line it names (ordernumber, optioncode, deliverydate, usersellprice).
     */
    public static final List<JSONObject> reviews = new ArrayList<>();
    /** {idx, product, member, date, question, answer?}; one written here also keeps its email and replymail ("y"/"n"). */
    public static final List<JSONObject> qnas = new ArrayList<>();
    private static int lastIdx = 1000;

    private ReviewRoutes() {
    }

    static void register(ShopServer s) {
        s.store.addMembers(s.data.arr("reviewmembers"));
        try {
            JSONArray given = s.data.arr("reviews");
            for (int i = 0; i < given.length(); i++) {
                JSONObject r = new JSONObject(given.getJSONObject(i).toString());
                JSONArray images = new JSONArray();
                for (int j = 0; r.has("images") && j < r.getJSONArray("images").length(); j++) {
                    String name = r.getJSONArray("images").getString(j);
                    Matcher m = SIZE.matcher(name);
                    m.find();
                    images.put(new JSONObject().put("url", s.image(name))
                            .put("width", Integer.parseInt(m.group(1))).put("height", Integer.parseInt(m.group(2))));
                }
                reviews.add(r.put("image", images));
            }
            JSONArray asked = s.data.arr("qnas");
            for (int i = 0; i < asked.length(); i++) {
                qnas.add(new JSONObject(asked.getJSONObject(i).toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        s.route("shop/reviewlist\\.asp", req -> reviewList(s, req));
        s.route("shop/addreview\\.asp", req -> addReview(s, req));
        s.route("shop/updatereview\\.asp", req -> updateReview(s, req));
        s.route("shop/deletereview\\.asp", req -> delete(s, req, reviews, "후기"));
        s.route("shop/qnalist\\.asp", req -> qnaList(s, req));
        s.route("shop/addqna\\.asp", req -> addQna(s, req));
        s.route("shop/deleteqna\\.asp", req -> delete(s, req, qnas, "문의"));
        s.route("source/procuploadapp\\.asp", req -> {
            byte[] bytes = req.filePart("upload");
            return bytes == null ? ShopServer.fail("사진을 올리지 못했습니다.")
                    : new JSONObject().put("url", s.base() + "/" + s.store.upload(bytes));
        });
    }

    /** The number of reviews of product id, for its product cell and screen. */
    static synchronized int reviewCount(String id) {
        return of(reviews, id).size();
    }

    /** The number of questions about product id, for its screen. */
    static synchronized int qnaCount(String id) {
        return of(qnas, id).size();
    }

    /** The records of product id, newest first. */
    private static List<JSONObject> of(List<JSONObject> all, String id) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : all) {
            if (r.optString("product").equals(id)) out.add(r);
        }
        out.sort(Comparator.comparing((JSONObject r) -> r.optString("date"))
                .thenComparing(r -> Integer.parseInt(r.optString("idx"))).reversed());
        return out;
    }

    private static String shown(String date) {
        return date.replace('-', '.');
    }

    /**
     * ReviewListLoader's reply: a page of the product's reviews {idx, text, date, user, rating,
     * ismine, image}; for a member with an order line of the product, the line (ordernumber,
     * optioncode, deliverydate, usersellprice) and reviewer: 2 when the member's review stands,
     * 3 past the days to write one, else 1; 0 without such a line.
     */
    static synchronized JSONObject reviewList(ShopServer s, ShopServer.Request req) throws JSONException {
        String member = s.store.member(req);
        String id = req.param("idx");
        JSONArray list = new JSONArray();
        for (JSONObject r : of(reviews, id)) {
            list.put(new JSONObject().put("idx", r.getString("idx")).put("text", r.getString("text"))
                    .put("date", shown(r.getString("date"))).put("user", r.getString("member"))
                    .put("rating", r.getInt("rating")).put("ismine", r.getString("member").equals(member) ? "y" : "n")
                    .put("image", r.getJSONArray("image")));
        }
        JSONObject out = ShopServer.page(list, req.intParam("skip", 0), req.intParam("limit", 20));
        JSONObject line = member == null ? null : line(s, member, id);
        out.put("reviewer", reviewer(s, member, id, line));
        if (line != null) {
            out.put("ordernumber", line.getString("serial")).put("optioncode", line.getString("optioncode"))
                    .put("deliverydate", line.getString("delivered")).put("usersellprice", String.valueOf(line.getInt("price")));
        }
        return out;
    }

    /** The member's newest delivered order line of product id, with its order's serial and delivery day, or null. */
    private static JSONObject line(ShopServer s, String member, String id) throws JSONException {
        JSONObject found = null;
        for (String key : ORDERS) {
            JSONArray orders = s.data.arr(key);
            for (int i = 0; i < orders.length(); i++) {
                JSONObject o = orders.getJSONObject(i);
                if (!member.equals(o.optString("member"))) continue;
                String delivered = o.has("deliverydays") ? LocalDate.now().plusDays(o.getInt("deliverydays")).toString()
                        : o.getString("date").substring(0, 10);
                JSONArray lines = o.getJSONArray("lines");
                for (int j = 0; j < lines.length(); j++) {
                    JSONObject l = lines.getJSONObject(j);
                    if (l.getString("product").equals(id) && (found == null || delivered.compareTo(found.getString("delivered")) > 0)) {
                        found = new JSONObject(l.toString()).put("serial", o.getString("serial")).put("delivered", delivered);
                    }
                }
            }
        }
        return found;
    }

    private static int reviewer(ShopServer s, String member, String id, JSONObject line) throws JSONException {
        if (line == null) {
            return 0;
        }
        for (JSONObject r : of(reviews, id)) {
            if (r.getString("member").equals(member)) return 2;
        }
        int days = s.data.obj("reviewpage").getInt("days");
        return LocalDate.parse(line.getString("delivered")).plusDays(days).isBefore(LocalDate.now()) ? 3 : 1;
    }

    private static final String[] REVIEWER_FAILS = {"구매하신 분만 후기를 쓸 수 있습니다.", null, "이미 후기를 쓰셨습니다.", "후기 작성 기간이 지났습니다."};

    /** AddReviewCommentLoader (add): keeps the member's review of productidx, with the order line it names, when the reviewer state allows one. */
    static synchronized JSONObject addReview(ShopServer s, ShopServer.Request req) throws JSONException {
        String member = s.store.member(req);
        if (member == null) {
            return ShopServer.fail("로그인이 필요합니다.");
        }
        String id = req.param("productidx");
        int state = reviewer(s, member, id, line(s, member, id));
        if (state != 1) {
            return ShopServer.fail(REVIEWER_FAILS[state]);
        }
        reviews.add(new JSONObject().put("idx", String.valueOf(++lastIdx)).put("product", id).put("member", member)
                .put("date", LocalDate.now().toString()).put("rating", req.intParam("rating", 0))
                .put("text", req.decoded("text")).put("image", images(req)).put("ordernumber", req.param("ordernumber"))
                .put("optioncode", req.param("optioncode")).put("deliverydate", req.param("deliverydate"))
                .put("usersellprice", req.param("usersellprice")));
        return new JSONObject();
    }

    /** AddReviewCommentLoader (update): the member's own review idx takes the text, rating and images sent. */
    static synchronized JSONObject updateReview(ShopServer s, ShopServer.Request req) throws JSONException {
        JSONObject r = own(s, req, reviews);
        if (r == null) {
            return ShopServer.fail("본인이 쓴 후기만 고칠 수 있습니다.");
        }
        r.put("text", req.decoded("text")).put("rating", req.intParam("rating", 0)).put("image", images(req));
        return new JSONObject();
    }

    /** The "image" parameter: a JSON array, nested in the body or as its text; none when absent. */
    private static JSONArray images(ShopServer.Request req) throws JSONException {
        Object v = req.body.opt("image");
        return v instanceof JSONArray ? (JSONArray) v : v == null ? new JSONArray() : new JSONArray(v.toString());
    }

    /** The record idx of productidx when the request's member wrote it, or null. */
    private static JSONObject own(ShopServer s, ShopServer.Request req, List<JSONObject> all) {
        String member = s.store.member(req);
        for (JSONObject r : all) {
            if (r.optString("idx").equals(req.param("idx")) && r.optString("product").equals(req.param("productidx"))) {
                return r.optString("member").equals(member) ? r : null;
            }
        }
        return null;
    }

    /** DeleteReviewLoader / DeleteQNALoader: removes the member's own record. */
    static synchronized JSONObject delete(ShopServer s, ShopServer.Request req, List<JSONObject> all, String what) throws JSONException {
        JSONObject r = own(s, req, all);
        if (r == null) {
            return ShopServer.fail("본인이 쓴 " + what + "만 지울 수 있습니다.");
        }
        all.remove(r);
        return new JSONObject();
    }

    /** QNAListLoader's reply: a page of the product's questions {idx, question, answer, date, user, isanswer, ismine}. */
    static synchronized JSONObject qnaList(ShopServer s, ShopServer.Request req) throws JSONException {
        String member = s.store.member(req);
        JSONArray list = new JSONArray();
        for (JSONObject q : of(qnas, req.param("idx"))) {
            list.put(new JSONObject().put("idx", q.getString("idx")).put("question", q.getString("question"))
                    .put("answer", q.optString("answer")).put("date", shown(q.getString("date"))).put("user", q.getString("member"))
                    .put("isanswer", q.has("answer") ? "y" : "n").put("ismine", q.getString("member").equals(member) ? "y" : "n"));
        }
        return ShopServer.page(list, req.intParam("skip", 0), req.intParam("limit", 20));
    }

    /** AddQNACommentLoader: keeps the member's question with the email (data1) and reply-by-email choice (data2). */
    static synchronized JSONObject addQna(ShopServer s, ShopServer.Request req) throws JSONException {
        String member = s.store.member(req);
        if (member == null) {
            return ShopServer.fail("로그인이 필요합니다.");
        }
        qnas.add(new JSONObject().put("idx", String.valueOf(++lastIdx)).put("product", req.param("productidx")).put("member", member)
                .put("date", LocalDate.now().toString()).put("question", req.decoded("text"))
                .put("email", req.decoded("data1")).put("replymail", req.param("data2")));
        return new JSONObject();
    }
}

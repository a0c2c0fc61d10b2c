/*
 * Serves the my page screens: orders, special orders and coupons. Orders are read from both the
 * "orders" and "mypageorders" arrays. A signed-in member sees the orders whose member field
 * matches theirs, and a guest reaches one order through the serial the store holds for the
 * request, or through the completed-order form when the order has a guest. An order's total is its
 * delivery price minus the mileage and coupon used, plus the price times the count of each line. A
 * member's held coupons start from the data's list and are created once, lazily, in heldCoupons,
 * where insertion order is kept and numbers added later go under the same lock. Special order
 * times count days from local midnight and are written in UTC, while order dates are parsed as UTC
 * and shown in Seoul time.
 */
package shopstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * My page paths: the member's (or looked-up guest's) summary and orders from the data's orders,
 * an order's detail, special orders dated from today, and coupons: the member's own (the data's
 * holdings plus the numbers the member added, kept here) and the products the data's coupons cover.
 */
final class MyPageRoutes {
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** member id → the idx of the coupons the member holds, oldest first. */
    private static final Map<String, Set<String>> heldCoupons = new HashMap<>();

    private MyPageRoutes() {
    }

    static void register(ShopServer s) {
        s.store.addMembers(s.data.arr("mypagemembers"));
        s.route("mypage/mypage\\.asp", req -> mypage(s, req));
        s.route("mypage/order\\.asp", req -> order(s, req, false));
        s.route("order/ordercomplete\\.asp", req -> order(s, req, true));
        s.route("specialorder/specialorderlist\\.asp", req -> specialOrders(s, req));
        s.route("mypage/couponlist\\.asp", req -> couponList(s, req));
        s.route("mypage/coupon\\.asp", req -> coupon(s, req));
        s.route("mypage/addcoupon\\.asp", req -> addCoupon(s, req));
    }

    /**
     * MypageLoader's reply: for a member, info {cartcount, myheart (product and brand hearts), url
     * (profile image or ""), class, mileage, coupon (held)} and the member's orders, newest first;
     * for a looked-up guest, the guest's order only.
     */
    static JSONObject mypage(ShopServer s, ShopServer.Request req) throws JSONException {
        String member = s.store.member(req);
        List<JSONObject> orders = new ArrayList<>();
        JSONObject out = new JSONObject();
        if (member != null) {
            JSONObject info = info(s, member);
            out.put("info", new JSONObject()
                    .put("cartcount", s.store.cartCount(req))
                    .put("myheart", s.store.hearts(s.store.productHearts, member).size() + s.store.hearts(s.store.brandHearts, member).size())
                    .put("url", info.has("image") ? s.image(info.getString("image")) : "")
                    .put("class", info.optString("class", "WHITE"))
                    .put("mileage", info.optInt("mileage"))
                    .put("coupon", held(s, member).size()));
            for (JSONObject o : allOrders(s)) {
                if (member.equals(o.optString("member"))) orders.add(o);
            }
        } else if (s.store.guestOrderSerial(req) != null) {
            orders.add(s.data.find("orders", "serial", s.store.guestOrderSerial(req)));
        } else {
            return ShopServer.fail("로그인이 필요합니다.");
        }
        orders.sort(Comparator.comparing((JSONObject o) -> o.optString("date")).reversed());
        JSONArray list = new JSONArray();
        for (JSONObject o : orders) {
            JSONArray lines = o.getJSONArray("lines");
            JSONObject first = product(s, lines.getJSONObject(0));
            list.put(new JSONObject()
                    .put("idx", o.getString("serial"))
                    .put("type", o.has("member") ? "member" : "guest")
                    .put("date", date(o.getString("date"), "yyyy.MM.dd"))
                    .put("title", first.getString("title") + (lines.length() > 1 ? " 외 " + (lines.length() - 1) + "건" : ""))
                    .put("casecount", lines.length())
                    .put("step", o.getString("step"))
                    .put("image", Shapes.image(s, first.getString("image"))));
        }
        return out.put("list", list);
    }

    /**
     * MyorderLoader's reply for the order {@code idx}: the member's own, or the looked-up guest's;
     * the completed form (no member) a guest order by its serial. Steps count the order's products
     * at each step of the data's order flow; amounts are "N won"; a product not sent yet has an
     * empty delivery.
     */
    static JSONObject order(ShopServer s, ShopServer.Request req, boolean complete) throws JSONException {
        String member = s.store.member(req);
        String serial = req.param("idx");
        JSONObject o = null;
        for (JSONObject each : allOrders(s)) {
            if (each.getString("serial").equals(serial)) o = each;
        }
        boolean mine = o != null && (member != null ? member.equals(o.optString("member"))
                : complete ? o.has("guest") : serial.equals(s.store.guestOrderSerial(req)));
        if (!mine) {
            return ShopServer.fail("주문 정보를 찾을 수 없습니다.");
        }
        JSONArray lines = o.getJSONArray("lines");
        JSONArray flow = s.data.arr("orderflow");
        JSONArray steps = new JSONArray();
        for (int f = 0; f < flow.length(); f++) {
            int count = 0;
            for (int i = 0; i < lines.length(); i++) {
                if (lineStep(o, lines.getJSONObject(i)).replace(" ", "").equals(flow.getString(f))) count++;
            }
            steps.put(new JSONObject().put("title", flow.getString(f)).put("count", count));
        }
        JSONArray products = new JSONArray();
        long total = o.getInt("deliveryprice") - o.getInt("usemileage") - o.getInt("usecoupon");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            JSONObject p = product(s, line);
            total += (long) line.getInt("price") * line.getInt("count");
            JSONObject item = new JSONObject()
                    .put("title", p.getString("title"))
                    .put("idx", p.getString("id"))
                    .put("price", won(p.getInt("price")))
                    .put("saleprice", line.getInt("price") < p.getInt("price") ? won(line.getInt("price")) : "")
                    .put("count", line.getInt("count"))
                    .put("option", option(p, line.getString("optioncode")))
                    .put("step", lineStep(o, line))
                    .put("message", line.optString("message"))
                    .put("image", Shapes.image(s, p.getString("image")));
            String carrier = line.optString("carrier"), invoice = line.optString("invoice");
            item.put("delivery", new JSONObject().put("title", carrier).put("serial", invoice)
                    .put("link", invoice.isEmpty() ? "" : s.data.obj("carriers").getString(carrier) + invoice));
            products.put(item);
        }
        return new JSONObject()
                .put("step", steps)
                .put("product", products)
                .put("purchaser", o.getJSONObject("purchaser"))
                .put("payment", new JSONObject()
                        .put("method", o.getString("method"))
                        .put("date", date(o.getString("date"), "yyyy.MM.dd HH:mm"))
                        .put("deliveryprice", won(o.getInt("deliveryprice")))
                        .put("usemileage", won(o.getInt("usemileage")))
                        .put("usecoupon", won(o.getInt("usecoupon")))
                        .put("totalprice", won(total))
                        .put("serial", serial))
                .put("delivery", o.getJSONObject("delivery"));
    }

    /**
     * SpecialorderListLoader's reply: the special orders still open, closing soonest first, each
     * {title, product: its product cell with startTime and endTime counted in days from today (the
     * end day's last second, in this machine's zone as the app counts days)},
     * paged by the data's page size.
     */
    static JSONObject specialOrders(ShopServer s, ShopServer.Request req) throws JSONException {
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        List<JSONObject> open = new ArrayList<>();
        JSONArray all = s.data.arr("specialorders");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("enddays") >= 0) open.add(all.getJSONObject(i));
        }
        open.sort(Comparator.comparingInt(o -> o.optInt("enddays")));
        JSONArray list = new JSONArray();
        for (JSONObject so : open) {
            list.put(new JSONObject()
                    .put("title", so.getString("title"))
                    .put("product", Shapes.productCell(s, req, s.data.find("products", "id", so.getString("product")))
                            .put("startTime", iso(today + so.getInt("startdays") * DAY))
                            .put("endTime", iso(today + so.getInt("enddays") * DAY + DAY - 1000))));
        }
        return ShopServer.page(list, req.intParam("skip", 0), s.data.obj("mypagepages").getInt("specialorder"));
    }

    /**
     * CouponListLoader's reply. Group "0": the member's coupons {idx, type, sale, title, date}.
     * Other groups: the products the data's coupons cover, best selling first, paged by the app's
     * limit, and on the first page "recent", the newest of them.
     */
    static JSONObject couponList(ShopServer s, ShopServer.Request req) throws JSONException {
        String member = s.store.member(req);
        if (member == null) {
            return ShopServer.fail("로그인이 필요합니다.");
        }
        int skip = req.intParam("skip", 0), limit = req.intParam("limit", 20);
        if ("0".equals(req.param("group"))) {
            JSONArray list = new JSONArray();
            for (String idx : held(s, member)) {
                JSONObject c = s.data.find("coupons", "idx", idx);
                list.put(new JSONObject().put("idx", idx).put("type", c.getString("type")).put("sale", c.getString("sale"))
                        .put("title", c.getString("title")).put("date", c.getString("date")));
            }
            return ShopServer.page(list, skip, limit);
        }
        List<JSONObject> products = new ArrayList<>();
        JSONArray coupons = s.data.arr("coupons");
        for (int i = 0; i < coupons.length(); i++) {
            for (JSONObject p : covered(s, coupons.getJSONObject(i))) {
                if (!products.contains(p)) products.add(p);
            }
        }
        products.sort(Comparator.comparingInt((JSONObject p) -> p.optInt("sales")).reversed());
        JSONObject out = ShopServer.page(cells(s, req, products), skip, limit);
        if (skip == 0) {
            products.sort(Comparator.comparing((JSONObject p) -> p.optString("created")).reversed());
            out.put("recent", cells(s, req, products.subList(0, Math.min(products.size(), s.data.obj("mypagepages").getInt("couponrecent")))));
        }
        return out;
    }

    /** CouponLoader's reply: the coupon's info {idx, type, sale, title, date, guide} and a page of the products it covers. */
    static JSONObject coupon(ShopServer s, ShopServer.Request req) throws JSONException {
        JSONObject c = s.data.find("coupons", "idx", req.param("idx"));
        if (s.store.member(req) == null) {
            return ShopServer.fail("로그인이 필요합니다.");
        } else if (c == null) {
            return ShopServer.fail("쿠폰 정보를 찾을 수 없습니다.");
        }
        JSONObject out = ShopServer.page(cells(s, req, covered(s, c)), req.intParam("skip", 0), s.data.obj("mypagepages").getInt("coupondetail"));
        return out.put("info", new JSONObject().put("idx", c.getString("idx")).put("type", c.getString("type"))
                .put("sale", c.getString("sale")).put("title", c.getString("title")).put("date", c.getString("date"))
                .put("guide", c.getJSONArray("guide")));
    }

    /** AddCouponLoader: a 16-digit number of a data coupon the member does not hold yet is added to the member's coupons. */
    static JSONObject addCoupon(ShopServer s, ShopServer.Request req) throws JSONException {
        String member = s.store.member(req);
        String number = req.param("couponnumber");
        JSONObject c = s.data.find("coupons", "number", number);
        if (member == null) {
            return ShopServer.fail("로그인이 필요합니다.");
        } else if (number.length() != 16) {
            return ShopServer.fail("쿠폰 번호 16자리를 입력해 주세요.");
        } else if (c == null) {
            return ShopServer.fail("등록할 수 없는 쿠폰 번호입니다.");
        }
        synchronized (heldCoupons) {
            if (!held(s, member).add(c.getString("idx"))) {
                return ShopServer.fail("이미 등록한 쿠폰입니다.");
            }
        }
        return new JSONObject();
    }

    private static Set<String> held(ShopServer s, String member) {
        synchronized (heldCoupons) {
            return heldCoupons.computeIfAbsent(member, m -> {
                Set<String> set = new LinkedHashSet<>();
                JSONArray given = info(s, m).optJSONArray("coupons");
                for (int i = 0; given != null && i < given.length(); i++) set.add(given.optString(i));
                return set;
            });
        }
    }

    private static JSONObject info(ShopServer s, String member) {
        JSONObject info = s.data.obj("mypageinfo").optJSONObject(member);
        return info == null ? new JSONObject() : info;
    }

    /** The catalogue products a coupon covers: those of its brands, then its own products. */
    private static List<JSONObject> covered(ShopServer s, JSONObject coupon) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray brands = coupon.optJSONArray("brands"), own = coupon.optJSONArray("products");
        JSONArray all = s.data.arr("products");
        for (int i = 0; i < all.length(); i++) {
            String brand = all.getJSONObject(i).getString("brand");
            for (int b = 0; brands != null && b < brands.length(); b++) {
                if (brand.equals(brands.getString(b))) out.add(all.getJSONObject(i));
            }
        }
        for (int i = 0; own != null && i < own.length(); i++) {
            out.add(s.data.find("products", "id", own.getString(i)));
        }
        return out;
    }

    private static JSONArray cells(ShopServer s, ShopServer.Request req, List<JSONObject> products) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject p : products) out.put(Shapes.productCell(s, req, p));
        return out;
    }

    private static List<JSONObject> allOrders(ShopServer s) {
        List<JSONObject> out = new ArrayList<>();
        for (String key : new String[] {"orders", "mypageorders"}) {
            for (int i = 0; i < s.data.arr(key).length(); i++) out.add(s.data.arr(key).optJSONObject(i));
        }
        return out;
    }

    private static JSONObject product(ShopServer s, JSONObject line) {
        return s.data.find("products", "id", line.optString("product"));
    }

    private static String lineStep(JSONObject order, JSONObject line) {
        return line.optString("step", order.optString("step"));
    }

    /** The names of the product's option {@code code}, or "옵션없음" for none. */
    private static String option(JSONObject p, String code) throws JSONException {
        JSONArray options = p.getJSONArray("options");
        for (int i = 0; i < options.length(); i++) {
            if (code.equals(options.getJSONObject(i).getString("optioncode"))) {
                JSONArray names = options.getJSONObject(i).getJSONArray("names");
                List<String> out = new ArrayList<>();
                for (int n = 0; n < names.length(); n++) out.add(names.getString(n));
                return String.join(" / ", out);
            }
        }
        return "옵션없음";
    }

    private static String won(long amount) {
        return String.format(Locale.US, "%,d won", amount);
    }

    private static String iso(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    /** An ISO date of the data shown as {@code pattern} in Seoul time. */
    private static String date(String iso, String pattern) throws JSONException {
        try {
            SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            in.setTimeZone(TimeZone.getTimeZone("UTC"));
            SimpleDateFormat out = new SimpleDateFormat(pattern, Locale.US);
            out.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
            return out.format(in.parse(iso));
        } catch (ParseException e) {
            throw new JSONException(e.getMessage());
        }
    }
}

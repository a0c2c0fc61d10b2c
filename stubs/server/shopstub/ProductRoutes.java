package shopstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The product screen's paths: the product with its coupons, size chart, info and first page of
 * related products; the related products' pages; the option tiers; adding to the cart; and the
 * coupon downloads, which are kept here per member.
 */
final class ProductRoutes {
    /** member id → coupon idx (kind "coupon") or couponidx (kind "itemcoupon") downloaded. */
    private static final Map<String, Set<String>> downloads = new HashMap<>();

    private ProductRoutes() {
    }

    static void register(ShopServer s) {
        s.route("shop/product\\.asp", req -> product(s, req));
        s.route("shop/productRelatedList\\.asp", req -> {
            JSONObject p = s.data.find("products", "id", req.param("idx"));
            int limit = s.data.obj("productpage").getInt("relatedlimit");
            return p == null ? ShopServer.fail("상품 정보가 없습니다.")
                    : ShopServer.page(related(s, req, p), req.intParam("skip", 0), req.intParam("limit", limit));
        });
        s.route("shop/productOption\\.asp", req -> {
            JSONObject p = s.data.find("products", "id", req.param("idx"));
            return p == null ? ShopServer.fail("상품 정보가 없습니다.") : new JSONObject().put("option", option(s, p));
        });
        s.route("order/addcart\\.asp", req -> addCart(s, req));
        s.route("mypage/downloadcoupon\\.asp", req -> download(s, req, "coupon", "idx"));
        s.route("mypage/downloaditemcoupon\\.asp", req -> download(s, req, "itemcoupon", "couponidx"));
    }

    /** ProductLoader's reply: the product of idx and all it shows, with the first page of its related products. */
    static JSONObject product(ShopServer s, ShopServer.Request req) throws JSONException {
        JSONObject p = s.data.find("products", "id", req.param("idx"));
        if (p == null) {
            return ShopServer.fail("상품 정보가 없습니다.");
        }
        String id = p.getString("id");
        JSONObject page = s.data.obj("productpage");
        JSONObject detail = s.data.obj("productdetails").optJSONObject(id);
        detail = detail == null ? new JSONObject() : detail;
        JSONObject brand = s.data.find("brands", "idx", p.getString("brand"));
        int limit = page.getInt("relatedlimit");
        JSONObject out = ShopServer.page(related(s, req, p), 0, limit);
        out.put("related", out.remove("list"));
        out.put("product", Shapes.productCell(s, req, p))
                .put("info", new JSONArray()
                        .put(new JSONObject().put("title", "소재").put("text", p.getString("material")))
                        .put(new JSONObject().put("title", "원산지").put("text", p.getString("origin"))))
                .put("brandlink", new JSONObject().put("idx", brand.getString("idx")).put("brandkr", brand.getString("brandkr"))
                        .put("branden", brand.getString("branden")).put("image", Shapes.image(s, brand.getString("image"))))
                .put("brandnotice", s.data.obj("brandnotices").optString(brand.getString("idx")))
                .put("desc_basic", p.getString("description"))
                .put("desc_caution", detail.optString("caution"))
                .put("desc_delivery", delivery(page, brand.getJSONObject("delivery")))
                .put("desc_as", page.getString("as"))
                .put("reviewCount", ReviewRoutes.reviewCount(id))
                .put("qnaCount", ReviewRoutes.qnaCount(id))
                .put("slide", slides(s, p, detail))
                .put("list", items(s, detail.optJSONArray("list")))
                .put("banner", banners(s))
                .put("share", new JSONObject().put("title", p.getString("title")).put("text", p.getString("description"))
                        .put("link", page.getString("sharelink") + id)
                        .put("image", s.image(p.getString("image"))).put("thumb", s.image(p.getString("image"))));
        if (detail.has("features")) {
            out.put("feature", detail.getJSONArray("features"));
        }
        if (detail.has("sizechart")) {
            out.put("sizechart", detail.getJSONObject("sizechart"));
        }
        String member = s.store.member(req);
        for (String kind : new String[] {"coupon", "itemcoupon"}) {
            JSONObject c = coupon(s, kind, id);
            if (c != null) {
                JSONObject shown = new JSONObject(c.toString());
                shown.remove("kind");
                shown.remove("products");
                shown.put("isDownload", member != null && downloaded(member).contains(c.optString(key(kind))));
                if (c.has("image")) {
                    shown.put("image", Shapes.image(s, c.getString("image")));
                }
                out.put(kind, shown);
            }
        }
        return out;
    }

    /** "배송비 2,500원, 50,000원 이상 ..." from the brand's delivery price and free limit, or the free text. */
    private static String delivery(JSONObject page, JSONObject d) throws JSONException {
        NumberFormat f = NumberFormat.getIntegerInstance(Locale.KOREA);
        return d.getInt("price") == 0 ? page.getString("deliveryfree")
                : page.getString("delivery").replace("{price}", f.format(d.getInt("price"))).replace("{limitfree}", f.format(d.getInt("limitfree")));
    }

    /** The gallery: the product's image, then the detail's other slides, each {image, color}. */
    private static JSONArray slides(ShopServer s, JSONObject p, JSONObject detail) throws JSONException {
        Set<String> names = new LinkedHashSet<>();
        names.add(p.getString("image"));
        JSONArray more = detail.optJSONArray("slides");
        for (int i = 0; more != null && i < more.length(); i++) {
            names.add(more.getString(i));
        }
        JSONArray out = new JSONArray();
        for (String name : names) {
            out.put(new JSONObject().put("image", Shapes.image(s, name)).put("color", "w"));
        }
        return out;
    }

    private static JSONArray items(ShopServer s, JSONArray recs) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; recs != null && i < recs.length(); i++) {
            out.put(Shapes.item(s, recs.getJSONObject(i)));
        }
        return out;
    }

    private static JSONArray banners(ShopServer s) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray given = s.data.arr("productbanners");
        for (int i = 0; i < given.length(); i++) {
            JSONObject b = given.getJSONObject(i);
            out.put(new JSONObject(b.toString()).put("image", Shapes.image(s, b.getString("image"))));
        }
        return out;
    }

    /**
     * The other products sharing a top-level shop with {@code p} (the first digit of a shop code),
     * those of its brand first, then newest first.
     */
    static JSONArray related(ShopServer s, ShopServer.Request req, JSONObject p) throws JSONException {
        Set<Character> groups = new LinkedHashSet<>();
        for (int i = 0; i < p.getJSONArray("shops").length(); i++) {
            groups.add(p.getJSONArray("shops").getString(i).charAt(0));
        }
        List<JSONObject> found = new ArrayList<>();
        JSONArray all = s.data.arr("products");
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.getJSONObject(i);
            JSONArray shops = o.getJSONArray("shops");
            boolean shared = false;
            for (int j = 0; j < shops.length(); j++) {
                shared |= groups.contains(shops.getString(j).charAt(0));
            }
            if (shared && !o.getString("id").equals(p.getString("id"))) {
                found.add(o);
            }
        }
        String brand = p.getString("brand");
        found.sort(Comparator.comparing((JSONObject o) -> !o.optString("brand").equals(brand))
                .thenComparing(Comparator.comparing((JSONObject o) -> o.optString("created")).reversed()));
        JSONArray out = new JSONArray();
        for (JSONObject o : found) {
            out.put(Shapes.productCell(s, req, o));
        }
        return out;
    }

    /**
     * ProductOptionLoader's option: the tiers built from the product's options (names per tier),
     * the leaves with their code, limit and sell status, an upper tier with the largest limit
     * under it; a message when the product asks for one; the limit shown when no option allows
     * more than the data's "limitdisplay".
     */
    static JSONObject option(ShopServer s, JSONObject p) throws JSONException {
        JSONArray options = p.getJSONArray("options");
        int most = 0;
        for (int i = 0; i < options.length(); i++) {
            most = Math.max(most, options.getJSONObject(i).getInt("limitbuy"));
        }
        boolean message = p.has("optionmessage");
        return new JSONObject()
                .put("ismessage", message ? "y" : "n")
                .put("checkmessage", message ? "y" : "n")
                .put("defaultmessage", p.optString("optionmessage"))
                .put("islimitdisplay", options.length() > 0 && most <= s.data.obj("productpage").getInt("limitdisplay") ? "y" : "n")
                .put("layout", p.getJSONArray("optiontitles"))
                .put("list", tier(options, 0, p.getJSONArray("optiontitles").length()));
    }

    private static JSONArray tier(JSONArray options, int depth, int depths) throws JSONException {
        Map<String, List<JSONObject>> byName = new LinkedHashMap<>();
        for (int i = 0; i < options.length(); i++) {
            JSONObject o = options.getJSONObject(i);
            byName.computeIfAbsent(o.getJSONArray("names").getString(depth), k -> new ArrayList<>()).add(o);
        }
        JSONArray out = new JSONArray();
        for (Map.Entry<String, List<JSONObject>> e : byName.entrySet()) {
            JSONObject first = e.getValue().get(0);
            if (depth == depths - 1) {
                out.put(new JSONObject().put("title", e.getKey()).put("optioncode", first.getString("optioncode"))
                        .put("limitbuy", first.getInt("limitbuy")).put("sellstatus", first.getInt("sellstatus")));
            } else {
                int limit = 0;
                for (JSONObject o : e.getValue()) {
                    limit = Math.max(limit, o.getInt("limitbuy"));
                }
                out.put(new JSONObject().put("title", e.getKey()).put("limitbuy", limit)
                        .put("list", tier(ShopServer.array(e.getValue()), depth + 1, depths)));
            }
        }
        return out;
    }

    /**
     * AddCartLoader: adds count of product idx in option optioncode ("0000" without options) with
     * the message to the member's or guest's cart, onto a line of the same product, option and
     * message if there is one; answers the cart's count.
     */
    static synchronized JSONObject addCart(ShopServer s, ShopServer.Request req) throws JSONException {
        String owner = s.store.cartOwner(req);
        JSONObject p = s.data.find("products", "id", req.param("idx"));
        if (owner == null) {
            return ShopServer.fail("로그인이 필요합니다.");
        }
        if (p == null) {
            return ShopServer.fail("상품 정보가 없습니다.");
        }
        String code = req.param("optioncode");
        int count = req.intParam("count", 0);
        JSONArray options = p.getJSONArray("options");
        JSONObject chosen = options.length() == 0 && code.equals("0000")
                ? new JSONObject().put("sellstatus", p.getJSONArray("tags").toString().contains("soldout") ? 9 : 1).put("limitbuy", count)
                : null;
        for (int i = 0; i < options.length(); i++) {
            if (options.getJSONObject(i).getString("optioncode").equals(code)) {
                chosen = options.getJSONObject(i);
            }
        }
        if (chosen == null || chosen.getInt("sellstatus") != 1) {
            return ShopServer.fail("구매할 수 없는 옵션입니다.");
        }
        if (count < 1 || count > chosen.getInt("limitbuy")) {
            return ShopServer.fail("최대 " + chosen.getInt("limitbuy") + "개까지 구매할 수 있습니다.");
        }
        String message = req.decoded("message");
        synchronized (s.store) {
            List<JSONObject> lines = s.store.carts.computeIfAbsent(owner, k -> new ArrayList<>());
            JSONObject line = null;
            for (JSONObject l : lines) {
                if (l.getString("idx").equals(p.getString("id")) && l.getString("optioncode").equals(code) && l.getString("message").equals(message)) {
                    line = l;
                }
            }
            if (line == null) {
                lines.add(new JSONObject().put("idx", p.getString("id")).put("optioncode", code).put("count", count).put("message", message));
            } else {
                line.put("count", line.getInt("count") + count);
            }
        }
        return new JSONObject().put("cartcount", s.store.cartCount(req));
    }

    /** The data's coupon of this kind for product id, or null. */
    static JSONObject coupon(ShopServer s, String kind, String id) throws JSONException {
        JSONArray all = s.data.arr("productcoupons");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (kind.equals(c.getString("kind")) && c.getJSONArray("products").toString().contains("\"" + id + "\"")) {
                return c;
            }
        }
        return null;
    }

    private static String key(String kind) {
        return kind.equals("coupon") ? "idx" : "couponidx";
    }

    private static synchronized Set<String> downloaded(String member) {
        return downloads.computeIfAbsent(member, k -> new LinkedHashSet<>());
    }

    /** DownloadCouponLoader / DownloadItemCouponLoader: records the member's download of the coupon whose {@code field} is idx, once. */
    static JSONObject download(ShopServer s, ShopServer.Request req, String kind, String field) throws JSONException {
        String member = s.store.member(req);
        if (member == null) {
            return ShopServer.fail("로그인이 필요합니다.");
        }
        JSONObject found = s.data.find("productcoupons", field, req.param("idx"));
        if (found == null || !kind.equals(found.getString("kind"))) {
            return ShopServer.fail("쿠폰 정보가 없습니다.");
        }
        synchronized (ProductRoutes.class) {
            if (!downloaded(member).add(req.param("idx"))) {
                return ShopServer.fail("이미 받은 쿠폰입니다.");
            }
        }
        return new JSONObject();
    }
}

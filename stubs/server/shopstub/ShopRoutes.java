package shopstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The shop lists' paths: a shop's main list by group, a sub-shop's product list with sort and brand
 * filter, new arrivals, the brands of a sub-shop's products, and product and brand hearts.
 */
final class ShopRoutes {
    /** The initial consonants of Hangul syllables, in code order; a double one files under its single. */
    private static final String INITIALS = "ㄱㄱㄴㄷㄷㄹㅁㅂㅂㅅㅅㅇㅈㅈㅊㅋㅌㅍㅎ";
    private static final String INDEX = "ㄱㄴㄷㄹㅁㅂㅅㅇㅈㅊㅋㅌㅍㅎ";

    private ShopRoutes() {
    }

    static void register(ShopServer s) {
        s.route("shop/mainlist\\.asp", req -> mainList(s, req));
        s.route("shop/productlist\\.asp", req -> productList(s, req));
        s.route("shop/newlist\\.asp", req -> newList(s, req));
        s.route("shop/productbrandlist\\.asp", req -> brandList(s, req));
        s.route("mypage/(add|remove)heart\\.asp", req -> heart(s, req));
    }

    /**
     * ShopMainListLoader's reply: the page of a shop's main list for a shop main group, the data's
     * records of that shop and group in order, where a {type "products"} record stands for the
     * shop's products: newest first (group 0), best selling first (group 1), or those on sale (group 2).
     */
    static JSONObject mainList(ShopServer s, ShopServer.Request req) throws JSONException {
        String shop = req.param("shopcode"), group = req.param("group");
        JSONObject main = s.data.obj("shopmain").optJSONObject(shop);
        JSONArray recs = main == null ? null : main.optJSONArray(group);
        if (recs == null) {
            return ShopServer.fail("샵 정보가 없습니다.");
        }
        List<JSONObject> products = products(s, codes(s, shop));
        if ("2".equals(group)) {
            products.removeIf(p -> p.optInt("saleprice") == 0);
        }
        products.sort(order("1".equals(group) ? "1" : "0"));
        JSONArray all = new JSONArray();
        for (int i = 0; i < recs.length(); i++) {
            JSONObject rec = recs.getJSONObject(i);
            String type = rec.optString("type");
            if ("products".equals(type)) {
                for (JSONObject p : products) {
                    all.put(Shapes.productCell(s, req, p));
                }
            } else if ("gallery".equals(type)) {
                JSONArray slides = new JSONArray();
                for (int j = 0; j < rec.getJSONArray("list").length(); j++) {
                    JSONObject slide = new JSONObject(rec.getJSONArray("list").getJSONObject(j).toString());
                    slides.put(slide.put("image", Shapes.image(s, slide.getString("image"))));
                }
                all.put(new JSONObject().put("type", "gallery").put("height", rec.getInt("height")).put("list", slides));
            } else if ("image".equals(type)) {
                all.put(new JSONObject().put("type", "image").put("contents", new JSONObject()
                        .put("text1", rec.getString("text1")).put("text2", rec.getString("text2"))
                        .put("color", rec.getString("color")).put("link", rec.getJSONObject("link"))
                        .put("image", new JSONObject().put("path", s.image(rec.getString("image"))).put("height", rec.getInt("height")))));
            } else if ("product".equals(type)) {
                all.put(productRow(s, req, s.data.find("products", "id", rec.getString("product"))));
            } else {
                all.put(Shapes.dataCell(s, rec));
            }
        }
        return ShopServer.page(all, req.intParam("skip", 0), req.intParam("limit", 20));
    }

    /**
     * ProductListLoader's reply: a page (the data's productlist limit) of the products of a sub-shop
     * or one of its groups, of the brand asked (if any), in the sort asked: 0 newest, 1 best selling,
     * 2 price low to high, 3 price high to low (the price paid: the sale price when there is one).
     */
    static JSONObject productList(ShopServer s, ShopServer.Request req) throws JSONException {
        Set<String> codes = codes(s, req.param("shopcode"));
        if (codes.isEmpty()) {
            return ShopServer.fail("샵 정보가 없습니다.");
        }
        List<JSONObject> products = products(s, codes);
        String brand = req.param("brand");
        if (!brand.isEmpty()) {
            products.removeIf(p -> !brand.equals(p.optString("brand")));
        }
        products.sort(order(req.param("sort")));
        JSONArray all = new JSONArray();
        for (JSONObject p : products) {
            all.put(Shapes.productCell(s, req, p));
        }
        return ShopServer.page(all, req.intParam("skip", 0), s.data.obj("productlist").getInt("limit"));
    }

    /** ShopNewListLoader's reply: a page of the new arrivals, newest first, of all shops (new group 0) or of one shop. */
    static JSONObject newList(ShopServer s, ShopServer.Request req) throws JSONException {
        String shop = req.param("shopcode");
        List<JSONObject> products = products(s, "0".equals(shop) ? null : codes(s, shop));
        if (products.isEmpty()) {
            return ShopServer.fail("신상품이 없습니다.");
        }
        products.sort(order("0"));
        JSONArray all = new JSONArray();
        for (JSONObject p : products) {
            all.put(Shapes.productCell(s, req, p));
        }
        return ShopServer.page(all, req.intParam("skip", 0), req.intParam("limit", 20));
    }

    /**
     * ProductBrandListLoader's reply: the brands of a sub-shop's products, by the initial of their
     * Korean name (listkr: ㄱ..ㅎ) and of their English name (listen: A..Z, ETC), each brand with its
     * heart count and the number of its products there.
     */
    static JSONObject brandList(ShopServer s, ShopServer.Request req) throws JSONException {
        Set<String> codes = codes(s, req.param("menu"));
        if (codes.isEmpty()) {
            return ShopServer.fail("샵 정보가 없습니다.");
        }
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JSONObject p : products(s, codes)) {
            counts.merge(p.getString("brand"), 1, Integer::sum);
        }
        List<JSONObject> brands = new ArrayList<>();
        for (String idx : counts.keySet()) {
            brands.add(s.data.find("brands", "idx", idx));
        }
        Map<String, JSONArray> kr = new LinkedHashMap<>(), en = new LinkedHashMap<>();
        for (char c : INDEX.toCharArray()) kr.put(String.valueOf(c), new JSONArray());
        for (char c = 'A'; c <= 'Z'; c++) en.put(String.valueOf(c), new JSONArray());
        en.put("ETC", new JSONArray());
        brands.sort(Comparator.comparing(b -> b.optString("brandkr")));
        for (JSONObject b : brands) {
            char k = b.getString("brandkr").charAt(0);
            if (k >= 0xAC00 && k <= 0xD7A3) {
                kr.get(String.valueOf(INITIALS.charAt((k - 0xAC00) / 588))).put(brand(s, b, counts));
            }
        }
        brands.sort(Comparator.comparing(b -> b.optString("branden").toUpperCase()));
        for (JSONObject b : brands) {
            char e = Character.toUpperCase(b.getString("branden").charAt(0));
            en.get(e >= 'A' && e <= 'Z' ? String.valueOf(e) : "ETC").put(brand(s, b, counts));
        }
        return new JSONObject().put("listkr", groups(kr)).put("listen", groups(en));
    }

    /** SetHeartLoader's reply: the signed-in member's heart on product (group 0) or brand (group 1) idx, added or removed. */
    static JSONObject heart(ShopServer s, ShopServer.Request req) throws JSONException {
        String member = s.store.member(req);
        if (member == null) {
            return ShopServer.fail("로그인이 필요합니다.");
        }
        boolean brand = "1".equals(req.param("group"));
        String idx = req.param("idx");
        if (brand ? s.data.find("brands", "idx", idx) == null : s.data.find("products", "id", idx) == null) {
            return ShopServer.fail(brand ? "브랜드 정보가 없습니다." : "상품 정보가 없습니다.");
        }
        Set<String> hearts = s.store.hearts(brand ? s.store.brandHearts : s.store.productHearts, member);
        synchronized (s.store) {
            if ("add".equals(req.group(1))) {
                hearts.add(idx);
            } else {
                hearts.remove(idx);
            }
        }
        return new JSONObject();
    }

    /** The shop codes under a node of the shop tree (itself and all below it), empty when no node has that idx. */
    private static Set<String> codes(ShopServer s, String idx) throws JSONException {
        Set<String> out = new LinkedHashSet<>();
        JSONObject node = node(s.data.arr("shops"), idx);
        if (node != null) {
            collect(node, out);
        }
        return out;
    }

    private static JSONObject node(JSONArray list, String idx) throws JSONException {
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject n = list.getJSONObject(i);
            JSONObject found = idx.equals(n.getString("idx")) ? n : node(n.optJSONArray("list"), idx);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void collect(JSONObject node, Set<String> out) throws JSONException {
        out.add(node.getString("idx"));
        JSONArray list = node.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            collect(list.getJSONObject(i), out);
        }
    }

    /** The catalogue's products in any of the shop codes (all of them for null), in catalogue order. */
    private static List<JSONObject> products(ShopServer s, Set<String> codes) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = s.data.arr("products");
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            JSONArray shops = p.getJSONArray("shops");
            for (int j = 0; j < shops.length(); j++) {
                if (codes == null || codes.contains(shops.getString(j))) {
                    out.add(p);
                    break;
                }
            }
        }
        return out;
    }

    /** The product order of a sort code: 1 best selling, 2 price up, 3 price down, else newest. */
    private static Comparator<JSONObject> order(String sort) {
        switch (sort) {
            case "1":
                return Comparator.comparingInt((JSONObject p) -> p.optInt("sales")).reversed();
            case "2":
                return Comparator.comparingInt(ShopRoutes::paid);
            case "3":
                return Comparator.comparingInt(ShopRoutes::paid).reversed();
            default:
                return Comparator.comparing((JSONObject p) -> p.optString("created")).reversed();
        }
    }

    private static int paid(JSONObject p) {
        return p.optInt("saleprice") > 0 ? p.optInt("saleprice") : p.optInt("price");
    }

    /** A product row (list Item "product") of a catalogue product, with the request's member's heart. */
    private static JSONObject productRow(ShopServer s, ShopServer.Request req, JSONObject p) throws JSONException {
        String member = s.store.member(req);
        JSONArray tags = p.getJSONArray("tags");
        int sale = p.optInt("saleprice");
        return new JSONObject().put("type", "product").put("contents", new JSONObject()
                .put("title", p.getString("title"))
                .put("idx", p.getString("id"))
                .put("price", String.format("%,d", p.getInt("price")))
                .put("saleprice", sale > 0 ? String.format("%,d", sale) : "")
                .put("isnew", has(tags, "new") ? "y" : "n")
                .put("issale", sale > 0 ? "y" : "n")
                .put("iscoupon", has(tags, "coupon") ? "y" : "n")
                .put("download", "n")
                .put("myheart", member != null && s.store.hearts(s.store.productHearts, member).contains(p.getString("id")) ? "y" : "n")
                .put("image", new JSONObject().put("url", s.image(p.getString("image"))).put("height", 640)));
    }

    private static JSONObject brand(ShopServer s, JSONObject b, Map<String, Integer> counts) throws JSONException {
        String idx = b.getString("idx");
        return new JSONObject()
                .put("idx", idx)
                .put("brandkr", b.getString("brandkr"))
                .put("branden", b.getString("branden"))
                .put("heart", s.store.heartCount(s.store.brandHearts, idx, b.optInt("hearts")))
                .put("isnew", b.optBoolean("isnew") ? "y" : "n")
                .put("productCount", counts.get(idx))
                .put("image", Shapes.image(s, b.getString("image")));
    }

    /** The non-empty groups [{type, list}] of a map of initials to brands, in the map's order. */
    private static JSONArray groups(Map<String, JSONArray> map) throws JSONException {
        JSONArray out = new JSONArray();
        for (Map.Entry<String, JSONArray> e : map.entrySet()) {
            if (e.getValue().length() > 0) {
                out.put(new JSONObject().put("type", e.getKey()).put("list", e.getValue()));
            }
        }
        return out;
    }

    private static boolean has(JSONArray a, String value) {
        for (int i = 0; i < a.length(); i++) {
            if (value.equals(a.optString(i))) {
                return true;
            }
        }
        return false;
    }
}

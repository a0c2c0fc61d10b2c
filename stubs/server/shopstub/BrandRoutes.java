package shopstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/** The brand paths: the brand list of a brand group, a brand's page and the further pages of its products. */
final class BrandRoutes {
    /** Products a page of a brand's shop; small, so the catalogue's three products a brand take two pages. */
    static final int PAGE = 2;
    /** The basic consonant of each of Hangul's 19 initial consonants (a doubled one files under its single). */
    private static final String INITIALS = "ㄱㄱㄴㄷㄷㄹㅁㅂㅂㅅㅅㅇㅈㅈㅊㅋㅌㅍㅎ";

    private BrandRoutes() {
    }

    static void register(ShopServer s) {
        s.route("brand/brandlist\\.asp", req -> brandList(s, req));
        s.route("brand/brand\\.asp", req -> brand(s, req));
        s.route("brand/brandproductlist\\.asp", req -> {
            JSONObject brand = s.data.find("brands", "idx", req.param("idx"));
            return brand == null ? ShopServer.fail("브랜드를 찾을 수 없습니다.") : ShopServer.page(products(s, req, brand), req.intParam("skip", 0), PAGE);
        });
    }

    /**
     * BrandListLoader's reply for brand group {@code group} ("1": the new brands, else all): every
     * brand twice, in "listkr" under the basic initial consonant of its Korean name (ㄱ…ㅎ) and in
     * "listen" under the initial of its Latin name (A…Z, else ETC), each group in name order.
     */
    static JSONObject brandList(ShopServer s, ShopServer.Request req) throws JSONException {
        boolean onlyNew = "1".equals(req.param("group"));
        Map<String, List<JSONObject>> kr = new TreeMap<>();
        Map<String, List<JSONObject>> en = new TreeMap<>(Comparator.comparing((String k) -> k.equals("ETC")).thenComparing(k -> k));
        JSONArray brands = s.data.arr("brands");
        for (int i = 0; i < brands.length(); i++) {
            JSONObject b = brands.getJSONObject(i);
            if (onlyNew && !b.optBoolean("isnew")) continue;
            char k = b.getString("brandkr").charAt(0);
            if (k >= 0xAC00 && k <= 0xD7A3) {
                kr.computeIfAbsent(String.valueOf(INITIALS.charAt((k - 0xAC00) / 588)), x -> new ArrayList<>()).add(b);
            }
            char e = Character.toUpperCase(b.getString("branden").charAt(0));
            en.computeIfAbsent(e >= 'A' && e <= 'Z' ? String.valueOf(e) : "ETC", x -> new ArrayList<>()).add(b);
        }
        return new JSONObject().put("listkr", groups(s, req, kr, "brandkr")).put("listen", groups(s, req, en, "branden"));
    }

    private static JSONArray groups(ShopServer s, ShopServer.Request req, Map<String, List<JSONObject>> groups, String name) throws JSONException {
        JSONArray out = new JSONArray();
        for (Map.Entry<String, List<JSONObject>> g : groups.entrySet()) {
            g.getValue().sort(Comparator.comparing((JSONObject b) -> b.optString(name).toUpperCase(Locale.ROOT)));
            JSONArray list = new JSONArray();
            for (JSONObject b : g.getValue()) {
                list.put(brandJson(s, req, b));
            }
            out.put(new JSONObject().put("type", g.getKey()).put("list", list));
        }
        return out;
    }

    /** A Brand {idx, brandkr, branden, heart, myheart, isnew, productCount, image}: hearts from the Store on top of the catalogue's. */
    static JSONObject brandJson(ShopServer s, ShopServer.Request req, JSONObject b) throws JSONException {
        String idx = b.getString("idx");
        String member = s.store.member(req);
        int productCount = 0;
        JSONArray all = s.data.arr("products");
        for (int i = 0; i < all.length(); i++) {
            if (idx.equals(all.getJSONObject(i).optString("brand"))) productCount++;
        }
        return new JSONObject()
                .put("idx", idx)
                .put("brandkr", b.getString("brandkr"))
                .put("branden", b.getString("branden"))
                .put("heart", s.store.heartCount(s.store.brandHearts, idx, b.optInt("hearts")))
                .put("myheart", member != null && s.store.hearts(s.store.brandHearts, member).contains(idx) ? "y" : "n")
                .put("isnew", b.optBoolean("isnew") ? "y" : "n")
                .put("productCount", productCount)
                .put("image", Shapes.image(s, b.getString("image")));
    }

    /** The brand's products as product cells, newest first. */
    private static JSONArray products(ShopServer s, ShopServer.Request req, JSONObject brand) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray all = s.data.arr("products");
        for (int i = 0; i < all.length(); i++) {
            if (brand.getString("idx").equals(all.getJSONObject(i).optString("brand"))) list.add(all.getJSONObject(i));
        }
        list.sort(Comparator.comparing((JSONObject p) -> p.optString("created")).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject p : list) {
            out.put(Shapes.productCell(s, req, p));
        }
        return out;
    }

    /**
     * BrandLoader's reply: the brand, its shop (the brand image, the first page of its products),
     * its ABOUT US (the catalogue's text, a link to the brand's own site, the image) and its share.
     */
    static JSONObject brand(ShopServer s, ShopServer.Request req) throws JSONException {
        JSONObject b = s.data.find("brands", "idx", req.param("idx"));
        if (b == null) {
            return ShopServer.fail("브랜드를 찾을 수 없습니다.");
        }
        String site = "www." + b.getString("branden").toLowerCase(Locale.ROOT) + ".example";
        return brandJson(s, req, b)
                .put("store", ShopServer.page(products(s, req, b), 0, PAGE)
                        .put("title", b.getString("branden"))
                        .put("image", Shapes.image(s, b.getString("image"))))
                .put("about", new JSONObject()
                        .put("text", b.getString("about"))
                        .put("link", new JSONObject().put("title", site).put("url", "http://" + site + "/"))
                        .put("image", Shapes.image(s, b.getString("image"))))
                .put("share", new JSONObject()
                        .put("title", b.getString("brandkr") + " " + b.getString("branden"))
                        .put("text", b.getString("about"))
                        .put("link", "http://www.shop.example/shop/brand.asp?idx=" + b.getString("idx"))
                        .put("image", s.image(b.getString("image")))
                        .put("thumb", s.image(b.getString("image"))));
    }
}

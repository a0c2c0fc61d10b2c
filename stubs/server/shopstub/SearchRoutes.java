package shopstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The search paths: the landing's suggested keyword and recommended keyword collections (data
 * "search"), the products matching a keyword in the sort asked, and a collection's products.
 */
final class SearchRoutes {
    private SearchRoutes() {
    }

    static void register(ShopServer s) {
        s.route("search/search\\.asp", req -> landing(s));
        s.route("search/resultlist\\.asp", req -> results(s, req));
        s.route("search/keywordlist\\.asp", req -> collection(s, req));
    }

    /** SearchLoader's reply: the suggested keyword, the recommended title and the collections {idx, title}. */
    static JSONObject landing(ShopServer s) throws JSONException {
        JSONObject search = s.data.obj("search");
        JSONArray list = new JSONArray();
        JSONArray given = search.getJSONArray("list");
        for (int i = 0; i < given.length(); i++) {
            JSONObject k = given.getJSONObject(i);
            list.put(new JSONObject().put("idx", k.getString("idx")).put("title", k.getString("title")));
        }
        return new JSONObject().put("keyword", search.getString("keyword")).put("title", search.getString("title")).put("list", list);
    }

    /**
     * SearchResultListLoader's reply: the page from skip of the products whose title, description,
     * brand name or shop names hold the keyword (any case), in the sort asked (0 newest, 1 best selling,
     * 2 price up, 3 price down: the price paid), with the count of all matches.
     */
    static JSONObject results(ShopServer s, ShopServer.Request req) throws JSONException {
        String keyword = req.decoded("keyword").trim().toLowerCase(Locale.ROOT);
        List<JSONObject> found = new ArrayList<>();
        JSONArray all = s.data.arr("products");
        for (int i = 0; i < all.length() && !keyword.isEmpty(); i++) {
            JSONObject p = all.getJSONObject(i);
            JSONObject brand = s.data.find("brands", "idx", p.optString("brand"));
            String text = p.optString("title") + " " + p.optString("description")
                    + (brand == null ? "" : " " + brand.optString("brandkr") + " " + brand.optString("branden"));
            JSONArray shops = p.optJSONArray("shops");
            for (int j = 0; shops != null && j < shops.length(); j++) {
                text += " " + shopPath(s.data.arr("shops"), shops.getString(j));
            }
            if (text.toLowerCase(Locale.ROOT).contains(keyword)) {
                found.add(p);
            }
        }
        found.sort(order(req.param("sort")));
        return ShopServer.page(cells(s, req, found), req.intParam("skip", 0), s.data.obj("search").getInt("limit"))
                .put("resultcount", found.size());
    }

    /** KeywordListLoader's reply: the collection's title and text, and the page from skip of its products. */
    static JSONObject collection(ShopServer s, ShopServer.Request req) throws JSONException {
        JSONObject k = null;
        JSONArray given = s.data.obj("search").getJSONArray("list");
        for (int i = 0; i < given.length() && k == null; i++) {
            if (given.getJSONObject(i).getString("idx").equals(req.param("idx"))) {
                k = given.getJSONObject(i);
            }
        }
        if (k == null) {
            return ShopServer.fail("없는 키워드입니다.");
        }
        List<JSONObject> products = new ArrayList<>();
        JSONArray ids = k.getJSONArray("products");
        for (int i = 0; i < ids.length(); i++) {
            products.add(s.data.find("products", "id", ids.getString(i)));
        }
        return ShopServer.page(cells(s, req, products), req.intParam("skip", 0), s.data.obj("search").getInt("limit"))
                .put("title", k.getString("title"))
                .put("text", k.getString("text"));
    }

    private static JSONArray cells(ShopServer s, ShopServer.Request req, List<JSONObject> products) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject p : products) {
            out.put(Shapes.productCell(s, req, p));
        }
        return out;
    }

    /** The titles along the shop tree down to the shop {@code code} ("" when it is not there). */
    private static String shopPath(JSONArray shops, String code) throws JSONException {
        for (int i = 0; i < shops.length(); i++) {
            JSONObject shop = shops.getJSONObject(i);
            String below = shop.has("list") ? shopPath(shop.getJSONArray("list"), code) : "";
            if (!below.isEmpty() || shop.getString("idx").equals(code)) {
                return shop.getString("title") + " " + below;
            }
        }
        return "";
    }

    private static Comparator<JSONObject> order(String sort) {
        switch (sort) {
            case "1":
                return Comparator.comparingInt((JSONObject p) -> p.optInt("sales")).reversed();
            case "2":
                return Comparator.comparingInt(SearchRoutes::paid);
            case "3":
                return Comparator.comparingInt(SearchRoutes::paid).reversed();
            default:
                return Comparator.comparing((JSONObject p) -> p.optString("created")).reversed();
        }
    }

    private static int paid(JSONObject p) {
        return p.optInt("saleprice") > 0 ? p.optInt("saleprice") : p.optInt("price");
    }
}

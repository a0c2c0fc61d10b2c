package shopstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** The paths the app's start needs: status, home lists, cart count. */
final class StartRoutes {
    /** The status' group lists the data gives as they stand. */
    private static final String[] GROUPS = {"shopmaingroup", "ptgroup", "brandgroup", "heartgroup", "coupongroup", "eventgroup", "faqgroup"};

    private StartRoutes() {
    }

    static void register(ShopServer s) {
        s.route("status2016\\.asp", req -> status(s, req));
        s.route("home/home\\.asp", req -> home(s, req));
        s.route("home/channelList\\.asp", req -> more(s, req, "homechannel"));
        s.route("home/saleList\\.asp", req -> more(s, req, "homeissue"));
        s.route("home/shopMore\\.asp", req -> more(s, req, "homeshop"));
        s.route("mypage/cartcount\\.asp", req -> new JSONObject().put("cartcount", s.store.cartCount(req)));
    }

    /**
     * StatusLoader's reply: the data's status (version, which -Dshop.version_and overrides; share
     * contents; groups; news; limitation; menus), the shop menus from the shops, the new groups
     * (the data's, then one per shop, its idx the shop code), the channels, and the request's cart count.
     */
    static JSONObject status(ShopServer s, ShopServer.Request req) throws JSONException {
        JSONObject st = s.data.obj("status");
        JSONObject share = st.getJSONObject("sharecontents");
        JSONObject out = new JSONObject()
                .put("version_and", System.getProperty("shop.version_and", st.getString("version_and")))
                .put("version_update_message", new JSONObject().put("android", st.getString("version_update_message")))
                .put("market_url", new JSONObject().put("android", st.getString("market_url")))
                .put("cache_enable", st.getInt("cache_enable"))
                .put("cartcount", s.store.cartCount(req))
                .put("sharecontents", new JSONObject()
                        .put("title", share.getString("title"))
                        .put("text", share.getString("text"))
                        .put("link", share.getString("link"))
                        .put("image", s.image(share.getString("image")))
                        .put("thumb", s.image(share.getString("thumb"))))
                .put("shopmenu", menus(s.data.arr("shops")))
                .put("channels", s.data.arr("channels"))
                .put("news", st.getJSONObject("news"))
                .put("limitation", st.getJSONObject("limitation"))
                .put("menus", st.getJSONArray("menus"));
        for (String group : GROUPS) {
            out.put(group, st.getJSONArray(group));
        }
        JSONArray newGroup = new JSONArray();
        JSONArray given = st.getJSONArray("newgroup");
        for (int i = 0; i < given.length(); i++) {
            newGroup.put(given.get(i));
        }
        JSONArray shops = s.data.arr("shops");
        for (int i = 0; i < shops.length(); i++) {
            JSONObject shop = shops.getJSONObject(i);
            newGroup.put(new JSONObject().put("idx", shop.getString("idx")).put("title", shop.getString("title")));
        }
        return out.put("newgroup", newGroup);
    }

    /** Menus {idx, title, list} of a level of the shop tree (shops, their sub-shops, those's groups). */
    private static JSONArray menus(JSONArray shops) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < shops.length(); i++) {
            JSONObject shop = shops.getJSONObject(i);
            JSONObject menu = new JSONObject().put("idx", shop.getString("idx")).put("title", shop.getString("title"));
            if (shop.has("list")) {
                menu.put("list", menus(shop.getJSONArray("list")));
            }
            out.put(menu);
        }
        return out;
    }

    /** HomeListLoader's reply: each home model with its cover and first page, the popups and the footer. */
    static JSONObject home(ShopServer s, ShopServer.Request req) throws JSONException {
        JSONObject home = s.data.obj("home");
        JSONArray models = new JSONArray();
        JSONArray given = home.getJSONArray("list");
        for (int i = 0; i < given.length(); i++) {
            JSONObject model = given.getJSONObject(i);
            models.put(ShopServer.page(list(s, req, model), 0, model.getInt("limit"))
                    .put("type", model.getString("type"))
                    .put("title", model.getString("title"))
                    .put("cover", Shapes.dataCell(s, model.getJSONObject("cover"))));
        }
        JSONObject out = new JSONObject().put("list", models).put("footer", home.getJSONObject("footer"));
        for (String key : new String[] {"firstpopup", "normalpopup"}) {
            if (home.has(key)) {
                out.put(key, popup(s, home.getJSONObject(key)));
            }
        }
        return out;
    }

    /** HomeListMoreLoader's reply: the page of a home model's list from skip (0 when absent), of the limit asked. */
    static JSONObject more(ShopServer s, ShopServer.Request req, String type) throws JSONException {
        JSONArray given = s.data.obj("home").getJSONArray("list");
        for (int i = 0; i < given.length(); i++) {
            JSONObject model = given.getJSONObject(i);
            if (type.equals(model.getString("type"))) {
                return ShopServer.page(list(s, req, model), req.intParam("skip", 0), req.intParam("limit", model.getInt("limit")));
            }
        }
        return ShopServer.fail("목록이 없습니다.");
    }

    /** A home model's whole list: on the shop tab the products, newest first; else the model's own items. */
    private static JSONArray list(ShopServer s, ShopServer.Request req, JSONObject model) throws JSONException {
        JSONArray out = new JSONArray();
        if ("homeshop".equals(model.getString("type"))) {
            JSONArray all = s.data.arr("products");
            List<JSONObject> products = new ArrayList<>();
            for (int i = 0; i < all.length(); i++) {
                products.add(all.getJSONObject(i));
            }
            products.sort(Comparator.comparing((JSONObject p) -> p.optString("created")).reversed());
            for (JSONObject p : products) {
                out.put(Shapes.productCell(s, req, p));
            }
        } else {
            JSONArray items = model.getJSONArray("list");
            for (int i = 0; i < items.length(); i++) {
                out.put(Shapes.item(s, items.getJSONObject(i)));
            }
        }
        return out;
    }

    /**
     * The answer every v3 path gives while the server is switched to a mode (-Dshop.mode): the data's
     * "maintenance" {text}, "closed" {image{height, url}, button{show, topmargin}} or "fail" {text};
     * null for no such mode.
     */
    static JSONObject mode(ShopServer s, String mode) throws JSONException {
        JSONObject rec = s.data.obj("modes").optJSONObject(mode);
        if (rec == null) {
            return null;
        }
        if (!"closed".equals(mode)) {
            return new JSONObject().put("result", mode).put("text", rec.getString("text"));
        }
        JSONObject image = Shapes.image(s, rec.getString("image"));
        return new JSONObject().put("result", mode)
                .put("image", new JSONObject().put("height", image.getJSONArray("ratio").getInt(1)).put("url", image.getString("path")))
                .put("button", new JSONObject().put("show", rec.getString("show")).put("topmargin", rec.getInt("topmargin")));
    }

    /** A Popup {idx, color, alpha (percent), list[{image{path, ratio}, link, color}]} of a data record. */
    private static JSONObject popup(ShopServer s, JSONObject rec) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray given = rec.getJSONArray("list");
        for (int i = 0; i < given.length(); i++) {
            JSONObject entry = given.getJSONObject(i);
            list.put(new JSONObject()
                    .put("image", Shapes.image(s, entry.getString("image")))
                    .put("link", entry.getJSONObject("link"))
                    .put("color", entry.getString("color")));
        }
        return new JSONObject()
                .put("idx", rec.getString("idx"))
                .put("color", rec.getString("color"))
                .put("alpha", rec.getInt("alpha"))
                .put("list", list);
    }
}

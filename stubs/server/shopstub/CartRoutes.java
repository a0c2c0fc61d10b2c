package shopstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The shopping bag's and the heart list's paths: the member's or guest's cart by brand, with each
 * brand's delivery guide and the totals (the list, a line's change and the removal of lines all
 * answer it), and the member's hearted products or brands, paged, and their removal all at once.
 * The data's cart members start with the cart lines and hearts their records hold.
 */
final class CartRoutes {
    private CartRoutes() {
    }

    static void register(ShopServer s) {
        JSONArray members = s.data.arr("cartmembers");
        try {
            for (int i = 0; i < members.length(); i++) {
                JSONObject m = members.getJSONObject(i);
                String id = m.getString("id");
                s.store.members.putIfAbsent(id, m);
                List<JSONObject> lines = new ArrayList<>();
                for (int j = 0; j < m.getJSONArray("cart").length(); j++) {
                    lines.add(new JSONObject(m.getJSONArray("cart").getJSONObject(j).toString()));
                }
                s.store.carts.put("m:" + id, lines);
                for (int j = 0; j < m.getJSONArray("hearts").length(); j++) {
                    s.store.hearts(s.store.productHearts, id).add(m.getJSONArray("hearts").getString(j));
                }
                for (int j = 0; j < m.getJSONArray("brandhearts").length(); j++) {
                    s.store.hearts(s.store.brandHearts, id).add(m.getJSONArray("brandhearts").getString(j));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        s.route("order/cartlist\\.asp", req -> cart(s, req));
        s.route("order/updatecart\\.asp", req -> update(s, req));
        s.route("order/deletecart\\.asp", req -> delete(s, req));
        s.route("mypage/heartlist\\.asp", req -> heartList(s, req));
        s.route("mypage/removeallheart\\.asp", req -> removeAll(s, req));
    }

    /**
     * CartListLoader's reply: the class of the member (as my page shows it), the cart's lines newest
     * first under their brands (in the order of their newest line), each brand with its delivery
     * guide and its order {price, delivery}: the fee when its lines cost less than the guide's free
     * limit. A line's price is the price paid times its count, its mileage the data's percent of
     * that; a line is not for sale (buynow "n") when its product is sold out or its option is not on
     * sale. The totals count the cart's items and add up every line and brand.
     */
    static JSONObject cart(ShopServer s, ShopServer.Request req) throws JSONException {
        String owner = s.store.cartOwner(req);
        if (owner == null) {
            return ShopServer.fail("로그인이 필요합니다.");
        }
        int percent = s.data.obj("cartpage").getInt("mileagepercent");
        List<JSONObject> lines;
        synchronized (s.store) {
            lines = new ArrayList<>(s.store.carts.getOrDefault(owner, new ArrayList<>()));
        }
        Collections.reverse(lines);
        Map<String, JSONObject> brands = new LinkedHashMap<>();
        int count = 0, price = 0, mileage = 0, delivery = 0;
        for (JSONObject line : lines) {
            JSONObject p = s.data.find("products", "id", line.getString("idx"));
            JSONObject option = option(p, line.getString("optioncode"));
            int paid = (p.optInt("saleprice") > 0 ? p.getInt("saleprice") : p.getInt("price")) * line.getInt("count");
            JSONObject cell = Shapes.productCell(s, req, p);
            if (p.getJSONArray("options").length() > 0 && (option == null || option.getInt("sellstatus") != 1)) {
                cell.put("buynow", "n");
            }
            JSONObject b = s.data.find("brands", "idx", p.getString("brand"));
            JSONObject brand = brands.get(b.getString("idx"));
            if (brand == null) {
                brand = new JSONObject().put("idx", b.getString("idx")).put("brandkr", b.getString("brandkr"))
                        .put("branden", b.getString("branden")).put("deliveryguide", b.getJSONObject("delivery"))
                        .put("brandorder", new JSONObject().put("price", 0).put("delivery", 0)).put("list", new JSONArray());
                brands.put(b.getString("idx"), brand);
            }
            brand.getJSONObject("brandorder").put("price", brand.getJSONObject("brandorder").getInt("price") + paid);
            brand.getJSONArray("list").put(new JSONObject().put("product", cell).put("order", new JSONObject()
                    .put("count", line.getInt("count"))
                    .put("mileage", paid * percent / 100)
                    .put("optioncode", line.getString("optioncode"))
                    .put("optiontext", option == null ? "" : String.join(" / ", names(option)))
                    .put("message", line.optString("message"))
                    .put("price", paid)));
            count += line.getInt("count");
            price += paid;
            mileage += paid * percent / 100;
        }
        for (JSONObject brand : brands.values()) {
            JSONObject order = brand.getJSONObject("brandorder");
            JSONObject guide = brand.getJSONObject("deliveryguide");
            order.put("delivery", order.getInt("price") > 0 && order.getInt("price") < guide.getInt("limitfree") ? guide.getInt("price") : 0);
            delivery += order.getInt("delivery");
        }
        JSONObject info = s.data.obj("mypageinfo").optJSONObject(owner.substring(2));
        return new JSONObject()
                .put("class", owner.startsWith("m:") ? (info == null ? "WHITE" : info.optString("class", "WHITE")) : "")
                .put("totalorder", new JSONObject().put("count", count).put("price", price).put("mileage", mileage)
                        .put("delivery", delivery).put("totalprice", price + delivery))
                .put("cart", ShopServer.array(brands.values()));
    }

    /**
     * UpdateCartLoader: the line of product idx in option prevoptioncode takes the count, the option
     * optioncode (when sent) and the message; an option not on sale or a count over its limit fails
     * as adding does. Answers the cart.
     */
    static JSONObject update(ShopServer s, ShopServer.Request req) throws JSONException {
        String owner = s.store.cartOwner(req);
        JSONObject p = s.data.find("products", "id", req.param("idx"));
        String prev = req.param("prevoptioncode");
        String code = req.body.has("optioncode") ? req.param("optioncode") : prev;
        int count = req.intParam("count", 0);
        synchronized (s.store) {
            JSONObject line = owner == null || p == null ? null : line(s.store.carts.get(owner), p.getString("id"), prev);
            if (line == null) {
                return ShopServer.fail("장바구니에 없는 상품입니다.");
            }
            JSONObject option = option(p, code);
            boolean none = p.getJSONArray("options").length() == 0;
            if (none ? !code.equals("0000") : option == null || option.getInt("sellstatus") != 1) {
                return ShopServer.fail("구매할 수 없는 옵션입니다.");
            }
            int limit = none ? count : option.getInt("limitbuy");
            if (count < 1 || count > limit) {
                return ShopServer.fail("최대 " + limit + "개까지 구매할 수 있습니다.");
            }
            line.put("optioncode", code).put("count", count).put("message", req.decoded("message"));
        }
        return cart(s, req);
    }

    /** DeleteCartLoader: removes the line of each {idx, optioncode} of the list from the cart; answers the cart. */
    static JSONObject delete(ShopServer s, ShopServer.Request req) throws JSONException {
        String owner = s.store.cartOwner(req);
        JSONArray list = req.body.optJSONArray("list");
        synchronized (s.store) {
            List<JSONObject> lines = owner == null ? null : s.store.carts.get(owner);
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject line = line(lines, list.getJSONObject(i).optString("idx"), list.getJSONObject(i).optString("optioncode"));
                if (line != null) {
                    lines.remove(line);
                }
            }
        }
        return cart(s, req);
    }

    /** HeartListLoader: a page (the data's heart limit) of the member's hearted products (group 0) or brands (1), the latest first. */
    static JSONObject heartList(ShopServer s, ShopServer.Request req) throws JSONException {
        String member = s.store.member(req);
        if (member == null) {
            return ShopServer.fail("로그인이 필요합니다.");
        }
        boolean brands = "1".equals(req.param("group"));
        List<String> ids;
        synchronized (s.store) {
            ids = new ArrayList<>(s.store.hearts(brands ? s.store.brandHearts : s.store.productHearts, member));
        }
        Collections.reverse(ids);
        JSONArray all = new JSONArray();
        for (String id : ids) {
            all.put(brands ? brand(s, id) : Shapes.productCell(s, req, s.data.find("products", "id", id)));
        }
        return ShopServer.page(all, req.intParam("skip", 0), s.data.obj("cartpage").getInt("heartlimit"));
    }

    /** RemoveAllHeartLoader: the member's hearts on products (group 0) or brands (1) all removed. */
    static JSONObject removeAll(ShopServer s, ShopServer.Request req) throws JSONException {
        String member = s.store.member(req);
        if (member == null) {
            return ShopServer.fail("로그인이 필요합니다.");
        }
        boolean brands = "1".equals(req.param("group"));
        synchronized (s.store) {
            s.store.hearts(brands ? s.store.brandHearts : s.store.productHearts, member).clear();
        }
        return new JSONObject();
    }

    /** A hearted brand as the brand list shows it: its heart count, the member's heart and its number of products. */
    private static JSONObject brand(ShopServer s, String idx) throws JSONException {
        JSONObject b = s.data.find("brands", "idx", idx);
        int products = 0;
        for (int i = 0; i < s.data.arr("products").length(); i++) {
            products += idx.equals(s.data.arr("products").getJSONObject(i).getString("brand")) ? 1 : 0;
        }
        return new JSONObject()
                .put("idx", idx)
                .put("brandkr", b.getString("brandkr"))
                .put("branden", b.getString("branden"))
                .put("heart", s.store.heartCount(s.store.brandHearts, idx, b.optInt("hearts")))
                .put("image", Shapes.image(s, b.getString("image")))
                .put("isnew", b.optBoolean("isnew") ? "y" : "n")
                .put("myheart", "y")
                .put("productCount", products);
    }

    /** The product's option of that code, or null (a product without options takes "0000" only). */
    private static JSONObject option(JSONObject p, String code) throws JSONException {
        JSONArray options = p.getJSONArray("options");
        for (int i = 0; i < options.length(); i++) {
            if (options.getJSONObject(i).getString("optioncode").equals(code)) {
                return options.getJSONObject(i);
            }
        }
        return null;
    }

    private static List<String> names(JSONObject option) throws JSONException {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < option.getJSONArray("names").length(); i++) {
            out.add(option.getJSONArray("names").getString(i));
        }
        return out;
    }

    /** The first line of product idx in option code, or null. */
    private static JSONObject line(List<JSONObject> lines, String idx, String code) throws JSONException {
        for (JSONObject l : lines == null ? new ArrayList<JSONObject>() : lines) {
            if (l.getString("idx").equals(idx) && l.getString("optioncode").equals(code)) {
                return l;
            }
        }
        return null;
    }
}

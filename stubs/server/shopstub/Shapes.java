package shopstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's shared JSON shapes, built from the data's records the same way for every area: images,
 * product cells (data/ProductCell), data cells (data/DataCell) and list items (data/Item: a record
 * with no "type" is a product cell when it has a "price", else a data cell).
 */
public final class Shapes {
    private static final Pattern SIZE = Pattern.compile("_(\\d+)x(\\d+)$");

    private Shapes() {
    }

    /** {path, ratio[w,h]} of a placeholder image name such as "p1001_600x800"; a name without a size is square. */
    public static JSONObject image(ShopServer s, String name) throws JSONException {
        int w = 1, h = 1;
        Matcher m = SIZE.matcher(name);
        if (m.find()) {
            w = Integer.parseInt(m.group(1));
            h = Integer.parseInt(m.group(2));
        }
        return new JSONObject().put("path", s.image(name)).put("ratio", new JSONArray().put(w).put(h));
    }

    /**
     * The product cell of catalogue product {@code p}: the discount from price and saleprice (none
     * when saleprice is 0), its tags, buynow "y" unless sold out, buyadult "y" with the buyadult
     * tag, and the heart count and isHeart of the request's member from the Store.
     */
    public static JSONObject productCell(ShopServer s, ShopServer.Request req, JSONObject p) throws JSONException {
        String id = p.getString("id");
        int price = p.getInt("price");
        int sale = p.optInt("saleprice");
        JSONArray tags = p.getJSONArray("tags");
        String member = s.store.member(req);
        JSONObject cell = new JSONObject()
                .put("id", id)
                .put("title", p.getString("title"))
                .put("image", image(s, p.getString("image")))
                .put("price", price)
                .put("tags", tags)
                .put("buynow", has(tags, "soldout") ? "n" : "y")
                .put("buyadult", has(tags, "buyadult") ? "y" : "n")
                .put("isHeart", member != null && s.store.hearts(s.store.productHearts, member).contains(id))
                .put("heartCount", s.store.heartCount(s.store.productHearts, id, p.optInt("hearts")))
                .put("reviewCount", ReviewRoutes.reviewCount(id));
        if (sale > 0) {
            cell.put("discount", new JSONObject().put("percent", Math.round((price - sale) * 100f / price)).put("price", sale));
        }
        return cell;
    }

    /**
     * The data cell of a data record {image, subject, title, description, link}: each text becomes
     * {text}, the image {path, ratio}, the link (menu, value1..3, title) is passed as it stands.
     */
    public static JSONObject dataCell(ShopServer s, JSONObject rec) throws JSONException {
        JSONObject cell = new JSONObject();
        if (rec.has("image")) {
            cell.put("image", image(s, rec.getString("image")));
        }
        for (String key : new String[] {"subject", "title", "description"}) {
            if (rec.has(key)) {
                cell.put(key, new JSONObject().put("text", rec.getString(key)));
            }
        }
        if (rec.has("link")) {
            cell.put("link", rec.getJSONObject("link"));
        }
        return cell;
    }

    /** The list item of a data record: a {type "scroll", title, list} record holds items, any other is a data cell. */
    public static JSONObject item(ShopServer s, JSONObject rec) throws JSONException {
        if (!"scroll".equals(rec.optString("type"))) {
            return dataCell(s, rec);
        }
        JSONArray list = new JSONArray();
        JSONArray recs = rec.getJSONArray("list");
        for (int i = 0; i < recs.length(); i++) {
            list.put(item(s, recs.getJSONObject(i)));
        }
        return new JSONObject().put("type", "scroll").put("title", rec.optString("title")).put("list", list);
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

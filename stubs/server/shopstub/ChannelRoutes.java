package shopstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * The channel API (under /api/, bare JSON with no "result"): a channel's series, its posts (all or
 * one series'), a post with its first related posts and goods, and the next pages of those. A page
 * that is not the last carries a "link" header with rel="next", which the app reads as "more".
 */
final class ChannelRoutes {
    private ChannelRoutes() {
    }

    static void register(ShopServer s) {
        s.route("api/channels/(\\d+)/series", req -> series(s, req.group(1)));
        s.route("api/posts", req -> page(s, req, posts(s, req.param("channelId"), null), 20));
        s.route("api/channels/(\\d+)/series/(\\d+)/posts", req -> page(s, req, posts(s, req.group(1), req.group(2)), 20));
        s.route("api/posts/(\\d+)", req -> post(s, req, req.group(1)));
        s.route("api/posts/(\\d+)/related", req -> page(s, req, related(s, req.group(1)), limit(s, "relatedPost")));
        s.route("api/goods", req -> page(s, req, goods(s, req, req.param("postId")), limit(s, "goods")));
    }

    /** ChannelSeriesLoader's reply: the channel's series [{id, name{text, color}, background{image[{src}]}}]. */
    static JSONArray series(ShopServer s, String channel) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray all = s.data.arr("channelSeries");
        for (int i = 0; i < all.length(); i++) {
            JSONObject rec = all.getJSONObject(i);
            if (channel.equals(rec.getString("channel"))) {
                out.put(new JSONObject()
                        .put("id", rec.getString("id"))
                        .put("name", new JSONObject().put("text", rec.getString("name")).put("color", rec.getString("color")))
                        .put("background", new JSONObject().put("image", new JSONArray().put(new JSONObject().put("src", s.image(rec.getString("image")))))));
            }
        }
        return out;
    }

    /** The post cells of a channel, or of one of its series, in the data's order. */
    private static JSONArray posts(ShopServer s, String channel, String series) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray all = s.data.arr("posts");
        for (int i = 0; i < all.length(); i++) {
            JSONObject rec = all.getJSONObject(i);
            if (channel.equals(rec.getString("channel")) && (series == null || series.equals(rec.getString("series")))) {
                out.put(cell(s, rec));
            }
        }
        return out;
    }

    /** The other posts of the post's channel, as cells. */
    private static JSONArray related(ShopServer s, String id) throws JSONException {
        JSONObject rec = s.data.find("posts", "id", id);
        JSONArray out = new JSONArray();
        if (rec != null) {
            JSONArray all = posts(s, rec.getString("channel"), null);
            for (int i = 0; i < all.length(); i++) {
                if (!id.equals(all.getJSONObject(i).getString("id"))) {
                    out.put(all.get(i));
                }
            }
        }
        return out;
    }

    /** The product cells of the post's goods. */
    private static JSONArray goods(ShopServer s, ShopServer.Request req, String id) throws JSONException {
        JSONObject rec = s.data.find("posts", "id", id);
        JSONArray out = new JSONArray();
        JSONArray ids = rec == null || !rec.has("goods") ? new JSONArray() : rec.getJSONArray("goods");
        for (int i = 0; i < ids.length(); i++) {
            out.put(Shapes.productCell(s, req, s.data.find("products", "id", ids.getString(i))));
        }
        return out;
    }

    /**
     * ChannelPostLoader's reply: {meta, contents (the cover first, then the post's rows), goods and
     * goodsCount, related and isLastRelatedPosts, share, startTime, endTime}; 404 for no such post.
     */
    static Object post(ShopServer s, ShopServer.Request req, String id) throws JSONException {
        JSONObject rec = s.data.find("posts", "id", id);
        if (rec == null) {
            return new ShopServer.Reply(404, "text/plain", ("no post " + id).getBytes(StandardCharsets.UTF_8));
        }
        JSONArray contents = new JSONArray().put(cover(s, rec));
        JSONArray rows = rec.has("rows") ? rec.getJSONArray("rows") : new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            contents.put(row(s, req, rows.getJSONObject(i)));
        }
        JSONArray goods = goods(s, req, id);
        JSONObject related = ShopServer.page(related(s, id), 0, limit(s, "relatedPost"));
        JSONObject out = new JSONObject()
                .put("meta", meta(s, rec))
                .put("contents", contents)
                .put("goods", ShopServer.page(goods, 0, limit(s, "goods")).getJSONArray("list"))
                .put("goodsCount", goods.length())
                .put("related", related.getJSONArray("list"))
                .put("isLastRelatedPosts", related.getInt("isLast") == 1)
                .put("share", new JSONObject()
                        .put("title", rec.getString("name"))
                        .put("link", "http://channel.shop.example/posts/" + id)
                        .put("image", s.image(rec.getString("image")))
                        .put("thumb", s.image(rec.getString("image"))));
        return times(rec, out);
    }

    /** A post's list cell (data/ChannelPost): {id, meta, channels[{id, name, series[{id, name{text}}]}], contents[cover]}. */
    private static JSONObject cell(ShopServer s, JSONObject rec) throws JSONException {
        JSONObject channel = s.data.find("channels", "idx", rec.getString("channel"));
        JSONObject series = s.data.find("channelSeries", "id", rec.getString("series"));
        JSONObject ch = new JSONObject()
                .put("id", rec.getString("channel"))
                .put("name", channel.getString("title"))
                .put("series", new JSONArray().put(new JSONObject()
                        .put("id", series.getString("id"))
                        .put("name", new JSONObject().put("text", series.getString("name")))));
        JSONObject out = new JSONObject()
                .put("id", rec.getString("id"))
                .put("meta", meta(s, rec))
                .put("channels", new JSONArray().put(ch))
                .put("contents", new JSONArray().put(cover(s, rec)));
        return times(rec, out);
    }

    /** {name{text}, image[{src}], ratio[w, h]} of a post. */
    private static JSONObject meta(ShopServer s, JSONObject rec) throws JSONException {
        JSONObject image = Shapes.image(s, rec.getString("image"));
        return new JSONObject()
                .put("name", new JSONObject().put("text", rec.getString("name")))
                .put("image", new JSONArray().put(new JSONObject().put("src", image.getString("path"))))
                .put("ratio", image.getJSONArray("ratio"));
    }

    /** The cover content: the post's image as background, with its video when it has one. */
    private static JSONObject cover(ShopServer s, JSONObject rec) throws JSONException {
        JSONObject background = background(s, rec.getString("image"));
        if (rec.has("video")) {
            background.put("video", rec.getJSONObject("video"));
        }
        return new JSONObject().put("background", background);
    }

    /** {image[{src, width, height}]} of a placeholder image name. */
    private static JSONObject background(ShopServer s, String name) throws JSONException {
        JSONObject image = Shapes.image(s, name);
        JSONArray ratio = image.getJSONArray("ratio");
        return new JSONObject().put("image", new JSONArray().put(new JSONObject()
                .put("src", image.getString("path")).put("width", ratio.getInt(0)).put("height", ratio.getInt(1))));
    }

    /**
     * A content row of the post: a link row {link{title{text}, description{text}, image, appLink}},
     * else {background{image, video}, title{text}, description{text}, align, coords[{good}]} with
     * the product cell of its product as the red dot.
     */
    private static JSONObject row(ShopServer s, ShopServer.Request req, JSONObject rec) throws JSONException {
        if (rec.has("link")) {
            JSONObject link = rec.getJSONObject("link");
            return new JSONObject().put("link", new JSONObject()
                    .put("title", new JSONObject().put("text", link.getString("title")))
                    .put("description", new JSONObject().put("text", link.getString("description")))
                    .put("image", background(s, link.getString("image")).getJSONArray("image"))
                    .put("appLink", link.getJSONObject("to")));
        }
        JSONObject background = rec.has("image") ? background(s, rec.getString("image")) : new JSONObject();
        if (rec.has("video")) {
            background.put("video", rec.getJSONObject("video"));
        }
        JSONObject out = new JSONObject().put("background", background);
        for (String key : new String[] {"title", "description"}) {
            if (rec.has(key)) {
                out.put(key, new JSONObject().put("text", rec.getString(key)));
            }
        }
        if (rec.has("align")) {
            out.put("align", rec.getJSONArray("align"));
        }
        if (rec.has("product")) {
            JSONObject good = Shapes.productCell(s, req, s.data.find("products", "id", rec.getString("product")));
            out.put("coords", new JSONArray().put(new JSONObject().put("good", good)));
        }
        return out;
    }

    private static JSONObject times(JSONObject rec, JSONObject out) throws JSONException {
        if (rec.has("start")) {
            out.put("startTime", rec.getString("start")).put("endTime", rec.getString("end"));
        }
        return out;
    }

    /** The page size the status' limitation gives for {@code key}. */
    private static int limit(ShopServer s, String key) throws JSONException {
        return s.data.obj("status").getJSONObject("limitation").optInt(key, 20);
    }

    /**
     * The page of {@code all} from the request's skip (0 when absent) of its limit ({@code def}
     * when absent), bare; while more remain, a "link" header names the next page with rel="next".
     */
    private static Object page(ShopServer s, ShopServer.Request req, JSONArray all, int def) throws JSONException {
        int skip = req.intParam("skip", 0), limit = req.intParam("limit", def);
        JSONObject page = ShopServer.page(all, skip, limit);
        ShopServer.Reply reply = ShopServer.Reply.json(page.getJSONArray("list").toString());
        if (page.getInt("isLast") == 0) {
            Map<String, String> next = new TreeMap<>(req.query);
            next.put("skip", String.valueOf(page.getInt("skip")));
            next.put("limit", String.valueOf(limit));
            StringBuilder url = new StringBuilder(s.base()).append(req.path).append('?');
            for (Map.Entry<String, String> e : next.entrySet()) {
                url.append(e.getKey()).append('=').append(Store.enc(e.getValue())).append('&');
            }
            reply.header("link", "<" + url.substring(0, url.length() - 1) + ">; rel=\"next\"");
        }
        return reply;
    }
}

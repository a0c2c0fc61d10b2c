package shopstub;

import org.json.JSONObject;

/** The texts the app shows as they stand: the terms of use and the privacy policy (data: text.json). */
final class TextRoutes {
    private TextRoutes() {
    }

    static void register(ShopServer s) {
        s.route("setting/terms\\.asp", req -> new JSONObject().put("text", s.data.obj("terms").getString("text")));
        s.route("setting/privacy\\.asp", req -> new JSONObject().put("text", s.data.obj("privacy").getString("text")));
    }
}

package shopstub;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;

/** SetHeartLoader's paths: a member's heart on a product (group 0) or a brand (group 1), added or removed. */
final class HeartRoutes {
    private HeartRoutes() {
    }

    static void register(ShopServer s) {
        s.route("mypage/(add|remove)heart\\.asp", req -> heart(s, req));
    }

    static JSONObject heart(ShopServer s, ShopServer.Request req) throws JSONException {
        String member = s.store.member(req);
        if (member == null) {
            return ShopServer.fail("로그인이 필요합니다.");
        }
        Set<String> hearts = s.store.hearts(req.param("group").equals("1") ? s.store.brandHearts : s.store.productHearts, member);
        synchronized (s.store) {
            if (req.group(1).equals("add")) {
                hearts.add(req.param("idx"));
            } else {
                hearts.remove(req.param("idx"));
            }
        }
        return new JSONObject();
    }
}

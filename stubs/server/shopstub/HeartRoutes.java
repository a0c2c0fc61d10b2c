package shopstub;

import org.json.JSONObject;

import java.util.Map;
import java.util.Set;

/** SetHeartLoader's paths: a signed-in member adds or removes a heart on a product (group 0) or a brand (group 1). */
final class HeartRoutes {
    private HeartRoutes() {
    }

    static void register(ShopServer s) {
        s.route("mypage/addheart\\.asp", req -> heart(s, req, true));
        s.route("mypage/removeheart\\.asp", req -> heart(s, req, false));
    }

    /** Only "result" is read; the member's heart set keeps the change. */
    static JSONObject heart(ShopServer s, ShopServer.Request req, boolean add) throws Exception {
        String member = s.store.member(req);
        if (member == null) {
            return ShopServer.fail("로그인이 필요합니다.");
        }
        Map<String, Set<String>> which = "1".equals(req.param("group")) ? s.store.brandHearts : s.store.productHearts;
        synchronized (s.store) {
            Set<String> hearts = s.store.hearts(which, member);
            if (add) {
                hearts.add(req.param("idx"));
            } else {
                hearts.remove(req.param("idx"));
            }
        }
        return new JSONObject();
    }
}

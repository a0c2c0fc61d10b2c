package shopstub;

import org.json.JSONObject;

import java.util.Set;

/** The product heart paths (SetHeartLoader, group 0): a signed-in member adds or removes a product's heart. */
final class HeartRoutes {
    private HeartRoutes() {
    }

    static void register(ShopServer s) {
        s.route("mypage/addheart\\.asp", req -> heart(s, req, true));
        s.route("mypage/removeheart\\.asp", req -> heart(s, req, false));
    }

    /** SetHeartLoader's reply (only "result" is read); the member's product hearts keep the change. */
    static JSONObject heart(ShopServer s, ShopServer.Request req, boolean add) throws Exception {
        String member = s.store.member(req);
        if (member == null) {
            return ShopServer.fail("로그인이 필요합니다.");
        }
        synchronized (s.store) {
            Set<String> hearts = s.store.hearts(s.store.productHearts, member);
            if (add) {
                hearts.add(req.param("idx"));
            } else {
                hearts.remove(req.param("idx"));
            }
        }
        return new JSONObject();
    }
}

package shopstub;

import org.json.JSONObject;

import java.util.Set;

/** SetHeartLoader's paths for products: the signed-in member's product hearts added and removed (Store.productHearts). */
final class HeartRoutes {
    private HeartRoutes() {
    }

    static void register(ShopServer s) {
        s.route("mypage/(add|remove)heart\\.asp", req -> {
            String member = s.store.member(req);
            if (member == null) {
                return ShopServer.fail("로그인이 필요합니다.");
            }
            synchronized (s.store) {
                Set<String> hearts = s.store.hearts(s.store.productHearts, member);
                if ("add".equals(req.group(1))) {
                    hearts.add(req.param("idx"));
                } else {
                    hearts.remove(req.param("idx"));
                }
            }
            return new JSONObject();
        });
    }
}

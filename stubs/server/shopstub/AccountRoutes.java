package shopstub;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in, sign-up and guest paths, computed from the Store's members and the data's orders. The password arrives as the app hashes it and is
 * compared as it stands; sign-in and sign-up answer the member cookie with Set-Cookie, the guest
 * path the order-lookup or guest-cart cookie.
 */
final class AccountRoutes {
    private AccountRoutes() {
    }

    static void register(ShopServer s) {
        s.route("user/login\\.asp", req -> login(s, req));
        s.route("user/signup\\.asp", req -> signup(s, req));
        s.route("user/guest\\.asp", req -> guest(s, req));
    }

    /** LoginLoader: data1 the id, data2 the hashed password → {cartcount} of the member's cart and the member cookie. */
    static Object login(ShopServer s, ShopServer.Request req) throws JSONException {
        String id = req.decoded("data1");
        JSONObject member;
        synchronized (s.store) {
            member = s.store.members.get(id);
        }
        if (member == null || !member.optString("pw").equals(req.param("data2"))) {
            return ShopServer.fail("아이디 또는 비밀번호가 일치하지 않습니다.");
        }
        return signedIn(s, id);
    }

    /**
     * SignupLoader: data1 id, data2 hashed password, data3 name, data4 email, data9 phone, data7/8/10
     * the email, push and sms consents ("y"/"n") → a new member, signed in; a taken id fails.
     */
    static Object signup(ShopServer s, ShopServer.Request req) throws JSONException {
        String id = req.decoded("data1");
        synchronized (s.store) {
            if (s.store.members.containsKey(id)) {
                return ShopServer.fail("이미 사용 중인 아이디입니다.");
            }
            s.store.members.put(id, new JSONObject()
                    .put("id", id)
                    .put("pw", req.param("data2"))
                    .put("name", req.decoded("data3"))
                    .put("email", req.decoded("data4"))
                    .put("phone", req.decoded("data9"))
                    .put("receiveemail", req.decoded("data7"))
                    .put("receivepush", req.decoded("data8"))
                    .put("receivesms", req.decoded("data10")));
        }
        return signedIn(s, id);
    }

    private static ShopServer.Reply signedIn(ShopServer s, String id) throws JSONException {
        String cookie = s.store.signIn(id);
        ShopServer.Request as = new ShopServer.Request();
        as.cookie = cookie;
        JSONObject out = new JSONObject().put("result", "ok").put("cartcount", s.store.cartCount(as));
        return ShopServer.Reply.json(out.toString()).header("Set-Cookie", cookie);
    }

    /**
     * GuestLoader: with data1 the order serial and data2 the guest's name, the order-lookup cookie of
     * the data's matching guest order; with no parameters, a new guest cart's cookie.
     */
    static Object guest(ShopServer s, ShopServer.Request req) throws JSONException {
        String serial = req.decoded("data1");
        if (serial.isEmpty()) {
            return ShopServer.Reply.json(new JSONObject().put("result", "ok").toString()).header("Set-Cookie", s.store.guestCart());
        }
        JSONObject order = s.data.find("orders", "serial", serial);
        if (order == null || !order.has("guest") || !order.getString("guest").equals(req.decoded("data2"))) {
            return ShopServer.fail("주문번호와 주문자 이름에 맞는 주문이 없습니다.");
        }
        return ShopServer.Reply.json(new JSONObject().put("result", "ok").toString()).header("Set-Cookie", s.store.guestOrder(serial));
    }
}

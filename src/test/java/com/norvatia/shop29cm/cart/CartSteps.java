/*
 * Seeds and reads carts held by the stub shop server, and starts the app for cart tests. fill
 * replaces an owner's cart before the app opens it, and lines reads the same store afterwards to
 * see what the app changed. Owners are keyed "m:" plus a member or "g:" plus a guest cart id.
 */
package com.norvatia.shop29cm.cart;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import shophost.Host;
import shopstub.ShopServer;

import static com.norvatia.shop29cm.AppSteps.setUserSetting;

/** Steps the cart and heart tests share: each test's member (or guest cart) is its own. */
final class CartSteps {
    private CartSteps() {
    }

    /** Starts the app from its launcher with the cookie stored under {@code key}, closing the start popups. */
    static Host start(String key, String cookie) throws IOException {
        Host host = new Host();
        // The cookie is stored before launch, so it is already in place when the app starts.
        setUserSetting(key, cookie);
        host.launch(null);
        host.settle(3000);
        // Closes popups one at a time until no close button is left.
        while (host.find("닫기") != null) {
            host.step("닫기");
        }
        return host;
    }

    /** Puts {@code lines}, oldest first, in the cart of {@code owner} ("m:member" or "g:guest cart"). */
    static void fill(String owner, JSONObject... lines) throws IOException {
        // Wrapped in an ArrayList because Arrays.asList is fixed-size and the app must be able to
        // add and remove lines; any earlier cart of the owner is replaced.
        ShopServer.start().store.carts.put(owner, new ArrayList<>(Arrays.asList(lines)));
    }

    /** A cart line as the product screen adds it. */
    static JSONObject line(String idx, String optioncode, int count, String message) throws Exception {
        return new JSONObject().put("idx", idx).put("optioncode", optioncode).put("count", count).put("message", message);
    }

    /** The lines of the cart of {@code owner} ("m:member" or "g:guest cart"), each "idx optioncode count". */
    static List<String> lines(Host host, String owner) {
        List<String> out = new ArrayList<>();
        // Copies while holding the store's lock; an owner with no cart yields an empty list.
        synchronized (host.server.store) {
            for (JSONObject l : host.server.store.carts.getOrDefault(owner, new ArrayList<>())) {
                out.add(l.optString("idx") + " " + l.optString("optioncode") + " " + l.optInt("count"));
            }
        }
        return out;
    }
}

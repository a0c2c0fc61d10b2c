package shopstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The paths of the settings and help screens: the member's push switches and the latest app
 * version, the notices paged by idx, and the help centre's contacts and FAQ.
 */
final class SettingRoutes {
    /** The switches UpdateSettingLoader sends. */
    private static final String[] SWITCHES = {"pt", "specialorder", "stylebook", "event", "etc"};

    /** member id → the push switches the member stored, {pt, specialorder, stylebook, event, etc: "y"/"n"}. */
    private static final Map<String, JSONObject> pushMenus = new HashMap<>();

    private SettingRoutes() {
    }

    static void register(ShopServer s) {
        s.store.addMembers(s.data.arr("settingmembers"));
        s.route("setting/setting\\.asp", req -> setting(s, req));
        s.route("setting/updatesetting\\.asp", req -> updateSetting(s, req));
        s.route("setting/noticelist\\.asp", req -> notices(s, ""));
        s.route("setting/noticelistmore\\.asp", req -> notices(s, req.param("nextidx")));
        s.route("cscenter/help\\.asp", req -> help(s));
    }

    /**
     * SettingLoader's reply: the latest version (the data's, which -Dshop.latest_and overrides) and,
     * for a member, the member's push switches (the data's defaults until the member changes them).
     */
    static JSONObject setting(ShopServer s, ShopServer.Request req) throws JSONException {
        JSONObject setting = s.data.obj("setting");
        JSONObject out = new JSONObject().put("version_and", System.getProperty("shop.latest_and", setting.getString("version_and")));
        String member = s.store.member(req);
        if (member != null) {
            out.put("pushmenu", pushMenu(s, member));
        }
        return out;
    }

    /** UpdateSettingLoader: keeps the switches the member sent; a guest has none to keep. */
    static JSONObject updateSetting(ShopServer s, ShopServer.Request req) throws JSONException {
        String member = s.store.member(req);
        if (member == null) {
            return ShopServer.fail("로그인이 필요합니다.");
        }
        synchronized (pushMenus) {
            JSONObject menu = pushMenu(s, member);
            for (String key : SWITCHES) {
                if ("y".equals(req.param(key)) || "n".equals(req.param(key))) {
                    menu.put(key, req.param(key));
                }
            }
        }
        return new JSONObject();
    }

    private static JSONObject pushMenu(ShopServer s, String member) throws JSONException {
        synchronized (pushMenus) {
            JSONObject menu = pushMenus.get(member);
            if (menu == null) {
                menu = new JSONObject(s.data.obj("setting").getJSONObject("pushmenu").toString());
                pushMenus.put(member, menu);
            }
            return menu;
        }
    }

    /**
     * NoticeListLoader's reply: a page of the notices, newest (highest idx) first, from the notice
     * of idx {@code from} ("" for the first page); nextidx is the idx the next page starts from, ""
     * after the last. -Dshop.notices=N keeps only the data's N newest notices (0: none).
     */
    static JSONObject notices(ShopServer s, String from) throws JSONException {
        JSONArray all = s.data.arr("notices");
        int held = Math.min(all.length(), Integer.getInteger("shop.notices", all.length()));
        int limit = s.data.obj("setting").getInt("noticepage");
        int start = 0;
        while (!from.isEmpty() && start < held && Integer.parseInt(all.getJSONObject(start).getString("idx")) > Integer.parseInt(from)) {
            start++;
        }
        JSONArray list = new JSONArray();
        for (int i = start; i < Math.min(held, start + limit); i++) {
            JSONObject n = all.getJSONObject(i);
            JSONObject notice = new JSONObject()
                    .put("title", n.getString("title"))
                    .put("text", n.getString("text"))
                    .put("isnew", n.getBoolean("new") ? "y" : "n");
            if (n.has("link")) {
                notice.put("link", n.getJSONObject("link"));
            }
            list.put(notice);
        }
        String next = start + limit < held ? all.getJSONObject(start + limit).getString("idx") : "";
        return new JSONObject().put("nextidx", next).put("list", list);
    }

    /** HelpListLoader's reply: the contacts and hours, and the FAQ, each tagged with its group's title from the status. */
    static JSONObject help(ShopServer s) throws JSONException {
        JSONObject help = s.data.obj("help");
        JSONArray groups = s.data.obj("status").getJSONArray("faqgroup");
        JSONArray faq = new JSONArray();
        JSONArray given = help.getJSONArray("faq");
        for (int i = 0; i < given.length(); i++) {
            JSONObject q = given.getJSONObject(i);
            String menu = "";
            for (int g = 0; g < groups.length(); g++) {
                if (q.getString("group").equals(groups.getJSONObject(g).getString("idx"))) {
                    menu = groups.getJSONObject(g).getString("title");
                }
            }
            faq.put(new JSONObject()
                    .put("group", q.getString("group"))
                    .put("menu", menu)
                    .put("question", q.getString("question"))
                    .put("answer", q.getString("answer")));
        }
        return new JSONObject()
                .put("phone", help.getString("phone"))
                .put("email", help.getString("email"))
                .put("hours", help.getJSONArray("hours"))
                .put("faq", faq);
    }
}

package shopstub;

/** Registers each area's paths on the stand-in server. */
final class Routes {
    private Routes() {
    }

    static void registerAll(ShopServer s) {
        StartRoutes.register(s);
        SettingRoutes.register(s);
        TextRoutes.register(s);
        AccountRoutes.register(s);
        MyPageRoutes.register(s);
        HeartRoutes.register(s);
    }
}

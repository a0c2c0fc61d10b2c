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
        BrandRoutes.register(s);
        SearchRoutes.register(s);
        ShopRoutes.register(s);
        ChannelRoutes.register(s);
        PTRoutes.register(s);
        ProductRoutes.register(s);
        MyPageRoutes.register(s);
        EventRoutes.register(s);
        CartRoutes.register(s);
        ReviewRoutes.register(s);
    }
}

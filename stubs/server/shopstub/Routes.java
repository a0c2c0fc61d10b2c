package shopstub;

/** Registers each area's paths on the stand-in server. */
final class Routes {
    private Routes() {
    }

    static void registerAll(ShopServer s) {
        StartRoutes.register(s);
        ProductRoutes.register(s);
        HeartRoutes.register(s);
    }
}

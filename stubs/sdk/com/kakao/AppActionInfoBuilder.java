package com.kakao;

/**
 * Stand-in for the Kakao SDK's AppActionInfoBuilder: not served here; it builds the empty action
 * info the app action builder stand-in takes.
 */
public class AppActionInfoBuilder {

    /**
     * The built action info; the real SDK keeps it in another package, the app never names it.
     */
    public static class AppActionInfo {
        AppActionInfo() {
        }
    }

    private AppActionInfoBuilder() {
    }

    public static AppActionInfoBuilder createAndroidActionInfoBuilder() {
        return new AppActionInfoBuilder();
    }

    public static AppActionInfoBuilder createiOSActionInfoBuilder() {
        return new AppActionInfoBuilder();
    }

    public AppActionInfoBuilder setExecuteParam(String executeParam) {
        return this;
    }

    public AppActionInfoBuilder setMarketParam(String marketParam) {
        return this;
    }

    public AppActionInfo build() {
        return new AppActionInfo();
    }
}

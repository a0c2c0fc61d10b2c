package com.kakao;

/**
 * Stand-in for the Kakao SDK's AppActionInfoBuilder: not served here; it builds the action info
 * the app action builder stand-in takes, which reads as "os:executeParam".
 */
public class AppActionInfoBuilder {
    private final String os;
    private String executeParam;

    /**
     * The built action info; the real SDK keeps it in another package, the app never names it.
     */
    public static class AppActionInfo {
        private final String text;

        AppActionInfo(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    private AppActionInfoBuilder(String os) {
        this.os = os;
    }

    public static AppActionInfoBuilder createAndroidActionInfoBuilder() {
        return new AppActionInfoBuilder("android");
    }

    public static AppActionInfoBuilder createiOSActionInfoBuilder() {
        return new AppActionInfoBuilder("ios");
    }

    public AppActionInfoBuilder setExecuteParam(String executeParam) {
        this.executeParam = executeParam;
        return this;
    }

    public AppActionInfoBuilder setMarketParam(String marketParam) {
        return this;
    }

    public AppActionInfo build() {
        return new AppActionInfo(os + ":" + executeParam);
    }
}

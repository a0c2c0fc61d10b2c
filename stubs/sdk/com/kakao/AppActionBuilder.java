package com.kakao;

/**
 * Stand-in for the Kakao SDK's AppActionBuilder: not served here; it builds the empty app action
 * the message builder stand-in takes.
 */
public class AppActionBuilder {

    /**
     * The built app action; the real SDK keeps it in another package, the app never names it.
     */
    public static class Action {
        Action() {
        }
    }

    public AppActionBuilder addActionInfo(AppActionInfoBuilder.AppActionInfo actionInfo) {
        return this;
    }

    public Action build() {
        return new Action();
    }
}

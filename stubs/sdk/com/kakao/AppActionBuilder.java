package com.kakao;

/**
 * Stand-in for the Kakao SDK's AppActionBuilder: not served here; it builds the app action the
 * message builder stand-in takes, which reads as its action infos' execute parameters.
 */
public class AppActionBuilder {
    private final StringBuilder infos = new StringBuilder();

    /**
     * The built app action; the real SDK keeps it in another package, the app never names it.
     */
    public static class Action {
        private final String infos;

        Action(String infos) {
            this.infos = infos;
        }

        @Override
        public String toString() {
            return infos;
        }
    }

    public AppActionBuilder addActionInfo(AppActionInfoBuilder.AppActionInfo actionInfo) {
        infos.append(infos.length() == 0 ? "" : " ").append(actionInfo);
        return this;
    }

    public Action build() {
        return new Action(infos.toString());
    }
}

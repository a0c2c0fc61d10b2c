package com.igaworks.adbrix;

/**
 * Stand-in for the IGAWorks SDK's IgawAdbrix: not served here; retention events are not reported.
 */
public class IgawAdbrix {

    public static void retention(String activityName) {
    }
}

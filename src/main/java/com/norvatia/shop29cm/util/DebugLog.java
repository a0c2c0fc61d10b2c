/*
 * Logging entry points whose bodies are empty, so every call does nothing.
 */
package com.norvatia.shop29cm.util;

public class DebugLog {

    public static final String TAG_DEBUG = "29CM";

    public static void error(String message) {
    }

    public static void data(String message) {
    }

}

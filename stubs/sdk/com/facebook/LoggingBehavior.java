package com.facebook;

/**
 * Stand-in for the Facebook SDK's LoggingBehavior: not served here; only the value the app passes.
 */
public enum LoggingBehavior {
    APP_EVENTS
}

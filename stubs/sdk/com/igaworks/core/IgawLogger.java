package com.igaworks.core;

import android.content.Context;

/**
 * Stand-in for the IGAWorks SDK's IgawLogger: not served here; log lines are dropped.
 */
public class IgawLogger {

    public static void Logging(Context context, String tag, String msg, int logLevel) {
    }
}

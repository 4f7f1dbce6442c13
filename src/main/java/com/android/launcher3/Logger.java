/*
 * Writes any value, null included, to the debug log as its String.valueOf text.
 */
package com.android.launcher3;

import android.util.Log;

/**
 * Debug logging for the launcher, through android.util.Log.
 */
public class Logger {

    public static void logd(String tag, Object value) {
        Log.d(tag, String.valueOf(value));
    }
}

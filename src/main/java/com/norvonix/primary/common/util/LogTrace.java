/*
 * Writes messages to Android's log under one fixed tag.
 */
package com.norvonix.primary.common.util;

import android.util.Log;

public class LogTrace {
    private static final String TAGINFO = "bbclog";

    /**
     * Always logs at error level; null becomes the text "java.lang.NullPointerException" so
     * something is still written.
     */
    public static void trace(String msg) {
        if (msg == null) {
            msg = "java.lang.NullPointerException";
        }
        Log.e(TAGINFO, msg);
    }

    public static void trace(int msg) {
        trace("" + msg);
    }

    /**
     * Level 1 maps to info, 2 to warn, 3 to error and any other value to info; a null message is
     * silently dropped.
     */
    public static void trace(String msg, int level) {
        if (msg == null) {
            return;
        }

        switch (level) {
            case 1:
                Log.i(TAGINFO, msg);
                break;

            case 2:
                Log.w(TAGINFO, msg);
                break;

            case 3:
                Log.e(TAGINFO, msg);
                break;

            default:
                Log.i(TAGINFO, msg);
                break;
        }

    }
}

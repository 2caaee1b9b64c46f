/*
 * Wraps android.util.Log for one tag. Each getInstance call builds a new logger, and e logs a null
 * message as the text null.
 */
package com.tellerel.sdk2.utils.log;

import android.util.Log;

/**
 * Logs under one tag through android.util.Log.
 */
public class LogU {

    private final String tag;

    private LogU(String tag) {
        this.tag = tag;
    }

    public static LogU getInstance(String tag) {
        return new LogU(tag);
    }

    public void e(String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}

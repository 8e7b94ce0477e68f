/*
 * Logs a message at error level and turns a null message into the text "null".
 */
package com.pelnotra.supplieshousekeeper.util.log;

import android.util.Log;

/**
 * Error-level logging through android.util.Log.
 */
public class LoggerUtil {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}

/*
 * Logs info messages under one fixed tag.
 */
package com.teldetro.wwtpos.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "wwtpos";

    public static void i(String msg) {
        // String.valueOf turns a null message into the text "null" before logging.
        Log.i(TAG, String.valueOf(msg));
    }
}

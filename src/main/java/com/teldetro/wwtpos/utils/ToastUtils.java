/*
 * Shows a toast with the given text, short by default or for the given duration.
 */
package com.teldetro.wwtpos.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
     */
    public static void show(Context context, String text, int duration) {
        // Toast.show needs a thread with a Looper, which is why UpdateService posts its calls to
        // the main thread.
        Toast.makeText(context, text, duration).show();
    }
}

package com.teldetro.wwtpos.view;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler on the main looper, declared as a top-level class: unlike an anonymous Handler it holds
 * no reference to the screen that creates it, so messages still queued cannot keep that screen
 * alive.
 */
public class WeakHandler extends Handler {

    public WeakHandler() {
        super(Looper.getMainLooper());
    }
}

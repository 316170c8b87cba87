/*
 * Singleton around one screen-bright wake lock. init must run before setScreenKeepLignt, and until
 * it does, both acquiring and releasing silently do nothing.
 */
package com.teldetro.wwtpos.utils;

import android.content.Context;
import android.os.PowerManager;

public class KeepScreenLight {

    private static KeepScreenLight instance = new KeepScreenLight();
    private Context mContext;
    PowerManager pm;
    PowerManager.WakeLock wl;

    public static KeepScreenLight getInstance() {
        if(instance == null){
            instance = new KeepScreenLight();
        }
        return instance;
    }

    private KeepScreenLight() {

    }

    /**
     * Each call creates a new lock that replaces the field. The stored context is whatever the
     * caller passes in.
     */
    public void init(Context ctx) {
        mContext = ctx;
        pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "wwtpos");
        // Because the lock is not reference-counted, one release clears repeated acquires.
        wl.setReferenceCounted(false);
    }

    public void setScreenKeepLignt(boolean keepOn) {
        if (keepOn) {
            if(wl!=null) {
                wl.acquire();
            }
        } else {
            if(wl!=null) {
                wl.release();
            }
        }
    }
}

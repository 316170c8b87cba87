/*
 * Checks whether the device currently has a connected network, using the system connectivity
 * service.
 */
package com.teldetro.wwtpos.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * True when the device has a connected network.
     */
    public static boolean isAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as unavailable; a connected network does not
        // prove that a server can be reached.
        return info != null && info.isConnected();
    }
}

/*
 * Reports whether any of the given runtime permissions has not been granted, checking each one
 * against the application context.
 */
package com.teldetro.wwtpos.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionsChecker {
    private final Context mContext;

    public PermissionsChecker(Context context) {
        // Keeping only the application context stops the checker from retaining an Activity.
        mContext = context.getApplicationContext();
    }

    // 判断权限集合
    public boolean lacksPermissions(String... permissions) {
        // This returns true at the first missing permission, so later ones are neither checked nor
        // logged; an empty argument list gives false.
        for (String permission : permissions) {
            boolean lacks = lacksPermission(permission);
            LogUtils.i(permission + " " + lacks);
            if (lacks) {
                return true;
            }
        }
        return false;
    }

    // 判断是否缺少权限
    private boolean lacksPermission(String permission) {
        return ContextCompat.checkSelfPermission(mContext, permission) !=
                PackageManager.PERMISSION_GRANTED;
    }
}

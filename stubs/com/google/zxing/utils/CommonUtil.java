// Stand-in for the zxing Android helper com.google.zxing.utils.CommonUtil (not part of zxing
// core): tells whether the camera can be opened, by opening and releasing it.
package com.google.zxing.utils;

import android.hardware.Camera;

public class CommonUtil {

    @SuppressWarnings("deprecation")
    public static boolean isCameraCanUse() {
        Camera camera = null;
        try {
            camera = Camera.open();
            return camera != null;
        } catch (RuntimeException e) {
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }
}

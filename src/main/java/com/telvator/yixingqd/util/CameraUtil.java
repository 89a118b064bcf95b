/*
 * Checks whether the default camera can be opened and releases it at once; a null camera or any
 * exception while opening counts as unavailable.
 */
package com.telvator.yixingqd.util;

import android.hardware.Camera;

public class CameraUtil {

    public static boolean isCameraAvailable() {
        Camera camera = null;
        boolean isCameraUseable = false;
        try {
            camera = Camera.open();
            isCameraUseable = camera != null;
        } catch (Exception e) {
            isCameraUseable = false;
        }
        if (isCameraUseable) {
            if (camera != null) {
                camera.release();
            }
        }
        return isCameraUseable;
    }

}

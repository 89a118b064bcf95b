package com.telvator.yixingqd.camera;

import com.telvator.yixingqd.util.Logger;

/**
 * Hooks run when CameraManager opens and releases the camera. The torch is left to the camera's
 * own parameters (off by default), so the hooks only record the change in the log.
 */
final class CameraStateHelper {

    private CameraStateHelper() {
    }

    static void onCameraOpened() {
        Logger.logDebug("camera opened");
    }

    static void onCameraClosed() {
        Logger.logDebug("camera closed");
    }
}

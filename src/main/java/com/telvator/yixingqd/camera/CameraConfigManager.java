package com.telvator.yixingqd.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.Display;
import android.view.WindowManager;

import com.telvator.yixingqd.util.Logger;

import java.util.List;

/**
 * Reads the screen size and the camera's preview format once, picks the preview size closest to
 * the screen, and applies it on every open. The scan screen is portrait while the camera sensor
 * is landscape, so sizes are matched against the screen with its axes swapped and the preview is
 * turned by 90 degrees.
 */
final class CameraConfigManager {
    private final Context context;
    private Point screenResolution;
    private Point cameraResolution;
    private int previewFormat;
    private String previewFormatString;

    CameraConfigManager(Context context) {
        this.context = context;
    }

    void initFromCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        previewFormat = parameters.getPreviewFormat();
        previewFormatString = parameters.get("preview-format");
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        screenResolution = new Point(display.getWidth(), display.getHeight());
        Point screenForCamera = new Point(screenResolution);
        if (screenForCamera.x < screenForCamera.y) {
            screenForCamera.x = screenResolution.y;
            screenForCamera.y = screenResolution.x;
        }
        cameraResolution = findBestPreviewSize(parameters, screenForCamera);
        Logger.logDebug("screen " + screenResolution + ", camera " + cameraResolution + ", format " + previewFormat + "/" + previewFormatString);
    }

    void setDesiredCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        camera.setParameters(parameters);
        camera.setDisplayOrientation(90);
    }

    Point getCameraResolution() {
        return cameraResolution;
    }

    Point getScreenResolution() {
        return screenResolution;
    }

    int getPreviewFormat() {
        return previewFormat;
    }

    String getPreviewFormatString() {
        return previewFormatString;
    }

    /**
     * The supported size with the smallest summed difference to the screen; without a list, the
     * screen size rounded down to multiples of 8.
     */
    private static Point findBestPreviewSize(Camera.Parameters parameters, Point screen) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        Point best = null;
        int bestDiff = Integer.MAX_VALUE;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                int diff = Math.abs(size.width - screen.x) + Math.abs(size.height - screen.y);
                if (diff < bestDiff) {
                    bestDiff = diff;
                    best = new Point(size.width, size.height);
                }
            }
        }
        if (best == null) {
            best = new Point((screen.x >> 3) << 3, (screen.y >> 3) << 3);
        }
        return best;
    }
}

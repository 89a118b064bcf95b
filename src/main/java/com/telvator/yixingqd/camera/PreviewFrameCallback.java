package com.telvator.yixingqd.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import com.telvator.yixingqd.util.Logger;

/**
 * Hands one preview frame to the handler armed by requestPreviewFrame, as a message whose arg1 and
 * arg2 are the frame's width and height and whose obj is the YUV data.
 */
final class PreviewFrameCallback implements Camera.PreviewCallback {
    private final CameraConfigManager configManager;
    private final boolean useOneShotPreview;
    private Handler previewHandler;
    private int previewMessage;

    PreviewFrameCallback(CameraConfigManager configManager, boolean useOneShotPreview) {
        this.configManager = configManager;
        this.useOneShotPreview = useOneShotPreview;
    }

    /**
     * Arms one delivery. A null handler drops the frames that still arrive.
     */
    void requestPreviewFrame(Handler handler, int message) {
        this.previewHandler = handler;
        this.previewMessage = message;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Point cameraResolution = configManager.getCameraResolution();
        if (!useOneShotPreview) {
            camera.setPreviewCallback(null);
        }
        if (previewHandler != null) {
            Message message = previewHandler.obtainMessage(previewMessage, cameraResolution.x, cameraResolution.y, data);
            message.sendToTarget();
            previewHandler = null;
        } else {
            Logger.logDebug("Got preview frame, but no handler for it");
        }
    }
}

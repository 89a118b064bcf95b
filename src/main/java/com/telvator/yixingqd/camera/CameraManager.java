/*
 * Wraps the device camera for a scanning screen as one shared instance: init creates it,
 * openDriver opens and configures the camera on a surface, and startPreview begins frames.
 * requestPreviewFrame and requestAutoFocus then pass one result each to a Handler through the
 * shared callback objects. stopPreview detaches those handlers, and closeDriver releases the
 * camera so that openDriver can open it again. getFramingRect picks a centred square on screen,
 * getFramingRectInPreview maps it into preview coordinates, and buildLuminanceSource crops each
 * preview frame to that square.
 */
package com.telvator.yixingqd.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager{
    private static CameraManager instance;
    static final int sdkVersion;
    private final CameraConfigManager configManager;
    /**
     * True when the SDK level is above 3; it picks a one-shot preview callback, which delivers one
     * frame per request, over a persistent one.
     */
    private final boolean useOneShotPreview;
    private final FocusCallback autoFocusCallback;
    private Camera camera;
    /**
     * Stays true after closeDriver, so hardware parameters are read only on the first open, while
     * the desired parameters are applied on every open.
     */
    private boolean initialized;
    /**
     * Set only between startPreview and stopPreview; frame and focus requests are ignored outside
     * that window.
     */
    private boolean previewing;
    private final PreviewFrameCallback previewCallback;
    /**
     * Computed once and never reset, so later changes to screen or camera resolution are not
     * reflected.
     */
    private Rect framingRectInPreview;
    private Rect framingRect;

    private CameraManager(Context context) {
        this.configManager = new CameraConfigManager(context);
        this.useOneShotPreview = Integer.parseInt(Build.VERSION.SDK) > 3;
        this.previewCallback = new PreviewFrameCallback(this.configManager, this.useOneShotPreview);
        this.autoFocusCallback = new FocusCallback();
    }

    public static void init(Context context) {
        // Only the first call builds the instance; later calls ignore their context.
        if(instance == null) {
            instance = new CameraManager(context);
        }

    }

    /**
     * Returns null until init has run.
     */
    public static CameraManager getInstance() {
        return instance;
    }

    public void requestPreviewFrame(Handler handler, int message) {
        Camera theCamera = this.camera;
        if(theCamera != null && this.previewing) {
            this.previewCallback.requestPreviewFrame(handler, message);
            // A one-shot callback must be registered again for every frame request; a persistent
            // one stays registered until stopPreview clears it.
            if(this.useOneShotPreview) {
                theCamera.setOneShotPreviewCallback(this.previewCallback);
            } else {
                theCamera.setPreviewCallback(this.previewCallback);
            }
        }

    }

    public Rect getFramingRectInPreview() {
        if(this.framingRectInPreview == null) {
            Rect rect = new Rect(this.getFramingRect());
            Point cameraResolution = this.configManager.getCameraResolution();
            Point screenResolution = this.configManager.getScreenResolution();
            // Screen x maps onto camera y and screen y onto camera x; with screen 720x1280 and
            // camera 1920x1080, a left of 108 becomes 108*1080/720=162 and a top of 388 becomes
            // 388*1920/1280=582.
            rect.left = rect.left * cameraResolution.y / screenResolution.x;
            rect.right = rect.right * cameraResolution.y / screenResolution.x;
            rect.top = rect.top * cameraResolution.x / screenResolution.y;
            rect.bottom = rect.bottom * cameraResolution.x / screenResolution.y;
            this.framingRectInPreview = rect;
        }

        return this.framingRectInPreview;
    }

    public void startPreview() {
        Camera theCamera = this.camera;
        if(theCamera != null && !this.previewing) {
            theCamera.startPreview();
            this.previewing = true;
        }

    }

    public void stopPreview() {
        if(this.camera != null && this.previewing) {
            // Only the persistent callback needs removing here; the camera drops a one-shot
            // callback after it fires.
            if(!this.useOneShotPreview) {
                this.camera.setPreviewCallback((Camera.PreviewCallback)null);
            }

            this.camera.stopPreview();
            // Clearing both handlers means a frame or focus result that arrives after stopping
            // posts no message.
            this.previewCallback.requestPreviewFrame((Handler)null, 0);
            this.autoFocusCallback.setHandler((Handler)null, 0);
            this.previewing = false;
        }

    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if(this.camera == null) {
            // Camera.open can return null, and that case is turned into an IOException.
            this.camera = Camera.open();
            if(this.camera == null) {
                throw new IOException();
            }

            Camera theCamera = this.camera;
            // The preview surface and the parameters are set before startPreview can be called.
            theCamera.setPreviewDisplay(holder);
            if(!this.initialized) {
                this.initialized = true;
                this.configManager.initFromCameraParameters(this.camera);
            }

            this.configManager.setDesiredCameraParameters(this.camera);
            CameraStateHelper.onCameraOpened();
        }

    }

    public Rect getFramingRect() {
        Point screenResolution = this.configManager.getScreenResolution();
        if(screenResolution == null) {
            return null;
        } else {
            if(this.framingRect == null) {
                // Without an open camera nothing is computed or cached, so callers get null until
                // openDriver has run.
                if(this.camera == null) {
                    return null;
                }

                // Screen 720x1280 gives 504 and 896, so the side is 504, leftOffset
                // (720-504)/2=108 and topOffset (1280-504)/2=388, giving Rect(108,388,612,892).
                int width = screenResolution.x * 7 / 10;
                int height = screenResolution.y * 7 / 10;
                int min = width < height ? width : height;
                int leftOffset = (screenResolution.x - min) / 2;
                int topOffset = (screenResolution.y - min) / 2;
                this.framingRect = new Rect(leftOffset, topOffset, leftOffset + min, topOffset + min);
            }
            return this.framingRect;
        }
    }

    public void closeDriver() {
        if(this.camera != null) {
            CameraStateHelper.onCameraClosed();
            this.camera.release();
            // Clearing the reference makes the preview and focus calls do nothing and lets
            // openDriver open a new camera.
            this.camera = null;
        }

    }

    public void requestAutoFocus(Handler handler, int message) {
        Camera theCamera = this.camera;
        if(theCamera  != null && this.previewing) {
            this.autoFocusCallback.setHandler(handler, message);
            theCamera.autoFocus(this.autoFocusCallback);
        }

    }

    public PlanarYuvLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        // Needs getFramingRect to have a value, which takes a known screen resolution and an open
        // camera.
        Rect rect = this.getFramingRectInPreview();
        int previewFormat = this.configManager.getPreviewFormat();
        String previewFormatString = this.configManager.getPreviewFormatString();
        // Frames in format 16 or 17, or reported as "yuv420p", are cropped to the framing rect;
        // any other format throws.
        switch(previewFormat) {
        case 16:
        case 17:
            return new PlanarYuvLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height());
        default:
            if("yuv420p".equals(previewFormatString)) {
                return new PlanarYuvLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height());
            } else {
                throw new IllegalArgumentException("Unsupported picture format: " + previewFormat + '/' + previewFormatString);
            }
        }
    }

    static {
        int sdkInt;
        try {
            sdkInt = Integer.parseInt(Build.VERSION.SDK);
        } catch (NumberFormatException exception) {
            // A non-numeric SDK string maps to 10000, which compares above any numeric level.
            sdkInt = 10000;
        }
        sdkVersion = sdkInt;
    }
}

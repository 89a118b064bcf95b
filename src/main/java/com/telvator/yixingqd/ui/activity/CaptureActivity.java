/*
 * Scans one QR code with the camera and returns its text. onResume opens the camera once the
 * preview surface exists, either at once or from surfaceCreated. startScanning then starts a
 * decode HandlerThread and asks CameraManager for a preview frame, which arrives on that thread as
 * MSG_DECODE. decode() rotates and decodes the frame and posts success or failure to the main
 * handler; a failure asks for the next frame, and a success stops scanning and finishes with the
 * text. The scanning flag, set and cleared only on the main thread, makes messages arriving after
 * stopScanning do nothing.
 */
package com.telvator.yixingqd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.camera.CameraManager;
import com.telvator.yixingqd.camera.PlanarYuvLuminanceSource;
import com.telvator.yixingqd.util.Logger;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫: shows the camera preview and decodes the QR code in the centre of it. Preview frames go
 * to a decode thread one at a time; a frame without a code asks for the next one. The decoded
 * text is returned to the caller with result code 161 under "qr_scan_result".
 */
public class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    /**
     * Passed to setResult in place of RESULT_OK, so a caller must match this number.
     */
    private static final int RESULT_CODE_QR_SCAN = 161;
    private static final String EXTRA_QR_SCAN_RESULT = "qr_scan_result";

    /**
     * MSG_DECODE is handled on the decode thread; the other three go to the main handler.
     */
    private static final int MSG_DECODE = 1;
    private static final int MSG_DECODE_SUCCEEDED = 2;
    private static final int MSG_DECODE_FAILED = 3;
    private static final int MSG_AUTO_FOCUS = 4;

    private SurfaceView mPreviewView;
    /**
     * True between surfaceCreated and surfaceDestroyed; it decides whether onResume opens the
     * camera itself or waits for the callback.
     */
    private boolean hasSurface;
    /**
     * Results, failures and focus callbacks that reach the main handler while this is false are
     * dropped.
     */
    private boolean scanning;
    private HandlerThread mDecodeThread;
    private Handler mDecodeHandler;
    /**
     * Created once and reused for every frame; decode() resets it after each attempt.
     */
    private final MultiFormatReader mReader = new MultiFormatReader();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUTO_FOCUS:
                    // Focus is asked again after each result, for as long as the preview runs.
                    if (scanning) {
                        CameraManager.getInstance().requestAutoFocus(mMainHandler, MSG_AUTO_FOCUS);
                    }
                    return true;
                case MSG_DECODE_FAILED:
                    // After stopScanning the handler is null, so a late failure asks for no frame.
                    if (scanning && mDecodeHandler != null) {
                        CameraManager.getInstance().requestPreviewFrame(mDecodeHandler, MSG_DECODE);
                    }
                    return true;
                case MSG_DECODE_SUCCEEDED:
                    if (scanning) {
                        handleDecode((String) msg.obj);
                    }
                    return true;
                default:
                    return false;
            }
        }
    });

    private final Handler.Callback mDecodeCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_DECODE) {
                // The frame comes in obj, with its width in arg1 and its height in arg2.
                decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                return true;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        // Set up here, before onResume and onPause first call CameraManager.getInstance().
        CameraManager.init(getApplication());
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Limiting the reader to QR codes keeps it from trying other barcode formats on each
        // frame.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        mReader.setHints(hints);
        mPreviewView = (SurfaceView) findViewById(R.id.sv_capture_preview);
        findViewById(R.id.tv_capture_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder holder = mPreviewView.getHolder();
        // The camera can only show its preview once the surface exists.
        if (hasSurface) {
            initCamera(holder);
        } else {
            // If the surface never comes, onPause removes this callback again.
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        // The preview is stopped and the decode thread quit before closeDriver releases the
        // camera.
        stopScanning();
        CameraManager.getInstance().closeDriver();
        // With a surface, the callback stays registered so that surfaceDestroyed can still clear
        // hasSurface.
        if (!hasSurface) {
            mPreviewView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    private void initCamera(SurfaceHolder holder) {
        try {
            CameraManager.getInstance().openDriver(holder);
        } catch (IOException | RuntimeException e) {
            Logger.logError("open camera: " + e);
            Toast.makeText(this, R.string.please_open_camera_permission, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        startScanning();
    }

    private void startScanning() {
        // A fresh thread is made each time, because stopScanning quits the previous one.
        mDecodeThread = new HandlerThread("decode");
        mDecodeThread.start();
        mDecodeHandler = new Handler(mDecodeThread.getLooper(), mDecodeCallback);
        CameraManager.getInstance().startPreview();
        // Set before the first frame request so that its reply is not dropped.
        scanning = true;
        CameraManager.getInstance().requestPreviewFrame(mDecodeHandler, MSG_DECODE);
        // Autofocus answers on the main handler, which asks for it again while scanning is on.
        CameraManager.getInstance().requestAutoFocus(mMainHandler, MSG_AUTO_FOCUS);
    }

    private void stopScanning() {
        scanning = false;
        CameraManager.getInstance().stopPreview();
        if (mDecodeThread != null) {
            // quit() discards any frame message still queued on the decode thread.
            mDecodeThread.quit();
            mDecodeThread = null;
        }
        mDecodeHandler = null;
        // Clears results already posted by the decode thread so that none of them reaches
        // handleDecode.
        mMainHandler.removeMessages(MSG_DECODE_SUCCEEDED);
        mMainHandler.removeMessages(MSG_DECODE_FAILED);
        mMainHandler.removeMessages(MSG_AUTO_FOCUS);
    }

    /**
     * Runs on the decode thread. The frame comes landscape from the sensor while the screen is
     * portrait, so its luminance plane is turned by 90 degrees before the framing rect is cut out.
     */
    private void decode(byte[] data, int width, int height) {
        // Only the first width×height bytes, the luminance plane, are moved: pixel (x, y) goes to
        // row x, column height-1-y of a height-wide image. With width 4 and height 2, pixel (0,0)
        // lands at index 1 and pixel (3,1) at index 6.
        byte[] rotated = new byte[data.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        // Width and height are passed swapped to match the rotated image.
        PlanarYuvLuminanceSource source = CameraManager.getInstance().buildLuminanceSource(rotated, height, width);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        Result result = null;
        try {
            result = mReader.decodeWithState(bitmap);
        } catch (ReaderException e) {
            // No code in this frame.
        } finally {
            // Reset after every attempt so that state from one frame does not carry into the next
            // decodeWithState.
            mReader.reset();
        }
        if (result != null) {
            Message.obtain(mMainHandler, MSG_DECODE_SUCCEEDED, result.getText()).sendToTarget();
        } else {
            Message.obtain(mMainHandler, MSG_DECODE_FAILED).sendToTarget();
        }
    }

    private void handleDecode(String text) {
        // An empty decode counts as a failed scan: scanning stays on and another frame is
        // requested.
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(this, "扫描失败!", Toast.LENGTH_SHORT).show();
            CameraManager.getInstance().requestPreviewFrame(mDecodeHandler, MSG_DECODE);
            return;
        }
        // Stops the preview and the decode thread before returning, so no further frame is
        // delivered.
        stopScanning();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_QR_SCAN_RESULT, text);
        intent.putExtras(bundle);
        setResult(RESULT_CODE_QR_SCAN, intent);
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opens the camera only for a surface not known yet, so onResume and this callback do not
        // both open it for one surface.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The next onResume then waits for surfaceCreated instead of opening the camera.
        hasSurface = false;
    }
}

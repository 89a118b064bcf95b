/*
 * Splash screen that checks location, storage and phone-state permissions, then opens MainActivity
 * after a delay and closes itself. On API 23 and later only the missing permissions are requested.
 * The permission result schedules the same delayed start whether or not the user grants them.
 * Below API 23, or when all are granted, the start is scheduled right away. onCreate also makes
 * the status bar transparent and stores the chosen server base address. mHandler carries the
 * deferred navigation, and onDestroy drops it.
 */
package com.telvator.yixingqd.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.session.TransportConfig;
import com.telvator.yixingqd.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class LaunchActivity extends AppCompatActivity {

    private List<String> mDeniedPermissions;

    /**
     * Created on the main thread, so messages run there; any message, whatever its content, starts
     * MainActivity and finishes this screen.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            startActivity(new Intent(LaunchActivity.this, MainActivity.class));
            finish();
        }
    };

    /**
     * Below API 23 this returns an empty list, since permissions there are granted at install
     * time.
     */
    private List<String> getDeniedPermissions(String... permissions) {
        List<String> deniedPermissions = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= 23) {
            for (String permission : permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                }
            }
        }
        return deniedPermissions;
    }

    protected void checkPermissions() {
        // On API 23 and later the list is replaced just below; on older versions it stays empty.
        mDeniedPermissions.clear();
        if (Build.VERSION.SDK_INT >= 23) {
            mDeniedPermissions = getDeniedPermissions(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE);

            if (mDeniedPermissions.size() > 0) {
                String[] permissions = mDeniedPermissions
                        .toArray(new String[mDeniedPermissions.size()]);
                // The answer arrives in onRequestPermissionsResult, which schedules navigation
                // without checking this request code.
                requestPermissions(permissions, 127);
            } else {
                // The 1500 ms delay keeps the splash visible before MainActivity opens.
                mHandler.sendMessageDelayed(mHandler.obtainMessage(), 1500);
            }
        } else {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(), 1500);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // API 19 and 20 get a translucent status bar; 21 and later lay content out under a fully
        // transparent status bar instead.
        if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_launch);
        mDeniedPermissions = new ArrayList<String>();
        checkPermissions();

        // Apply the stored server address when one is set, else the default one
        String storedHost = TransportConfig.getInstance(this).getServerBaseAddress();
        // This runs after checkPermissions, but before any delayed message is handled, because
        // that message is processed on the main thread only after onCreate returns. MainActivity
        // therefore always starts with the host already set.
        ApiUrls.setHostUrl(TextUtils.isEmpty(storedHost) ? ApiUrls.hostUrl : storedHost);
        // Persists whatever ApiUrls.hostUrl holds after the call above.
        TransportConfig.getInstance(this).setServerBaseAddress(ApiUrls.hostUrl);
        Logger.logDebug("set Base Server:" + ApiUrls.hostUrl);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is ignored, so the app continues to MainActivity even when permissions are
        // denied.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(), 1500);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending navigation message so MainActivity is not started after this screen is
        // destroyed, for example when the user backs out during the 1500 ms wait.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}

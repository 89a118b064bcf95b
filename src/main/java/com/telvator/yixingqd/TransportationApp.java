/*
 * Runs process-wide setup and keeps shared state: onCreate initializes the map SDK with BD09LL
 * coordinates, stores the application context, runs AppInitializer, starts push and share
 * services, removes the push alias when TransportConfig reports no login, and copies the launcher
 * icon out of assets on a background thread. Static fields then hold app-wide values such as the
 * last location and address text, current city, auto-refresh flag, home park state and route,
 * through static accessors; getContext and getVersionCode are usable only after onCreate has
 * stored the context.
 */
package com.telvator.yixingqd;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.telvator.yixingqd.session.TransportConfig;
import com.telvator.yixingqd.model.bean.HomeParkStateBean;
import com.telvator.yixingqd.model.bean.StartAndEndBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 创建TYPE：TransportationApp 继承 Application
 */
public class TransportationApp extends Application {

    private static Context appContext;
    private static HomeParkStateBean homeParkState;//全局变量
    private static String locationAddress = "";
    private static String locationDesc = "";
    /**
     * Both stay 0.0 until setLocation is called, so getLatLng gives a 0,0 point before any fix;
     * located is a separate flag that setLocation does not touch.
     */
    private static double longitude, latitude;
    private static String currentCity = "";
    private static boolean autoRefresh = true;
    private static String versionCode = "";//当前版本号
    /**
     * Set by the background thread started in onCreate, so it stays null until that copy returns.
     */
    public static String iconPath;
    public static boolean iconCopied;
    private static boolean located = false;
    private static LatLng defaultLocation;
    private static StartAndEndBean startAndEndRoute;

    public static void setLocated(boolean located) {
        TransportationApp.located = located;
    }

    public static HomeParkStateBean getHomeParkState() {
        return homeParkState;
    }

    public static Context getContext() {
        return appContext;
    }

    public static String getCurrentCity() {
        return currentCity;
    }

    public static double getLatitude() {
        return latitude;
    }

    public static double getLongitude() {
        return longitude;
    }

    public static LatLng getLatLng() {
        return new LatLng(getLatitude(), getLongitude());
    }

    public static LatLng getDefaultLocation() {
        // Created on the first call and then reused, so all callers share one LatLng instance.
        if (defaultLocation == null) {
            defaultLocation = new LatLng(36.07338, 120.389060);
        }
        return defaultLocation;
    }

    public static String getVersionCode() {
        // Empty means not read yet; if the package lookup throws, the field stays empty and the
        // next call tries again, and before onCreate getContext() is null so this throws
        // NullPointerException.
        if (TextUtils.isEmpty(versionCode)) {
            try {
                versionCode = String.valueOf(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return versionCode;
    }

    public static StartAndEndBean getStartAndEndRoute() {
        return startAndEndRoute;
    }

    public static boolean isAutoRefresh() {
        return autoRefresh;
    }

    public static boolean isLocated() {
        return located;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化百度地图SDK，使用BD09LL坐标
        SDKInitializer.initialize(this);
        SDKInitializer.setCoordType(CoordType.BD09LL);
        // Assigned before AppInitializer.init, so getContext is already non-null during that call.
        appContext = getApplicationContext();
        AppInitializer.getInstance().init(this);
        //极光推送
        JPushInterface.setDebugMode(false);//关闭调试
        JPushInterface.init(this);
        //极光分享
        JShareInterface.setDebugMode(false);//关闭调试
        JShareInterface.init(this);
        if (!TransportConfig.getInstance(this).isLoggedIn()) {
            // 删除别名。
            JPushInterface.deleteAlias(this, 1);
        }
        new Thread() {
            @Override
            public void run() {
                File iconFile = copyAssetFile("ic_launcher.png", "ic_launcher.png", 0);
                if (iconFile != null) {
                    iconPath = iconFile.getAbsolutePath();
                }
                super.run();
            }
        }.start();
    }

    /**
     * Type 0 writes to a yixingqingdao folder under external storage, any other type to the
     * internal files directory; an existing target is returned untouched, and on IOException the
     * file is deleted and a type 0 call retries once with type 1, whose own failure still returns
     * the file object.
     */
    private File copyAssetFile(String assetName, String fileName, int type) {
        File file = null;
        try {
            //外部存储
            if (type == 0) {
                file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/yixingqingdao/" + fileName);
                // Going through the parent lets mkdirs create only the folder; on the full path it
                // would make a directory named after fileName.
                file = file.getParentFile();
                if (!file.exists()) {
                    file.mkdirs();
                }
                file = new File(file, fileName);
            } else {
                //内部存储
                file = new File(this.getFilesDir(), fileName);
            }
            if (!file.exists()) {
                file.createNewFile();
                InputStream inputStream = this.getAssets().open(assetName);
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        int len = -1;
                        // Only len bytes are written each pass because the last read usually fills
                        // just part of the 4 KB buffer.
                        byte[] buffer = new byte[4 * 1024];
                        while ((len = inputStream.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                    } finally {
                        fos.close();
                    }
                } finally {
                    inputStream.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Removes the empty or partial file created above, which would otherwise pass the
            // exists check on the next start and never be copied again.
            file.delete();
            if (type == 0) {
                file = copyAssetFile(assetName, fileName, 1);//保存到内部存储
            }
        }
        return file;
    }

    public static void setAutoRefresh(boolean autoRefresh) {
        TransportationApp.autoRefresh = autoRefresh;
    }

    public static void setCurrentCity(String currentCity) {
        TransportationApp.currentCity = currentCity;
    }

    public static void setHomeParkState(HomeParkStateBean homeParkState) {
        TransportationApp.homeParkState = null;
        TransportationApp.homeParkState = homeParkState;
    }

    public static String getLocationAddress() {
        return locationAddress;
    }

    public static String getLocationDesc() {
        return locationDesc;
    }

    /**
     * located is not changed here; it is set only through setLocated.
     */
    public static void setLocation(double latitude, double longitude, float accuracy, String address, String desc) {
        TransportationApp.latitude = latitude;
        TransportationApp.longitude = longitude;
        TransportationApp.locationAddress = address;
        TransportationApp.locationDesc = desc;
    }

    public static void setStartAndEndRoute(StartAndEndBean startAndEndRoute) {
        TransportationApp.startAndEndRoute = startAndEndRoute;
    }
}

/*
 * Starts the map SDK's navigation engine and launches turn-by-turn navigation between two points.
 * initNavi must run first. On API 23 and above it checks storage and fine-location permissions; if
 * any is missing it requests them and returns, so it has to be called again once they are granted.
 * Otherwise it initialises the engine with the download directory, and the success callback sets
 * the static naviInited flag and sets up text-to-speech. startNavigation refuses to run until that
 * flag is set, then plans a route between a start and an end node and opens BNavigateActivity on
 * the planner's ready message. navigateFromCurrent takes its start from AroundActivity's last
 * known position.
 */
package com.telvator.yixingqd.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.baidu.navisdk.adapter.IBNTTSManager;
import com.baidu.navisdk.adapter.IBaiduNaviManager;
import com.telvator.yixingqd.TransportationApp;
import com.telvator.yixingqd.ui.activity.AroundActivity;
import com.telvator.yixingqd.ui.activity.BNavigateActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class NaviHelper {

    /**
     * Checked one by one in initNavi, and requested together with request code 1 when any is
     * missing.
     */
    private static final String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
            , Manifest.permission.ACCESS_FINE_LOCATION
    };

    static {
        new LinkedList<>();
    }

    private static void initTts() {
        String sdcardPath = null;
        // Voice data needs the same mounted storage and download directory as the engine. Without
        // a path, TTS is not set up and nothing reports it.
        if (Environment.getExternalStorageState().equalsIgnoreCase(
                Environment.MEDIA_MOUNTED)) {
            File path = FileUtil.getDownloadDir();
            if (path != null) {
                sdcardPath = path.getAbsolutePath();
            }
        }

        if (TextUtils.isEmpty(sdcardPath)) {
            return;
        }

        BaiduNaviManagerFactory.getTTSManager().initTTS(TransportationApp.getContext()
                , sdcardPath, "yxyz", "YOUR_TTS_APP_ID");

        // The listener and the main-looper handler below only log TTS events; nothing else reacts
        // to them.
        BaiduNaviManagerFactory.getTTSManager().setOnTTSStateChangedListener(new IBNTTSManager.IOnTTSPlayStateChangedListener() {
            @Override
            public void onPlayStart() {
                Logger.logDebug("ttsCallback.onPlayStart");
            }

            @Override
            public void onPlayEnd(String s) {
                Logger.logDebug("ttsCallback.onPlayEnd");
            }

            @Override
            public void onPlayError(int i, String s) {
                Logger.logError("ttsCallback.onPlayError");
            }
        });

        BaiduNaviManagerFactory.getTTSManager().setOnTTSStateChangedHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Logger.logDebug("ttsHandler.msg.what=" + msg.what);
            }
        });
    }


    // 导航引擎是否已初始化
    private static boolean naviInited;

    /**
     * 从当前位置导航到终点位置，导航前确保当前位置已获取
     *
     * @param end
     * @param ename
     * @param activity
     */
    public static void navigateFromCurrent(double[] end, String ename, Activity activity) {
        // end holds latitude at index 0 and longitude at index 1, and must have at least two
        // elements.
        LatLng endLatlng = new LatLng(end[0], end[1]);

        LatLng startLatlng = AroundActivity.latLng;
        // The start comes from a static position held by AroundActivity. Until it is set, the user
        // gets a toast and no route is planned.
        if (startLatlng == null) {
            Toast.makeText(activity, "暂未获取到当前位置，请稍后再试！", Toast.LENGTH_SHORT).show();
            return;
        }
        startNavigation(startLatlng, "我的位置", endLatlng, ename, activity);

    }

    public static void startNavigation(LatLng st, String sn, LatLng end, String ename, final Activity activity) {
        // Only initNavi sets this flag, either when the engine already reports itself initialised
        // or in its initSuccess callback.
        if (!naviInited) {
            Toast.makeText(activity, "导航初始化未成功", Toast.LENGTH_SHORT).show();
            return;
        }
        Logger.logInfo("开始导航");

        if (BaiduNaviManagerFactory.getBaiduNaviManager().isInited()) {
            // 坐标类型 3
            final BNRoutePlanNode startNode = new BNRoutePlanNode(st.longitude, st.latitude,
                    sn, null, 3);
            // As with startNode, longitude is passed before latitude.
            final BNRoutePlanNode endNode = new BNRoutePlanNode(end.longitude, end.latitude,
                    ename, null, 3);
            final List<BNRoutePlanNode> list = new ArrayList<>();
            list.add(startNode);
            list.add(endNode);


            if (activity == null) {
                Toast.makeText(activity, "无法调用该界面...", Toast.LENGTH_SHORT).show();
            } else {
                // Route-planning progress arrives as messages on a main-looper handler, so the
                // switch below runs on the UI thread.
                BaiduNaviManagerFactory.getRoutePlanManager().routeplanToNavi(
                        list,
                        1,
                        null,
                        new Handler(Looper.getMainLooper()) {
                            @Override
                            public void handleMessage(Message msg) {
                                int what = msg.what;
                                switch (what) {
                                    case 1000:
                                        // 算路开始
                                        Logger.logDebug("算路开始");
                                        break;
                                    case 1002:
                                        // 算路成功
                                        Logger.logDebug("算路成功");
                                        Bundle bundle = (Bundle) msg.obj;
                                        if (bundle != null) {
                                            String info = "info = " + bundle.getString("traffic_limit_info");
                                        }
                                        break;
                                    case 8000:
                                        // 算路成功，进入导航
                                        Logger.logDebug("算路成功准备进入导航");

                                        // The start node is passed to BNavigateActivity as a
                                        // serializable extra under the key routePlanNode.
                                        Intent intent = new Intent(activity, BNavigateActivity.class);
                                        Bundle bundle2 = new Bundle();
                                        bundle2.putSerializable("routePlanNode", startNode);
                                        intent.putExtras(bundle2);

                                        activity.startActivity(intent);

                                        // Unregisters this handler once navigation starts, so
                                        // later planner messages stop reaching it. The failure
                                        // code 1003 does the same; other codes are only logged or
                                        // ignored.
                                        BaiduNaviManagerFactory.getRoutePlanManager().removeRequestByHandler(this);

                                        break;
                                    case 1003:
                                        // 算路失败
                                        Logger.logDebug("算路失败");
                                        BaiduNaviManagerFactory.getRoutePlanManager().removeRequestByHandler(this);
                                        break;
                                }
                            }
                        });
            }

        }
    }

    public static void initNavi(Activity activity) {
        // Runtime permission checks apply only from API 23; earlier versions skip straight to
        // engine setup.
        if (Build.VERSION.SDK_INT >= 23) {
            //检查权限
            PackageManager pm = activity.getPackageManager();
            boolean permission = true;
            for (String p : permissions) {
                if (pm.checkPermission(p, activity.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                    permission = false;
                    break;
                }
            }
            if (!permission) {
                activity.requestPermissions(permissions, 1);
                return;
            }
        }


        // If the engine is already initialised, for example by an earlier call, only the flag is
        // set; init and TTS setup are not repeated.
        if (BaiduNaviManagerFactory.getBaiduNaviManager().isInited()) {
            naviInited = true;
            return;
        }

        String sdcardPath = null;
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            File path = FileUtil.getDownloadDir();
            if (path != null) {
                sdcardPath = path.getAbsolutePath();
            }
        }

        // With no mounted storage or download directory, the method returns and naviInited stays
        // false, so startNavigation keeps showing its toast.
        if (TextUtils.isEmpty(sdcardPath)) {
            return;
        }

        BaiduNaviManagerFactory.getBaiduNaviManager().init(activity, sdcardPath, "yxyz",
                new IBaiduNaviManager.INaviInitListener() {

                    @Override
                    public void onAuthResult(int status, String msg) {
                        // Status 0 is logged as a successful key check and any other value as a
                        // failure with msg; the flag is not touched here.
                        Logger.logDebug(0 == status ? "key校验成功!" : "key校验失败, " + msg);
                    }

                    @Override
                    public void initStart() {
                        Logger.logDebug("百度导航引擎初始化开始");
                    }

                    @Override
                    public void initSuccess() {
                        Logger.logDebug("百度导航引擎初始化成功");

                        // The flag is set before initTts runs, so navigation is allowed even if
                        // TTS setup then returns early.
                        naviInited = true;
                        initTts();
                    }

                    @Override
                    public void initFailed(int errCode) {
                        // On failure the flag stays false and nothing here retries; a later
                        // initNavi call starts over.
                        Logger.logDebug("百度导航引擎初始化失败");
                    }
                });
    }
}

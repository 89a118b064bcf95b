// Stand-in for the Baidu navigation SDK's BaiduNaviManagerFactory (not served by any registry):
// init succeeds on the main looper (auth ok, start, success); a route plan between two or more
// nodes after init sends start, success and to-navigation to the app's handler, so the app opens
// its own guidance screen; before init, or with fewer nodes, it sends failure. The route guide view
// shows the planned route's start, destination and straight-line distance. There is no voice.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.List;
import java.util.Locale;

/**
 * Serves one shared manager of each kind from static fields, so state set through one getter is
 * seen through another: init sets the flag that route planning checks, and a successful plan
 * stores the node list the guide view later reads.
 */
public class BaiduNaviManagerFactory {
    private static final NaviManager NAVI = new NaviManager();
    private static final RoutePlanManager ROUTE_PLAN = new RoutePlanManager();
    private static final TtsManager TTS = new TtsManager();
    private static final RouteGuideManager ROUTE_GUIDE = new RouteGuideManager();

    public static IBaiduNaviManager getBaiduNaviManager() {
        return NAVI;
    }

    public static IBNRoutePlanManager getRoutePlanManager() {
        return ROUTE_PLAN;
    }

    public static IBNTTSManager getTTSManager() {
        return TTS;
    }

    public static IBNRouteGuideManager getRouteGuideManager() {
        return ROUTE_GUIDE;
    }

    private static class NaviManager implements IBaiduNaviManager {
        private volatile boolean inited;

        @Override
        public void init(Activity activity, String sdcardRootPath, String appFolderName, final INaviInitListener listener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onAuthResult(0, "");
                    listener.initStart();
                    inited = true;
                    listener.initSuccess();
                }
            });
        }

        @Override
        public boolean isInited() {
            return inited;
        }

        @Override
        public void uninitSensor() {
        }
    }

    private static class RoutePlanManager implements IBNRoutePlanManager {
        private volatile List<BNRoutePlanNode> planned;

        @Override
        public boolean routeplanToNavi(List<BNRoutePlanNode> nodes, int preference, Bundle options, Handler handler) {
            // Preference and options are ignored here, and every message is queued before this
            // returns rather than as planning goes on.
            if (!NAVI.isInited() || nodes == null || nodes.size() < 2) {
                handler.sendEmptyMessage(MSG_NAVI_ROUTE_PLAN_FAILED);
                return false;
            }
            // The caller's list is kept, not copied; a later failed plan leaves it in place, so
            // the guide view still shows the earlier route.
            planned = nodes;
            handler.sendEmptyMessage(MSG_NAVI_ROUTE_PLAN_START);
            handler.sendMessage(handler.obtainMessage(MSG_NAVI_ROUTE_PLAN_SUCCESS, new Bundle()));
            handler.sendEmptyMessage(MSG_NAVI_ROUTE_PLAN_TO_NAVI);
            return true;
        }

        @Override
        public void removeRequestByHandler(Handler handler) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private static class RouteGuideManager implements IBNRouteGuideManager {
        @Override
        public View onCreate(Activity activity, OnNavigationListener listener) {
            TextView guide = new TextView(activity);
            guide.setGravity(Gravity.CENTER);
            List<BNRoutePlanNode> nodes = ROUTE_PLAN.planned;
            if (nodes != null) {
                BNRoutePlanNode start = nodes.get(0);
                BNRoutePlanNode end = nodes.get(nodes.size() - 1);
                double metres = DistanceUtil.getDistance(new LatLng(start.getLatitude(), start.getLongitude()),
                        new LatLng(end.getLatitude(), end.getLongitude()));
                guide.setText(String.format(Locale.US, "起点：%s\n终点：%s\n直线距离：%.1f公里",
                        start.getName(), end.getName(), metres / 1000));
            }
            return guide;
        }
    }

    private static class TtsManager implements IBNTTSManager {
        @Override
        public void initTTS(Context context, String sdcardRootPath, String appFolderName, String appId) {
        }

        @Override
        public void setOnTTSStateChangedListener(IOnTTSPlayStateChangedListener listener) {
        }

        @Override
        public void setOnTTSStateChangedHandler(Handler handler) {
        }
    }
}

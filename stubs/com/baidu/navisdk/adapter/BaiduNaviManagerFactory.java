// Stand-in for the Baidu navigation SDK's BaiduNaviManagerFactory (not served by any registry):
// init succeeds on the main looper (auth ok, start, success); a route plan between two or more
// nodes after init sends start, success and to-navigation to the app's handler, so the app opens
// its own guidance screen; before init, or with fewer nodes, it sends failure. There is no voice.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class BaiduNaviManagerFactory {
    private static final NaviManager NAVI = new NaviManager();
    private static final RoutePlanManager ROUTE_PLAN = new RoutePlanManager();
    private static final TtsManager TTS = new TtsManager();

    public static IBaiduNaviManager getBaiduNaviManager() {
        return NAVI;
    }

    public static IBNRoutePlanManager getRoutePlanManager() {
        return ROUTE_PLAN;
    }

    public static IBNTTSManager getTTSManager() {
        return TTS;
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
        @Override
        public boolean routeplanToNavi(List<BNRoutePlanNode> nodes, int preference, Bundle options, Handler handler) {
            if (!NAVI.isInited() || nodes == null || nodes.size() < 2) {
                handler.sendEmptyMessage(MSG_NAVI_ROUTE_PLAN_FAILED);
                return false;
            }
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

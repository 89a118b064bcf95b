// Stand-in for the Baidu navigation SDK's IBaiduNaviManager (not served by any registry).
package com.baidu.navisdk.adapter;

import android.app.Activity;

public interface IBaiduNaviManager {
    void init(Activity activity, String sdcardRootPath, String appFolderName, INaviInitListener listener);

    boolean isInited();

    void uninitSensor();

    interface INaviInitListener {
        void onAuthResult(int status, String msg);

        void initStart();

        void initSuccess();

        void initFailed(int errCode);
    }
}

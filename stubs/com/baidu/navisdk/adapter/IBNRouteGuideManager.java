// Stand-in for the Baidu navigation SDK's IBNRouteGuideManager (not served by any registry): it
// hands the guidance screen the view of the route last planned with routeplanToNavi.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.view.View;

public interface IBNRouteGuideManager {
    View onCreate(Activity activity, OnNavigationListener listener);

    /** The SDK's guidance callbacks; the stand-in's guidance never ends by itself, so it calls none. */
    interface OnNavigationListener {
    }
}

package com.telvator.yixingqd.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;

/**
 * 导航页面
 * Opened by the route planners once a route to navigation succeeds; the intent carries the start
 * node under "routePlanNode", but the view is the navigation SDK's guide view of the planned route,
 * which holds both ends itself.
 */
public class BNavigateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BaiduNaviManagerFactory.getRouteGuideManager().onCreate(this, null));
    }
}

package com.telvator.yixingqd.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;

/**
 * 导航页面
 * Opened by the route planners once a route to navigation succeeds; the intent carries the start
 * node under "routePlanNode". The view is the navigation SDK's guide view of the planned route.
 */
public class BNavigateActivity extends Activity {
    private BNRoutePlanNode mRoutePlanNode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mRoutePlanNode = (BNRoutePlanNode) extras.getSerializable("routePlanNode");
        }
        setContentView(BaiduNaviManagerFactory.getRouteGuideManager().onCreate(this, null));
    }
}

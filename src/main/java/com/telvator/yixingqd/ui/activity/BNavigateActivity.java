package com.telvator.yixingqd.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.baidu.navisdk.adapter.BNRoutePlanNode;

/**
 * 导航页面
 * Opened by the route planners once a route to navigation succeeds; the intent carries the start
 * node under "routePlanNode". The view is built in code and shows where the guidance starts.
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
        TextView guideView = new TextView(this);
        guideView.setGravity(Gravity.CENTER);
        if (mRoutePlanNode != null) {
            guideView.setText(mRoutePlanNode.getName());
        }
        setContentView(guideView);
    }
}

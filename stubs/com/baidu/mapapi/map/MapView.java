// Stand-in for the Baidu map SDK's MapView (not served by any registry): a plain view in place of
// the native map renderer. Like the SDK's view it has three children (the map surface, the logo and
// the zoom controls), so the app's removeViewAt(1) removes the logo; a tap on the surface is a map
// click at the map's centre.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private View zoomControls;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View surface = new View(context);
        surface.setBackgroundColor(Color.rgb(0xF5, 0xF3, 0xF0));
        surface.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.performMapClick(map.getMapStatus().target);
            }
        });
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        View logo = new View(context);
        addView(logo, new LayoutParams(1, 1, Gravity.BOTTOM | Gravity.LEFT));
        zoomControls = new View(context);
        addView(zoomControls, new LayoutParams(1, 1, Gravity.BOTTOM | Gravity.RIGHT));
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
        zoomControls.setVisibility(show ? VISIBLE : GONE);
    }

    public void setScaleControlPosition(Point point) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}

// Stand-in for the Baidu map SDK's Overlay (not served by any registry): something drawn on a
// BaiduMap (Marker, Polyline), with its extra data, z-index and visibility.
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class Overlay {
    BaiduMap map;
    Bundle extraInfo;
    int zIndex;
    boolean visible = true;

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    public int getZIndex() {
        return zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
            map = null;
        }
    }

    /** Whether the overlay is still on a map (not removed or cleared). */
    public boolean isRemoved() {
        return map == null;
    }
}

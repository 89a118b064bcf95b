// Stand-in for the Baidu map SDK's Marker (not served by any registry): an icon at a position,
// with a title and extra data.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private BitmapDescriptor icon;
    private LatLng position;
    private String title;

    Marker(MarkerOptions options) {
        icon = options.icon;
        position = options.position;
        title = options.title;
        extraInfo = options.extraInfo;
        visible = options.visible;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Draws this marker above the others. */
    public void setToTop() {
        if (map != null) {
            map.bringToTop(this);
        }
    }
}

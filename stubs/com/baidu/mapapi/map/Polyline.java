// Stand-in for the Baidu map SDK's Polyline (not served by any registry): a line through points.
package com.baidu.mapapi.map;

public final class Polyline extends Overlay {
    private final int width;
    private final int color;

    Polyline(PolylineOptions options) {
        width = options.width;
        color = options.color;
    }

    public int getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }
}

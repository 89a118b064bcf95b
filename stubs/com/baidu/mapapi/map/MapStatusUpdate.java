// Stand-in for the Baidu map SDK's MapStatusUpdate (not served by any registry): a change of the
// map's centre/zoom, applied by BaiduMap against its current status and view size.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;

public final class MapStatusUpdate {
    private final MapStatus status;
    private final LatLngBounds bounds;
    private final int[] padding;

    MapStatusUpdate(MapStatus status, LatLngBounds bounds, int[] padding) {
        this.status = status;
        this.bounds = bounds;
        this.padding = padding;
    }

    MapStatus apply(MapStatus current, int width, int height) {
        if (bounds != null) {
            // Zoom so that the box fits the view less its padding; one zoom level halves the
            // metres per pixel, about 1 m per pixel at level 18.
            int w = Math.max(1, (width > 0 ? width : 1080) - padding[0] - padding[2]);
            int h = Math.max(1, (height > 0 ? height : 1920) - padding[1] - padding[3]);
            double mx = DistanceUtil.getDistance(new LatLng(bounds.southwest.latitude, bounds.southwest.longitude),
                    new LatLng(bounds.southwest.latitude, bounds.northeast.longitude));
            double my = DistanceUtil.getDistance(bounds.southwest,
                    new LatLng(bounds.northeast.latitude, bounds.southwest.longitude));
            double metresPerPixel = Math.max(mx / w, my / h);
            float zoom = metresPerPixel <= 0 ? 21f
                    : (float) Math.max(4, Math.min(21, 18 - Math.log(metresPerPixel) / Math.log(2)));
            return new MapStatus(bounds.getCenter(), zoom);
        }
        return new MapStatus(status.target != null ? status.target : current.target,
                Float.isNaN(status.zoom) ? current.zoom : Math.max(4, Math.min(21, status.zoom)));
    }
}

// Stand-in for the Baidu map SDK's OverlayOptions (not served by any registry): what BaiduMap's
// addOverlay turns into an Overlay.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay createOverlay();
}

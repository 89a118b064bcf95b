// Stand-in for the Baidu map SDK's OnGetBusLineSearchResultListener (not served by any registry).
package com.baidu.mapapi.search.busline;

public interface OnGetBusLineSearchResultListener {
    void onGetBusLineResult(BusLineResult result);
}

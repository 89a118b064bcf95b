// Stand-in for the Baidu map SDK's BusLineSearch (not served by any registry): rebuilds the stops of
// a line the RoutePlanSearch stand-in planned (com.baidu.mapapi.search.PlaceData.busStops) and
// answers the listener on the main looper, as the SDK does.
package com.baidu.mapapi.search.busline;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.PlaceData;

public class BusLineSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetBusLineSearchResultListener listener;

    private BusLineSearch() {
    }

    public static BusLineSearch newInstance() {
        return new BusLineSearch();
    }

    public void setOnGetBusLineSearchResultListener(OnGetBusLineSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchBusLine(BusLineSearchOption option) {
        if (option == null || option.uid == null) {
            return false;
        }
        final BusLineResult result = new BusLineResult(PlaceData.busStops(option.uid));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetBusLineResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}

// Stand-in for the Baidu map SDK's PoiSearch (not served by any registry): searches the stand-in's
// place list (com.baidu.mapapi.search.PlaceData) and answers the listener on the main looper, as the
// SDK does.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.PlaceData;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches a fixed local place list instead of Baidu's online POI service, and returns only the
 * nearest pageCapacity matches, with no later pages.
 */
public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        if (option == null || option.city == null || option.keyword == null) {
            return false;
        }
        List<PoiInfo> pois = new ArrayList<>();
        for (PlaceData.Place place : PlaceData.search(option.keyword, option.city, option.pageCapacity)) {
            PoiInfo info = new PoiInfo();
            info.uid = place.uid;
            info.name = place.name;
            info.address = place.address;
            info.city = place.city;
            info.location = place.location;
            pois.add(info);
        }
        final PoiResult result = new PoiResult(pois);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(result);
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

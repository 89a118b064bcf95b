// Stand-in for the Baidu map SDK's SuggestionSearch (not served by any registry): completes a
// keyword from the stand-in's place list (com.baidu.mapapi.search.PlaceData) and answers the
// listener on the main looper, as the SDK does.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.PlaceData;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the whole answer synchronously inside requestSuggestion, capped at ten places, and only
 * posts its delivery; destroy drops the listener and every answer still queued on this instance's
 * handler, so none arrives afterwards.
 */
public class SuggestionSearch {
    private static final int MAX_SUGGESTIONS = 10;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener listener;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        if (option == null || option.keyword == null || option.city == null) {
            return false;
        }
        List<SuggestionResult.SuggestionInfo> infos = new ArrayList<>();
        for (PlaceData.Place place : PlaceData.search(option.keyword, option.city, MAX_SUGGESTIONS)) {
            SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
            info.key = place.name;
            info.city = place.city;
            info.district = place.district;
            info.pt = place.location;
            info.uid = place.uid;
            infos.add(info);
        }
        final SuggestionResult result = new SuggestionResult(infos);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetSuggestionResult(result);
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

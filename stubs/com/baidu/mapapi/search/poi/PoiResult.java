// Stand-in for the Baidu map SDK's PoiResult (not served by any registry): the places a PoiSearch
// found; null with RESULT_NOT_FOUND when there are none.
package com.baidu.mapapi.search.poi;

import android.os.Parcel;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiResult extends SearchResult {
    private List<PoiInfo> allPoi;

    public PoiResult(List<PoiInfo> allPoi) {
        this.allPoi = allPoi;
        if (allPoi == null || allPoi.isEmpty()) {
            this.allPoi = null;
            error = ERRORNO.RESULT_NOT_FOUND;
        }
    }

    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeSerializable(allPoi == null ? null : new ArrayList<>(allPoi));
    }

    public static final Creator<PoiResult> CREATOR = new Creator<PoiResult>() {
        @Override
        @SuppressWarnings("unchecked")
        public PoiResult createFromParcel(Parcel in) {
            ERRORNO error = ERRORNO.values()[in.readInt()];
            PoiResult result = new PoiResult((List<PoiInfo>) in.readSerializable());
            result.error = error;
            return result;
        }

        @Override
        public PoiResult[] newArray(int size) {
            return new PoiResult[size];
        }
    };
}

// Stand-in for the Baidu map SDK's TransitRouteResult (not served by any registry): the transit
// routes found; null with an error code when there are none.
package com.baidu.mapapi.search.route;

import android.os.Parcel;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the transit routes beside the inherited error code and parcels the list as one serialized
 * ArrayList copy, which createFromParcel casts back.
 */
public class TransitRouteResult extends SearchResult {
    private final List<TransitRouteLine> routeLines;

    TransitRouteResult(ERRORNO error, List<TransitRouteLine> routeLines) {
        this.error = error;
        this.routeLines = routeLines;
    }

    public List<TransitRouteLine> getRouteLines() {
        return routeLines;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeSerializable(routeLines == null ? null : new ArrayList<>(routeLines));
    }

    public static final Creator<TransitRouteResult> CREATOR = new Creator<TransitRouteResult>() {
        @Override
        @SuppressWarnings("unchecked")
        public TransitRouteResult createFromParcel(Parcel in) {
            ERRORNO error = ERRORNO.values()[in.readInt()];
            return new TransitRouteResult(error, (List<TransitRouteLine>) in.readSerializable());
        }

        @Override
        public TransitRouteResult[] newArray(int size) {
            return new TransitRouteResult[size];
        }
    };
}

// Stand-in for the Baidu map SDK's BusLineResult (not served by any registry): the stops of one bus
// line in riding order; null with RESULT_NOT_FOUND for an unknown line.
package com.baidu.mapapi.search.busline;

import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class BusLineResult extends SearchResult {
    private List<BusStation> stations;

    BusLineResult(List<RouteNode> stops) {
        if (stops == null) {
            error = ERRORNO.RESULT_NOT_FOUND;
            return;
        }
        stations = new ArrayList<>();
        for (RouteNode stop : stops) {
            stations.add(new BusStation(stop));
        }
    }

    public List<BusStation> getStations() {
        return stations;
    }

    public static class BusStation extends RouteNode {
        BusStation(RouteNode stop) {
            super(stop.getUid(), stop.getTitle(), stop.getLocation());
        }
    }
}

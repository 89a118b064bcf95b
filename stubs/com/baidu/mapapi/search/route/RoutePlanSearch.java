// Stand-in for the Baidu map SDK's RoutePlanSearch (not served by any registry): plans from the
// two ends alone and answers the listener on the main looper, as the SDK does. An end given by name
// is looked up in the stand-in's place list; an unknown end gives RESULT_NOT_FOUND. A transit route
// is a walk to a stop, one bus ride along the straight line and a walk from the last stop, at
// walking and bus speeds; ends closer than 500 m give ST_EN_TOO_NEAR.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.PlaceData;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.VehicleInfo;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Plans routes offline from the two end points alone, where the SDK asks Baidu's online route
 * service. A transit result here holds at most one line: a walk, one bus ride on a straight line
 * between the ends, and a walk.
 */
public class RoutePlanSearch {
    private static final double WALK_SPEED = 1.2;     // m/s
    private static final double BUS_SPEED = 5.5;      // m/s, about 20 km/h with stops
    private static final double STOP_SPACING = 600;   // m between bus stops
    private static final double MIN_TRANSIT = 500;    // m
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        final WalkingRouteResult result = new WalkingRouteResult();
        // Only the error code is set here and no walking route is built, unlike the SDK, which
        // returns the planned routes.
        if (resolve(option.from, null) == null || resolve(option.to, null) == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetWalkingRouteResult(result);
                }
            }
        });
        return true;
    }

    public boolean transitSearch(TransitRoutePlanOption option) {
        // option.policy is never read, so every transit policy gives the same route, unlike the
        // SDK, which plans by the policy.
        final TransitRouteResult result = planTransit(resolve(option.from, option.city), resolve(option.to, option.city));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetTransitRouteResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    private static LatLng resolve(PlanNode node, String city) {
        if (node == null) {
            return null;
        }
        if (node.location != null) {
            return node.location;
        }
        PlaceData.Place place = PlaceData.find(node.city != null ? node.city : city, node.name);
        return place == null ? null : place.location;
    }

    private static TransitRouteResult planTransit(LatLng from, LatLng to) {
        if (from == null || to == null) {
            return new TransitRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
        }
        double total = DistanceUtil.getDistance(from, to);
        if (total < MIN_TRANSIT) {
            return new TransitRouteResult(SearchResult.ERRORNO.ST_EN_TOO_NEAR, null);
        }
        double walk = Math.min(400, total * 0.1);
        int rides = Math.max(1, (int) Math.round((total - 2 * walk) / STOP_SPACING));
        String lineUid = PlaceData.busLineUid(along(from, to, walk / total), along(from, to, 1 - walk / total), rides);
        List<RouteNode> stops = PlaceData.busStops(lineUid);
        RouteNode entrance = stops.get(1);
        RouteNode exit = stops.get(stops.size() - 2);
        int busDistance = (int) Math.round(DistanceUtil.getDistance(entrance.getLocation(), exit.getLocation()));
        VehicleInfo bus = new VehicleInfo(lineUid, (1 + Math.abs(lineUid.hashCode()) % 399) + "路", rides);
        List<TransitRouteLine.TransitStep> steps = new ArrayList<>();
        steps.add(walkStep(new RouteNode(null, null, from), entrance));
        steps.add(new TransitRouteLine.TransitStep(TransitRouteLine.TransitStep.TransitRouteStepType.BUSLINE, bus,
                entrance, exit, busDistance, (int) Math.round(busDistance / BUS_SPEED),
                Arrays.asList(entrance.getLocation(), exit.getLocation())));
        steps.add(walkStep(exit, new RouteNode(null, null, to)));
        return new TransitRouteResult(SearchResult.ERRORNO.NO_ERROR,
                Collections.singletonList(new TransitRouteLine(steps)));
    }

    private static TransitRouteLine.TransitStep walkStep(RouteNode start, RouteNode end) {
        int distance = (int) Math.round(DistanceUtil.getDistance(start.getLocation(), end.getLocation()));
        return new TransitRouteLine.TransitStep(TransitRouteLine.TransitStep.TransitRouteStepType.WAKLING, null,
                start, end, distance, (int) Math.round(distance / WALK_SPEED),
                Arrays.asList(start.getLocation(), end.getLocation()));
    }

    private static LatLng along(LatLng a, LatLng b, double f) {
        return new LatLng(a.latitude + (b.latitude - a.latitude) * f, a.longitude + (b.longitude - a.longitude) * f);
    }
}

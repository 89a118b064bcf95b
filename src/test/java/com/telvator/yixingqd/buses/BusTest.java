/*
 * Tests the nearby-bus screens through the map SDK's markers. Stop markers on the bus map are
 * found by their title inside a box around Qingdao, and a tapped stop's card lists its routes. The
 * list screen orders stops by distance, and a route's real-time screen shows its stop ladder and
 * buses in both directions. Any RecyclerView read row by row is first measured and laid out by
 * hand, because its children exist only after a layout pass. allText flattens a row's texts into
 * one string so a whole row can be matched with a pattern.
 */
package com.telvator.yixingqd.buses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.maps.MapsTestCase;
import com.telvator.yixingqd.model.bean.AroundBusStopResponse;
import com.telvator.yixingqd.ui.activity.BusAroundListActivity;
import com.telvator.yixingqd.ui.activity.BusAroundMapActivity;
import com.telvator.yixingqd.ui.activity.RouteRealTimeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/** I1 and I2: stops near the location on the bus map and list; a stop's routes; a route's real-time screen. */
public class BusTest extends MapsTestCase {
    /**
     * The box runs from 35.9°N 120.2°E to 36.3°N 120.6°E, and getMarkersInBounds returns only
     * markers inside it.
     */
    private static final LatLngBounds QINGDAO = new LatLngBounds.Builder()
            .include(new LatLng(35.9, 120.2)).include(new LatLng(36.3, 120.6)).build();

    /**
     * Joins the texts of all TextViews under v depth first, each followed by |, so a row holding
     * 3站 then 26路 yields 3站|26路|. Views that are neither text nor groups add nothing.
     */
    private static String allText(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(allText(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /**
     * A pass 1080 px wide and up to 5000 px tall creates every row, so getChildAt can reach each
     * one.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, 5000);
    }

    private List<Marker> stops(BaiduMap map) {
        // Keeps only markers titled title_bus_stop and drops every other marker on the map.
        return map.getMarkersInBounds(QINGDAO).stream().filter(m -> "title_bus_stop".equals(m.getTitle())).collect(Collectors.toList());
    }

    private BusAroundMapActivity busMap() {
        BusAroundMapActivity a = open(BusAroundMapActivity.class, null);
        BaiduMap map = ((MapView) a.findViewById(R.id.bmapView)).getMap();
        // The stop markers appear only after the nearby-stop request returns.
        waitUntil(() -> !stops(map).isEmpty());
        return a;
    }

    /** Taps the stop and waits until its card lists the routes with their next buses. */
    private RecyclerView tapStop(BusAroundMapActivity a, String name) {
        BaiduMap map = ((MapView) a.findViewById(R.id.bmapView)).getMap();
        // Each stop marker carries its stop as a parcelable under bus_stop; get() throws if no
        // stop has the given name.
        Marker stop = stops(map).stream().filter(m -> name.equals(((AroundBusStopResponse.BuslistBean)
                m.getExtraInfo().getParcelable("bus_stop")).getStationName())).findFirst().get();
        map.performMarkerClick(stop);
        RecyclerView routes = (RecyclerView) a.findViewById(R.id.rl_sample_bus_stop_recycler);
        waitUntil(() -> routes.getAdapter() != null && routes.getAdapter().getItemCount() > 0);
        layout(routes);
        return routes;
    }

    @Test
    public void busMapShowsNearbyStopsAndStopCardListsItsRoutes() {
        BusAroundMapActivity a = busMap();
        // The stand-in's stops within 2 km of the location.
        assertEquals(8, stops(((MapView) a.findViewById(R.id.bmapView)).getMap()).size());
        RecyclerView routes = tapStop(a, "香港中路");
        View card = a.findViewById(R.id.bsl_sample_around_bus_stop_layout);
        // The card title is the stop name, then two spaces, then its routes joined by 、.
        assertEquals("香港中路  26路、31路", ((TextView) card.findViewById(R.id.tv_sample_around_bus_stop_name)).getText().toString());
        assertEquals(2, routes.getChildCount());
        String first = allText(routes.getChildAt(0)), second = allText(routes.getChildAt(1));
        // Each route with its direction; 26路 always has a bus coming: its stops to go and minutes.
        assertTrue(first, first.matches("\\d+站\\|26路\\|燕儿岛路\\|约\\d+分钟\\|"));
        // Only the route and direction are required for 31路, so its row may or may not show an
        // arriving bus.
        assertTrue(second, second.contains("31路|澳门路|"));
    }

    @Test
    public void busMapThatAskedForLocationFindsStopsOnceItIsGranted() {
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        shadowOf(app()).denyPermissions(location);
        BusAroundMapActivity a = open(BusAroundMapActivity.class, null);
        BaiduMap map = ((MapView) a.findViewById(R.id.bmapView)).getMap();
        // Two seconds of main looper time pass without the permission, and no stop may have been
        // drawn in that time.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(stops(map).isEmpty());
        shadowOf(app()).grantPermissions(location);
        // Robolectric does not deliver a permission result on its own, so the result is passed to
        // the activity directly once the grant is in place.
        a.onRequestPermissionsResult(127, location, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitUntil(() -> !stops(map).isEmpty());
    }

    @Test
    public void busListShowsStopsNearestFirst() {
        BusAroundMapActivity a = busMap();
        a.findViewById(R.id.tv_menu).performClick();
        Intent list = waitForStarted(a, BusAroundListActivity.class);
        RecyclerView rows = (RecyclerView) open(BusAroundListActivity.class, list).findViewById(R.id.rl_act_bus_list_recycler);
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 8);
        layout(rows);
        // Distances under a kilometre appear in whole metres and longer ones in kilometres to two
        // decimals, as in 637m against 1.01km.
        String[] nearestFirst = {"香港中路|69m|", "市政府|637m|", "延安三路|1.01km|", "山东路|1.08km|", "五四广场|1.21km|",
                "澳门路|1.45km|", "台东|1.66km|", "燕儿岛路|1.82km|"};
        for (int i = 0; i < nearestFirst.length; i++) {
            // startsWith ignores whatever follows the distance in each row.
            assertTrue(allText(rows.getChildAt(i)).startsWith(nearestFirst[i]));
        }
    }

    @Test
    public void routeOpensRealTimeScreenWithStopsBusesAndArrivalsBothWays() throws InterruptedException {
        // Route 26's three buses reach a stop on each full minute; the one that arrived under a minute
        // ago is drawn on its stop. Start early in the minute so that it is still the same bus at the end.
        while (System.currentTimeMillis() / 1000 % 60 >= 40) Thread.sleep(200);
        BusAroundMapActivity a = busMap();
        RecyclerView routes = tapStop(a, "香港中路");
        // The first row is 26路, the route the card test also found first.
        routes.getChildAt(0).performClick();
        Intent route = waitForStarted(a, RouteRealTimeActivity.class);
        RouteRealTimeActivity r = open(RouteRealTimeActivity.class, route);
        RecyclerView ladder = (RecyclerView) r.findViewById(R.id.rl_act_route_real_time_recycler);
        waitUntil(() -> ladder.getAdapter() != null && ladder.getAdapter().getItemCount() > 0);
        assertEquals("台东", text(r.getWindow().getDecorView(), R.id.tv_act_route_real_time_start));
        assertEquals("燕儿岛路", text(r.getWindow().getDecorView(), R.id.tv_act_route_real_time_end));
        // The stop ladder of route 26; the tapped stop is opened with its next bus's stops to go.
        assertEquals(5, ladder.getAdapter().getItemCount());
        waitUntil(() -> {
            layout(ladder);
            // Row 2 is 香港中路, the middle of the five stops, which stays at index 2 in either
            // direction.
            View row = ladder.getChildAt(2);
            TextView next = (TextView) row.findViewById(R.id.tv_item_act_route_real_time_stop_one);
            // The tapped stop must show its next bus's stops to go, written as a number followed
            // by 站.
            return next.getVisibility() == View.VISIBLE && next.getText().toString().matches("\\d+站");
        });
        assertEquals("香港中路", text(ladder.getChildAt(2), R.id.tv_item_act_route_real_time_name));
        // The buses' positions are drawn on the ladder.
        boolean busShown = false;
        for (int i = 0; i < ladder.getChildCount(); i++) {
            for (int id : new int[]{R.id.iv_item_act_route_real_time_up_bus, R.id.iv_item_act_route_real_time_down_bus}) {
                // The up or the down bus icon in any row counts as a drawn bus.
                busShown |= ladder.getChildAt(i).findViewById(id).getVisibility() == View.VISIBLE;
            }
        }
        assertTrue(busShown);
        // Exactly one bus stands at a stop: the one that reached it within the last minute.
        assertEquals(1, busesAtStops(ladder));

        // The other direction: the same stops reversed, the tapped stop still chosen, its own buses drawn.
        r.findViewById(R.id.iv_act_route_real_time_reverse).performClick();
        waitUntil(() -> {
            layout(ladder);
            // The wait covers both the reversed stop order and the other direction's buses being
            // redrawn.
            return "燕儿岛路".equals(text(ladder.getChildAt(0), R.id.tv_item_act_route_real_time_name)) && busesAtStops(ladder) == 1;
        });
        assertEquals("燕儿岛路", text(r.getWindow().getDecorView(), R.id.tv_act_route_real_time_start));
        assertEquals("台东", text(r.getWindow().getDecorView(), R.id.tv_act_route_real_time_end));
        String[] back = {"燕儿岛路", "市政府", "香港中路", "延安三路", "台东"};
        for (int i = 0; i < back.length; i++) {
            assertEquals(back[i], text(ladder.getChildAt(i), R.id.tv_item_act_route_real_time_name));
        }
        // The stop chosen by the tap is still marked in the reversed ladder.
        assertEquals(View.VISIBLE, ladder.getChildAt(2).findViewById(R.id.tv_item_act_route_real_time_same_stop).getVisibility());
    }

    /** Rows showing a bus standing at the stop (arrived under a minute ago) in place of the stop dot. */
    private static int busesAtStops(RecyclerView ladder) {
        int n = 0;
        for (int i = 0; i < ladder.getChildCount(); i++) {
            ImageView center = ladder.getChildAt(i).findViewById(R.id.iv_item_act_route_real_time_center);
            // Robolectric records the resource a drawable was created from, which tells the bus
            // picture apart from the stop dot. Only rows already laid out are counted.
            if (shadowOf(center.getDrawable()).getCreatedFromResId() == R.mipmap.bus_line_bus_all) n++;
        }
        return n;
    }
}

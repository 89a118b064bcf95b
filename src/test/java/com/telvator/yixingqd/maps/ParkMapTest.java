/*
 * Checks the map screens against a fixed set of parks. Each test sets the user's location, opens a
 * map activity and waits until markerOf finds a named park among the markers in the QINGDAO box.
 * It then checks the map centre, the marker count and the card that a marker click fills. One test
 * walks a refused location permission through the app's settings screen and back, stepping the
 * activity lifecycle by hand. Another follows a card's navigate button from the nearby map into
 * the navigation screen.
 */
package com.telvator.yixingqd.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.PlaceData;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.model.bean.ParkInfoBean;
import com.telvator.yixingqd.ui.activity.AroundActivity;
import com.telvator.yixingqd.ui.activity.AroundMapActivity;
import com.telvator.yixingqd.ui.activity.BNavigateActivity;
import com.telvator.yixingqd.ui.activity.MapActivity;
import com.telvator.yixingqd.ui.activity.ParkMapActivity;
import com.telvator.yixingqd.ui.activity.ShareParkMapActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** D1-D4, D6: the park maps place markers for the stand-in's parks near the location; a card navigates. */
public class ParkMapTest extends MapsTestCase {
    /**
     * A box around the city, wide enough to hold every park marker; getMarkersInBounds counts only
     * markers inside it.
     */
    private static final LatLngBounds QINGDAO = new LatLngBounds.Builder()
            .include(new LatLng(35.9, 120.2)).include(new LatLng(36.3, 120.6)).build();
    /** A user in Qingdao 120 m north of 五四广场地下停车场 (the app's default location is 1.38 km away). */
    static final String USER = "36.06258,120.3845";

    /**
     * Finds the marker whose extra Bundle holds, under key, a ParkInfoBean with the given name.
     * Markers without extras are skipped, and null means there is no such marker yet, which the
     * waitUntil calls poll on. The key differs by screen: around_park for parks, share_park for
     * shared spaces.
     */
    private static Marker markerOf(BaiduMap map, String key, String parkName) {
        for (Marker m : map.getMarkersInBounds(QINGDAO)) {
            ParkInfoBean p = m.getExtraInfo() == null ? null : m.getExtraInfo().getParcelable(key);
            if (p != null && parkName.equals(p.getName())) return m;
        }
        return null;
    }

    @Test
    public void parkMapMarksNearbyParksAndTapShowsCard() {
        System.setProperty(PlaceData.LOCATION_PROPERTY, USER);
        ParkMapActivity a = open(ParkMapActivity.class, null);
        BaiduMap map = ((MapView) a.findViewById(R.id.bmapView)).getMap();
        waitUntil(() -> markerOf(map, "around_park", "市南中心停车场") != null);
        // Comparing with the USER text only passes if the map is centred on exactly those
        // coordinates, since the two doubles must print back as 36.06258 and 120.3845.
        assertEquals(USER, map.getMapStatus().target.latitude + "," + map.getMapStatus().target.longitude);
        // Only markers titled title_around_park are counted, so any other marker in the box is
        // left out.
        assertEquals(4, map.getMarkersInBounds(QINGDAO).stream().filter(m -> "title_around_park".equals(m.getTitle())).count());
        map.performMarkerClick(markerOf(map, "around_park", "五四广场地下停车场"));
        View card = a.findViewById(R.id.ll_park_root);
        assertEquals("五四广场地下停车场", text(card, R.id.tv_park_name));
        // 120 of 480 spaces are free, and 120m is USER's offset from this park.
        assertEquals("空位120/480", text(card, R.id.tv_num));
        assertEquals("参考价格：2元/30分钟", text(card, R.id.tv_refer_price));
        assertEquals("120m", text(card, R.id.tv_distance));
    }

    @Test
    public void mapScreenCentresOnTheUserAndMarksNearbySharedSpaces() {
        System.setProperty(PlaceData.LOCATION_PROPERTY, USER);
        MapActivity a = open(MapActivity.class, null);
        BaiduMap map = ((MapView) a.findViewById(R.id.bmapView)).getMap();
        // Waiting for a shared-space marker shows the nearby search has finished before the centre
        // is checked.
        waitUntil(() -> markerOf(map, "share_park", "海信广场共享车位") != null);
        assertEquals(USER, map.getMapStatus().target.latitude + "," + map.getMapStatus().target.longitude);
    }

    @Test
    public void shareMapLocatesOnceLocationIsGrantedInSettings() {
        System.setProperty(PlaceData.LOCATION_PROPERTY, USER);
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Both location permissions start refused, so the screen has to ask for them.
        shadowOf(app()).denyPermissions(location);
        // setup runs create, start and resume; the controller is kept so the lifecycle can be
        // stepped by hand below.
        ActivityController<ShareParkMapActivity> c = Robolectric.buildActivity(ShareParkMapActivity.class,
                new Intent().putExtra("key_park_type", 1)).setup();
        ShareParkMapActivity a = c.get();
        // Refused for good: the answer offers the app's settings, where the user grants location.
        a.onRequestPermissionsResult(127, location, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks that the click posted, so the start Intents are recorded before they are
        // read.
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(a).getNextStartedActivity();
        // Earlier started Intents are skipped until the settings one appears; that Intent is kept
        // so a result can be returned against it.
        while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.getAction())) {
            settings = shadowOf(a).getNextStartedActivity();   // past the permission requests
        }
        // Going to settings stops the screen. Granting while it is stopped and then restarting
        // mirrors the user switching location on there.
        c.pause().stop();
        shadowOf(app()).grantPermissions(location);
        c.restart();
        // The result comes back as RESULT_CANCELED, so locating must follow from the permission
        // now being granted, not from the result code. The result is delivered between restart and
        // resume, as on a device.
        shadowOf(a).receiveResult(settings, Activity.RESULT_CANCELED, null);
        c.resume();
        BaiduMap map = ((MapView) a.findViewById(R.id.bmapView)).getMap();
        // Centring on USER proves the location request ran after the grant.
        waitUntil(() -> USER.equals(map.getMapStatus().target.latitude + "," + map.getMapStatus().target.longitude));
        // Finishing and destroying the activity keeps it from outliving the test.
        a.finish();
        c.pause().stop().destroy();
    }

    @Test
    public void shareMapMarksSharedSpacesAndTapShowsCardWithPrices() {
        System.setProperty(PlaceData.LOCATION_PROPERTY, USER);
        ShareParkMapActivity a = open(ShareParkMapActivity.class, new Intent().putExtra("key_park_type", 1));
        BaiduMap map = ((MapView) a.findViewById(R.id.bmapView)).getMap();
        waitUntil(() -> markerOf(map, "share_park", "海信广场共享车位") != null);
        // Exactly three shared spaces lie inside the box.
        assertEquals(3, map.getMarkersInBounds(QINGDAO).stream().filter(m -> "title_share_park".equals(m.getTitle())).count());
        map.performMarkerClick(markerOf(map, "share_park", "海信广场共享车位"));
        View card = a.findViewById(R.id.ll_share_root);
        assertEquals("海信广场共享车位", text(card, R.id.tv_park_name));
        // 9 of 40 spaces are free, and 1.31km is the distance from USER.
        assertEquals("空位9/40", text(card, R.id.tv_num));
        assertEquals("1.31km", text(card, R.id.tv_distance));
        // The month card's price is read from the buy_month_card block of the card.
        assertEquals("380.00元", text(card.findViewById(R.id.buy_month_card), R.id.tv_price));
    }

    @Test
    public void nearbyMapNavigatesToTheTappedPark() {
        // No location property is set in this test, so the route starts from wherever the app
        // places the user without one.
        AroundActivity around = open(AroundActivity.class, null);
        // The menu button on the nearby screen is expected to start its map screen.
        around.findViewById(R.id.tv_menu).performClick();
        AroundMapActivity a = open(AroundMapActivity.class, waitForStarted(around, AroundMapActivity.class));
        BaiduMap map = ((MapView) a.findViewById(R.id.bmapView)).getMap();
        waitUntil(() -> markerOf(map, "around_park", "五四广场地下停车场") != null);
        map.performMarkerClick(markerOf(map, "around_park", "五四广场地下停车场"));
        // The navigate icon on the park card starts the navigation screen with this park as the
        // end.
        a.findViewById(R.id.ll_park_root).findViewById(R.id.iv_navigate).performClick();
        BNavigateActivity navi = open(BNavigateActivity.class, waitForStarted(a, BNavigateActivity.class));
        // The navigation screen's content is one TextView listing start, end and straight-line
        // distance in kilometres.
        View guide = ((ViewGroup) navi.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("起点：山东省青岛市市南区香港中路11号\n终点：五四广场地下停车场\n直线距离：1.4公里", ((TextView) guide).getText().toString());
    }
}

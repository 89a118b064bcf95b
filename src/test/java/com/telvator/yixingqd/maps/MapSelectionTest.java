/*
 * Checks the map helpers outside any screen. NearestPointFinder picks the nearest park or charge
 * point, using server distances unless SDK measuring from HERE is forced. MarkerManager swaps a
 * selected park marker's icon by free spaces and park kind, and restores the previous marker.
 * OrientationSensor reports a new heading only once it has moved more than one degree from the
 * last reported one.
 */
package com.telvator.yixingqd.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.hardware.Sensor;
import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.account.MarkerManager;
import com.telvator.yixingqd.model.bean.ChargePointInfo;
import com.telvator.yixingqd.model.bean.ParkInfoBean;
import com.telvator.yixingqd.sensor.OrientationSensor;
import com.telvator.yixingqd.util.NearestPointFinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Picking the nearest park/charge point, the marker selection icons and the heading of the maps. */
@RunWith(RobolectricTestRunner.class)
public class MapSelectionTest {
    /**
     * Every fixture point shares this longitude, so SDK distances depend on latitude alone.
     */
    private static final LatLng HERE = new LatLng(36.0, 120.0);

    /**
     * distance is the server-given metres. empty and total are free and total spaces; viewType
     * selects the icon family.
     */
    private static ParkInfoBean park(int id, double lat, int distance, int empty, int total, int viewType) {
        ParkInfoBean p = new ParkInfoBean();
        p.setId(id);
        p.setLat(lat);
        p.setLng(120.0);
        p.setDistance(distance);
        p.setEmpty(empty);
        p.setTotal(total);
        p.setViewType(viewType);
        return p;
    }

    /**
     * A charge point's server distance is a String.
     */
    private static ChargePointInfo point(double lat, String distance) {
        ChargePointInfo c = new ChargePointInfo();
        c.setStation_lat(lat);
        c.setStation_lng(120.0);
        c.setDistance(distance);
        return c;
    }

    @Test
    public void nearestParkUsesServerDistanceUnlessSdkIsForced() {
        ParkInfoBean farButCloseByServer = park(1, 37.0, 300, 1, 1, 1);
        ParkInfoBean near = park(2, 36.005, 0, 1, 1, 1); // ~556 m by the SDK
        // With the flag off, far's 300 m from the server wins over near, whose server distance is
        // 0. With it on, both are measured from HERE, and near's roughly 556 m beats about 111 km.
        assertSame(farButCloseByServer, NearestPointFinder.nearestParkInfo(HERE, Arrays.asList(farButCloseByServer, near), false));
        assertSame(near, NearestPointFinder.nearestParkInfo(HERE, Arrays.asList(farButCloseByServer, near), true));
        // A null list gives null rather than an exception.
        assertNull(NearestPointFinder.nearestParkInfo(HERE, null, false));
        // Without an own position the SDK gives -1 and such points are left out.
        assertNull(NearestPointFinder.nearestParkInfo(null, Arrays.asList(near), true));
    }

    @Test
    public void tiesKeepTheFirstParkButTheLastChargePoint() {
        ParkInfoBean p1 = park(1, 36.1, 200, 1, 1, 1), p2 = park(2, 36.2, 200, 1, 1, 1);
        // Equal server distances of 200 keep the first park in the list.
        assertSame(p1, NearestPointFinder.nearestParkInfo(HERE, Arrays.asList(p1, p2), false));
        ChargePointInfo c1 = point(36.1, "200"), c2 = point(36.2, "200"), c3 = point(36.005, "0");
        // For charge points an equal 200 keeps the later point, c2.
        assertSame(c2, NearestPointFinder.nearestChargePoint(HERE, Arrays.asList(c1, c2), false));
        // Forced SDK measuring picks c3 at about 556 m over c1 about 11 km away, although c3's
        // server distance is "0".
        assertSame(c3, NearestPointFinder.nearestChargePoint(HERE, Arrays.asList(c1, c3), true));
        assertNull(NearestPointFinder.nearestChargePoint(HERE, null, true));
    }

    /**
     * Every marker starts with the ic_park_free icon and carries its park under "around_park" in
     * extra info. selectPark hands that park back.
     */
    private static Marker marker(BaiduMap map, ParkInfoBean p) {
        Bundle b = new Bundle();
        b.putParcelable("around_park", p);
        return (Marker) map.addOverlay(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_park_free))
                .position(new LatLng(p.getLat(), p.getLng())).extraInfo(b).title("title_around_park"));
    }

    @Test
    public void selectedParkGetsIconByFreeSpacesAndPreviousIsRestored() {
        BaiduMap map = new MapView(RuntimeEnvironment.getApplication()).getMap();
        MarkerManager manager = new MarkerManager(map);
        // Of 50 spaces, 0, 4 and 5 are free. The last two differ only in viewType, 2 versus 0.
        Marker full = marker(map, park(1, 36.1, 0, 0, 50, 1));
        Marker tight = marker(map, park(2, 36.1, 0, 4, 50, 1));
        Marker free = marker(map, park(3, 36.1, 0, 5, 50, 2));
        Marker other = marker(map, park(4, 36.1, 0, 5, 50, 0));

        // selectPark returns the marker's park bean, here the one with id 1.
        assertEquals(1, manager.selectPark(full).getId());
        assertEquals(R.mipmap.ic_park_no_space_select, full.getIcon().getResourceId());
        manager.selectPark(tight);
        assertEquals(R.mipmap.ic_park_intense_select, tight.getIcon().getResourceId());
        // Selecting tight put the previously selected full back to ic_park_free.
        assertEquals(R.mipmap.ic_park_free, full.getIcon().getResourceId());
        manager.selectPark(free);
        // 5 free spaces with viewType 2 get the self-park icon rather than the intense one that 4
        // free spaces gave.
        assertEquals(R.mipmap.ic_self_park_free_select, free.getIcon().getResourceId());
        manager.selectPark(other);
        // viewType 0 gets the gray icon whatever the free count.
        assertEquals(R.mipmap.ic_park_gray_select, other.getIcon().getResourceId());
        assertEquals(R.mipmap.ic_park_free, free.getIcon().getResourceId());
    }

    @Test
    public void headingFollowsASlowTurnOnceItPassesOneDegree() {
        List<Float> headings = new ArrayList<>();
        OrientationSensor compass = new OrientationSensor(RuntimeEnvironment.getApplication());
        compass.setListener(headings::add);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        // Each reading is 0.8 degrees above the one before; only x, the first value, carries the
        // heading.
        for (float x : new float[]{10.0f, 10.8f, 11.6f, 12.4f}) {
            compass.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[]{x, 0, 0}).build());
        }
        // 10.0 is the first reading and is reported. 10.8 is only 0.8 from 10.0. 11.6 is 1.6 from
        // the last reported 10.0. 12.4 is only 0.8 from 11.6. A slow turn is therefore caught by
        // comparing with the last reported heading, not the last reading.
        assertEquals(Arrays.asList(10.0f, 11.6f), headings);
    }
}

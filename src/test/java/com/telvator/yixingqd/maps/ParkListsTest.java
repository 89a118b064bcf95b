/*
 * Drives the park list screens end to end. One test sets the user's location through PlaceData's
 * system property and waits for the park map's markers. It then opens the list screen from the
 * menu button and reads each row's name, free count and distance in order. The other test walks
 * the nearby screen's four ViewPager tabs, checking each list's size and first row, and then opens
 * a monthly park's detail. allText flattens a row's text so a test can find a label and its value
 * side by side.
 */
package com.telvator.yixingqd.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.search.PlaceData;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.ui.activity.AroundActivity;
import com.telvator.yixingqd.ui.activity.ListMapActivity;
import com.telvator.yixingqd.ui.activity.ParkMapActivity;
import com.telvator.yixingqd.ui.activity.ShareParkDetailActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** D3 and D4: the park map's list button lists its parks by distance; the nearby screen fills four tabs. */
public class ParkListsTest extends MapsTestCase {

    @Test
    public void listButtonListsTheMapsParksNearestFirst() {
        // Set before the map opens, so the screen starts from USER, 120 m from the nearest park,
        // which the distance checks below depend on.
        System.setProperty(PlaceData.LOCATION_PROPERTY, ParkMapTest.USER);
        ParkMapActivity map = open(ParkMapActivity.class, null);
        BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
        // Waiting for all four markers inside the box means the parks are loaded before the list
        // screen is opened from them.
        waitUntil(() -> baiduMap.getMarkersInBounds(new com.baidu.mapapi.model.LatLngBounds.Builder()
                .include(new com.baidu.mapapi.model.LatLng(35.9, 120.2)).include(new com.baidu.mapapi.model.LatLng(36.3, 120.6)).build()).size() == 4);
        map.findViewById(R.id.tv_menu).performClick();
        // The menu click only records a start Intent; the list screen is then opened with it by
        // hand.
        Intent list = waitForStarted(map, ListMapActivity.class);
        RecyclerView rows = (RecyclerView) open(ListMapActivity.class, list).findViewById(R.id.recycler_view);
        // A RecyclerView adds child rows only during layout, and the 5000 px height leaves room
        // for every row, so getChildCount covers all parks and not just those on screen.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 5000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) names.add(text(rows.getChildAt(i), R.id.tv_park_name));
        // Nearest first: row 0 is the park 120 m from USER, with 120 of its 480 spaces free.
        assertEquals(List.of("五四广场地下停车场", "东海路路侧泊位", "市南中心停车场", "台东商业街停车场"), names);
        assertEquals("空位120/480", text(rows.getChildAt(0), R.id.tv_num));
        assertEquals("120m", text(rows.getChildAt(0), R.id.tv_distance));
    }

    /**
     * Concatenates the text of every TextView under v, depth first, each followed by '|', so a
     * label and its value read as 'label|value|'; views that are neither TextView nor ViewGroup
     * add nothing.
     */
    private static String allText(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(allText(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    @Test
    public void nearbyScreenFillsItsFourTabs() {
        AroundActivity a = open(AroundActivity.class, null);
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
        // The tabs can only be read once the pager's adapter exists, which happens after the
        // screen loads.
        waitUntil(() -> pager.getAdapter() != null);
        // Parks, shared spaces, charge stations, monthly parks within reach, nearest first.
        int[] expected = {4, 3, 3, 2};
        String[] first = {"市南中心停车场", "万象城共享车位", "市南中心充电站", "延安三路包月车位"};
        // Each tab is checked in turn: setCurrentItem lets the pager create that page, and the
        // wait needs both its view and an adapter with rows, since each list fills after its own
        // load.
        for (int tab = 0; tab < 4; tab++) {
            pager.setCurrentItem(tab);
            final int t = tab;
            waitUntil(() -> {
                // The wait only ends if getItem hands back the fragment the pager shows, since a
                // fresh fragment would have no view.
                View page = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(t).getView();
                ListView lv = page == null ? null : (ListView) page.findViewById(R.id.around_park_lv);
                return lv != null && lv.getAdapter() != null && lv.getAdapter().getCount() > 0;
            });
            ListView lv = (ListView) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(t).getView().findViewById(R.id.around_park_lv);
            assertEquals(expected[tab], lv.getAdapter().getCount());
            // getView(0, null, lv) builds the first row on its own, so its text can be read
            // without laying out the list.
            assertTrue(allText(lv.getAdapter().getView(0, null, lv)).contains(first[tab]));
        }
        // A monthly park shows its monthly spaces, and its detail the free ones of them.
        ListView monthly = (ListView) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView().findViewById(R.id.around_park_lv);
        View row = monthly.getAdapter().getView(0, null, monthly);
        assertTrue(allText(row).contains("包月车位数：|50|"));
        // The row is not attached to the ListView, so this fires the row's own click listener,
        // which is expected to start the detail screen.
        row.performClick();
        ShareParkDetailActivity detail = open(ShareParkDetailActivity.class, waitForStarted(a, ShareParkDetailActivity.class));
        // 6 of the park's 50 monthly spaces are free.
        assertEquals("空位6/50", text(detail.getWindow().getDecorView(), R.id.tv_detail_num));
    }
}

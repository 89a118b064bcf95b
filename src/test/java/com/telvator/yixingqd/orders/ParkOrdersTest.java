/*
 * Drives the parking-order page of MainActivity's Orders tab against orders put straight into
 * server.store. ordersTab opens the app on that tab and returns its ViewPager, and list picks a
 * page's ListView. Each test then checks paging, a reservation's detail, or the empty panel. The
 * RealTabHost shadows let the real TabHost build its tabs, so the tab switch works. main is kept
 * as a field so a test can read the activities started from it.
 */
package com.telvator.yixingqd.orders;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TabHost;

import com.telvator.yixingqd.AppTestCase;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.ui.activity.MainActivity;
import com.telvator.yixingqd.ui.activity.ParkOrderDetailActivity;
import com.telvator.yixingqd.ui.fragment.ParkOrderFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import backend.Store;

/** Jobs G1: the Orders tab of MainActivity, its parking-order page and the order detail. */
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class ParkOrdersTest extends AppTestCase {

    private MainActivity main;

    /** MainActivity with the Orders tab chosen; returns its ViewPager. */
    private ViewPager ordersTab() {
        // Each test changes the user's orders before calling this, so the page's first load sees
        // them.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // The pager belongs to the Orders page, which appears only after the tab switch is
        // handled.
        waitUntil(() -> main.findViewById(R.id.vp_fg_order_viewPager) != null);
        return (ViewPager) main.findViewById(R.id.vp_fg_order_viewPager);
    }

    private static ListView list(ViewPager pager, int page) {
        // Relies on getItem returning the fragment already shown, whose view holds the list.
        return (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.order_lv);
    }

    private static void addParkOrders(Store.User u, int n) {
        for (int i = 0; i < n; i++) {
            // Each order is in park 1002, with its own berth C-i and an arrival 10 + i days back;
            // times are in seconds, 86400 to a day.
            Store.ParkOrder o = server.store.newParkOrder(server.store.park("1002"), "鲁B3K7Q9", "C-" + i, Store.now() - 86400 * (10 + i));
            // A one-hour stay charged 4.00, with state "1".
            o.endTime = o.arriveTime + 3600;
            o.total = o.money = 4;
            o.state = "1";
            u.orders.add(o);
        }
    }

    @Test
    public void reachingTheBottomLoadsTheNextPage() {
        addParkOrders(loggedIn("13900001201"), 8);   // 4 seeded + 8 = 12 orders, pages of 10
        ViewPager pager = ordersTab();
        ListView list = list(pager, 0);
        waitUntil(() -> list.getCount() == 10);
        // Selecting the last of the ten rows brings the list's end on screen, and idling the
        // looper lets the selection take effect.
        list.setSelection(9);
        ShadowLooper.idleMainLooper();
        ParkOrderFragment page = (ParkOrderFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        // No real scrolling happens, so the idle-scroll callback is called directly; with the last
        // row shown, it asks for the next page.
        page.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second page brings the remaining 2 of the 12 orders.
        waitUntil(() -> list.getCount() == 12);
    }

    @Test
    public void reservationOrderOpensDetailWithPriceAndReservedBerth() {
        Store.User u = loggedIn("13900001202");
        // Park 1001, berth A-11, arriving a minute from now.
        Store.ParkOrder o = server.store.newParkOrder(server.store.park("1001"), "鲁B3K7Q9", "A-11", Store.now() + 60);
        // Type 1 with status "0" is the not-yet-entered reservation that the detail labels 未入场.
        o.type = 1;
        o.status = "0";
        o.total = o.money = 5;
        // The limit time is one hour after the arrival.
        o.limitTime = o.arriveTime + 3600;
        u.orders.add(o);
        ListView list = list(ordersTab(), 0);
        // The 4 seeded orders plus this one; this order is expected as the first row.
        waitUntil(() -> list.getCount() == 5);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = waitForStarted(main, ParkOrderDetailActivity.class);
        // Only the order id travels in the Intent, and the detail loads the rest itself.
        assertEquals(o.orderId, next.getStringExtra("orderId"));

        ParkOrderDetailActivity d = Robolectric.buildActivity(ParkOrderDetailActivity.class, next).setup().get();
        // The content stays hidden until the detail's load finishes.
        waitUntil(() -> d.findViewById(R.id.ll_act_park_order_detail_content).getVisibility() == View.VISIBLE);
        assertEquals("市南中心停车场", text(d.getWindow().getDecorView(), R.id.tv_name));
        // For this order, the out-time and stay-time fields carry the reservation price and berth.
        assertEquals("预约价格：5.00元", text(d.getWindow().getDecorView(), R.id.tv_out_time));
        assertEquals("预约车位号：A-11", text(d.getWindow().getDecorView(), R.id.tv_pro_time));
        assertEquals("订单状态：未入场", text(d.getWindow().getDecorView(), R.id.tv_order_status));
    }

    @Test
    public void userWithoutOrdersSeesTheNoOrderPanel() {
        // Clearing also removes the seeded orders, so the page gets none.
        loggedIn("13900001203").orders.clear();
        ViewPager pager = ordersTab();
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        waitUntil(() -> page.findViewById(R.id.lt_no_data).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.no_data_error), text(page, R.id.no_data_tv));
        // The empty panel here offers no refresh button.
        assertEquals(View.GONE, page.findViewById(R.id.btn_refresh).getVisibility());
    }
}

/*
 * Checks the share-space and monthly-space pages of the Orders tab. card() puts a paid card order
 * straight into the user's list in server.store. openDetail opens MainActivity on the Orders tab,
 * turns to a pager page, clicks its only row and opens the detail screen from the Intent that
 * started. Each test adds one card of each kind, so a one-row page shows the other kind was left
 * out, and then checks the detail's name, amount and time label.
 */
package com.telvator.yixingqd.orders;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.telvator.yixingqd.AppTestCase;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.ui.activity.MainActivity;
import com.telvator.yixingqd.ui.activity.ShareParkOrderDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import backend.Store;

/** Jobs G2, G3: the share-space and monthly-space tabs of the Orders tab and their order detail. */
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class SpaceOrdersTest extends AppTestCase {

    /** A paid card order of the given park on the stand-in; monthlypay 0 is a share space, 1 a monthly one. */
    private static Store.CardOrder card(Store.User u, String parkId, String parkName, int monthlypay, double price) {
        Store.CardOrder c = new Store.CardOrder();
        // newId has to return numeric text, since the card id is an int.
        c.id = Integer.parseInt(server.store.newId(""));
        c.park_id = parkId;
        c.parkName = parkName;
        c.car_number = c.plateNum = "鲁B3K7Q9";
        // Times are seconds held as strings: the card starts now and ends 30 days (30 × 86400 s)
        // later.
        long now = Store.now();
        c.created_time = String.valueOf(now);
        c.card_starttime = String.valueOf(now);
        c.card_endtime = String.valueOf(now + 30 * 86400);
        c.card_type = 2;
        c.monthlypay = monthlypay;
        // Both prices take the same amount, so the detail's 订单金额 shows it whichever field it
        // reads.
        c.card_payment = c.renew_price = price;
        // A payment_status of "1" marks the order paid.
        c.payment_status = "1";
        c.pay_type = 3;
        u.cards.add(c);
        return c;
    }

    /** Opens the Orders tab page, clicks its only row, and returns the detail screen opened with pageType. */
    private ShareParkOrderDetailActivity openDetail(int page, Store.CardOrder c, int pageType) {
        // A fresh MainActivity is built on each call, and tab 1 is the Orders tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        waitUntil(() -> main.findViewById(R.id.vp_fg_order_viewPager) != null);
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_fg_order_viewPager);
        // Turning the pager first makes it create that page's fragment and view.
        pager.setCurrentItem(page);
        waitUntil(() -> ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView() != null);
        ListView list = (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.order_lv);
        // Exactly one row, because the card of the other kind must not appear here.
        waitUntil(() -> list.getCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = waitForStarted(main, ShareParkOrderDetailActivity.class);
        // The detail is told which order by its id and which kind by pageType.
        assertEquals(String.valueOf(c.id), next.getStringExtra("orderId"));
        assertEquals(pageType, next.getIntExtra("pageType", 0));
        ShareParkOrderDetailActivity d = Robolectric.buildActivity(ShareParkOrderDetailActivity.class, next).setup().get();
        // The content appears only once the detail's data has loaded.
        waitUntil(() -> d.findViewById(R.id.ll_act_share_park_order_detail_content).getVisibility() == View.VISIBLE);
        return d;
    }

    @Test
    public void shareSpaceTabListsItsOrderAndOpensDetail() {
        Store.User u = loggedIn("13900001211");
        card(u, "3001", "燕儿岛路包月停车场", 1, 300);          // monthly: not on this tab
        Store.CardOrder c = card(u, "2001", "海信广场共享车位", 0, 380);
        // Page 1 is the share-space list, and its detail opens with pageType 1.
        ShareParkOrderDetailActivity d = openDetail(1, c, 1);
        View root = d.getWindow().getDecorView();
        assertEquals("海信广场共享车位", text(root, R.id.tv_name));
        assertEquals("订单金额：380.00元", text(root, R.id.tv_amount));
        // A share space labels its time as 错峰时段, while a monthly park uses 营业时间.
        assertEquals("错峰时段：", text(root, R.id.tag_tv_time_date));
    }

    @Test
    public void monthlySpaceTabListsItsOrderAndOpensDetail() {
        Store.User u = loggedIn("13900001212");
        card(u, "2001", "海信广场共享车位", 0, 380);             // share space: not on this tab
        Store.CardOrder c = card(u, "3001", "燕儿岛路包月停车场", 1, 300);
        // Page 2 is the monthly list, and its detail opens with pageType 3.
        ShareParkOrderDetailActivity d = openDetail(2, c, 3);
        View root = d.getWindow().getDecorView();
        assertEquals("燕儿岛路包月停车场", text(root, R.id.tv_name));
        assertEquals("订单金额：300.00元", text(root, R.id.tv_amount));
        assertEquals("营业时间：", text(root, R.id.tag_tv_time_date));
    }
}

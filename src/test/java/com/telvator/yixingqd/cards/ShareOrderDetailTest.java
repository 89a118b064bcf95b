/*
 * Tests the detail screen of share and monthly card orders against orders placed directly into the
 * backend Store. card() adds a CardOrder to the user with chosen park, type, status, time span and
 * price, and open() starts ShareParkOrderDetailActivity with the extras the orders list would
 * pass, then waits until the loaded content is visible. Each test presses cancel, refund or renew,
 * confirms the latest dialog and then checks both the on-screen status text and the Store fields
 * that the app's requests changed. The renew test goes on through CardsTest.confirm and
 * payByBalance, so the PayActivity flow is shared with the purchase tests.
 */
package com.telvator.yixingqd.cards;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.telvator.yixingqd.AppTestCase;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.ui.activity.ShareParkOrderDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Calendar;

import backend.Store;

/** F4: a share or monthly order's detail renews, cancels and refunds with the stand-in's state. */
public class ShareOrderDetailTest extends AppTestCase {

    /**
     * Times are epoch seconds, as Store.now() gives them; price is used both as the paid amount
     * and as the renewal price, and monthlypay doubles as the renew flag.
     */
    private static Store.CardOrder card(Store.User u, String parkId, int monthlypay, int type, String status, long start, long end, double price) {
        Store.CardOrder c = new Store.CardOrder();
        // Takes a fresh id from the Store so that orders from different tests do not collide.
        c.id = Integer.parseInt(server.store.newId(""));
        c.park_id = parkId;
        // The park name comes from the Store's park record, so the park id must exist there.
        c.parkName = server.store.park(parkId).get("name").getAsString();
        c.plate_id = "7";
        c.car_number = c.plateNum = CardsTest.plateOf(u.mobile);
        c.created_time = String.valueOf(Store.now());
        c.card_starttime = String.valueOf(start);
        c.card_endtime = String.valueOf(end);
        c.card_type = type;
        c.monthlypay = monthlypay;
        c.card_payment = c.renew_price = price;
        c.payment_status = status;
        c.renew = monthlypay;
        u.cards.add(c);
        return c;
    }

    /** The detail as the orders list opens it, once the stand-in's detail is shown. */
    private static ShareParkOrderDetailActivity open(Store.CardOrder c, int pageType) {
        Intent i = new Intent(app(), ShareParkOrderDetailActivity.class).putExtra("orderId", String.valueOf(c.id))
                .putExtra("payment_amount", c.card_payment).putExtra("carNum", c.car_number).putExtra("pageType", pageType);
        ShareParkOrderDetailActivity d = Robolectric.buildActivity(ShareParkOrderDetailActivity.class, i).setup().get();
        // The content layout is only visible once the order detail has been loaded, so tests never
        // read the fields before that.
        waitUntil(() -> d.findViewById(R.id.ll_act_share_park_order_detail_content).getVisibility() == View.VISIBLE);
        return d;
    }

    private static void confirmDialog() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the positive button posts, such as the cancel or refund request.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void unpaidOrderCancelled() {
        Store.User u = loggedIn("13700000051");
        long now = Store.now();
        // An unpaid (status "0") day card for tomorrow, one day long ending a second before the
        // next day, costing 25.
        Store.CardOrder c = card(u, "2001", 0, 1, "0", now + 86400, now + 2 * 86400 - 1, 25);
        ShareParkOrderDetailActivity d = open(c, 1);
        View root = d.getWindow().getDecorView();
        assertEquals("支付状态：未支付", text(root, R.id.tv_order_type));
        d.findViewById(R.id.btn_cancel).performClick();
        confirmDialog();
        waitUntil(() -> "支付状态：已取消".equals(text(root, R.id.tv_order_type)));
        // Cancelling moves the Store order to status "3" and hides the pay button.
        assertEquals("3", c.payment_status);
        assertEquals(View.GONE, d.findViewById(R.id.btn_pay).getVisibility());
    }

    @Test
    public void futureDayCardRefundedToBalance() {
        Store.User u = loggedIn("13700000052");
        long now = Store.now();
        // The same day card already paid (status "1"); it starts tomorrow, which is when the
        // refund button is shown.
        Store.CardOrder c = card(u, "2001", 0, 1, "1", now + 86400, now + 2 * 86400 - 1, 25);
        ShareParkOrderDetailActivity d = open(c, 1);
        View root = d.getWindow().getDecorView();
        View refund = d.findViewById(R.id.btn_refund);
        assertEquals(View.VISIBLE, refund.getVisibility());
        refund.performClick();
        confirmDialog();
        waitUntil(() -> "支付状态：已退款".equals(text(root, R.id.tv_order_type)));
        assertEquals("4", c.payment_status);
        // The refund returns 25 to the balance: 100 + 25 = 125.
        assertEquals(125.0, u.balance, 1e-9);
        assertEquals(View.GONE, refund.getVisibility());
    }

    @Test
    public void monthlyOrderRenewedForTheNextFreeMonth() throws Exception {
        Store.User u = CardsTest.withPlate("13700000053", true);
        u.balance = 1000;
        config().setBalance(1000);
        long now = Store.now();
        // A paid monthly-pay month card at park 3001 that runs 30 days from now and renews at 300.
        card(u, "3001", 1, 2, "1", now, now + 30 * 86400, 300);        // this month and part of the next
        Store.CardOrder c = u.cards.get(0);
        ShareParkOrderDetailActivity d = open(c, 3);
        d.findViewById(R.id.btn_renew).performClick();
        // The renew popup's view is kept in the private field mView, read here to press its OK
        // button.
        Field popup = ShareParkOrderDetailActivity.class.getDeclaredField("mView");   // the renew popup's view
        popup.setAccessible(true);
        ((View) popup.get(d)).findViewById(R.id.tv_layout_order_ok).performClick();
        Intent next = CardsTest.confirm(d, "金额：300.0元");
        assertEquals(300.0, next.getDoubleExtra("sum_price", 0), 1e-9);
        CardsTest.payByBalance(next);
        waitUntil(() -> u.cards.size() == 2);
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(Long.parseLong(u.cards.get(0).card_starttime) * 1000);
        Calendar after = Calendar.getInstance();
        after.setTimeInMillis((now + 30 * 86400) * 1000);
        // The assertions read the renewal at index 0: it starts on day 1 of the month after the
        // one in which the old card ends; % 12 wraps December to January.
        assertEquals(1, start.get(Calendar.DAY_OF_MONTH));
        assertEquals((after.get(Calendar.MONTH) + 1) % 12, start.get(Calendar.MONTH));
        // 1000 − 300 = 700.
        assertEquals(700.0, u.balance, 1e-9);
    }
}

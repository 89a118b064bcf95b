/*
 * Pays and cancels orders from ParkOrderDetailActivity against the server's Store. One test pays a
 * finished order by balance through the base activity's popup, then checks the order state, the
 * balance and the order type label. The other adds a reservation to a user and cancels it through
 * a confirm dialog. BerthTimeTest and ReservationTest also use the two static helpers, one to open
 * an order's detail screen and one to reach the payment popup.
 */
package com.telvator.yixingqd.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.telvator.yixingqd.AppTestCase;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.ui.activity.BaseTitleCompatActivity;
import com.telvator.yixingqd.ui.activity.ParkOrderDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import backend.Store;

/** E3: a finished unpaid order paid by balance with the best coupon; D9: a reservation cancelled. */
public class ParkOrderPayTest extends AppTestCase {

    /**
     * Builds the detail screen for one order id; the plate sent with it is fixed and written in
     * the dotted form that the plate card also passes.
     */
    static ParkOrderDetailActivity open(String orderId) {
        Intent i = new Intent(app(), ParkOrderDetailActivity.class).putExtra("orderId", orderId).putExtra("carNum", "鲁B·3K7Q9");
        return Robolectric.buildActivity(ParkOrderDetailActivity.class, i).setup().get();
    }

    /**
     * popUpView is declared on BaseTitleCompatActivity itself, so getDeclaredField must be called
     * on that class rather than on the subclass passed in.
     */
    static View popup(BaseTitleCompatActivity<?> a) throws Exception {
        Field f = BaseTitleCompatActivity.class.getDeclaredField("popUpView");
        f.setAccessible(true);
        return (View) f.get(a);
    }

    @Test
    public void finishedOrderPaidByBalanceWithCoupon() throws Exception {
        Store.User u = loggedIn("13700000001");
        Store.ParkOrder order = u.orders.get(0);            // 150 min at 1001: 15 yuan, unpaid
        ParkOrderDetailActivity a = open(order.orderId);
        View pay = a.findViewById(R.id.btn_pay);
        waitUntil(() -> pay.getVisibility() == View.VISIBLE && pay.isEnabled());
        pay.performClick();
        View pop = popup(a);
        waitUntil(() -> !text(pop, R.id.tv_money).isEmpty() && pop.findViewById(R.id.btn_ensure_pay).isEnabled());
        assertEquals(a.getString(R.string.str_format_pay_money, "10.00"), text(pop, R.id.tv_money));   // 15 - 5 coupon
        pop.findViewById(R.id.btn_ensure_pay).performClick();
        // State "1" is taken as paid; after that, the popup's balance option shows 100 - 10 =
        // 90.00.
        waitUntil(() -> "1".equals(order.state));
        waitUntil(() -> text(pop, R.id.radio_btn_balance).contains("90.00"));
        assertEquals(90.0, u.balance, 1e-9);
        // Only the ending is compared, so any text before the paid label is ignored.
        waitUntil(() -> text(a.getWindow().getDecorView(), R.id.tv_order_type).endsWith(a.getString(R.string.complete_pay)));
    }

    @Test
    public void reservationCancelledOnServer() {
        Store.User u = loggedIn("13700000002");
        // A new order at park 2001 is turned into a reservation: type 1, status "0", which the
        // screen shows as not yet entered, and a limit 1800 s (half an hour) from now.
        Store.ParkOrder o = server.store.newParkOrder(server.store.park("2001"), "鲁B3K7Q9", "A-11", Store.now());
        o.type = 1;
        o.status = "0";
        o.limitTime = Store.now() + 1800;
        u.orders.add(o);
        ParkOrderDetailActivity a = open(o.orderId);
        View cancel = a.findViewById(R.id.btn_act_park_order_detail_cancel);
        waitUntil(() -> text(a.getWindow().getDecorView(), R.id.tv_order_status).equals("订单状态：未入场"));
        // Cancel asks for confirmation, and the positive button of the latest AlertDialog gives
        // it.
        cancel.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> text(a.getWindow().getDecorView(), R.id.tv_order_status).equals("订单状态：已取消"));
        // Status "2" is the cancelled state on the server, and the order section is hidden once it
        // is set.
        assertEquals("2", o.status);
        assertTrue(a.findViewById(R.id.ll_act_park_order_detail_order).getVisibility() == View.GONE);
    }
}

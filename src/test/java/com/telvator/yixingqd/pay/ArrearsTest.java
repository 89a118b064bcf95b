/*
 * Pays arrears through the app's screens. select waits for the arrears list to reach a count,
 * presses the menu button and opens the selection screen started from it. payByBalance presses
 * pay, waits for the popup to show the due amount and enable its button, checks the amount and
 * confirms. The tests then check in server.store that the paid orders reached state "1" and what
 * balance is left. One case applies a coupon to the user's own arrear, and another brings in a
 * second plate's arrears through OtherArrearageActivity's result.
 */
package com.telvator.yixingqd.pay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.telvator.yixingqd.AppTestCase;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.ui.activity.ArrearageOrderActivity;
import com.telvator.yixingqd.ui.activity.OtherArrearageActivity;
import com.telvator.yixingqd.ui.activity.SelectOrderActivity;
import com.telvator.yixingqd.ui.weight.PinEntryView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import backend.Store;

/** E4: arrears listed (own plates, another plate), selected and paid by balance. */
public class ArrearsTest extends AppTestCase {

    private static SelectOrderActivity select(ArrearageOrderActivity a, int count) {
        ListView list = a.findViewById(R.id.lv_order);
        // The list fills after its own load, so the menu press waits until it holds count rows.
        waitUntil(() -> list.getAdapter().getCount() == count);
        a.findViewById(R.id.tv_menu).performClick();
        Intent next = waitForStarted(a, SelectOrderActivity.class);
        return Robolectric.buildActivity(SelectOrderActivity.class, next).setup().get();
    }

    private static void payByBalance(SelectOrderActivity s, String shown) throws Exception {
        s.findViewById(R.id.btn_pay).performClick();
        View pop = ParkOrderPayTest.popup(s);
        // The amount text and the enabled confirm button both come after the popup's own load, so
        // the check waits for both.
        waitUntil(() -> !text(pop, R.id.tv_money).isEmpty() && pop.findViewById(R.id.btn_ensure_pay).isEnabled());
        // The expected text is the app's own pay-money format filled with shown.
        assertEquals(s.getString(R.string.str_format_pay_money, shown), text(pop, R.id.tv_money));
        pop.findViewById(R.id.btn_ensure_pay).performClick();
    }

    @Test
    public void ownArrearPaidWithCoupon() throws Exception {
        Store.User u = loggedIn("13700000021");
        u.orders.get(1).state = "1";                                      // one arrear left: 15.00
        SelectOrderActivity s = select(Robolectric.buildActivity(ArrearageOrderActivity.class).setup().get(), 1);
        // Checking all selects the single arrear, giving the 15.00 total.
        s.findViewById(R.id.check_all).performClick();
        assertEquals("¥15.00", text(s.getWindow().getDecorView(), R.id.tv_amount));
        payByBalance(s, "10.00");                                         // 5.00 coupon taken off
        // The order turns to state "1" once the payment is handled.
        waitUntil(() -> "1".equals(u.orders.get(0).state));
        // The balance ends at 90 after the 10.00 charge.
        assertEquals(90, u.balance, 1e-9);
    }

    @Test
    public void ownArrearPaidWithTheExactBalance() throws Exception {
        Store.User u = loggedIn("13700000024");
        u.orders.get(1).state = "1";
        u.orders.get(0).total = 5.57;                                     // 0.57 due after the coupon
        // The balance equals the amount due, the edge case where the balance only just covers it.
        u.balance = 0.57;
        // The same balance is also set through config().
        config().setBalance(0.57);
        SelectOrderActivity s = select(Robolectric.buildActivity(ArrearageOrderActivity.class).setup().get(), 1);
        s.findViewById(R.id.check_all).performClick();
        payByBalance(s, "0.57");
        waitUntil(() -> "1".equals(u.orders.get(0).state));
        // Paying with the exact balance leaves 0, checked with a small tolerance for the double.
        assertEquals(0, u.balance, 1e-9);
    }

    @Test
    public void otherPlateArrearsPaidTogether() throws Exception {
        Store.User u = loggedIn("13700000022");
        // A second user whose orders are relabelled with another plate, so they reach the payer
        // only through that plate.
        Store.User other = server.addUser("13700000023", "123456", 0);
        for (Store.ParkOrder o : other.orders) o.plateNum = "鲁B12345";

        OtherArrearageActivity plate = Robolectric.buildActivity(OtherArrearageActivity.class).setup().get();
        ((PinEntryView) plate.findViewById(R.id.edt_plate)).setText("鲁B12345");
        // Confirming the plate sets a result Intent on the screen, which is captured here to
        // replay below.
        plate.findViewById(R.id.btn_confirm).performClick();
        Intent result = Shadows.shadowOf(plate).getResultIntent();

        u.orders.get(1).state = "1";                                      // own list: one arrear
        ActivityController<ArrearageOrderActivity> c = Robolectric.buildActivity(ArrearageOrderActivity.class).setup();
        ListView own = c.get().findViewById(R.id.lv_order);
        waitUntil(() -> own.getAdapter().getCount() == 1);
        c.get().findViewById(R.id.tv_other).performClick();
        // The other-plate screen is started from the list. The captured result is then delivered
        // between pause and resume, as for an activity being returned to.
        Intent asked = waitForStarted(c.get(), OtherArrearageActivity.class);
        c.pause();
        Shadows.shadowOf(c.get()).receiveResult(asked, Activity.RESULT_OK, result);
        c.resume();
        // With the other plate's arrears added, the list reaches two entries.
        SelectOrderActivity s = select(c.get(), 2);
        s.findViewById(R.id.check_all).performClick();
        // The total spans both plates.
        assertEquals("¥23.00", text(s.getWindow().getDecorView(), R.id.tv_amount));
        // No coupon comes off here, so the popup shows the full 23.00.
        payByBalance(s, "23.00");
        waitUntil(() -> "1".equals(other.orders.get(0).state) && "1".equals(other.orders.get(1).state));
        // The balance ends at 77 after the 23.00 charge.
        assertEquals(77, u.balance, 1e-9);
    }
}

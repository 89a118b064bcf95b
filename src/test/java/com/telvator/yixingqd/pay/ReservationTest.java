/*
 * Reserves a space at park 1001 from AroundParkDetailActivity and pays for it on PayActivity. The
 * user gets a default plate in the store and the same plate, keyed by its id, in the app's
 * bound-plate config, so both the server and the app know the car. After the reservation is
 * confirmed, the started PayActivity intent is replayed and the new order's fields are checked.
 * The balance payment must then leave prepay equal to total and the balance at 100 minus that
 * total.
 */
package com.telvator.yixingqd.pay;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.telvator.yixingqd.AppTestCase;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.model.bean.ParkInfoBean;
import com.telvator.yixingqd.ui.activity.AroundParkDetailActivity;
import com.telvator.yixingqd.ui.activity.PayActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.lang.reflect.Field;

import backend.Store;

/** D8: a space reserved from the park detail, then paid by balance on PayActivity. */
public class ReservationTest extends AppTestCase {

    /**
     * Reads a declared field of o's runtime class as a View; the field must be declared on that
     * exact class, not on a superclass.
     */
    private static View field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (View) f.get(o);
    }

    @Test
    public void reservationMadeAndPaidByBalance() throws Exception {
        Store.User u = loggedIn("13700000061");
        Store.Plate p = new Store.Plate();
        p.id = 7;
        p.car_number = "鲁B3K7Q9";
        p.is_default = "1";
        u.plates.add(p);
        // The config holds a JSON array of objects that map a plate id to its dotted plate; id 7
        // matches the Plate added above.
        config().setBindedCarNums(new JSONArray("[{\"7\":\"鲁B·3K7Q9\"}]"));
        // The park is turned into the bean the detail screen expects by passing the store's JSON
        // form through Gson.
        ParkInfoBean park = new Gson().fromJson(server.store.park("1001").toString(), ParkInfoBean.class);
        Intent i = new Intent(app(), AroundParkDetailActivity.class).putExtra("park_info", park);
        AroundParkDetailActivity a = Robolectric.buildActivity(AroundParkDetailActivity.class, i).setup().get();
        a.findViewById(R.id.btn_sample_around_park_layout_order).performClick();
        View sheet = field(a, "mOrderView");
        waitUntil(() -> sheet.getWindowToken() != null);                  // the arrival/plate popup is up
        sheet.findViewById(R.id.tv_layout_order_ok).performClick();
        // A one-element array lets the lambda keep the first intent that has a component, since a
        // lambda cannot assign a local; intents without one are dropped as they are drained.
        Intent[] started = new Intent[1];
        waitUntil(() -> {                                                 // past the permission requests
            Intent n = Shadows.shadowOf(a).getNextStartedActivity();
            if (n != null && n.getComponent() != null) started[0] = n;
            return started[0] != null;
        });
        Intent next = started[0];
        assertEquals(PayActivity.class.getName(), next.getComponent().getClassName());
        // The reservation is the last order added to the user.
        Store.ParkOrder o = u.orders.get(u.orders.size() - 1);
        assertEquals("0", o.status);
        // A preserveTime of 0.5 hours matches the half-hour arrival text checked on PayActivity.
        assertEquals(0.5, o.preserveTime, 1e-9);

        PayActivity pay = Robolectric.buildActivity(PayActivity.class, next).setup().get();
        View root = pay.getWindow().getDecorView();
        assertEquals("预约车位号：     " + o.plotNo, text(root, R.id.tv_act_pay_space_num));
        assertEquals("预约到达时间： 半小时内到达", text(root, R.id.tv_act_pay_park_arrive_time));
        pay.findViewById(R.id.btn_pay).performClick();
        View pop = ParkOrderPayTest.popup(pay);
        waitUntil(() -> pop.findViewById(R.id.btn_ensure_pay).isEnabled());
        pop.findViewById(R.id.btn_ensure_pay).performClick();
        waitUntil(() -> "1".equals(o.state));
        // No coupon is taken off here: the whole total is paid from balance, so prepay equals
        // total and the balance falls from 100 by that total.
        assertEquals(o.total, o.prepay, 1e-9);
        assertEquals(100 - o.total, u.balance, 1e-9);
    }
}

/*
 * Buys two more hours for a car parked at a street berth and pays by balance, end to end. A
 * logged-in user's parked order is backdated to just after midnight and given one hour already
 * bought. The detail screen's pay button then leads to ParkingPayActivity, where the duration
 * wheel is dragged two rows. The test checks the price, the amount left after the coupon, and the
 * order and balance afterwards. The assertions read the same Store objects the test edited, so the
 * server's changes to berth_time, prepay and balance show on them directly.
 */
package com.telvator.yixingqd.pay;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.telvator.yixingqd.AppTestCase;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.ui.activity.ParkOrderDetailActivity;
import com.telvator.yixingqd.ui.activity.ParkingPayActivity;
import com.telvator.yixingqd.ui.weight.wheel.view.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import backend.Store;

/** E2: more time bought for a car parked at a street berth, priced from the rules and paid by balance. */
public class BerthTimeTest extends AppTestCase {

    /** Drags the wheel up by `items` rows and lets it settle, as a finger would. */
    private static void drag(WheelView wheel, int items) throws Exception {
        // getItemHeight is called through reflection with access forced, so it works whatever its
        // visibility; its Float result is the height of one row, which sets how far the finger
        // must travel.
        Method h = WheelView.class.getDeclaredMethod("getItemHeight");
        h.setAccessible(true);
        // The gesture starts at the view's centre, and moving up by step * items pixels advances
        // the wheel by that many rows; for example, two rows of 40 px end 80 px above the start.
        float step = (Float) h.invoke(wheel), x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten evenly spaced moves, 100 ms apart, give a steady drag instead of one jump; at i = 10
        // the finger is already at y - step * items.
        for (int i = 1; i <= 10; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - step * items * i / 10f, 0));
        }
        // Repeating the final point 500 ms later and releasing there adds no more distance, so the
        // release carries no recent motion.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_MOVE, x, y - step * items, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - step * items, 0));
        // Runs queued main-looper work for 500 ms of scheduler time, so any settling the wheel
        // posted runs before the caller reads getCurrentItem.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    @Test
    public void twoMoreHoursPricedFromRulesAndPaidByBalance() throws Exception {
        Store.User u = loggedIn("13700000071");
        Store.ParkOrder o = u.orders.get(3);                                   // parked at berth 0101003, state 6
        java.util.Calendar day = java.util.Calendar.getInstance();             // parked since 00:01 today, so the
        day.set(java.util.Calendar.HOUR_OF_DAY, 0);                            // priced stay never crosses midnight
        day.set(java.util.Calendar.MINUTE, 1);
        // createTime is kept in seconds, hence the division of the Calendar's millisecond value.
        o.createTime = day.getTimeInMillis() / 1000;
        o.berth_time = "60";                                                   // with an hour bought already
        o.prepay = 4;
        // The detail screen is opened only after the order is edited, so what it loads reflects
        // the backdated start and the hour already bought.
        ParkOrderDetailActivity detail = ParkOrderPayTest.open(o.orderId);
        View pay = detail.findViewById(R.id.btn_pay);
        waitUntil(() -> pay.getVisibility() == View.VISIBLE && pay.isEnabled());
        pay.performClick();
        Intent next = null;
        // Started intents are drained until one with a component turns up, and those without one
        // are skipped; if the queue empties, next is null and the assertion below fails with a
        // NullPointerException.
        while ((next = Shadows.shadowOf(detail).getNextStartedActivity()) != null && next.getComponent() == null) { }
        assertEquals(ParkingPayActivity.class.getName(), next.getComponent().getClassName());

        // The captured intent is replayed into a new ParkingPayActivity, because Robolectric
        // records started activities but does not launch them.
        ParkingPayActivity a = Robolectric.buildActivity(ParkingPayActivity.class, next).setup().get();
        // mParkRules is read reflectively, and the wheel is dragged only after it becomes
        // non-null.
        waitUntil(() -> {
            java.lang.reflect.Field f = ParkingPayActivity.class.getDeclaredField("mParkRules");
            f.setAccessible(true);
            return f.get(a) != null;
        });
        drag(a.findViewById(R.id.options1), 2);
        // Item 2 is the third choice, which the price below treats as three hours.
        assertEquals(2, ((WheelView) a.findViewById(R.id.options1)).getCurrentItem());
        // The three hours therefore cost 12.00 in all, the same as the prepay of 12 asserted at
        // the end.
        assertEquals("8.00", text(a.getWindow().getDecorView(), R.id.tv_price));    // 3 h at 1003 less the 4.00 paid
        a.findViewById(R.id.btn_pay).performClick();
        View pop = ParkOrderPayTest.popup(a);
        waitUntil(() -> !text(pop, R.id.tv_money).isEmpty() && pop.findViewById(R.id.btn_ensure_pay).isEnabled());
        assertEquals(a.getString(R.string.str_format_pay_money, "3.00"), text(pop, R.id.tv_money));   // 8 - 5 coupon
        pop.findViewById(R.id.btn_ensure_pay).performClick();
        // berth_time counts minutes: the 60 already bought plus the two extra hours give 180.
        waitUntil(() -> "180".equals(o.berth_time));
        // prepay rises from 4 to the full 12 for three hours, while the balance drops only by the
        // 3 actually paid: 100 - 3 = 97.
        assertEquals(12.0, o.prepay, 1e-9);
        assertEquals(97.0, u.balance, 1e-9);
    }
}

/*
 * Tests the home screen's plate pager and where a tap on ParkStateView leads, using plates and
 * parked orders put in the server's Store. A plate counts as parked when it has an order in state
 * "6" at berth 0101003 of park 1003, and parked plates take pages before free ones. Two tests
 * pause and resume MainActivity to show that new plate data reaches the pager only after resume.
 * The class config registers RealTabHost and its RealTabSpec as shadows.
 */
package com.telvator.yixingqd.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.telvator.yixingqd.AppTestCase;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.model.bean.PlateInfo;
import com.telvator.yixingqd.orders.RealTabHost;
import com.telvator.yixingqd.ui.activity.LoginActivity;
import com.telvator.yixingqd.ui.activity.MainActivity;
import com.telvator.yixingqd.ui.activity.ParkMapActivity;
import com.telvator.yixingqd.ui.activity.ParkOrderDetailActivity;
import com.telvator.yixingqd.ui.activity.PlateBindActivity;
import com.telvator.yixingqd.ui.weight.ParkStateView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.Store;

/** The rules of the home plate pager (A7) and of a tap on a plate card (E1). */
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class HomeParkStateTest extends AppTestCase {

    // Each call builds a new MainActivity and returns its home pager.
    private static ViewPager homePager() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        return a.findViewById(R.id.vp_fm_home_park_pager);
    }

    // parkedSince is in epoch seconds; 0 or less adds only the plate, so it stays free, while a
    // positive value also adds a state "6" order at park 1003, berth 0101003.
    private static void plate(Store.User user, String number, long parkedSince) {
        server.store.addPlate(user, number, 1);
        if (parkedSince > 0) {
            Store.ParkOrder o = server.store.newParkOrder(server.store.park("1003"), number, "0101003", parkedSince);
            o.state = "6";
            user.orders.add(o);
        }
    }

    @Test
    public void parkedPlatesComeFirstLeastParkedTimeFirstAndAFreeFirstPlateEndsThePager() {
        Store.User user = loggedIn("13900000301");
        // In seconds, to match the order start times.
        long now = System.currentTimeMillis() / 1000;
        plate(user, "鲁B11111", 0);
        plate(user, "鲁B22222", now - 600);
        plate(user, "鲁B33333", now - 3600);
        ViewPager pager = homePager();
        // Three plates give three pages, because the free plate is not first.
        waitUntil(() -> pager.getAdapter().getCount() == 3);
        // The stand-in sends the seconds parked so far; the card shows them as minutes and seconds.
        assertEquals("22222", text(pager.findViewById(R.id.plate_view_one), R.id.tv_plate_num));
        // A stay of 600 s shows as 10分 plus seconds; the one-digit seconds pattern allows for the
        // few seconds that pass before the card renders.
        assertTrue(text(pager.findViewById(R.id.plate_view_one), R.id.tv_used_time).matches("10分[0-9]秒"));
        assertEquals("33333", text(pager.findViewById(R.id.plate_view_two), R.id.tv_plate_num));
        assertTrue(text(pager.findViewById(R.id.plate_view_two), R.id.tv_used_time).matches("60分[0-9]秒"));
        // The third card exists only once the pager reaches page 2, since a ViewPager keeps only
        // the pages next to the current one.
        pager.setCurrentItem(2);
        assertEquals("11111", text(pager.findViewById(R.id.plate_view_three), R.id.tv_plate_num));
        assertEquals(View.VISIBLE, pager.getRootView().findViewById(R.id.ll_fm_home_indicator_layout).getVisibility());
    }

    @Test
    public void freeFirstPlateKeepsOnePageWithoutIndicator() {
        Store.User user = loggedIn("13900000302");
        plate(user, "鲁B44444", 0);
        plate(user, "鲁B55555", 0);
        ViewPager pager = homePager();
        waitUntil(() -> "44444".equals(text(pager.findViewById(R.id.plate_view_one), R.id.tv_plate_num)));
        // The free first plate ends the pager, so 55555 gets no page.
        assertEquals(1, pager.getAdapter().getCount());
        // INVISIBLE rather than GONE, so the row keeps its space.
        assertEquals(View.INVISIBLE, pager.getRootView().findViewById(R.id.ll_fm_home_indicator_layout).getVisibility());
    }

    @Test
    public void pausedHomePollsTheParkStateAgainOnlyOnceResumed() throws InterruptedException {
        Store.User user = loggedIn("13900000304");
        plate(user, "鲁B66666", 0);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager pager = home.get().findViewById(R.id.vp_fm_home_park_pager);
        waitUntil(() -> "66666".equals(text(pager.findViewById(R.id.plate_view_one), R.id.tv_plate_num)));
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);   // the minute's poll asks again
        home.pause();   // while that answer is on its way
        idleFor(2);
        // The parked plate is added only after the pause, so only a poll made afterwards could
        // move 77777 to the front.
        plate(user, "鲁B77777", System.currentTimeMillis() / 1000 - 600);
        idleFor(100);
        // After 100 seconds of looper time while paused, the first card still shows 66666, so no
        // newer answer reached the pager.
        assertEquals("66666", text(pager.findViewById(R.id.plate_view_one), R.id.tv_plate_num));
        home.resume();
        // After resume, the parked 77777 takes the first card, ahead of the free plate.
        waitUntil(() -> "77777".equals(text(pager.findViewById(R.id.plate_view_one), R.id.tv_plate_num)));
    }

    @Test
    public void loginMadeOverTheHomeShowsTheUsersPlateBackOnIt() throws InterruptedException {
        // No user is logged in when the home screen is built.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager pager = home.get().findViewById(R.id.vp_fm_home_park_pager);
        idleFor(2);
        home.pause();   // the login screen opens over it; the Me tab was never opened
        // The login and the plate both happen while the home screen is paused.
        plate(loggedIn("13900000305"), "鲁B88888", 0);
        home.resume();
        waitUntil(() -> "88888".equals(text(pager.findViewById(R.id.plate_view_one), R.id.tv_plate_num)));
    }

    @Test
    public void tapOnCardOpensLoginBindMapOrOrderDetail() {
        // A bare Activity hosts the card, so the intent each click starts can be read from it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ParkStateView card = new ParkStateView(host);
        // With no user logged in, status 1 leads to LoginActivity.
        card.setParkStatus(1);
        card.performClick();
        assertEquals(LoginActivity.class.getName(), next(host).getComponent().getClassName());

        loggedIn("13900000303");
        // Once logged in, status 3 opens plate binding and 0 opens the park map.
        card.setParkStatus(3);
        card.performClick();
        assertEquals(PlateBindActivity.class.getName(), next(host).getComponent().getClassName());
        card.setParkStatus(0);
        card.performClick();
        assertEquals(ParkMapActivity.class.getName(), next(host).getComponent().getClassName());

        PlateInfo parked = new PlateInfo();
        parked.setCar_number("鲁B3K7Q9");
        parked.setOrderid("P1");
        parked.setBerthnumber("0101003");
        // Logged in, status 1 with plate info bound opens that order's detail, and the plate is
        // sent in dotted form: 鲁B·3K7Q9 from 鲁B3K7Q9.
        card.setParkStatus(1);
        card.bindPlateInfo(parked);
        card.performClick();
        Intent detail = next(host);
        assertEquals(ParkOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("P1", detail.getStringExtra("orderId"));
        assertEquals("鲁B·3K7Q9", detail.getStringExtra("carNum"));
    }

    /** Runs the main looper through the given seconds, a second of real time for the stand-in's answers. */
    private static void idleFor(int seconds) throws InterruptedException {
        // Fifty rounds of seconds * 20 ms add up to the requested seconds, for example 2 s as 50
        // steps of 40 ms, and each 20 ms sleep lets work from other threads post back.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(seconds * 20L, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    // Returns the next intent the host started, or null if it started none.
    private static Intent next(Activity host) {
        return Shadows.shadowOf(host).getNextStartedActivity();
    }
}

package com.telvator.yixingqd.maps;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.ui.activity.AroundParkDetailActivity;
import com.telvator.yixingqd.ui.activity.HtmlActivity;
import com.telvator.yixingqd.ui.activity.ShareParkDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.Store;

/** D5 and D10: a park opened by id shows its fee from getParkRules; a third-party park opens the rental page. */
public class ParkDetailTest extends MapsTestCase {

    private static void dragDown(View wheel, float by) {
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 100 + by, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 10, 100 + by, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void parkByIdShowsFeeForChosenPeriodFromItsRules() {
        AroundParkDetailActivity a = open(AroundParkDetailActivity.class,
                new Intent().putExtra("park_id", "1001"));
        View root = a.getWindow().getDecorView();
        waitUntil(() -> "市南中心停车场".equals(text(root, R.id.tv_detail_park_name)));
        // Start as early and end as late as the wheels go, so at any time of day the period is
        // long enough for the rule's whole-day amount (40) to apply.
        dragDown(a.findViewById(R.id.options1), 4000);
        dragDown(a.findViewById(R.id.options2), -4000);
        TextView price = (TextView) a.findViewById(R.id.tv_price);
        waitUntil(() -> "40.00".equals(price.getText().toString()));
    }

    @Test
    public void thirdPartyParkOpensRentalPageWithUsersAuthId() {
        Store.User user = loggedIn("13900000031");
        ShareParkDetailActivity a = open(ShareParkDetailActivity.class,
                new Intent().putExtra("park_id", "2003"));
        View transact = a.findViewById(R.id.btn_share_park_transact);
        waitUntil(() -> transact.getVisibility() == View.VISIBLE);
        transact.performClick();
        Intent page = waitForStarted(a, HtmlActivity.class);
        assertEquals(104, page.getIntExtra("type", 0));
        assertEquals("U" + user.uid, page.getStringExtra("authId"));
        assertEquals("PK2003", page.getStringExtra("pmParkId"));
    }
}

/*
 * Drives the plate screens against the server's Store. It lists a user's plates in MyCarActivity,
 * unbinds one by swiping, binds a new one with the app's own KeyboardView and rejects a new-energy
 * plate that is too short. It also searches for a space and reaches ImageActivity. Plates are
 * seeded on the server before any screen is built. Input goes through real touch events on the
 * keyboard, so the app's own key handling runs. Results are read back both from the screen and
 * from server.plates, the server's list of a user's plate numbers.
 */
package com.telvator.yixingqd.plates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.daimajia.swipe.SwipeLayout;
import com.telvator.yixingqd.AppTestCase;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.ui.activity.ImageActivity;
import com.telvator.yixingqd.ui.activity.MyCarActivity;
import com.telvator.yixingqd.ui.activity.PlateBindActivity;
import com.telvator.yixingqd.ui.activity.ReverseSearchCarActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import backend.Store;

/**
 * Each test logs in its own mobile number, so plates seeded for one test are kept apart from those
 * of another.
 */
public class PlatesTest extends AppTestCase {

    /**
     * Logs the user in and adds each number through the store with the same third argument, 1;
     * with no numbers given, the user has no plates.
     */
    private static Store.User userWithPlates(String mobile, String... plates) {
        Store.User u = loggedIn(mobile);
        for (String number : plates) {
            server.store.addPlate(u, number, 1);
        }
        return u;
    }

    /**
     * A single down and up at one point, 50 ms apart, followed by a main-looper run so the tap's
     * handlers execute; x and y are in v's own coordinates.
     */
    private static void touch(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Taps the keys of the app's plate keyboard that carry these characters. */
    private static void type(Activity a, String chars) {
        KeyboardView kv = a.findViewById(R.id.keyboard_view);
        for (char c : chars.toCharArray()) {
            // Idling before each key lets the previous press take effect, so the keyboard read
            // below reflects it.
            ShadowLooper.idleMainLooper();
            Keyboard.Key key = null;
            // Keys are matched on codes[0] only, and if several match, the last one found wins.
            for (Keyboard.Key k : kv.getKeyboard().getKeys()) if (k.codes[0] == c) key = k;
            assertNotNull("no key " + c, key);
            // Taps the centre of the key; key.x and key.y are measured inside the keyboard's
            // content, so the view's left and top padding are added.
            touch(kv, kv.getPaddingLeft() + key.x + key.width / 2f, kv.getPaddingTop() + key.y + key.height / 2f);
        }
    }

    private static MyCarActivity myCars(int rows) {
        MyCarActivity a = Robolectric.buildActivity(MyCarActivity.class).setup().get();
        ListView list = a.findViewById(R.id.list_car);
        // For example, two plates give a count of 4.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows + 2);   // + the add row, + the footer
        ShadowLooper.idleMainLooper();
        return a;
    }

    /**
     * row is a child index of the ListView, which equals the adapter position while the list is
     * not scrolled.
     */
    private static String plateRow(MyCarActivity a, int row) {
        return text(((ListView) a.findViewById(R.id.list_car)).getChildAt(row), R.id.plate_tv);
    }

    @Test
    public void listShowsTheUsersPlates() {
        userWithPlates("13500000061", "鲁B12345", "鲁BD12345");
        MyCarActivity a = myCars(2);
        assertEquals("鲁B·12345", plateRow(a, 0));
        assertEquals("鲁B·D12345", plateRow(a, 1));
        // The eight-character plate is labelled as a new-energy car in its type field.
        assertEquals("能源车", text(((ListView) a.findViewById(R.id.list_car)).getChildAt(1), R.id.type_tv));
    }

    @Test
    public void swipeDeleteUnbindsThePlateOnTheServer() {
        userWithPlates("13500000062", "鲁B12345", "鲁B54321");
        MyCarActivity a = myCars(2);
        View row = ((ListView) a.findViewById(R.id.list_car)).getChildAt(0);
        ((SwipeLayout) row.findViewById(R.id.swipe)).open();
        row.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("解绑成功");
        assertEquals(Collections.singletonList("鲁B54321"), server.plates("13500000062"));
        ShadowLooper.idleMainLooper();
        // One plate plus the two extra rows gives 3.
        assertEquals(3, ((ListView) a.findViewById(R.id.list_car)).getAdapter().getCount());
        assertEquals("鲁B·54321", plateRow(a, 0));
    }

    @Test
    public void bindingWithThePlateKeyboardAddsThePlateAndReturns() {
        userWithPlates("13500000063", "鲁B12345");
        MyCarActivity list = myCars(1);
        ((ListView) list.findViewById(R.id.list_car)).performItemClick(null, 1, 0);   // the add footer
        Intent bind = waitForStarted(list, PlateBindActivity.class);
        PlateBindActivity a = Robolectric.buildActivity(PlateBindActivity.class, bind).setup().get();
        touch(a.findViewById(R.id.edt_plate), 10, 10);
        // Only the characters after the province and city are typed, since the screen supplies
        // those two, which gives 鲁BQ7K20 as asserted below.
        type(a, "Q7K20");
        a.findViewById(R.id.btn_confirm).performClick();
        waitUntil(a::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("鲁B12345", "鲁BQ7K20"), server.plates("13500000063"));

        // The result that PlateBindActivity set is handed to the list by hand, because Robolectric
        // does not route it; the list then shows the new plate at row 1.
        Shadows.shadowOf(list).receiveResult(bind, Shadows.shadowOf(a).getResultCode(), Shadows.shadowOf(a).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals("鲁B·Q7K20", plateRow(list, 1));
    }

    @Test
    public void invalidPlateShowsTheMessageAndSendsNothing() {
        userWithPlates("13500000064");
        PlateBindActivity a = Robolectric.buildActivity(PlateBindActivity.class).setup().get();
        // btn_energy switches the form to the new-energy kind, so the eight-character rule
        // applies.
        a.findViewById(R.id.btn_energy).performClick();
        ShadowLooper.idleMainLooper();
        touch(a.findViewById(R.id.edt_plate), 10, 10);
        type(a, "D1234");   // 鲁BD1234: 7 characters, a new-energy plate needs 8
        a.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入正确的车牌号", ShadowToast.getTextOfLatestToast());
        // Ten rounds of idling plus a 20 ms sleep give any request time to reach the server and
        // any finish time to happen, before the test asserts that neither did.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            SystemClock.sleep(20);
        }
        assertFalse(a.isFinishing());
        assertEquals(Collections.emptyList(), server.plates("13500000064"));
    }

    @Test
    public void reverseCarSearchOpensThePictureScreen() {
        loggedIn("13500000065");
        ReverseSearchCarActivity a = Robolectric.buildActivity(ReverseSearchCarActivity.class).setup().get();
        touch(a.findViewById(R.id.ed_act_reverse_search_car_input), 10, 10);
        // A023 is typed on the same keyboard and must appear in the input field unchanged.
        type(a, "A023");
        assertEquals("A023", text(a.getWindow().getDecorView(), R.id.ed_act_reverse_search_car_input));
        a.findViewById(R.id.btn_act_reverse_search_car).performClick();
        Intent image = waitForStarted(a, ImageActivity.class);
        ImageActivity picture = Robolectric.buildActivity(ImageActivity.class, image).setup().get();
        // A drawable on the photo view means the picture was loaded.
        assertNotNull(((android.widget.ImageView) picture.findViewById(R.id.pv_act_image_photo)).getDrawable());
    }
}

/*
 * Checks how charging is reached from the main screen, with RealTabHost shadows installed so
 * MainActivity's tabs and their fragments are really built. One test taps the home charging menu
 * and waits for the charge map to start. The other passes a scan result straight to the home
 * fragment, follows the ScanChargeActivity it starts, and checks by reflection on mData that a
 * pile number the backend does not know comes back with status −1 and leaves the status text and
 * the start button unchanged.
 */
package com.telvator.yixingqd.charging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.telvator.yixingqd.AppTestCase;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.model.bean.ChargePileResponse;
import com.telvator.yixingqd.orders.RealTabHost;
import com.telvator.yixingqd.ui.activity.ChargePointMapActivity;
import com.telvator.yixingqd.ui.activity.MainActivity;
import com.telvator.yixingqd.ui.activity.ScanChargeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/** Job H1's entry from the home menu and H3's pile number that the stand-in doesn't know. */
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class ChargeEntryTest extends AppTestCase {

    @Test
    public void homeMenuChargingPileOpensTheChargeMap() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.menu_charging_pile).performClick();
        waitForStarted(a, ChargePointMapActivity.class);
    }

    @Test
    public void unknownPileKeepsItsViewsAndStartDisabled() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home tab's fragment is found by its tag, which exists only because the real tab host
        // built it.
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("首页");
        // Calls onActivityResult as a finished scan would, with request 1, result code 161 and the
        // scanned text under qr_scan_result.
        home.onActivityResult(1, 161, new Intent().putExtra("qr_scan_result", "999999999"));   // a scan's answer
        Intent intent = waitForStarted(main, ScanChargeActivity.class);
        assertEquals("999999999", intent.getStringExtra("equipmentId"));
        ScanChargeActivity a = Robolectric.buildActivity(ScanChargeActivity.class, intent).setup().get();
        TextView status = a.findViewById(R.id.tv_act_scan_charge_status);
        CharSequence before = status.getText();
        Field data = ScanChargeActivity.class.getDeclaredField("mData");
        data.setAccessible(true);
        // mData is only set when the pile response arrives, so the test waits for it before
        // checking its status.
        waitUntil(() -> data.get(a) != null);
        assertEquals(-1, ((ChargePileResponse) data.get(a)).getStatus());
        // The status text is compared to what it showed before the response arrived, so it must
        // not have been rewritten.
        assertEquals(before, status.getText());
        assertFalse(a.findViewById(R.id.btn_act_scan_charge_btn).isEnabled());
    }
}

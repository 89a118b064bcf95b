/*
 * Tops up the wallet by WeChat and by Alipay from TopupActivity, and checks both the result dialog
 * and the prepay order recorded on the server. Neither payment completes, so each test also
 * asserts that the balance stays at 100. The helper enters the amount, picks the payment way and
 * presses pay. It then waits for a PayResultDialog, whose message argument is what the tests
 * compare.
 */
package com.telvator.yixingqd.pay;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.telvator.yixingqd.AppTestCase;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.h.dialog.PayResultDialog;
import com.telvator.yixingqd.ui.activity.TopupActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Store;

/** B6: a top-up asks the stand-in for a wallet prepay order; no wallet app here, so it ends unpaid. */
public class TopupTest extends AppTestCase {

    /**
     * Scans the support fragments for a PayResultDialog and returns its dialog_message argument,
     * or null while no such dialog is attached; topUp waits on that.
     */
    static String resultMessage(TopupActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof PayResultDialog) return f.getArguments().getString("dialog_message");
        }
        return null;
    }

    /**
     * wayLayout is the view id of the payment row to click, such as R.id.wechat_lt.
     */
    private TopupActivity topUp(String mobile, int wayLayout, String amount) {
        loggedIn(mobile);
        TopupActivity a = Robolectric.buildActivity(TopupActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.edit_amount)).setText(amount);
        a.findViewById(wayLayout).performClick();
        a.findViewById(R.id.btn_pay).performClick();
        waitUntil(() -> resultMessage(a) != null);
        return a;
    }

    /**
     * The newest prepay is the last in the store's list, so each test reads the order its own
     * top-up made.
     */
    private static Store.Prepay lastPrepay() {
        return server.store.prepays.get(server.store.prepays.size() - 1);
    }

    @Test
    public void wechatTopUpEndsWithNotInstalled() {
        TopupActivity a = topUp("13700000011", R.id.wechat_lt, "20");
        assertEquals(a.getString(R.string.wx_pay_fail_unstall), resultMessage(a));
        // payway "2" goes with the WeChat row here and "3" with the Alipay row below.
        assertEquals("2", lastPrepay().payway);
        // total_fee is in cents: 20 yuan gives 2000.
        assertEquals(2000, lastPrepay().total_fee);
        assertEquals("0", lastPrepay().state);
        assertEquals(100, server.user("13700000011").balance, 1e-9);
    }

    @Test
    public void alipayTopUpEndsInFailure() {
        TopupActivity a = topUp("13700000012", R.id.alipay_lt, "0.53");
        assertEquals(a.getString(R.string.pay_dialog_message_topup_fail), resultMessage(a));
        assertEquals("3", lastPrepay().payway);
        assertEquals(53, lastPrepay().total_fee);                        // whole cents, not 52
        assertEquals("0", lastPrepay().paysource);
        assertEquals(100, server.user("13700000012").balance, 1e-9);
    }
}

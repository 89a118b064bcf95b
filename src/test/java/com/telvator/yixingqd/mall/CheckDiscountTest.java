/*
 * Checks how the checkout screen prices a typed amount for a shop's discount settings. Each case
 * builds a MallInfoBean, opens CheckActivity with it under "info" for a fresh logged-in user, and
 * types one or more amounts. After each amount it joins the paid label and the reduction label
 * into a string. Full reduction takes reduce off per whole threshold, percentage keeps the given
 * share of the amount, and out-of-range or disabled discounts show "不可用".
 */
package com.telvator.yixingqd.mall;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.telvator.yixingqd.AppTestCase;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.model.bean.MallInfoBean;
import com.telvator.yixingqd.ui.activity.CheckActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** What the checkout charges for a typed amount: full reduction, percentage, or no discount. */
public class CheckDiscountTest extends AppTestCase {

    /**
     * Counts pays() calls, so each call logs in a different mobile.
     */
    private static int users;

    /**
     * From the cases below: a discountFlag of 1 enables a discount, type 0 uses threhold and
     * reduce, and type 1 uses discount as the percentage paid.
     */
    private static MallInfoBean shop(int discountFlag, int type, int discount, int threhold, int reduce) {
        MallInfoBean b = new MallInfoBean();
        b.setMerchantId("M9");
        b.setMerchantName("shop");
        b.setYesOrNoDiscount(discountFlag);
        b.setType(type);
        b.setDiscount(discount);
        b.setThrehold(threhold);
        b.setReduce(reduce);
        return b;
    }

    /** Types each amount in turn and returns what the screen says is paid / taken off. */
    private static String pays(MallInfoBean shop, String... amounts) {
        loggedIn("1390000017" + users++);
        CheckActivity a = Robolectric.buildActivity(CheckActivity.class, new Intent().putExtra("info", shop)).setup().get();
        StringBuilder out = new StringBuilder();
        for (String amount : amounts) {
            ((EditText) a.findViewById(R.id.et_act_check_input)).setText(amount);
            // Labels are read right after setText, so the screen recomputes them on each text
            // change.
            out.append(text(a.getWindow().getDecorView(), R.id.tv_act_check_isOk)).append(' ')
                    .append(text(a.getWindow().getDecorView(), R.id.tv_act_check_reduce_money)).append(';');
        }
        return out.toString();
    }

    @Test
    public void fullReductionTakesOffOncePerWholeThreshold() {
        // 100 off 10: 250 -> 2 whole thresholds -> 20 off; 99 is below the threshold
        assertEquals("¥230.00 -¥20.00;¥99.00 不可用;", pays(shop(1, 0, 0, 100, 10), "250", "99"));
    }

    @Test
    public void percentageIsThePaidShareAndOutOfRangeMeansNone() {
        // 85 means 85 percent is paid: 200 gives 170.00 paid and 30.00 off.
        assertEquals("¥170.00 -¥30.00;", pays(shop(1, 1, 85, 0, 0), "200"));
        // A percentage of 101 lies outside the accepted range, so the full 200.00 is charged.
        assertEquals("¥200.00 不可用;", pays(shop(1, 1, 101, 0, 0), "200"));
    }

    @Test
    public void shopWithoutDiscountPaysTheTypedAmount() {
        // With the flag at 0, the 85 percent setting is ignored and 12.5 is shown as 12.50.
        assertEquals("¥12.50 不可用;", pays(shop(0, 1, 85, 0, 0), "12.5"));
    }
}

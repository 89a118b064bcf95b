/*
 * Exercises the coupon screen in two modes. In the full view, three tabs show counts of unused,
 * used and expired coupons, with one list page per tab. In picker mode, opened with isShowAll
 * false, the screen hands the tapped coupon back to its caller as an activity result. Coupon
 * states are changed on the server's store before the activity is built. The helpers find the tab
 * bar by walking the view tree and find each tab's list through the fragment manager.
 */
package com.telvator.yixingqd.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.telvator.yixingqd.AppTestCase;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.model.bean.TicketsBean;
import com.telvator.yixingqd.ui.activity.CouponActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import backend.Store;

public class CouponTest extends AppTestCase {

    /**
     * Searches the view tree depth first and returns the first TabLayout found, or null when there
     * is none below v.
     */
    private static TabLayout tabs(View v) {
        if (v instanceof TabLayout) return (TabLayout) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TabLayout t = tabs(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * Takes the page-th fragment in the order the fragment manager holds them, so that order must
     * match the tabs. getView is null until the fragment's view has been created.
     */
    private static RecyclerView list(CouponActivity a, int page) {
        List<Fragment> pages = a.getSupportFragmentManager().getFragments();
        return pages.get(page).getView().findViewById(R.id.recycler_view);
    }

    @Test
    public void couponsShowInUnusedUsedAndExpiredTabs() {
        Store.User u = loggedIn("13600000051");
        u.tickets.get(0).state = 1;   // one of the two usable coupons was used
        CouponActivity a = Robolectric.buildActivity(CouponActivity.class).setup().get();
        TabLayout tabs = tabs(a.getWindow().getDecorView());
        // The tab titles carry the counts, so waiting on the first title waits for the server's
        // answer. With one of the two usable coupons marked used, each of the three tabs shows 1.
        waitUntil(() -> "未使用(1)".equals(String.valueOf(tabs.getTabAt(0).getText())));
        assertEquals("已使用(1)", String.valueOf(tabs.getTabAt(1).getText()));
        assertEquals("已过期(1)", String.valueOf(tabs.getTabAt(2).getText()));

        for (int page = 0; page < 3; page++) {
            tabs.getTabAt(page).select();
            RecyclerView list = list(a, page);
            waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        }
    }

    @Test
    public void pickerReturnsTheChosenCouponToThePaymentScreen() {
        loggedIn("13600000052");
        Intent picker = new Intent(app(), CouponActivity.class).putExtra("isShowAll", false).putExtra("id", "");
        CouponActivity a = Robolectric.buildActivity(CouponActivity.class, picker).setup().get();
        RecyclerView list = list(a, 0);
        // Both the adapter count and the child count must reach 2, because the rows must be laid
        // out before they can be searched for the price.
        waitUntil(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        View five = list.getChildAt(0);
        // Picks the row whose price reads 5 and falls back to the first row only if none does, so
        // the check does not depend on list order.
        for (int i = 0; i < list.getChildCount(); i++) {
            if ("5".equals(text(list.getChildAt(i), R.id.tv_price))) five = list.getChildAt(i);
        }
        five.performClick();
        // tv_menu confirms the choice, after which the screen sets an OK result with the ticket as
        // a parcelable extra.
        a.findViewById(R.id.tv_menu).performClick();

        ShadowActivity shadow = Shadows.shadowOf(a);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        TicketsBean ticket = shadow.getResultIntent().getParcelableExtra("ticket");
        assertEquals(5.0, ticket.getMoney(), 0.001);
        // The coupon worth 5 must be the one the store's bestTicket picks for this user.
        assertEquals(server.store.bestTicket(server.user("13600000052")).id, ticket.getId());
    }
}

/*
 * Covers the Me tab of the main screen and the settings it leads to. The tests check the
 * server-loaded summary (balance, unused coupons, bill count, user name and unread dot), the share
 * board's platform grid, logging out, and the about and protocol pages. meTab builds MainActivity,
 * switches to the third tab and drains the main looper, so the tab's fragment exists before it is
 * looked up by its tag. Tests that follow a tap into another screen take the started Intent and
 * build that activity from it by hand.
 */
package com.telvator.yixingqd.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.telvator.yixingqd.AppTestCase;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.orders.RealTabHost;
import com.telvator.yixingqd.ui.activity.AboutUsActivity;
import com.telvator.yixingqd.ui.activity.HtmlActivity;
import com.telvator.yixingqd.ui.activity.MainActivity;
import com.telvator.yixingqd.ui.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import backend.Store;

/** Jobs B4 (log out), B5 (the Me tab's summary), B11 (share) and B12 (about and protocol pages). */
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class MeTabTest extends AppTestCase {

    private static MainActivity meTab() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // Without draining the looper, the tab switch's fragment transaction would still be
        // pending and findFragmentByTag would return null.
        ShadowLooper.idleMainLooper();
        return a;
    }

    @Test
    public void meTabShowsBalanceCouponsBillsAndUnreadDotFromServer() {
        Store.User user = loggedIn("13900000201");
        user.balance = 88.5;
        // Counts unused coupons with the store's own ticketState, so the expected figure follows
        // the seeded data rather than a fixed number.
        int unused = 0;
        for (Store.Ticket t : user.tickets) {
            if (Store.ticketState(t) == 0) unused++;
        }
        MainActivity a = meTab();
        View me = a.getSupportFragmentManager().findFragmentByTag("我的").getView();
        // The balance 88.5 appears with two decimals and a 元 suffix; waiting for it waits for the
        // summary request to finish.
        waitUntil(() -> "88.50元".equals(text(me, R.id.tv_account)));
        assertEquals(unused + "张", text(me, R.id.tv_coupons));
        assertEquals(user.bills.size() + "条", text(me, R.id.tv_record));
        assertEquals("13900000201", text(me, R.id.tv_username));
        assertEquals(View.VISIBLE, me.findViewById(R.id.ic_fm_my_new_message).getVisibility());
        me.findViewById(R.id.btn_setting).performClick();
        waitForStarted(a, SettingActivity.class);
    }

    @Test
    public void shareBoardShowsPlatformsAndAnswersClientNotInstalled() {
        MainActivity a = meTab();
        a.findViewById(R.id.tv_fm_my_share).performClick();
        // The share board is a popup window whose first child is the platform grid, and each cell
        // holds an icon followed by a label.
        ViewGroup board = (ViewGroup) Shadows.shadowOf(app()).getLatestPopupWindow().getContentView();
        GridView platforms = (GridView) board.getChildAt(0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < platforms.getAdapter().getCount(); i++) {
            ViewGroup item = (ViewGroup) platforms.getAdapter().getView(i, null, platforms);
            assertNotNull(((ImageView) item.getChildAt(0)).getDrawable());
            names.add(((TextView) item.getChildAt(1)).getText().toString());
        }
        assertEquals(List.of("微信", "微信朋友圈", "微信收藏", "新浪微博", "微博私信", "QQ", "QQ空间"), names);
        // Tapping the first platform needs an app that Robolectric's package manager does not
        // have, so the board reports that the client is not installed.
        platforms.performItemClick(null, 0, 0);
        waitForToast("分享失败：未安装客户端");
    }

    @Test
    public void logoutClearsLoginButKeepsInvoiceData() {
        loggedIn("13900000202");
        // Invoice details are stored before logging out so the test can check they survive.
        config().setInvoiceInfo("张三", "91370200", "a@b.cn");
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        s.findViewById(R.id.btn_exit).performClick();
        // Logging out goes through a confirmation dialog, and only its positive button proceeds.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("退出登录成功");
        assertTrue(s.isFinishing());
        assertFalse(config().isLoggedIn());
        // Login fields read back as an empty string rather than null, while the invoice fields are
        // kept.
        assertEquals("", config().getMobile());
        assertEquals("张三", config().getInvoiceName());
        assertEquals("a@b.cn", config().getInvoiceEmail());
    }

    @Test
    public void settingsOpenAboutAndProtocolPages() {
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // No one is logged in here, so the exit button is hidden.
        assertEquals(View.GONE, s.findViewById(R.id.btn_exit).getVisibility());
        s.findViewById(R.id.tv_act_setting_about_us).performClick();
        // waitForStarted returns the Intent the settings screen started. The next activity is
        // built from it because Robolectric does not launch started activities itself.
        Intent about = waitForStarted(s, AboutUsActivity.class);
        AboutUsActivity a = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
        assertEquals("版本号 v1.0", text(a.getWindow().getDecorView(), R.id.tv_act_about_us_version));

        s.findViewById(R.id.tv_act_setting_protocol).performClick();
        Intent protocol = waitForStarted(s, HtmlActivity.class);
        HtmlActivity h = Robolectric.buildActivity(HtmlActivity.class, protocol).setup().get();
        WebView web = h.findViewById(R.id.web_act_protocol_content);
        // The protocol page loads from the configured server base URL under HisI/html, and its
        // title joins the app name with 用户服务协议.
        assertEquals(baseUrl() + "HisI/html/protocol.html", Shadows.shadowOf(web).getLastLoadedUrl());
        assertEquals(h.getString(R.string.app_name) + "用户服务协议", text(h.getWindow().getDecorView(), R.id.tv_title));
    }
}

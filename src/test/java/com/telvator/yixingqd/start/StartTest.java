/*
 * Drives the app's launch screen, main shell and home tab through Robolectric against the backend
 * `server` from AppTestCase. The tests cover the tab setup, the home plate cards and banner, login
 * gating of the orders tab, the update dialog, the push alias retry, the settings version check
 * and push notification routing. The RealTabHost shadows are configured so TabHost builds real tab
 * views, which the tab title checks read. Activities are built to the resumed state with setup(),
 * and asynchronous replies are awaited by idling the main looper or polling with waitUntil. Two
 * tests change shared state: the version entry and JPushInterface's static aliasResultCode are
 * both restored in finally blocks, so later tests see the defaults.
 */
package com.telvator.yixingqd.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telvator.yixingqd.AppTestCase;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.orders.RealTabHost;
import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.ui.activity.HtmlActivity;
import com.telvator.yixingqd.ui.activity.LaunchActivity;
import com.telvator.yixingqd.ui.activity.LoginActivity;
import com.telvator.yixingqd.ui.activity.MainActivity;
import com.telvator.yixingqd.ui.activity.MessageDetailActivity;
import com.telvator.yixingqd.ui.activity.SettingActivity;
import com.telvator.yixingqd.ui.fragment.HomeParkFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.Store;
import cn.jpush.android.api.JPushInterface;

/** Jobs A1-A7 and E1: the start, the main shell with its tabs, the home tab, update and alias. */
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class StartTest extends AppTestCase {

    // Returns a MainActivity built without an intent and already resumed; callers wait for its
    // asynchronous requests themselves.
    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // The home fragment is looked up by the tag MainActivity added it under; findFragmentByTag
    // gives null for an unknown tag, so the callers' later waits would then fail with a
    // NullPointerException.
    private static HomeParkFragment home(MainActivity a) {
        return (HomeParkFragment) a.getSupportFragmentManager().findFragmentByTag("首页");
    }

    @Test
    public void launchAppliesStoredAddressAndOpensMainWithItsTabs() {
        // The host is first set to a different address, so the next assertion shows that
        // LaunchActivity replaced it with baseUrl() and did not keep a value set elsewhere.
        ApiUrls.setHostUrl("https://www.backend.example/");
        // These permissions are granted before LaunchActivity is built, so any permission check it
        // makes during setup passes.
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals(baseUrl(), ApiUrls.hostUrl);
        // Idling 1.5 s of main-looper time runs the delayed tasks due in that window, which is
        // where the launch is expected to start MainActivity and finish itself.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Intent next = Shadows.shadowOf(launch).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());

        // MainActivity is built from the very intent the launch started, so whatever extras the
        // launch put in it reach MainActivity.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabHost tabs = a.findViewById(android.R.id.tabhost);
        String[] titles = a.getResources().getStringArray(R.array.bottom_navigation_title);
        // With the RealTabHost shadow the tab widget holds one view per added tab, so its count
        // and each title view can be checked against the string array in order.
        assertEquals(titles.length, tabs.getTabWidget().getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], text(tabs.getTabWidget().getChildTabViewAt(i), R.id.title));
        }
        // the home tab's banner request reached the stand-in at the stored address
        HomeParkFragment home = home(a);
        // bannerInfos is filled asynchronously from the backend reply, so the test polls until
        // both banner entries of the server data have arrived.
        waitUntil(() -> home.bannerInfos.size() == 2);
        assertEquals(baseUrl() + "HisI/html/appshare.html", home.bannerInfos.get(0).getPicLink());
    }

    @Test
    public void homeTabShowsPlateCardsAndBannerOfLoggedInUser() {
        Store.User user = loggedIn("13900000101");
        server.store.addPlate(user, "鲁B3K7Q9", 1);   // the seed's plate, parked at a street berth
        server.store.addPlate(user, "鲁B12345", 1);
        MainActivity a = main();
        HomeParkFragment home = home(a);
        ViewPager plates = a.findViewById(R.id.vp_fm_home_park_pager);
        // Both the plate pager's pages and the banner are awaited together, because the assertions
        // below read both.
        waitUntil(() -> plates.getAdapter().getCount() == 2 && home.bannerInfos.size() == 2);
        View one = plates.findViewById(R.id.plate_view_one);
        View two = plates.findViewById(R.id.plate_view_two);
        // The card shows the plate without its first two characters, so "鲁B3K7Q9" is expected as
        // "3K7Q9".
        assertEquals("3K7Q9", text(one, R.id.tv_plate_num));
        // isShown also needs every ancestor to be visible, so this checks the in-use block of the
        // parked plate is really on screen, while the second card only checks the label's own
        // visibility.
        assertTrue(one.findViewById(R.id.ll_park_used).isShown());
        assertEquals("12345", text(two, R.id.tv_plate_num));
        assertEquals(View.VISIBLE, two.findViewById(R.id.tv_park_none).getVisibility());
        ViewPager banner = (ViewPager) ((android.view.ViewGroup) a.findViewById(R.id.banner_content)).getChildAt(0);
        assertEquals(2, banner.getAdapter().getCount());
        // Clicking the first banner page must start HtmlActivity with that banner's link as the
        // url extra.
        banner.getChildAt(0).performClick();
        Intent web = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(baseUrl() + "HisI/html/appshare.html", web.getStringExtra("url"));
    }

    @Test
    public void ordersTabWhileLoggedOutOpensLogin() {
        MainActivity a = main();
        TabHost tabs = a.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(1);
        waitForStarted(a, LoginActivity.class);
        // While logged out, choosing tab 1 starts LoginActivity and puts the selection back on the
        // tab that was current before. The second round starts from tab 3, which shows the revert
        // goes to the previous tab and not always to tab 0.
        assertEquals(0, tabs.getCurrentTab());
        tabs.setCurrentTab(3);   // the mall
        tabs.setCurrentTab(1);
        waitForStarted(a, LoginActivity.class);
        assertEquals(3, tabs.getCurrentTab());
    }

    @Test
    public void newerVersionOnServerShowsUpdateDialog() {
        // The shared version object in the server store is changed in place. Its version goes back
        // to 1 in finally, so later tests, such as the settings check, see no newer version.
        JsonObject version = server.store.data.getAsJsonObject("version");
        version.addProperty("version", 2);
        version.addProperty("versionName", "1.1.0");
        version.addProperty("description", "修复问题");
        try {
            main();
            // The dialog appears only after the version request is answered, so the test polls for
            // it instead of asserting right after setup.
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("新版本(1.1.0)已经发布，进行更新？", Shadows.shadowOf(d).getTitle().toString());
            assertTrue(d.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        } finally {
            version.addProperty("version", 1);
        }
    }

    @Test
    public void aliasFailing6002IsRetriedAfterThreeSeconds() {
        loggedIn("13900000102");
        // JPushInterface here has a static aliasResultCode that the test sets; 6002 makes the
        // first alias attempt fail.
        JPushInterface.aliasResultCode = 6002;
        try {
            main();
            // Idling without a duration runs only the tasks due now, so the retry is still
            // pending. The result code is reset to 0 before time advances, so the retry succeeds.
            ShadowLooper.idleMainLooper();
            JPushInterface.aliasResultCode = 0;
            assertNull(alias());
            // Advancing three seconds runs the delayed retry, which stores the logged-in mobile as
            // the alias.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            assertEquals("13900000102", alias());
        } finally {
            JPushInterface.aliasResultCode = 0;
        }
    }

    @Test
    public void settingsVersionCheckWithoutNewerVersionToastsLatest() {
        // SettingActivity is built on its own; the server version is 1 here, so the check finds
        // nothing newer and only a toast appears.
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        s.findViewById(R.id.ll_check_version).performClick();
        waitForToast("当前已是最新版本");
    }

    @Test
    public void pushNotificationOpensMessageDetailOrAnnouncedPage() {
        Store.Message msg = loggedIn("13900000103").messages.get(0);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        String page = baseUrl() + "HisI/html/appshare.html";
        // openNotification acts as a tap on a push notification carrying the message id and an
        // extras JSON. The app answers by starting MainActivity again, and newIntent delivers that
        // intent to the running instance, which then routes type "2" to the announce_url page.
        JPushInterface.openNotification(app(), msg.msg_id, "{\"type\":\"2\",\"announce_url\":\"" + page + "\"}");
        Intent opened = waitForStarted(c.get(), MainActivity.class);
        // Masking keeps only the single-top bit, since the intent may carry other flags too.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, opened.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP);
        c.newIntent(opened);
        Intent web = Shadows.shadowOf(c.get()).getNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(page, web.getStringExtra("url"));

        // Type "1" routes the same message id to MessageDetailActivity instead; that screen then
        // loads and shows the message's stored content.
        JPushInterface.openNotification(app(), msg.msg_id, "{\"type\":\"1\"}");
        c.newIntent(waitForStarted(c.get(), MainActivity.class));
        Intent detail = Shadows.shadowOf(c.get()).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());
        MessageDetailActivity d = Robolectric.buildActivity(MessageDetailActivity.class, detail).setup().get();
        waitUntil(() -> text(d.getWindow().getDecorView(), R.id.tv_act_msg_detail_content).equals(msg.content));
    }

    // Reads the alias the app saved in the jpush_alias preferences, or null when none has been
    // saved yet.
    private static String alias() {
        return app().getSharedPreferences("jpush_alias", Context.MODE_PRIVATE).getString("alias", null);
    }
}

/*
 * Checks the home screen's bank tile. Logged in, it starts the bank activity with a URL made from
 * the backend base URL, the user's mobile and a token, and that activity loads exactly that URL
 * into its WebView. Logged out, it shows a login toast and starts the login screen.
 */
package com.telvator.yixingqd.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.telvator.yixingqd.AppTestCase;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.orders.RealTabHost;
import com.telvator.yixingqd.ui.activity.LoginActivity;
import com.telvator.yixingqd.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class BankTileTest extends AppTestCase {

    // Drains every activity started during the home screen's setup, so the following
    // waitForStarted sees only what the tile click starts.
    private MainActivity homeWithBankTile() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(main).getNextStartedActivity() != null) ;   // permission requests on the way
        return main;
    }

    @Test
    public void loggedInBankTileOpensTheBankPageTheStandInNames() {
        loggedIn("13900000162");
        MainActivity main = homeWithBankTile();
        main.findViewById(R.id.fl_ccb).performClick();
        Intent bank = waitForStarted(main, com.symetor.companybank.MainActivity.class);
        String url = bank.getStringExtra("url");
        // Only the prefix is compared, because the token is generated by the backend; the URL is
        // passed as the failure message.
        assertTrue(url, url.startsWith(baseUrl() + "HisI/html/ccb.html?user=13900000162&token="));

        com.symetor.companybank.MainActivity page = Robolectric.buildActivity(com.symetor.companybank.MainActivity.class, bank).setup().get();
        // The bank activity's content root holds the WebView as its first child.
        ShadowWebView web = shadowOf((android.webkit.WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(url, web.getLastLoadedUrl());
    }

    @Test
    public void loggedOutBankTileAsksForLogin() {
        MainActivity main = homeWithBankTile();
        main.findViewById(R.id.fl_ccb).performClick();
        waitForToast("请先登录");
        waitForStarted(main, LoginActivity.class);
    }
}

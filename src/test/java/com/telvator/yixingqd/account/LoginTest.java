/*
 * Drives the login screen against the test server. A good login stores the uid and mobile in the
 * app config, while a wrong password leaves the app logged out. The server refuses a tampered
 * signature, the hidden host switch redirects requests, and a short number is caught without a
 * round trip. loginWith fills the form and taps login without waiting, so each test waits for its
 * own outcome.
 */
package com.telvator.yixingqd.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.telvator.yixingqd.AppTestCase;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.net.UrlSigner;
import com.telvator.yixingqd.util.Md5Utils;
import com.telvator.yixingqd.ui.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import backend.Store;

public class LoginTest extends AppTestCase {

    private LoginActivity loginWith(String mobile, String password) {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity a = c.get();
        ((EditText) a.findViewById(R.id.et_login_mobile)).setText(mobile);
        ((EditText) a.findViewById(R.id.et_password)).setText(password);
        a.findViewById(R.id.btn_login).performClick();
        return a;
    }

    @Test
    public void registeredUserLogsInAndUidIsSaved() {
        Store.User user = server.addUser("13900000001", "secret1", 20);
        LoginActivity a = loginWith("13900000001", "secret1");
        waitUntil(a::isFinishing);
        assertTrue(config().isLoggedIn());
        // The saved uid is the decimal string of the server's numeric uid.
        assertEquals(String.valueOf(user.uid), config().getUid());
        assertEquals("13900000001", config().getMobile());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStaysLoggedOut() {
        server.addUser("13900000002", "secret1", 20);
        LoginActivity a = loginWith("13900000002", "wrong12");
        // Only the arrival of a toast is awaited, not its text, and the screen must stay open
        // afterwards.
        waitUntil(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        assertFalse(a.isFinishing());
        assertFalse(config().isLoggedIn());
    }

    @Test
    public void tamperedSignIsRefused() throws Exception {
        server.addUser("13900000003", "secret1", 20);
        Map<String, String> params = new HashMap<>();
        params.put("action", "login");
        params.put("mobile", "13900000003");
        // The password is MD5-encoded through the app's Md5Utils, and the URL is signed with the
        // app's own signer, so the first request is valid.
        params.put("password", Md5Utils.encode("secret1"));
        String url = UrlSigner.buildSignedUrl(ApiUrls.carLoginUrl, params);
        assertTrue(get(url).contains("\"result\":1"));
        // Inserting 0 at the start of the sign value changes only the signature and leaves every
        // other parameter the same, so result -1 can come only from the signature check.
        assertTrue(get(url.replace("sign=", "sign=0")).contains("\"result\":-1"));
    }

    private static String get(String url) throws Exception {
        // Reads the whole response body as UTF-8; try-with-resources closes the stream even when
        // reading fails.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void hiddenServerSwitchSetsTheTypedHost() {
        // Starting from a host that is not the test server means the later login can only finish
        // if the typed address took effect.
        ApiUrls.setHostUrl("https://www.backend.example/");
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.edt_login_input)).setText("127.0.0.1:" + server.port());
        a.findViewById(R.id.btn_login_ok).performClick();
        // The typed host and port become the full base URL, equal to baseUrl(), in both the live
        // ApiUrls and the saved config.
        assertEquals(baseUrl(), ApiUrls.hostUrl);
        assertEquals(baseUrl(), config().getServerBaseAddress());
        server.addUser("13900000004", "secret1", 20);
        LoginActivity b = loginWith("13900000004", "secret1");
        waitUntil(b::isFinishing);
    }

    @Test
    public void shortPhoneIsRejectedBeforeAnyRequest() {
        LoginActivity a = loginWith("1390000", "secret1");
        // The error is read right after the tap with no wait, so the seven-digit number is refused
        // synchronously on the main thread.
        assertEquals("请正确输入手机号码", ((EditText) a.findViewById(R.id.et_login_mobile)).getError().toString());
    }
}

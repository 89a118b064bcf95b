/*
 * Runs registration and password reset end to end with the SMS code the test server issued, then
 * proves each by logging in with the new password. fillWithIssuedCode must wait for the code to
 * exist before typing it. logInAs resets the saved config so each login starts logged out.
 */
package com.telvator.yixingqd.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.telvator.yixingqd.AppTestCase;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.ui.activity.LoginActivity;
import com.telvator.yixingqd.ui.activity.RegisterActivity;
import com.telvator.yixingqd.ui.activity.ResetPasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RegisterResetTest extends AppTestCase {

    private static void set(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** Fills mobile, asks for the SMS code, then enters the code the stand-in issued and the password. */
    private static void fillWithIssuedCode(Activity a, String mobile, String password) {
        set(a, R.id.et_mobile, mobile);
        a.findViewById(R.id.btn_vercode).performClick();
        // lastSmsCode stays null until the server has handled the code request.
        waitUntil(() -> server.lastSmsCode(mobile) != null);
        // The toast confirms the app itself processed the reply before the rest of the form is
        // filled.
        waitForToast("验证码已发送");
        set(a, R.id.et_vercode, server.lastSmsCode(mobile));
        set(a, R.id.et_password, password);
        set(a, R.id.et_confirm, password);
    }

    private static void logInAs(String mobile, String password) {
        // Clearing drops any login state left by the previous screen, such as the mobile the reset
        // screen saves. The server address is then set again so the login request reaches the test
        // server.
        config().clearExceptInvoice();
        config().setServerBaseAddress(baseUrl());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        set(login, R.id.et_login_mobile, mobile);
        set(login, R.id.et_password, password);
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(login::isFinishing);
    }

    @Test
    public void registerWithIssuedCodeThenLogInWithThatPassword() {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fillWithIssuedCode(a, "13700000011", "newpass1");
        a.findViewById(R.id.btn_register).performClick();
        waitUntil(a::isFinishing);
        assertEquals("注册成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The server's uid for the new account is kept to compare with what the later login
        // stores.
        String uid = String.valueOf(server.user("13700000011").uid);

        logInAs("13700000011", "newpass1");
        assertTrue(config().isLoggedIn());
        assertEquals(uid, config().getUid());
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() {
        server.addUser("13700000012", "oldpass1", 10);
        ResetPasswordActivity a = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        fillWithIssuedCode(a, "13700000012", "freshpw2");
        a.findViewById(R.id.btn_confirm).performClick();
        waitUntil(a::isFinishing);
        // A successful reset already stores the mobile in the config, before any login.
        assertEquals("13700000012", config().getMobile());

        logInAs("13700000012", "freshpw2");
        assertTrue(config().isLoggedIn());
    }
}

/*
 * Submits feedback as a logged-in user and checks that the screen closes with a success toast. The
 * server must record the text prefixed by the user's mobile.
 */
package com.telvator.yixingqd.account;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.telvator.yixingqd.AppTestCase;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.ui.activity.FeedBackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FeedbackTest extends AppTestCase {

    @Test
    public void feedbackIsSubmittedAndScreenCloses() {
        loggedIn("13600000031");
        FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.feedbackEt)).setText("出口抬杆太慢 & 收费不清");
        a.findViewById(R.id.btn_confirm).performClick();
        waitUntil(a::isFinishing);
        waitForToast("提交成功");
        // The newest entry must match exactly, so the ampersand has to survive the request intact.
        assertEquals("13600000031: 出口抬杆太慢 & 收费不清", server.store.advices.get(server.store.advices.size() - 1));
    }
}

/*
 * Walks through the message centre as a logged-in user. The personal list loads two messages, and
 * opening one shows its type and text and marks it read on the server. The notices page of the
 * pager opens an HTML page, which the test then fetches over HTTP itself. Each tap's started
 * Intent is used to build the next activity by hand.
 */
package com.telvator.yixingqd.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.telvator.yixingqd.AppTestCase;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.ui.activity.HtmlActivity;
import com.telvator.yixingqd.ui.activity.MessageDetailActivity;
import com.telvator.yixingqd.ui.activity.MessageListActivity;
import com.telvator.yixingqd.ui.fragment.MessageListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.Store;

public class MessagesTest extends AppTestCase {

    @Test
    public void personalMessagesListAndOpenDetailAndTheNoticeOpensItsPage() throws Exception {
        Store.User u = loggedIn("13600000041");
        MessageListActivity a = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        ListView list = a.findViewById(R.id.lv_fm_msg_list_view);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // Position 1 is the second message; the detail screen is built from the Intent it starts.
        list.performItemClick(null, 1, 1);
        Intent detail = waitForStarted(a, MessageDetailActivity.class);
        MessageDetailActivity d = Robolectric.buildActivity(MessageDetailActivity.class, detail).setup().get();
        // The content arrives asynchronously, so the type and text are read only once it is
        // non-empty.
        waitUntil(() -> text(d.getWindow().getDecorView(), R.id.tv_act_msg_detail_content).length() > 0);
        assertEquals("类型：入场通知", text(d.getWindow().getDecorView(), R.id.tv_act_msg_detail_type));
        assertEquals("您的车辆鲁B3K7Q9已驶入东海路路侧泊位。", text(d.getWindow().getDecorView(), R.id.tv_act_msg_detail_content));
        // Opening the detail must have set is_read on a type 1 message in the server's store.
        assertTrue(u.messages.stream().anyMatch(m -> m.msg_type == 1 && m.is_read));

        // The notice opens its page, which the stand-in serves.
        ((ViewPager) a.findViewById(R.id.vp_act_msg_list_pager)).setCurrentItem(1);
        // A one-element array lets the lambda keep the list it finds.
        ListView[] notices = new ListView[1];
        waitUntil(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                // The notices page is the MessageListFragment whose type argument is 2. Its view
                // may not exist yet right after the page switch, so the search repeats inside the
                // wait.
                if (f instanceof MessageListFragment && f.getArguments().getInt("type") == 2 && f.getView() != null) notices[0] = f.getView().findViewById(R.id.lv_fm_msg_list_view);
            }
            return notices[0] != null && notices[0].getAdapter() != null && notices[0].getAdapter().getCount() == 1;
        });
        notices[0].performItemClick(null, 0, 0);
        HtmlActivity h = Robolectric.buildActivity(HtmlActivity.class, waitForStarted(a, HtmlActivity.class)).setup().get();
        WebView web = h.findViewById(R.id.web_act_protocol_content);
        assertEquals(View.VISIBLE, web.getVisibility());
        String page = Shadows.shadowOf(web).getLastLoadedUrl();
        assertEquals(baseUrl() + "HisI/html/notice.html", page);
        // The URL is fetched directly to prove the server answers it with the notice content,
        // beyond the WebView merely being given the address.
        HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
        assertEquals(200, c.getResponseCode());
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("春节期间部分停车场收费标准调整"));
    }
}

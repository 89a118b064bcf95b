package com.telvator.yixingqd.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.telvator.yixingqd.AppTestCase;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.ui.activity.MessageDetailActivity;
import com.telvator.yixingqd.ui.activity.MessageListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Store;

public class MessagesTest extends AppTestCase {

    @Test
    public void personalMessagesListAndOpenDetail() {
        Store.User u = loggedIn("13600000041");
        MessageListActivity a = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        ListView list = a.findViewById(R.id.lv_fm_msg_list_view);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        list.performItemClick(null, 1, 1);
        Intent detail = waitForStarted(a, MessageDetailActivity.class);
        MessageDetailActivity d = Robolectric.buildActivity(MessageDetailActivity.class, detail).setup().get();
        waitUntil(() -> text(d.getWindow().getDecorView(), R.id.tv_act_msg_detail_content).length() > 0);
        assertEquals("类型：入场通知", text(d.getWindow().getDecorView(), R.id.tv_act_msg_detail_type));
        assertEquals("您的车辆鲁B3K7Q9已驶入东海路路侧泊位。", text(d.getWindow().getDecorView(), R.id.tv_act_msg_detail_content));
        assertTrue(u.messages.stream().anyMatch(m -> m.msg_type == 1 && m.is_read));
    }
}

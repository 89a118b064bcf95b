/*
 * On each connectivity broadcast it checks the active network, and only when one is connected does
 * it clear the app-wide auto-refresh flag and post NETWORK_CHANGE on the default EventBus.
 */
package com.telvator.yixingqd.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telvator.yixingqd.TransportationApp;
import com.telvator.yixingqd.event.EventMessage;

import de.greenrobot.event.EventBus;

/**
 * 网络状态监听：网络连上时清除自动刷新标记并广播 NETWORK_CHANGE，
 * 第一个收到事件的页面重新加载数据并把标记置回。
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // If the service is missing, this counts as no network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A lost connection only waits for the next change; there is nothing to reload yet.
        if (info == null || !info.isConnected()) {
            return;
        }
        // The flag is cleared before posting, so subscribers already see it as false when they
        // handle the event.
        TransportationApp.setAutoRefresh(false);
        EventMessage eventMessage = new EventMessage();
        eventMessage.type = EventMessage.EventType.NETWORK_CHANGE;
        EventBus.getDefault().post(eventMessage);
    }
}

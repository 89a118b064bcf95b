/*
 * Opened-notification broadcasts are handled here by launching MainActivity; every other intent
 * goes to the JPush base receiver. The alias results the base receiver reports are forwarded to
 * the listener passed to the constructor, if there is one.
 */
package com.telvator.yixingqd.ui.receiver;

import android.content.Context;
import android.content.Intent;

import com.telvator.yixingqd.ui.activity.MainActivity;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

/**
 * 极光推送消息接收：把别名操作（设置、查询、删除）的结果交给注册它的页面处理；
 * 用户点击通知时，带着通知的 extra 和 messageId 打开 MainActivity
 */
public class JPushReceiver extends JPushMessageReceiver {

    /**
     * This is null when the system builds the receiver, so alias results then go only to the base
     * class.
     */
    private AliasResultListener mListener;

    /**
     * For the system, which builds the receiver declared in the manifest: no page listens then.
     */
    public JPushReceiver() {
    }

    public JPushReceiver(AliasResultListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Intent main = new Intent(context, MainActivity.class);
            main.putExtra("extra", intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
            main.putExtra("messageId", intent.getStringExtra(JPushInterface.EXTRA_MSG_ID));
            // NEW_TASK is needed to start an activity from a receiver's context, and SINGLE_TOP
            // reuses MainActivity when it is already on top.
            main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(main);
            // Returning here means the base class never sees the opened-notification action.
            return;
        }
        super.onReceive(context, intent);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
        if (mListener != null) {
            mListener.onAliasOperatorResult(jPushMessage);
        }
    }

    public interface AliasResultListener {
        void onAliasOperatorResult(JPushMessage result);
    }
}

package com.telvator.yixingqd.ui.receiver;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

/**
 * 极光推送消息接收：把别名操作（设置、查询、删除）的结果交给注册它的页面处理
 */
public class JPushReceiver extends JPushMessageReceiver {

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

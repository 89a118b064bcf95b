/*
 * Starts a WeChat payment and reports its result through PayManager.PayCallback. pay() first
 * checks that WeChat is installed and supports payment, reporting -7 or -5 and stopping if not. It
 * then registers the app and a local broadcast receiver, and builds a PayReq from the payInfo
 * JSON. The receiver delivers the result code and unregisters itself. Each instance carries one
 * payment, because the receiver built in the constructor is dropped after the first result.
 */
package com.telvator.yixingqd.pay.payway.channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.pay.HostActivity;
import com.telvator.yixingqd.pay.PayManager;
import com.telvator.yixingqd.pay.payway.PrePayInfo;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatPayment extends BasePayment {

    private LocalBroadcastManager broadcastManager;

    private BroadcastReceiver receiver;

    private Context context;


    public WechatPayment(HostActivity activity, String payInfo, PayManager.PayCallback callback) {
        super(activity, payInfo, callback);
        this.context = activity.getActivity();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The extra is read with a default of -100, so a broadcast without a result code
                // still reaches the callback, with -100.
                int code = intent.getIntExtra("com.tencent.mm.opensdk.WECHAT_PAY_RESULT_EXTRA", -100);
                WechatPayment.this.callback.onResult(code);
                // Unregisters right after reporting, so one broadcast produces one callback for
                // this payment.
                unregisterReceiver();
            }
        };

    }

    private void registerReceiver() {
        // The application context is used so the registration does not depend on the activity that
        // created this payment.
        broadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext()); // 获取实例
        IntentFilter intentFilter = new IntentFilter("com.tencent.mm.opensdk.WECHAT_PAY_RESULT_ACTION");
        broadcastManager.registerReceiver(receiver, intentFilter); // 注册本地广播监听器
    }


    private void unregisterReceiver() {
        // The null checks make a second call harmless: the first call clears both fields, so the
        // receiver-side and sendReq-failure paths cannot unregister twice.
        if (broadcastManager != null && null != receiver) {
            broadcastManager.unregisterReceiver(receiver); // 取消注册
            broadcastManager = null;
            receiver = null;
        }
    }

    @Override
    public void pay() {
        IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), activity.getWxAppId(), true);

        if (!api.isWXAppInstalled()) {
            callback.onResult(-7);
            return;
        }

        // Build.PAY_SUPPORTED_SDK_INT is the SDK constant for the lowest WeChat API level that
        // supports payment; older clients get -5 before anything is registered.
        if (api.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {
            callback.onResult(-5);
            return;
        }
        // 将该app注册到微信
        api.registerApp(activity.getWxAppId());

        // 注册微信支付的广播
        registerReceiver();

        Logger.logError("mPrePayInfo received");
        // payInfo must be JSON matching PrePayInfo; each of its seven values is copied unchanged
        // into the matching PayReq field below.
        PrePayInfo prePayInfo = new Gson().fromJson(payInfo,PrePayInfo.class);

        PayReq req = new PayReq();
        req.appId =prePayInfo.getAppid();
        req.partnerId = prePayInfo.getPartnerid();
        req.prepayId = prePayInfo.getPrepayid();
        req.packageValue = prePayInfo.getPackageX();
        req.nonceStr = prePayInfo.getNoncestr();
        req.timeStamp = prePayInfo.getTimestamp();
        req.sign = prePayInfo.getSign();
        // If sendReq fails, the receiver is removed and the caller is told at once; otherwise
        // the payment result comes through the broadcast.
        boolean sent = api.sendReq(req);
        Logger.logError("r:"+sent);
        if (!sent) {
            unregisterReceiver();
            callback.onResult(BaseResp.ErrCode.ERR_SENT_FAILED);
        }
    }


}

/*
 * Turns a HostActivity into a wallet payment in two steps. requestPayInfo copies the host's fields
 * into a parameter map, signs it into a URL and sends it. A JSON reply whose return_code is not
 * "FAIL" goes on as text to pay(), while a null reply or a FAIL takes the error path. pay() picks
 * WechatPayment or AlipayPayment by the host's channel and starts it through PaymentLauncher, and
 * the PayCallback it builds maps the wallet's code onto the PayResultListener. Because
 * setPayResultListener sends the request at once, a pay info listener set afterwards misses at
 * least the start notice.
 */
package com.telvator.yixingqd.pay;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvator.yixingqd.net.ApiRequest;
import com.telvator.yixingqd.net.ResponseCallback;
import com.telvator.yixingqd.net.UrlSigner;
import com.telvator.yixingqd.pay.listener.PayInfoListener;
import com.telvator.yixingqd.pay.listener.PayResultListener;
import com.telvator.yixingqd.pay.payway.channel.AlipayPayment;
import com.telvator.yixingqd.pay.payway.channel.Payment;
import com.telvator.yixingqd.pay.payway.channel.PaymentLauncher;
import com.telvator.yixingqd.pay.payway.channel.WechatPayment;
import com.telvator.yixingqd.pay.type.PayChannel;
import com.telvator.yixingqd.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs one wallet payment: asks the backend (parkcardorder.do, action "prepay") for the prepay
 * order, then hands the answer to WechatPayment or AlipayPayment and reports the wallet's code.
 * Setting the result listener starts it, so set the pay info listener first.
 */
public class PayManager {

    /**
     * Its fields are read only when the request is built, so values set through the builder before
     * setPayResultListener still count.
     */
    private final HostActivity host;
    private PayInfoListener payInfoListener;
    /**
     * Called without a null check inside pay()'s callback; setPayResultListener assigns it before
     * the request goes out, so it is present by then.
     */
    private PayResultListener payResultListener;

    private PayManager(HostActivity host) {
        this.host = host;
    }

    public static PayManager create(HostActivity host) {
        return new PayManager(host);
    }

    public void setPayInfoListener(PayInfoListener listener) {
        this.payInfoListener = listener;
    }

    public void setPayResultListener(PayResultListener listener) {
        // Assigned before starting, so the callback created later in pay() finds it. Every call
        // sends a new prepay request.
        this.payResultListener = listener;
        requestPayInfo();
    }

    private void requestPayInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "prepay");
        // The enums' value numbers go out as text, for example WechatPay gives "2" and PARKPAY
        // gives "4".
        params.put("payway", String.valueOf(host.payChannel.value));
        params.put("paysource", String.valueOf(host.businessType.value));
        params.put("total_fee", host.amount);
        params.put("mobile", host.mobile);
        params.put("orderId", host.orderId);
        params.put("extdata", host.extData);
        params.put("plateid", host.plateId);
        params.put("berthid", host.berthNumber);
        params.put("berthtime", host.parkMinutes);
        params.put("coupon_fee", host.discountAmount);
        params.put("coupon_id", host.ticketId);
        params.put("subject", host.goodsName);
        params.put("body", host.goodsDescription);
        params.put("count", host.count);
        params.put("paymethod", host.payMethod);
        // Empty values are left out by the signer.
        String url = UrlSigner.buildSignedUrl(host.payInfoUrl, params);
        Logger.logDebug("url:" + url);

        if (payInfoListener != null) {
            payInfoListener.onPayInfoRequetStart();
        }
        ApiRequest<JsonObject> request = new ApiRequest<>(host.getActivity(), url, JsonObject.class,
                new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject response) {
                        // Guards the get() against a null reply; code also stays null when the
                        // field is absent.
                        JsonElement code = response == null ? null : response.get("return_code");
                        // A missing return_code counts as success; only no reply at all or a
                        // case-insensitive "FAIL" fails, and both reuse onErrorResponse so the pay
                        // info listener hears of them the same way.
                        if (response == null || (code != null && "FAIL".equalsIgnoreCase(code.getAsString()))) {
                            onErrorResponse(null);
                            return;
                        }
                        // The whole reply object is serialized back to JSON text, which goes both
                        // to the listener and to pay().
                        String payInfo = response.toString();
                        if (payInfoListener != null) {
                            payInfoListener.onPayInfoRequstSuccess(payInfo);
                        }
                        pay(payInfo);
                    }

                    @Override
                    public void onErrorResponse(String error) {
                        // Only the pay info listener hears of this; the result listener gets no
                        // call, and no payment is started.
                        if (payInfoListener != null) {
                            payInfoListener.onPayInfoRequestFailure();
                        }
                    }
                });
        request.send();
    }

    private void pay(final String payInfo) {
        // Captured as final so the callback reports the channel the payment started with.
        final PayChannel channel = host.payChannel;
        PayCallback callback = new PayCallback() {
            @Override
            public void onResult(int code) {
                // 0 paid, -2 cancelled by the user, anything else failed.
                if (code == 0) {
                    // The success result reported here is the prepay text, not a wallet result.
                    payResultListener.onPaySuccess(channel, payInfo);
                } else if (code == -2) {
                    payResultListener.onPayCancel(channel);
                } else {
                    payResultListener.onPayFailure(channel, code);
                }
            }

            @Override
            public void onSuccess(int code, String result) {
                // The result string is passed on as the success result; the code argument is not
                // looked at.
                payResultListener.onPaySuccess(channel, result);
            }
        };
        Payment payment = null;
        if (channel == PayChannel.WechatPay) {
            payment = new WechatPayment(host, payInfo, callback);
        } else if (channel == PayChannel.ALiPay) {
            payment = new AlipayPayment(host, payInfo, callback);
        }
        new PaymentLauncher(payment).start();
    }

    /**
     * How a channel payment reports back: a wallet code, or Alipay's success with its signed
     * result.
     */
    public interface PayCallback {

        void onResult(int code);

        void onSuccess(int code, String result);
    }
}

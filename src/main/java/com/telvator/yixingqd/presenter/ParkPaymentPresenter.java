/*
 * Builds signed requests for parking payment: an account balance lookup, a parking-rule lookup, a
 * price calculation for a berth and duration, and a balance payment. Each creates an ApiRequest
 * whose callback forwards the parsed reply or error text to a caller-supplied interface. No
 * request is stored, so nothing here can cancel one. Only payByBalance checks the cached balance
 * before sending.
 */
package com.telvator.yixingqd.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.net.ApiRequest;
import com.telvator.yixingqd.net.BaseRequest;
import com.telvator.yixingqd.net.ResponseCallback;
import com.telvator.yixingqd.net.UrlSigner;
import com.telvator.yixingqd.session.TransportConfig;
import com.telvator.yixingqd.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class ParkPaymentPresenter implements RequestHandler {

    private Context context;

    public ParkPaymentPresenter(Context context) {
        this.context = context;
    }

    /**
     * 查询账户余额（getMyInfo接口）
     *
     * @param mobile   手机号
     * @param callback 接口返回callback
     * @param clazz    返回数据解析的Model类
     */
    public <T> void queryAccountBalance(String mobile, AccountBalanceCallback<T> callback, Class<T> clazz) {
        HashMap<String, String> param = new HashMap<>();
        param.put("action", "getMyInfo");
        param.put("mobile", mobile);
        String requestUrl = UrlSigner.buildSignedUrl(ApiUrls.carOwnerUrl, param);
        // Uses the same getMyInfo action as the order query, but the reply is passed on as a
        // balance result.
        Logger.logDebug("url:" + requestUrl);

        BaseRequest request = new ApiRequest<T>(context, requestUrl, clazz, new ResponseCallback<T>() {
            @Override
            public void onResponse(T t) {
                callback.responseAccountBalance(t);
            }

            @Override
            public void onErrorResponse(String error) {
                // Errors go to onErrorResponse on the same callback that gets the balance.
                callback.onErrorResponse(error);
            }
        });
        request.send();
    }

    /**
     * 查询停车规则
     *
     * @param berthId  车位编号
     * @param orderId  停车费订单id
     * @param isPark   为true时请求附带type=1
     * @param callback 接口返回callback
     * @param clazz    返回数据解析的Model类
     */
    public <T> void queryParkRules(String berthId, String orderId, boolean isPark, ParkRuleCallback<T> callback, Class<T> clazz) {
        HashMap<String, String> param = new HashMap<>();
        param.put("action", "parkrules");
        param.put("cid", berthId);
        // orderId is put even when null.
        param.put("orderId", orderId);
        if (isPark) {
            param.put("type", "1");
        }
        String requestUrl = UrlSigner.buildSignedUrl(ApiUrls.parkPaymentUrl, param);
        Logger.logDebug("url:" + requestUrl);

        BaseRequest request = new ApiRequest<T>(context, requestUrl, clazz, new ResponseCallback<T>() {
            @Override
            public void onResponse(T t) {
                callback.responseParkRule(t);
            }

            @Override
            public void onErrorResponse(String error) {
                callback.onParkRuleError(error);
            }
        });
        // This call shows loading, while the balance query does not.
        request.setShowLoading(true);
        request.send();
    }

    /**
     * 停车费支付请求——余额支付，余额不足时提示并不发请求
     *
     * @param mberthId   车位id
     * @param mberthTime 停车时长
     * @param termId     车牌id
     * @param mobile     手机号
     * @param orderId    订单号id
     * @param mpayWay    支付方式
     * @param mpaySource 支付来源
     * @param totalFee   支付总费用
     * @param merchantId 优惠券金额
     * @param termId2    优惠券id
     * @param callback   接口返回callback
     * @param clazz      返回数据解析的Model类
     */
    public <E> void payByBalance(String mberthId, String mberthTime, String termId, String mobile, String orderId, int mpayWay,
                                 int mpaySource, int totalFee, double merchantId, String termId2, PaymentCallback<E> callback, Class<E> clazz) {
        // Balance 5.00 becomes 500; totalFee 600 less merchantId 150 rounds to 450, so leftFee is
        // 50 and the request goes ahead. merchantId is subtracted whether or not termId2 is given.
        double leftFee = Math.round(TransportConfig.getInstance(context).getBalance() * 100.0) - Math.round(totalFee - merchantId);
        if (leftFee < 0) {
            Toast.makeText(context, R.string.insufficient_balance, Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("action", "cardpayment");
        if (!TextUtils.isEmpty(mobile)) {
            params.put("mobile", mobile);
        }
        // termId is sent as plateid, and only when non-empty.
        if (!TextUtils.isEmpty(termId)) {
            params.put("plateid", termId);
        }
        params.put("paysource", String.valueOf(mpaySource));
        params.put("payway", String.valueOf(mpayWay));
        // berthid, berthtime, total_fee and orderId are always added, even when null.
        params.put("berthid", mberthId);
        params.put("berthtime", mberthTime);
        params.put("total_fee", String.valueOf(totalFee));
        params.put("orderId", orderId);
        if (!TextUtils.isEmpty(termId2)) {
            // merchantId goes out as coupon_fee and termId2 as coupon_id, only when termId2 is
            // non-empty.
            params.put("coupon_fee", String.valueOf(merchantId));
            params.put("coupon_id", termId2);
        }
        // Payment posts to parkCardOrderUrl, the same endpoint as order payment, while rules and
        // price use parkPaymentUrl.
        String requestUrl = UrlSigner.buildSignedUrl(ApiUrls.parkCardOrderUrl, params);
        Logger.logDebug("url:" + requestUrl);

        BaseRequest request = new ApiRequest<E>(context, requestUrl, clazz, new ResponseCallback<E>() {
            @Override
            public void onResponse(E e) {
                callback.responsePayByBalance(e);
            }

            @Override
            public void onErrorResponse(String error) {
                callback.responsePayByBalanceError(error);
            }
        });
        // Unlike order payment, no timeout is set here.
        request.setShowLoading(true);
        request.send();
    }

    /**
     * 根据时长和车位计算停车金额
     *
     * @param mberthTime 停车时长
     * @param orderId    订单id
     * @param mberthId   车位id
     * @param clazz      返回数据解析的Model类
     * @param callback   接口返回callback
     */
    public <K> void calculatePrice(int mberthTime, String orderId, String mberthId, Class<K> clazz, PriceCallback<K> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "calculateparkpayment");
        params.put("berthtime", String.valueOf(mberthTime));
        params.put("berthid", mberthId);
        params.put("orderId", orderId);
        // uid is read from the cached session config each time the price is requested.
        params.put("uid", TransportConfig.getInstance(context).getUid());
        String requestUrl = UrlSigner.buildSignedUrl(ApiUrls.parkPaymentUrl, params);
        Logger.logDebug("url:" + requestUrl);

        BaseRequest request = new ApiRequest<K>(context, requestUrl, clazz, new ResponseCallback<K>() {
            @Override
            public void onResponse(K k) {
                callback.onResponsePrice(k);
            }

            @Override
            public void onErrorResponse(String error) {
                callback.onResponseCalculateError(error);
            }
        });
        request.setShowLoading(true);
        request.send();
    }

}

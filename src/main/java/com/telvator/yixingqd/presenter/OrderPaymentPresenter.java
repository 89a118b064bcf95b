/*
 * Builds signed URLs to query the owner's info and to pay an order from the account balance, and
 * forwards parsed replies or error text to caller callbacks. queryOrder keeps its request in a
 * field so cancelRequest and resumeRequest can act on it, while payment requests stay local. A
 * payment is first checked against the cached balance in TransportConfig and stopped with a toast
 * if it would go negative. setPlateId must be called before paying for plateid to be sent.
 */
package com.telvator.yixingqd.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.model.bean.PayResult;
import com.telvator.yixingqd.net.ApiRequest;
import com.telvator.yixingqd.net.BaseRequest;
import com.telvator.yixingqd.net.ResponseCallback;
import com.telvator.yixingqd.net.UrlSigner;
import com.telvator.yixingqd.session.TransportConfig;
import com.telvator.yixingqd.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class OrderPaymentPresenter<T> implements RequestHandler {

    Context context;
    /**
     * Holds only the latest queryOrder request; it is null until the first query.
     */
    ApiRequest<T> request;
    /**
     * Added to payments as plateid only when non-empty.
     */
    private String plateId;

    public OrderPaymentPresenter(Context context) {
        this.context = context;
    }

    public void cancelRequest() {
        BaseRequest current = request;
        if (current != null) {
            current.cancel();
        }
    }

    public void resumeRequest() {
        BaseRequest current = request;
        if (current != null) {
            // Sends the last queryOrder request again with its original URL and callback; it does
            // nothing before the first query.
            current.send();
        }
    }

    /**
     * 查询我的信息（getMyInfo接口）
     *
     * @param mobile   手机号
     * @param callback 接口返回callback
     * @param clazz    返回数据解析的Model类
     */
    public void queryOrder(String mobile, OrderCallback callback, Class<T> clazz) {
        Map<String, String> param = new HashMap<>();
        param.put("action", "getMyInfo");
        param.put("mobile", mobile);
        String requestUrl = UrlSigner.buildSignedUrl(ApiUrls.carOwnerUrl, param);
        Logger.logDebug("url:" + requestUrl);

        // Replaces any earlier request in the field, so cancelRequest afterwards reaches only this
        // one.
        request = new ApiRequest<>(context, requestUrl, clazz, new ResponseCallback<T>() {
            @Override
            public void onResponse(T t) {
                callback.responseOrderResult(t);
            }

            @Override
            public void onErrorResponse(String error) {
                callback.responseOrderError(error);
            }
        });
        request.send();
    }

    /**
     * 余额支付（不使用优惠券）
     *
     * @param orderId    附加数据（extdata）
     * @param payway     支付方式
     * @param paysource  支付来源
     * @param totalFee   支付总费用
     * @param couponFee  订单号
     * @param callback   接口返回callback
     * @param clazz      返回数据解析的Model类
     */
    public <E> void payOrder(String orderId, int payway, int paysource, int totalFee, String couponFee, PaymentCallback<PayResult> callback, Class<PayResult> clazz) {
        // Passes a null mobile, a zero coupon amount and an empty coupon id, so no mobile or
        // coupon parameters are sent and the balance check uses the full totalFee.
        payOrderWithCoupon(orderId, null, payway, paysource, totalFee, couponFee, 0.0, "", callback, clazz);
    }

    /**
     * 余额支付，余额不足时提示并不发请求
     *
     * @param orderId    附加数据（extdata）
     * @param mobile     手机号
     * @param payway     支付方式
     * @param paysource  支付来源
     * @param totalFee   支付总费用
     * @param couponFee  订单号
     * @param couponpId  优惠券金额
     * @param couponId   优惠券id
     * @param callback   接口返回callback
     * @param clazz      返回数据解析的Model类
     */
    public <E> void payOrderWithCoupon(String orderId, String mobile, int payway, int paysource, int totalFee, String couponFee, double couponpId, String couponId, PaymentCallback<E> callback, Class<E> clazz) {
        // Balance 12.34 becomes 1234; totalFee 1500 with coupon 200 gives 1300, so leftFee is -66,
        // the toast shows and no request is made.
        double leftFee = Math.round(TransportConfig.getInstance(context).getBalance() * 100.0) - Math.round(totalFee - couponpId);
        if (leftFee < 0) {
            Toast.makeText(context, R.string.insufficient_balance, Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("action", "cardpayment");
        // Optional values that are null or empty are left out of the map rather than sent blank.
        if (!TextUtils.isEmpty(orderId)) {
            params.put("extdata", orderId);
        }
        // The couponFee argument is sent under the key orderId, while orderId goes out as extdata.
        if (!TextUtils.isEmpty(couponFee)) {
            params.put("orderId", couponFee);
        }
        if (!TextUtils.isEmpty(mobile)) {
            params.put("mobile", mobile);
        }
        if (!TextUtils.isEmpty(plateId)) {
            params.put("plateid", plateId);
        }
        // The coupon pair is sent only with a non-empty id, though the balance check above
        // subtracts the amount either way.
        if (!TextUtils.isEmpty(couponId)) {
            params.put("coupon_fee", String.valueOf(couponpId));
            params.put("coupon_id", couponId);
        }
        params.put("paysource", String.valueOf(paysource));
        params.put("payway", String.valueOf(payway));
        params.put("total_fee", String.valueOf(totalFee));
        String requestUrl = UrlSigner.buildSignedUrl(ApiUrls.parkCardOrderUrl, params);
        Logger.logDebug("url:" + requestUrl);

        // Kept in a local, so cancelRequest and resumeRequest cannot reach a payment.
        ApiRequest request = new ApiRequest<E>(context, requestUrl, clazz, new ResponseCallback<E>() {
            @Override
            public void onResponse(E e) {
                callback.responsePayByBalance(e);
            }

            @Override
            public void onErrorResponse(String error) {
                callback.responsePayByBalanceError(error);
            }
        });
        // Only payment requests here show loading and set a timeout of 10000.
        request.setShowLoading(true);
        request.setTimeout(10000);
        request.send();
    }

    public void setPlateId(String plateId) {
        this.plateId = plateId;
    }
}

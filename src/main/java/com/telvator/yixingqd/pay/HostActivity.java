/*
 * Holds everything one wallet payment needs: the activity it runs on and the order fields sent
 * with the prepay request. PayRequestBuilder creates a single instance in its constructor. Each
 * setter writes one field and returns the builder, and build() hands back that same instance, so
 * setters called after build() still change the built object. The fields are package-private so
 * that PayManager, in the same package, can read them directly when it fills the request
 * parameters. Numeric inputs are turned into strings here because every parameter goes out as
 * text.
 */
package com.telvator.yixingqd.pay;

import android.app.Activity;

import com.telvator.yixingqd.pay.type.BusinessType;
import com.telvator.yixingqd.pay.type.HttpLibrary;
import com.telvator.yixingqd.pay.type.PayChannel;
import com.telvator.yixingqd.pay.type.RequestMethod;

/**
 * One wallet payment: the activity it runs on plus what the backend needs to make the prepay
 * order. Built with PayRequestBuilder and handed to PayManager.create; the channel payments read
 * the activity and the WeChat app id from it. Amounts are in cents.
 */
public class HostActivity {

    /**
     * Fixed at construction; PayManager uses it as the context of the prepay request, and the
     * channel payments reach it through getActivity().
     */
    private final Activity activity;
    /**
     * Only read back through getWxAppId(); PayManager does not put it into the prepay request.
     */
    String appId;
    PayChannel payChannel;
    BusinessType businessType;
    /**
     * Kept as text because PayManager sends it unchanged as total_fee; setAmount(150) stores
     * "150".
     */
    String amount;
    String goodsName;
    String goodsDescription;
    String mobile;
    String orderId;
    String extData;
    String payMethod;
    String count;
    String discountAmount;
    String ticketId;
    String berthNumber;
    String parkMinutes;
    String plateId;
    /**
     * Base URL that PayManager passes to UrlSigner.buildSignedUrl together with the parameters.
     */
    String payInfoUrl;

    /**
     * Private, so instances come only from PayRequestBuilder.
     */
    private HostActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getWxAppId() {
        return appId;
    }

    public static class PayRequestBuilder {

        /**
         * The one instance that every setter writes to and that build() returns; the builder makes
         * no copy.
         */
        private final HostActivity host;

        public PayRequestBuilder(Activity activity) {
            host = new HostActivity(activity);
        }

        public PayRequestBuilder setAppId(String appId) {
            host.appId = appId;
            return this;
        }

        public PayRequestBuilder setPayChannel(PayChannel payChannel) {
            host.payChannel = payChannel;
            return this;
        }

        public PayRequestBuilder setBusinessType(BusinessType businessType) {
            host.businessType = businessType;
            return this;
        }

        public PayRequestBuilder setAmount(int amount) {
            host.amount = String.valueOf(amount);
            return this;
        }

        public PayRequestBuilder setGoodsName(String goodsName) {
            host.goodsName = goodsName;
            return this;
        }

        public PayRequestBuilder setGoodsDescription(String goodsDescription) {
            host.goodsDescription = goodsDescription;
            return this;
        }

        public PayRequestBuilder setMobile(String mobile) {
            host.mobile = mobile;
            return this;
        }

        public PayRequestBuilder setOrderId(String orderId) {
            host.orderId = orderId;
            return this;
        }

        public PayRequestBuilder setExtData(String extData) {
            host.extData = extData;
            return this;
        }

        /**
         * Stored as its decimal text, which PayManager sends as paymethod.
         */
        public PayRequestBuilder setPayMethod(int payMethod) {
            host.payMethod = String.valueOf(payMethod);
            return this;
        }

        public PayRequestBuilder setCount(int count) {
            host.count = String.valueOf(count);
            return this;
        }

        public PayRequestBuilder setDiscountAmount(String discountAmount) {
            host.discountAmount = discountAmount;
            return this;
        }

        public PayRequestBuilder setTicketId(String ticketId) {
            host.ticketId = ticketId;
            return this;
        }

        public PayRequestBuilder setBerthNumber(String berthNumber) {
            host.berthNumber = berthNumber;
            return this;
        }

        public PayRequestBuilder setParkMinutes(String parkMinutes) {
            host.parkMinutes = parkMinutes;
            return this;
        }

        public PayRequestBuilder setPlateId(String plateId) {
            host.plateId = plateId;
            return this;
        }

        // The prepay request is always a Volley GET: these two only keep the callers' chains.
        public PayRequestBuilder setRequestMethod(RequestMethod requestMethod) {
            return this;
        }

        public PayRequestBuilder setHttpLibrary(HttpLibrary httpLibrary) {
            return this;
        }

        public PayRequestBuilder setPayInfoUrl(String payInfoUrl) {
            host.payInfoUrl = payInfoUrl;
            return this;
        }

        /**
         * Nothing is checked here, but PayManager reads payChannel.value and businessType.value,
         * so both must be set before the host is used.
         */
        public HostActivity build() {
            return host;
        }
    }
}

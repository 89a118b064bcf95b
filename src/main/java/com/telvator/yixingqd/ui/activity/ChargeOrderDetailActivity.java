/*
 * Shows one charging order and lets the user stop the charge or pay for it. The order passed in
 * the intent supplies the id for a signed detail request. Each successful response replaces
 * chargeOrder, and upDateInfo turns it into labels plus the amount and order id used for payment.
 * WeChat and Alipay payments go through PayManager, and a successful payment starts an order query
 * through the presenter. That query is re-run through resumeRequest until a result arrives or 30
 * seconds have passed since startPayMillis. Balance payments go straight to the presenter, and
 * their result arrives in responsePayByBalance.
 */
package com.telvator.yixingqd.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.TransportationApp;
import com.telvator.yixingqd.event.BalanceChangedEvent;
import com.telvator.yixingqd.util.DateFormatter;
import com.telvator.yixingqd.util.FormatUtil;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.session.TransportConfig;
import com.telvator.yixingqd.model.bean.ChargeOrder;
import com.telvator.yixingqd.model.bean.ChargeOrderDetail;
import com.telvator.yixingqd.model.bean.ChargeSwitchResponse;
import com.telvator.yixingqd.model.bean.PayResult;
import com.telvator.yixingqd.net.ApiRequest;
import com.telvator.yixingqd.net.BaseRequest;
import com.telvator.yixingqd.net.ResponseCallback;
import com.telvator.yixingqd.net.UrlSigner;
import com.telvator.yixingqd.pay.HostActivity.PayRequestBuilder;
import com.telvator.yixingqd.pay.PayManager;
import com.telvator.yixingqd.pay.listener.PayResultListener;
import com.telvator.yixingqd.pay.listener.PayInfoListener;
import com.telvator.yixingqd.pay.type.BusinessType;
import com.telvator.yixingqd.pay.type.HttpLibrary;
import com.telvator.yixingqd.pay.type.PayChannel;
import com.telvator.yixingqd.pay.type.RequestMethod;
import com.telvator.yixingqd.h.dialog.LoadingDialog;
import com.telvator.yixingqd.h.dialog.PayResultDialog;
import com.telvator.yixingqd.presenter.OrderCallback;
import com.telvator.yixingqd.presenter.OrderPaymentPresenter;
import com.telvator.yixingqd.presenter.PaymentCallback;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Handles its own clicks and receives presenter results through PaymentCallback and OrderCallback.
 * It is also the listener for the pay result dialog, which it passes to showPayResultDialog as the
 * last argument.
 */
public class ChargeOrderDetailActivity extends BaseTitleCompatActivity<OrderPaymentPresenter>
        implements View.OnClickListener,PaymentCallback<PayResult>,PayResultDialog.PayResultListener, OrderCallback<PayResult>{
    private TextView mNameTv;
    private TextView mChargeTimeTv;
    private TextView mEndTimeTv;
    private TextView mTotalPowerTv;
    private TextView mDurationTv;
    private TextView mAmountTv;
    private TextView mOrderIdTv;
    private TextView mChargeSpaceTv;
    private TextView mPayTypeTv;
    private TextView mOrderTypeTv;
    private TextView mElectric;
    private TextView mServiceTv;
    private Button mPayBtn;
    /**
     * Holds the intent extra at first, then response.data from each successful detail load;
     * order_id and equipment_id from it feed the detail, payment and stop requests.
     */
    private ChargeOrder chargeOrder;
    /**
     * Total in currency units, set only by upDateInfo, so it stays 0 until the first detail load
     * succeeds; payments send it multiplied by 100.
     */
    private double mAmount;
    private String mOrderId;
    private LoadingDialog mLoading;
    private LinearLayout mContentLayout;
    private RelativeLayout mLoadingLayout;
    private ImageView mNoDataImage;
    private TextView mNoDataText;
    /**
     * Sent as the "type" parameter of every detail request; nothing in this class changes it.
     */
    private String type = "2";
    private double balance = 0;

    @Override
    public void onCancel() {

    }

    /**
     * Only button value 1 closes the screen; any other value leaves the order visible.
     */
    @Override
    public void onConfirm(int button) {
        if (button == 1){
            finish();
        }
    }


    /**
     * Receives the result of stopCharge. A ret of "0" hides the button and marks the order ended.
     * The server message is toasted whenever ret is non-empty, whether the stop worked or not, and
     * network errors are ignored.
     */
    private ResponseCallback<ChargeSwitchResponse> mStopCharge = new ResponseCallback<ChargeSwitchResponse>() {
        @Override
        public void onResponse(ChargeSwitchResponse response) {
            // Skips view updates once the activity is closing, since the response can arrive after
            // finish().
            if (isFinishing()) {
                return;
            }
            if (response != null && !TextUtils.isEmpty(response.getRet())) {
                if (response.getRet().equals("0")) {
                    TransportationApp.setLocated(true);
                    mPayBtn.setVisibility(View.GONE);
                    mOrderTypeTv.setText("支付状态：已结束");
                }
                ToastShort(response.getMsg());
            }
        }
        @Override
        public void onErrorResponse(String error) {
        }
    };

    @Override
    protected String getTitleString() {
        return "订单详情";
    }

    @Override
    protected int getToolBarNavigationIcon() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_charge_order_detail;
    }

    @Override
    protected OrderPaymentPresenter providePresenter() {
        return new OrderPaymentPresenter(this);
    }

    @Override
    protected void initView() {
        super.initView();
        mNameTv = (TextView)findViewById(R.id.tv_name);
        mChargeTimeTv = (TextView)findViewById(R.id.tv_charge_time);
        mEndTimeTv = (TextView)findViewById(R.id.tv_end_time);
        mTotalPowerTv = (TextView)findViewById(R.id.tv_total_power);
        mDurationTv = (TextView)findViewById(R.id.tv_duration);
        mElectric = (TextView)findViewById(R.id.electric_money);
        mServiceTv = (TextView)findViewById(R.id.service_money);
        mAmountTv = (TextView)findViewById(R.id.tv_amount);
        mOrderIdTv = (TextView)findViewById(R.id.tv_order_id);
        mChargeSpaceTv = (TextView)findViewById(R.id.tv_charge_space);
        mPayTypeTv = (TextView)findViewById(R.id.tv_pay_type);
        mOrderTypeTv = (TextView)findViewById(R.id.tv_order_type);
        mPayBtn = (Button)findViewById(R.id.btn_pay);

        mContentLayout = (LinearLayout)findViewById(R.id.ll_act_charge_order_detail_content);
        mLoadingLayout = (RelativeLayout)findViewById(R.id.rl_act_charge_order_detail_loading);
        mNoDataImage = (ImageView)findViewById(R.id.ic_act_charge_order_detail_image);
        mNoDataText = (TextView)findViewById(R.id.tv_act_charge_order_detail_text);

        initPayView();
    }

    @Override
    protected void onClickToolBarNavigationIcon() {
        finish();
    }


    /**
     * chargeOrder must be set before getOrderInfo runs, because the request reads
     * chargeOrder.order_id.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        chargeOrder = (ChargeOrder)getIntent().getSerializableExtra("chargeOrder");
        mLoading = new LoadingDialog(this);
        getOrderInfo();

    }

    @Override
    protected void setListener() {
        super.setListener();
        ivCancel.setOnClickListener(this);
        mPayBtn.setOnClickListener(this);
        btnEnsurePay.setOnClickListener(this);
        // Maps the checked radio button to the payWay code that the btn_ensure_pay branch reads: 2
        // for WeChat, 3 for Alipay and 1 for balance.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_btn_wxpay:
                        payWay = 2;
                        break;
                    case R.id.radio_btn_alipay:
                        payWay = 3;
                        break;
                    case R.id.radio_btn_balance:
                        payWay = 1;
                        break;
                }
            }
        });
    }

    /**
     * Shows the in-layout loading placeholder, requests the order detail with a signed URL, and on
     * success swaps to the content view and calls upDateInfo. On error, the same placeholder is
     * reused with the empty image and a no-data text. It runs on start and again after each
     * payment to refresh the status.
     */
    private void getOrderInfo(){
        mNoDataImage.setImageResource(R.mipmap.ic_car);
        mNoDataText.setText(R.string.string_loading);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mContentLayout.setVisibility(View.GONE);
        //采用哈希表传入参数
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("action","detail");
        hashMap.put("orderId",chargeOrder.order_id);
        hashMap.put("type",type);
        //使用工具类生成url
        String url = UrlSigner.buildSignedUrl(ApiUrls.orderInfoUrl, hashMap);
        Logger.logDebug("url:"+url);
        BaseRequest request = new ApiRequest<ChargeOrderDetail>(this, url, ChargeOrderDetail.class
                , new ResponseCallback<ChargeOrderDetail>() {
            @Override
            public void onResponse(ChargeOrderDetail response) {
                if (isFinishing()) {
                    return;
                }
                // A null response returns before the visibility swap, so the loading placeholder
                // stays on screen.
                if (response == null){
                    return;
                }
                mLoadingLayout.setVisibility(View.GONE);
                mContentLayout.setVisibility(View.VISIBLE);
                chargeOrder = response.data;
                upDateInfo();
            }

            @Override
            public void onErrorResponse(String error) {
                mNoDataImage.setImageResource(R.mipmap.ic_date_empty);
                mNoDataText.setText(R.string.string_order_no_data);
                mLoadingLayout.setVisibility(View.VISIBLE);
                mContentLayout.setVisibility(View.GONE);
            }
        });
        // The request's own loading indicator is turned off, because the placeholder set above
        // already shows progress.
        request.setShowLoading(false);
        request.send();

    }

    /**
     * Turns the current chargeOrder into label text and sets mOrderId and mAmount, which the
     * payment paths depend on. Start and end times arrive in seconds and are converted to
     * milliseconds for both the formatted text and the duration. The duration is computed by
     * DateFormatter from the two millisecond values passed as strings.
     */
    private void upDateInfo(){
        mOrderId = chargeOrder.order_id;
        String startTime;
        String endTime;
        String duration;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The L suffix makes the product a long. A seconds count above 2,147,483 therefore still
        // converts to milliseconds without int overflow.
        startTime = format.format(new Date(chargeOrder.start_time * 1000L));
        long startDate = chargeOrder.start_time * 1000L;
        long endDate;
        // An end_time of zero or less means the charge is still running. The current time is used
        // for both the end label and the duration, so the duration grows each time the detail is
        // reloaded.
        if(chargeOrder.end_time  > 0){
            endTime = format.format(new Date(chargeOrder.end_time * 1000L));
            endDate = chargeOrder.end_time * 1000L;
        }else {
            endTime = format.format(new Date(System.currentTimeMillis()));
            endDate = System.currentTimeMillis();
        }
        duration = DateFormatter.formatDuration(String.valueOf(startDate), String.valueOf(endDate));

        mNameTv.setText(chargeOrder.station_name);
        mChargeTimeTv.setText("开始时间：" + startTime);
        mEndTimeTv.setText("结束时间：" + endTime);
        mTotalPowerTv.setText(String.format(getString(R.string.total_power), FormatUtil.formatTwoDecimals(chargeOrder.total_power)));
        mDurationTv.setText("充电时长：" + duration);
        mAmount = chargeOrder.total_money;
        mElectric.setText("充电费："+String.format(getString(R.string.amount), FormatUtil.formatTwoDecimals(chargeOrder.elec_money)));
        mServiceTv.setText("服务费："+String.format(getString(R.string.amount), FormatUtil.formatTwoDecimals(chargeOrder.service_money)));
        mAmountTv.setText("总费用："+String.format(getString(R.string.amount), FormatUtil.formatTwoDecimals(mAmount)));
        mOrderIdTv.setText("订单编号：" + mOrderId);
        mChargeSpaceTv.setText("充电桩编号：" + chargeOrder.equipment_id);
        mPayTypeTv.setText("支付方式：余额");
        // Status "1" to "3" shows charging and keeps the stop button visible. "4", "5" or any
        // other non-empty value shows ended and hides the button. A null or empty status hides the
        // status line entirely.
        if (!TextUtils.isEmpty(chargeOrder.order_stat)) {
            switch (chargeOrder.order_stat) {
                case "1":
                case "2":
                case "3":
                    mOrderTypeTv.setText("订单状态：充电中");
                    mPayBtn.setVisibility(View.VISIBLE);
                    break;
                case "4":
                case "5":
                default:
                    mOrderTypeTv.setText("订单状态：已结束");
                    mPayBtn.setVisibility(View.GONE);
                    break;
            }
        } else {
            mOrderTypeTv.setVisibility(View.GONE);
        }
        // The balance shown on the balance option comes from locally stored user info, not from
        // the detail response.
        balance = TransportConfig.getInstance(this).getUserInfo().getBalance();
        radioBtnBalance.setText(getString(R.string.format_account_balance, FormatUtil.formatTwoDecimals(balance)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_cancel:
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                break;
            case R.id.btn_pay:
                // Despite the view id, this button stops charging on the order's equipment; the
                // outcome lands in mStopCharge.
                stopCharge(chargeOrder.equipment_id, mStopCharge);

                break;
            case R.id.btn_ensure_pay:
                //通道代表使用微信 WechatPay
                if (payWay == 2){
                    startPay(PayChannel.WechatPay);
                }else if(payWay == 3){
                    //通道代表使用支付宝AliPay
                    startPay(PayChannel.ALiPay);
                }else if (payWay == 1){
                    //通道代表使用余额
                    // Balance payment goes through the presenter instead of PayManager. The amount
                    // is sent in hundredths, rounded to the nearest one, so 25.5
                    // becomes 2550.
                    presenter.payOrderWithCoupon(null, TransportConfig.getInstance(this).getMobile(), PayChannel.Balance.value,
                            BusinessType.CHARGE.value, ((int) Math.round(mAmount * 100)), mOrderId, 0, "",ChargeOrderDetailActivity.this, PayResult.class);
                }
                break;
        }
    }
    /**
     * Builds a PayManager request for the chosen channel, with the amount in hundredths.
     * Math.round matters here: 12.34 * 100 evaluates to 1233.9999999999998, which rounds to 1234,
     * while a plain int cast would give 1233.
     */
    private void startPay( PayChannel payChannel) {
        PayRequestBuilder requestBuilder = new PayRequestBuilder(this);
        requestBuilder.setAppId("YOUR_WECHAT_APP_ID");
        requestBuilder.setPayChannel(payChannel);
        requestBuilder.setBusinessType(BusinessType.CHARGE);
        requestBuilder.setAmount(((int) Math.round(mAmount * 100)));
        requestBuilder.setOrderId(mOrderId);
        requestBuilder.setMobile(TransportConfig.getInstance(this).getMobile());
        requestBuilder.setGoodsName("name");
        requestBuilder.setGoodsDescription("Introduction");
        requestBuilder.setRequestMethod(RequestMethod.Get);
        requestBuilder.setHttpLibrary(HttpLibrary.Volley);
        requestBuilder.setPayInfoUrl(ApiUrls.parkCardOrderUrl);
        PayManager payManager = PayManager.create(requestBuilder.build());
        // Request start shows the loading dialog and records startPayMillis, the origin of the
        // 30-second polling window. A failed pay-info request closes the dialog and the popup
        // without showing a result dialog.
        payManager.setPayInfoListener(new PayInfoListener() {
            @Override
            public void onPayInfoRequetStart() {
                showLoading();
                startPayMillis = System.currentTimeMillis();
            }

            @Override
            public void onPayInfoRequestFailure() {
                if (isFinishing()) {
                    return;
                }
                hideLoading();
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }

            }

            @Override
            public void onPayInfoRequstSuccess(String payInfo) {

            }
        });
        payManager.setPayResultListener(new PayResultListener() {
            @Override
            public void onPaySuccess(PayChannel payChannel, String channelOrderNo) {
                if (isFinishing()) {
                    return;
                }
                TransportationApp.setLocated(true);
                presenter.queryOrder(TransportConfig.getInstance(ChargeOrderDetailActivity.this).getMobile(),ChargeOrderDetailActivity.this,PayResult.class);
            }

            @Override
            public void onPayFailure(PayChannel payChannel, int err_code) {
                if (isFinishing()) {
                    return;
                }
                // Failure uses result code 2 with a reason from payFailReason; cancel further down
                // uses code 3, and successes use code 1.
                String failReason = payFailReason(err_code);
                hideLoading();
                showPayResultDialog(failReason, 2,ChargeOrderDetailActivity.this);
            }

            @Override
            public void onPayCancel(PayChannel payChannel) {
                if (isFinishing()) {
                    return;
                }
                hideLoading();
                showPayResultDialog(getString(R.string.pay_dialog_message_cancel), 3,ChargeOrderDetailActivity.this);
            }
        });
    }

    /**
     * The isShowing check keeps repeated calls from showing the same dialog twice.
     */
    public void showLoading() {
        if (mLoading != null && !mLoading.isShowing()) {
            mLoading.show();
        }
    }

    public void hideLoading() {
        if (mLoading != null && mLoading.isShowing()) {
            mLoading.dismiss();
        }
    }

    /**
     * The popup and loading dialog are dismissed before super.onDestroy, so neither window
     * outlives the activity.
     */
    @Override
    protected void onDestroy() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        hideLoading();
        super.onDestroy();
    }

    /**
     * A null result returns early and leaves the popup open. A "FAIL" return code only toasts the
     * message. Otherwise the new balance is shown on the radio button, stored, and broadcast as
     * BalanceChangedEvent. The order is then reloaded and the success dialog shown.
     */
    @Override
    public void responsePayByBalance(PayResult payResult) {
        if (this.isFinishing() || payResult == null) {
            return;
        }
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        if ("FAIL".equals(payResult.getReturn_code())) {
            ToastShort(payResult.getReturn_msg());
        } else {
            balance = payResult.getBalance();
            radioBtnBalance.setText(getString(R.string.format_account_balance, FormatUtil.formatTwoDecimals(balance)));
            TransportConfig.getInstance(ChargeOrderDetailActivity.this).setBalance(payResult.getBalance());
            EventBus.getDefault().post(new BalanceChangedEvent(payResult.getBalance(), payResult.getTickets(), payResult.getConsumeerDetailCounts()));
            getOrderInfo();
            TransportationApp.setLocated(true);
            showPayResultDialog(getString(R.string.pay_dialog_message),1,ChargeOrderDetailActivity.this);
        }
    }
    /**
     * The popup is not dismissed here, so the user can pick another method after the failure
     * dialog.
     */
    @Override
    public void responsePayByBalanceError(String error) {
        if (this.isFinishing()) {
            return;
        }
        showPayResultDialog(getString(R.string.pay_dialog_message_fail),2,ChargeOrderDetailActivity.this);
    }
    /**
     * Keeps polling while no more than 30000 ms have passed since startPayMillis. For example, an
     * error 12 s after the start calls resumeRequest, while one at 31 s stops polling, reloads the
     * order and shows the code-1 dialog.
     */
    @Override
    public void responseOrderError(String error) {
        if (this.isFinishing()) {
            return;
        }
        Logger.logVerbose("error:" + error);
        if ((System.currentTimeMillis() - startPayMillis) > 30000) {
            hideLoading();
            getOrderInfo();
            showPayResultDialog(getString(R.string.pay_dialog_message),1,ChargeOrderDetailActivity.this);

        } else {
            presenter.resumeRequest();
        }
    }

    /**
     * A non-null result is saved, broadcast as BalanceChangedEvent, and followed by a reload and
     * the code-1 dialog. A null result retries like responseOrderError, but the boundary differs:
     * at exactly 30000 ms the error path still retries (> 30000), while this path stops (< 30000).
     */
    @Override
    public void responseOrderResult(PayResult payResult) {
        if (this.isFinishing()) {
            return;
        }
        Logger.logVerbose("responseOrderResult:" + payResult);
        if (payResult != null) {
            TransportConfig.getInstance(this).savePayResult(payResult);
            EventBus.getDefault().post(new BalanceChangedEvent(payResult.getBalance(), payResult.getTickets(), payResult.getConsumeerDetailCounts()));
            hideLoading();
            getOrderInfo();
            showPayResultDialog(getString(R.string.pay_dialog_message),1,ChargeOrderDetailActivity.this);
        } else {
            if ((System.currentTimeMillis() - startPayMillis) < 30000) {
                presenter.resumeRequest();
            } else {
                hideLoading();
                getOrderInfo();
                showPayResultDialog(getString(R.string.pay_dialog_message),1,ChargeOrderDetailActivity.this);
            }

        }


    }

}

/*
 * Runs the payment screen for one of two purchases, chosen by the intent's "type" extra: a parking
 * reservation (nonzero) or a parking card (zero). initData copies the intent extras into fields
 * and fills the views that initView bound, so initView must already have run. The pay button opens
 * a popup, the radio group sets payWay, and the confirm button either sends the request through
 * PayManager (WeChat, Alipay) or through the presenter (balance). After an external payment
 * succeeds, the presenter queries the order and the result callbacks retry for 30 seconds from
 * startPayMillis. A successful result is saved, posted as a BalanceChangedEvent and shown in a
 * dialog whose success code finishes the screen with RESULT_OK.
 */
package com.telvator.yixingqd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.TransportationApp;
import com.telvator.yixingqd.event.BalanceChangedEvent;
import com.telvator.yixingqd.util.FormatUtil;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.session.TransportConfig;
import com.telvator.yixingqd.h.dialog.LoadingDialog;
import com.telvator.yixingqd.h.dialog.PayResultDialog;
import com.telvator.yixingqd.presenter.OrderCallback;
import com.telvator.yixingqd.presenter.OrderPaymentPresenter;
import com.telvator.yixingqd.presenter.PaymentCallback;
import com.telvator.yixingqd.model.bean.OrderBeanResponse;
import com.telvator.yixingqd.model.bean.OrderConfirmResponse;
import com.telvator.yixingqd.model.bean.PayResult;
import com.telvator.yixingqd.pay.HostActivity;
import com.telvator.yixingqd.pay.PayManager;
import com.telvator.yixingqd.pay.listener.PayInfoListener;
import com.telvator.yixingqd.pay.listener.PayResultListener;
import com.telvator.yixingqd.pay.type.BusinessType;
import com.telvator.yixingqd.pay.type.HttpLibrary;
import com.telvator.yixingqd.pay.type.PayChannel;
import com.telvator.yixingqd.pay.type.RequestMethod;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own buttons, the result dialog's listener and the presenter
 * callback for both order queries and balance payments, so every asynchronous reply comes back
 * into these methods.
 */
public class PayActivity extends BaseTitleCompatActivity<OrderPaymentPresenter> implements View.OnClickListener, PayResultDialog.PayResultListener, OrderCallback<PayResult>, PaymentCallback<PayResult> {

    private static final String TAG = PayActivity.class.getSimpleName();

    private String plateId;
    private int parkId;
    /**
     * Read only from the intent in card mode and sent as "submitType" in both modes, so in
     * reservation mode it stays 0.
     */
    private int monthlyPay;
    private int cardType;
    private long cardStart, cardEnd;
    private Button btnPay;
    /**
     * Chosen once in initData and read by every later step: the JSON fields, the business type,
     * the pay method and which presenter call is made.
     */
    private boolean isOrder = false;
    private ArrayList<Long> selectedTimes;
    /**
     * Price in whole currency units, rounded by FormatUtil when read; every request multiplies it
     * by 100.
     */
    private double sumPrice;
    private String mSelectedDate;
    private TextView tvChooseDate;
    private String mPlateNumber;
    private TextView tvPlateNum;
    private TextView tvPlateMoney;
    private TextView tvIntroduce;
    private String mIntroduce;
    private Gson mGson;
    private LoadingDialog mLoading;
    /**
     * Set from the pay-info reply and cleared when a request starts or fails.
     */
    private String mOrderId;
    /**
     * Time the external pay-info request began; the order-query callbacks compare against it to
     * decide between retrying and giving up.
     */
    private long startPayMillis;
    private RelativeLayout mBusTimeLayout;
    private LinearLayout mCarNumLayout;
    private LinearLayout mMoneyLayout;
    private String parkName;
    private TextView mParkNameView;
    private TextView mArriveTimeView;
    private TextView mOrderPriceView;
    private OrderBeanResponse.CarNumbersBean carNum;
    private OrderConfirmResponse mOrderData;
    private TextView mSpaceView;
    private TextView mCarNumView;

    /**
     * Builds the extra data JSON sent along with the payment request.
     */
    private String getExtDataJson(String mobile) {

        Gson gson = new Gson();

        String extDataJson;

        // Builds the extra data for the current mode: reservation fields come from mOrderData, and
        // card fields come from the intent values.
        JSONObject object = new JSONObject();
        try {
            object.put("plateid", plateId);
            object.put("submitType", monthlyPay);
            if (isOrder) {
                object.put("parkid", parkId);
                object.put("preservePlot", mOrderData.getPreserve_plot());
                object.put("preserveTime", mOrderData.getPreserve_time());
                // Sent as an unrounded double, e.g. a price of 12.5 gives 1250.0, unlike the
                // rounded int amount used elsewhere.
                object.put("preservePrice", sumPrice * 100);
            } else {
                String number = "";
                // A null plate number becomes "", and the separator dot is removed, e.g. "A·12345"
                // becomes "A12345".
                if (mPlateNumber != null) {
                    number = mPlateNumber.replace("·", "");
                }
                object.put("mobile", mobile);
                object.put("cardtype", cardType);
                object.put("carNumber", number);
                // The park id is a string here and an int in the reservation branch.
                object.put("parkid", String.valueOf(parkId));
                object.put("card_starttime", cardStart);
                object.put("card_endtime", cardEnd);

            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        object.toString();

        extDataJson = object.toString();

        return extDataJson;
    }

    private void startPay(PayChannel payChannel, String exdDataJson) {
        Logger.logError("exdData:" + exdDataJson);
        BusinessType businessType = isOrder ? BusinessType.Order : BusinessType.SharePark;
        RequestMethod requestMethod = RequestMethod.Get;

        String appId = "YOUR_WECHAT_APP_ID";
        HostActivity.PayRequestBuilder builder = new HostActivity.PayRequestBuilder(this);
        builder.setAppId(appId);
        builder.setPayChannel(payChannel);
        builder.setBusinessType(businessType);
        // The fee is sent in hundredths of the price unit, rounded to the nearest whole hundredth,
        // e.g. 12.5 becomes 1250.
        builder.setAmount((int) Math.round(sumPrice * 100));
        builder.setGoodsName("name");
        builder.setMobile(TransportConfig.getInstance(this).getMobile());
        builder.setGoodsDescription("Introduction");
        builder.setExtData(exdDataJson);
        builder.setRequestMethod(requestMethod);
        builder.setHttpLibrary(HttpLibrary.Volley);
        builder.setPayInfoUrl(ApiUrls.parkCardOrderUrl);
        // The pay method is 1 for a reservation and 0 for a parking card, matching the business
        // type chosen above.
        builder.setPayMethod(isOrder ? 1 : 0);

        PayManager payManager = PayManager.create(builder.build());
        payManager.setPayInfoListener(new PayInfoListener() {
            @Override
            public void onPayInfoRequetStart() {
                // Does nothing in reservation mode, because mLoading is created only in the card
                // branch of initData.
                showLoading();
                // This timestamp anchors the 30-second retry window used by responseOrderResult
                // and responseOrderError.
                startPayMillis = System.currentTimeMillis();
                mOrderId = null;
            }

            @Override
            public void onPayInfoRequstSuccess(String orderId) {
                if (isFinishing()) return;
                // The loading dialog stays up here; the order query that follows a payment success
                // is what hides it.
                mOrderId = orderId;
            }

            @Override
            public void onPayInfoRequestFailure() {
                if (isFinishing()) return;
                hideLoading();
                mOrderId = null;
                // The popup is closed only on failure, so the user returns to the plain payment
                // page.
                if (null != mPopupWindow) mPopupWindow.dismiss();
            }
        });
        payManager.setPayResultListener(new PayResultListener() {

            @Override
            public void onPayCancel(PayChannel payChannel) {
                if (isFinishing()) return;
                String message = "onPayCancel payWay:" + payChannel;
                hideLoading();
                // Dialog code 3 means cancelled, 2 means failed and 1 means success; onConfirm
                // acts only on 1.
                showPayResultDialog(getString(R.string.pay_dialog_message_cancel), 3, PayActivity.this);
            }

            @Override
            public void onPayFailure(PayChannel payChannel, int errCode) {
                if (isFinishing()) return;
                String message = "onPayFailure payWay:" + payChannel + ",errCode:" + errCode;
                String txt = payFailReason(errCode);
                hideLoading();
                showPayResultDialog(txt, 2, PayActivity.this);
            }

            @Override
            public void onPaySuccess(PayChannel payChannel, String msg) {
                String message = "onPaySuccess payWay:" + payChannel;
                if (isFinishing()) return;

                // The order is confirmed on the server and not from this callback, and the answer
                // arrives in responseOrderResult or responseOrderError.
                presenter.queryOrder(TransportConfig.getInstance(PayActivity.this).getMobile(), PayActivity.this, PayResult.class);
            }

        });
    }

    @Override
    protected String getTitleString() {
        return getString(R.string.confirm_pay);
    }

    public void hideLoading() {
        if (mLoading != null && mLoading.isShowing()) {
            mLoading.dismiss();
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        Intent intent = getIntent();

        if (null == intent) return;
        // A missing extra defaults to 0 and is treated as a card purchase.
        int pageType = intent.getIntExtra("type", 0);
        isOrder = pageType != 0;

        if (!isOrder) {
            mSelectedDate = intent.getStringExtra("card_date");
            mPlateNumber = intent.getStringExtra("plate_number");
            sumPrice = intent.getDoubleExtra("sum_price", 0);
            parkName = intent.getStringExtra("park_name");
            // Rounded before display and before being multiplied by 100 for the requests.
            sumPrice = FormatUtil.roundDouble(sumPrice);

            parkId = intent.getIntExtra("park_id", 0);
            plateId = intent.getStringExtra("plate_id");
            monthlyPay = intent.getIntExtra("monthlypay", 0);
            mIntroduce = intent.getStringExtra("peakPeriod");

            cardType = intent.getIntExtra("card_type", 0);
            cardStart = intent.getLongExtra("card_starttime", 0);
            cardEnd = intent.getLongExtra("card_endtime", 0);

            // These rows belong only to card mode; the reservation branch shows its own set of
            // views.
            mBusTimeLayout.setVisibility(View.VISIBLE);
            mCarNumLayout.setVisibility(View.VISIBLE);
            mMoneyLayout.setVisibility(View.VISIBLE);

            tvChooseDate.setText(TextUtils.isEmpty(mSelectedDate) ? "" : mSelectedDate);
            if (!TextUtils.isEmpty(mPlateNumber)) {
                tvPlateNum.setText(FormatUtil.addMiddleDot(mPlateNumber));
            }
            tvPlateMoney.setText(sumPrice + " 元");

            mLoading = new LoadingDialog(this);
            mGson = new Gson();

            tvIntroduce.setText(mIntroduce);

            mParkNameView.setText("停车场：    " + parkName);
        } else {
            // 预约信息
            parkName = intent.getStringExtra("name");
            // The "num" extra must be present: carNum is used below without a null check.
            carNum = intent.getParcelableExtra("num");
            mOrderData = intent.getParcelableExtra("data");
            parkId = intent.getIntExtra("park_id", 0);

            mArriveTimeView.setVisibility(View.VISIBLE);
            mOrderPriceView.setVisibility(View.VISIBLE);
            mSpaceView.setVisibility(View.VISIBLE);
            mCarNumView.setVisibility(View.VISIBLE);
            mParkNameView.setText("停车场：             " + parkName);
            mCarNumView.setText("车牌号：             " + FormatUtil.addMiddleDot(carNum.getCar_number()));
            // Without the "data" extra, sumPrice stays 0 and plateId stays null, and later
            // requests are built from those values.
            if (null != mOrderData) {
                // 预约停车支付
                mSpaceView.setText("预约车位号：     " + mOrderData.getPreserve_plot());
                sumPrice = FormatUtil.roundDouble(mOrderData.getPreserve_price());
                plateId = String.valueOf(carNum.getId());
                mOrderPriceView.setText("预约价格：          " + FormatUtil.formatTwoDecimals(sumPrice) + "元");
                String time;
                // Exact double comparison: 0.5 gives the half-hour label, 1 gives the one-hour
                // label and any other value the two-hour label.
                if (mOrderData.getPreserve_time() == 0.5d) {
                    time = "半小时内到达";
                } else if (mOrderData.getPreserve_time() == 1) {
                    time = "1 小时内到达";
                } else {
                    time = "2 小时内到达";
                }
                mArriveTimeView.setText("预约到达时间： " + time);
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();
        tvChooseDate = (TextView) findViewById(R.id.tv_choose_date);
        btnPay = (Button) findViewById(R.id.btn_pay);
        tvPlateNum = (TextView) findViewById(R.id.tv_plate_num);
        tvPlateMoney = (TextView) findViewById(R.id.tv_plate_money);
        tvIntroduce = (TextView) findViewById(R.id.tv_introduce);
        mBusTimeLayout = (RelativeLayout) findViewById(R.id.rl_act_pay_buy_time);
        mCarNumLayout = (LinearLayout) findViewById(R.id.ll_act_pay_car_num);
        mMoneyLayout = (LinearLayout) findViewById(R.id.ll_act_pay_money);

        mParkNameView = (TextView) findViewById(R.id.tv_act_pay_park_name);
        mArriveTimeView = (TextView) findViewById(R.id.tv_act_pay_park_arrive_time);
        mOrderPriceView = (TextView) findViewById(R.id.tv_act_pay_park_order_price);
        mSpaceView = findViewById(R.id.tv_act_pay_space_num);
        mCarNumView = findViewById(R.id.tv_act_pay_car_num);

        // Needed before setListener, which attaches listeners to the popup controls.
        initPayView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay:
                // Opens the channel popup for the current price and dims the page to 70% alpha
                // behind it.
                showPopWindow(v, sumPrice);
                backgroundAlpha(0.7f);
                break;
            case R.id.iv_cancel:
                if (null != mPopupWindow) mPopupWindow.dismiss();
                break;

            case R.id.btn_ensure_pay:
                TransportationApp.setLocated(true);
                String mobile = TransportConfig.getInstance(this).getMobile();
                String json = getExtDataJson(mobile);
                // payWay comes from the radio listener in setListener: 1 balance, 2 WeChat, 3
                // Alipay; any other value starts nothing.
                if (payWay == 2) {
                    startPay(PayChannel.WechatPay, json);
                } else if (payWay == 3) {
                    startPay(PayChannel.ALiPay, json);
                } else if (payWay == 1) {
                    if (isOrder) {
                        // A reservation paid from the balance sends the amount rounded to
                        // hundredths, e.g. 12.5 becomes 1250, with empty coupon arguments.
                        presenter.payOrderWithCoupon(json, TransportConfig.getInstance(this).getMobile(), PayChannel.Balance.value, BusinessType.Order.value, (int) Math.round(sumPrice * 100), null, 0.0, "", this, PayResult.class);
                    } else {
                        // The presenter needs the plate id before payOrder runs in card mode.
                        presenter.setPlateId(plateId);
                        presenter.payOrder(json, PayChannel.Balance.value, BusinessType.SharePark.value, (int) Math.round(sumPrice * 100), null, this, PayResult.class);
                    }
                }
                break;
        }
    }

    @Override
    protected void onClickToolBarNavigationIcon() {
        finish();
    }

    @Override
    public void onConfirm(int which) {
        // 1 成功
        if (which == 1) {
            // Only the success code closes the screen with RESULT_OK; after a failure or cancel
            // the user stays and can pay again.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onCancel() {
    }

    @Override
    protected void onDestroy() {
        // Dismissing the popup and loading dialog and cancelling presenter requests keep late
        // callbacks from touching a destroyed window.
        if (null != mPopupWindow && mPopupWindow.isShowing()) mPopupWindow.dismiss();
        hideLoading();
        if (presenter != null) {
            presenter.cancelRequest();
        }
        super.onDestroy();
    }

    @Override
    public void responseOrderResult(PayResult bean) {
        if (isFinishing()) return;
        // A null bean means the order is not confirmed yet: within 30 s of startPayMillis the
        // query is resumed, e.g. at 12 s it retries and at 31 s it stops.
        if (null == bean) {
            long time = System.currentTimeMillis();
            if (time - startPayMillis < 30 * 1000) {
                presenter.resumeRequest();
            } else {
                hideLoading();
                // After the window ends, this path shows the same dialog text and code 1 as a
                // confirmed order.
                showPayResultDialog(getString(R.string.pay_dialog_message), 1, this);
            }
        } else {
            // The result is stored before the event is posted, so listeners that read
            // TransportConfig see the new values.
            TransportConfig.getInstance(this).savePayResult(bean);
            EventBus.getDefault().post(new BalanceChangedEvent(bean.getBalance(), bean.getTickets(), bean.getConsumeerDetailCounts()));
            hideLoading();
            showPayResultDialog(getString(R.string.pay_dialog_message), 1, PayActivity.this);
        }
    }

    @Override
    public void responseOrderError(String error) {
        if (isFinishing()) return;
        Logger.logVerbose("error:" + error);
        long time = System.currentTimeMillis();
        // Uses a strict greater-than, so at exactly 30000 ms this retries, while
        // responseOrderResult stops at that value.
        if (time - startPayMillis > 30 * 1000) {
            hideLoading();
            showPayResultDialog(getString(R.string.pay_dialog_message), 1, PayActivity.this);
        } else {
            presenter.resumeRequest();
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        btnPay.setOnClickListener(this);
        ivCancel.setOnClickListener(this);

        // Maps each radio button to the payWay value that onClick reads when payment is confirmed.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_btn_balance:
                        payWay = 1;
                        break;
                    case R.id.radio_btn_wxpay:
                        payWay = 2;
                        break;
                    case R.id.radio_btn_alipay:
                        payWay = 3;
                        break;
                }
            }
        });
        btnEnsurePay.setOnClickListener(this);
    }

    public void showLoading() {
        if (mLoading != null && !mLoading.isShowing()) {
            mLoading.show();
        }
    }

    @Override
    protected OrderPaymentPresenter providePresenter() {
        return new OrderPaymentPresenter<>(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay;
    }

    @Override
    protected int getToolBarNavigationIcon() {
        return 0;
    }

    @Override
    public void responsePayByBalance(PayResult response) {
        if (isFinishing()) return;
        // A null response is ignored and the popup stays open.
        if (response == null) return;
        if (mPopupWindow != null) mPopupWindow.dismiss();

        // A "FAIL" return code shows the server message as a toast; the popup is already dismissed
        // and no balance change is posted.
        if (response.getReturn_code().equals("FAIL")) {
            ToastShort(response.getReturn_msg());
            return;
        }
        // The balance is saved before the event so that subscribers read the updated value.
        TransportConfig.getInstance(this).setBalance(response.getBalance());
        EventBus.getDefault().post(new BalanceChangedEvent(response.getBalance(), response.getTickets(), response.getConsumeerDetailCounts()));
        showPayResultDialog(getString(R.string.pay_dialog_message), 1, PayActivity.this);
    }

    @Override
    public void responsePayByBalanceError(String error) {
        if (isFinishing()) return;
        // Any balance-payment error shows the failure dialog with code 2, which leaves the screen
        // open.
        showPayResultDialog(getString(R.string.pay_dialog_message_fail), 2, PayActivity.this);
    }
}

/*
 * Shows one parking or reservation order, lets the user pay what is owed, renew a parking stay or
 * cancel a reservation, and opens related screens. getOrderInfo runs on every resume; it loads the
 * detail and derives mAmount. upDateInfo then fills the views through setOrderData or setParkData,
 * followed by setParkPayStatus. The pay button leads to a payment popup, possibly after a
 * route-fee or coupon lookup, or to a renewal screen. Confirming in the popup pays by balance
 * through the presenter or by WeChat or Alipay through PayManager. A third-party success is
 * followed by presenter polling for up to 30 seconds from startPayMillis; the order is then
 * reloaded and a result dialog is shown.
 */
package com.telvator.yixingqd.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.telvator.yixingqd.h.dialog.LoadingDialog;
import com.telvator.yixingqd.h.dialog.PayResultDialog;
import com.telvator.yixingqd.presenter.OrderCallback;
import com.telvator.yixingqd.presenter.OrderPaymentPresenter;
import com.telvator.yixingqd.presenter.PaymentCallback;
import com.telvator.yixingqd.model.bean.Money;
import com.telvator.yixingqd.model.bean.ParkOrderBean;
import com.telvator.yixingqd.model.bean.ParkOrderDetail;
import com.telvator.yixingqd.model.bean.PayOrderBean;
import com.telvator.yixingqd.model.bean.PayResult;
import com.telvator.yixingqd.model.bean.TicketsBean;
import com.telvator.yixingqd.net.ApiRequest;
import com.telvator.yixingqd.net.BaseRequest;
import com.telvator.yixingqd.net.ResponseCallback;
import com.telvator.yixingqd.net.UrlSigner;
import com.telvator.yixingqd.pay.HostActivity;
import com.telvator.yixingqd.pay.PayManager;
import com.telvator.yixingqd.pay.listener.PayInfoListener;
import com.telvator.yixingqd.pay.listener.PayResultListener;
import com.telvator.yixingqd.pay.type.BusinessType;
import com.telvator.yixingqd.pay.type.HttpLibrary;
import com.telvator.yixingqd.pay.type.PayChannel;
import com.telvator.yixingqd.pay.type.RequestMethod;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * description:停车订单详情页
 */
public class ParkOrderDetailActivity extends BaseTitleCompatActivity<OrderPaymentPresenter> implements View.OnClickListener, PayResultDialog.PayResultListener, PaymentCallback<PayResult>, OrderCallback<PayResult> {

    private TextView mNameTv, mOutTimeTv, mDurationTv, mAmountTv, mOrderIdTv;
    private TextView mNeedAmountView, mTicketAmountView;
    private LinearLayout mOrderBtnLayout;
    private Button mFindButton, mCancelButton, mLoseButton;
    private TextView mPlateTv, mReserveTimeTv, mPayTypeTv, mPayAmountTv;
    private TextView mEnterTimeTv, mParkingSpaceTv;
    private TextView mProTimeView, mProAmountView, mProEndTimeView;
    private TextView mOrderTypeTv;
    private TextView mNoDataText;
    private TextView mReverseSearchText;
    private TextView mPromptText;
    private SimpleDateFormat mDateFormat;
    /**
     * Order detail from the last successful load. It is replaced on every getOrderInfo response
     * and read by the click handlers, so those handlers depend on a completed load.
     */
    private ParkOrderDetail.ParkDetail parkDetail;
    /**
     * Amount still owed, in yuan. getOrderInfo sets it to total minus prepay minus coupon, floored
     * at zero, and requestRoutePay overwrites it with the server's fee. The popup and both payment
     * paths convert it to cents.
     */
    private double mAmount;

    private String mOrderId;
    private String mParkId;
    private ParkOrderBean parkOrder;
    private Button btnPay;
    private ImageView mCarImageView, mCarBlack, mCarBlue, mNoDataImage;
    /**
     * Sent as the "type" parameter of the detail request; the shown code never changes it from
     * "0".
     */
    private String type = "0";
    /**
     * Berth number forwarded to ParkingPayActivity on renewal. It starts from the "berthN" extra
     * and is replaced by plotNo when the order state is "6".
     */
    private String mBerthnumber;
    private LoadingDialog mLoading;
    /**
     * Balance shown on the balance payment option. It is first read from the cached user info and
     * updated after each successful balance payment.
     */
    private double balance = 0;
    /**
     * True only for a parking order (type 0) whose state is "6". It turns the pay button into a
     * renewal button and changes which fields setParkData shows.
     */
    private boolean isFromHome = false;
    /**
     * Only ever set to false, in setParkData, when a renewal order's entry date and end date
     * differ. Once false, every later tap on the pay button is refused for the life of this
     * screen.
     */
    private boolean isSameDay = true;
    private TextView mOrderStatusTv;
    private LinearLayout mContentLayout;
    private RelativeLayout mLoadingLayout;
    /**
     * Plate shown before the detail arrives. It comes from the "carNum" extra, or from the plate
     * of the passed ParkOrderBean when that extra is empty.
     */
    private String mCarNumber;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_park_order_detail;
    }

    @Override
    protected void initView() {
        super.initView();
        initPayView();
        mNameTv = ((TextView) findViewById(R.id.tv_name));
        mPlateTv = ((TextView) findViewById(R.id.tv_plate));
        mReserveTimeTv = ((TextView) findViewById(R.id.tv_reserve_time));
        mEnterTimeTv = ((TextView) findViewById(R.id.tv_enter_time));
        mOutTimeTv = ((TextView) findViewById(R.id.tv_out_time));
        mDurationTv = ((TextView) findViewById(R.id.tv_duration));
        mAmountTv = ((TextView) findViewById(R.id.tv_amount));
        mPayAmountTv = ((TextView) findViewById(R.id.tv_pay_amount));
        mOrderIdTv = ((TextView) findViewById(R.id.tv_order_id));
        mParkingSpaceTv = (TextView) findViewById(R.id.tv_parking_space);
        mPayTypeTv = ((TextView) findViewById(R.id.tv_pay_type));
        mReverseSearchText = (TextView) findViewById(R.id.tv_act_park_order_detail_reverse);
        btnPay = (Button) findViewById(R.id.btn_pay);
        mOrderTypeTv = (TextView) findViewById(R.id.tv_order_type);
        mProTimeView = (TextView) findViewById(R.id.tv_pro_time);
        mProAmountView = (TextView) findViewById(R.id.tv_pro_amount);
        mProEndTimeView = (TextView) findViewById(R.id.tv_end_time);
        mNeedAmountView = (TextView) findViewById(R.id.tv_need_amount);
        mTicketAmountView = (TextView) findViewById(R.id.tv_ticket_amount);
        mOrderBtnLayout = (LinearLayout) findViewById(R.id.ll_act_park_order_detail_order);
        mFindButton = (Button) findViewById(R.id.btn_act_park_order_detail_find);
        mCancelButton = (Button) findViewById(R.id.btn_act_park_order_detail_cancel);
        mLoseButton = (Button) findViewById(R.id.btn_act_park_order_detail_lose);
        mCarImageView = (ImageView) findViewById(R.id.iv_act_park_order_detail_car);
        mCarBlack = (ImageView) findViewById(R.id.iv_act_park_order_detail_black);
        mCarBlue = (ImageView) findViewById(R.id.iv_act_park_order_detail_blue);
        mOrderStatusTv = (TextView) findViewById(R.id.tv_order_status);
        mContentLayout = (LinearLayout) findViewById(R.id.ll_act_park_order_detail_content);
        mLoadingLayout = (RelativeLayout) findViewById(R.id.rl_act_park_order_detail_loading);
        mNoDataImage = (ImageView) findViewById(R.id.ic_act_park_order_detail_image);
        mNoDataText = (TextView) findViewById(R.id.tv_act_park_order_detail_text);
        mPromptText = (TextView) findViewById(R.id.tv_act_park_order_detail_prompt);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Server times arrive as Unix seconds and are multiplied by 1000 before being formatted
        // with this pattern.
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Intent data = getIntent();
        if (data != null) {
            mOrderId = data.getStringExtra("orderId");
            // parkOrder is used only as the fallback source of the plate number below.
            parkOrder = ((ParkOrderBean) getIntent().getSerializableExtra("parkOrder"));
            mBerthnumber = data.getStringExtra("berthN");
            mCarNumber = data.getStringExtra("carNum");
        }
        // Callers that omit "carNum" must pass "parkOrder", because this fallback dereferences it.
        if (TextUtils.isEmpty(mCarNumber)) {
            mCarNumber = FormatUtil.addMiddleDot(parkOrder.plateNum);
        }
        // The balance label is filled from cached user info before any network call, so the popup
        // shows a value even before the detail loads.
        balance = TransportConfig.getInstance(this).getUserInfo().getBalance();
        radioBtnBalance.setText(getString(R.string.format_account_balance, FormatUtil.formatTwoDecimals(balance)));
        // This dialog is driven only by the third-party payment flow through showLoading and
        // hideLoading. The API requests use their own setShowLoading flag instead.
        mLoading = new LoadingDialog(this);
        mPlateTv.setText(mCarNumber);
    }

    @Override
    protected void setListener() {
        super.setListener();
        btnPay.setOnClickListener(this);
        ivCancel.setOnClickListener(this);
        btnEnsurePay.setOnClickListener(this);
        mFindButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
        mLoseButton.setOnClickListener(this);
        mNameTv.setOnClickListener(this);
        mReverseSearchText.setOnClickListener(this);
        // Maps the selected radio button to the payWay codes read by btn_ensure_pay: 1 for
        // balance, 2 for WeChat and 3 for Alipay. Any other id leaves payWay unchanged.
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
        // Opens the coupon picker with the current mTicketId preselected. Its result comes back to
        // onActivityResult under request code 8888.
        mParkTicketLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ticketIntent = new Intent(ParkOrderDetailActivity.this, CouponActivity.class);
                ticketIntent.putExtra("isShowAll", false);
                ticketIntent.putExtra("id", mTicketId);
                startActivityForResult(ticketIntent, 8888);
            }
        });
    }

    /**
     * Order total parsed in upDateInfo, or 0 when the server sends none. It is displayed as the
     * order amount and compared with the coupon amount for the prompt and the paid amount.
     */
    private double mTotal = 0;
    /**
     * Handles the coupon lookup made when no coupon row is shown. On an error the popup opens with
     * the plain mAmount. When a coupon id is returned, setTicketData applies it first; for
     * example, mAmount 10 with a 3 coupon opens the popup at 7.
     */
    private ResponseCallback<TicketsBean> mTicketResponse = new ResponseCallback<TicketsBean>() {
        @Override
        public void onErrorResponse(String error) {
            showPopWindow(btnPay, mAmount);
            backgroundAlpha(0.7f);
        }

        @Override
        public void onResponse(TicketsBean response) {
            if (isFinishing()) {
                return;
            }
            double amount = mAmount;
            if (response != null && !TextUtils.isEmpty(response.getId())) {

                // setTicketData records the coupon id and discount, so a later payment carries
                // them.
                amount = setTicketData(response.getMoney(), response.getId());
            }
            showPopWindow(btnPay, amount);
            backgroundAlpha(0.7f);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay:
                // Renewal branch, used for parking orders in state "6". A stay that crosses
                // midnight cannot be renewed.
                if (isFromHome) {
                    if (isSameDay) {

                        Intent parkingIntent = new Intent(this, ParkingPayActivity.class);
                        parkingIntent.putExtra("isParking", true);
                        parkingIntent.putExtra("berthN", mBerthnumber);
                        parkingIntent.putExtra("carNum", mCarNumber);
                        parkingIntent.putExtra("orderId", mOrderId);
                        // createTime is sent as seconds, parsed from the server string.
                        parkingIntent.putExtra("createTime", Long.valueOf(parkDetail.createTime));
                        // The already-paid part sent to the renewal screen is prepay plus coupon.
                        // For example, prepay "5" and coupon "2" are sent as "7.0"; a missing
                        // field counts as 0.
                        double prepayAmount = TextUtils.isEmpty(parkDetail.prepay) ? 0 : Double.valueOf(parkDetail.prepay);
                        double couponAmount = TextUtils.isEmpty(parkDetail.coupon_amount) ? 0 : Double.valueOf(parkDetail.coupon_amount);
                        parkingIntent.putExtra("preAmount", String.valueOf(prepayAmount + couponAmount));
                        parkingIntent.putExtra("preTime", parkDetail.berth_time);
                        startActivity(parkingIntent);
                    } else {
                        ToastShort("不支持跨天续费");
                    }
                } else {
                    // Unpaid orders with source 0 get their current fee from the server before the
                    // popup opens. Otherwise a hidden coupon row means no coupon is on the order
                    // yet, so the best ticket is requested. A visible row opens the popup directly
                    // with mAmount.
                    if (parkDetail.source == 0 && parkDetail.state.equals("0")) {
                        requestRoutePay();
                    } else if (mTicketAmountView.getVisibility() == View.GONE) {
                        requestTickets(mTicketResponse);
                    } else {
                        showPopWindow(btnPay, mAmount);
                        backgroundAlpha(0.7f);
                    }
                }
                break;
            case R.id.iv_cancel:
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }

                break;
            case R.id.btn_ensure_pay:
                TransportationApp.setLocated(true);
                // Dispatches on payWay as set by the radio group. The balance path sends the same
                // rounded cent amount as startPay, the discount multiplied by 100, and the ticket
                // id; the presenter answers through responsePayByBalance or
                // responsePayByBalanceError. A payWay outside 1 to 3 does nothing.
                if (payWay == 2) {
                    startPay(PayChannel.WechatPay);
                } else if (payWay == 3) {
                    startPay(PayChannel.ALiPay);
                } else if (payWay == 1) {
                    presenter.payOrderWithCoupon(null,
                            TransportConfig.getInstance(this).getMobile(),
                            PayChannel.Balance.value,
                            BusinessType.PayBack.value,
                            (int) Math.round(mAmount * 100),
                            mOrderId, mDisAmount * 100, mTicketId, this, PayResult.class);
                }
                break;
            case R.id.btn_act_park_order_detail_find://寻车
                requestSearchPlace();
                break;
            case R.id.btn_act_park_order_detail_cancel://取消预约
                cancelDialog();
                break;
            case R.id.btn_act_park_order_detail_lose://解锁
                requestLoseLock();
                break;
            case R.id.tv_name:
                // Opens the car park's own detail page using the park id from the loaded order.
                Intent intent = new Intent(this, AroundParkDetailActivity.class);
                intent.putExtra("park_id", parkDetail.parkId);
                startActivity(intent);
                break;
            case R.id.tv_act_park_order_detail_reverse:
                // Opens the reverse car-search screen with an empty string argument.
                ReverseSearchCarActivity.openActivity(ParkOrderDetailActivity.this, "");
                break;
        }
    }

    /**
     * description:取消预约
     */
    private void cancelDialog() {
        // Asks for confirmation before cancelOrderRequest runs. The negative button only closes
        // the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您确定取消该预约？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelOrderRequest();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * description:解锁
     */
    private void requestLoseLock() {
        HashMap<String, String> params;
        params = new HashMap<>();
        params.put("action", "canclereservecar");
        params.put("orderId", mOrderId);
        params.put("mobile", TransportConfig.getInstance(this).getMobile());
        String url = UrlSigner.buildSignedUrl(ApiUrls.carInterUrl, params);
        Logger.logDebug("url:" + url);
    }

    /**
     * description:寻车
     */
    private void requestSearchPlace() {
        HashMap<String, String> params;
        params = new HashMap<>();
        params.put("action", "canclereservecar");
        params.put("orderId", mOrderId);
        params.put("mobile", TransportConfig.getInstance(this).getMobile());
        String url = UrlSigner.buildSignedUrl(ApiUrls.carInterUrl, params);
        Logger.logDebug("url:" + url);
        ImageActivity.openActivity(this, "");
    }

    /**
     * description:取消预约
     */
    private void cancelOrderRequest() {
        // Sends a signed cancel request. On success the status text and reservation buttons are
        // updated in place, without reloading the order.
        HashMap<String, String> params;
        params = new HashMap<>();
        params.put("action", "canclereservecar");
        params.put("orderId", mOrderId);
        params.put("mobile", TransportConfig.getInstance(this).getMobile());
        String url = UrlSigner.buildSignedUrl(ApiUrls.carInterUrl, params);
        Logger.logDebug("url:" + url);
        BaseRequest request = new ApiRequest(this, url, PayOrderBean.class,
                new ResponseCallback<PayOrderBean>() {
                    @Override
                    public void onErrorResponse(String error) {
                        // On a network error only the pay button is hidden; the reservation
                        // buttons stay as they were.
                        btnPay.setVisibility(View.GONE);

                    }

                    @Override
                    public void onResponse(final PayOrderBean response) {
                        if (isFinishing())
                            return;
                        if (response == null) {
                            return;
                        }
                        // A missing return_code counts as success; any code other than "1" shows
                        // the server's message and leaves the screen unchanged.
                        if (!TextUtils.isEmpty(response.getReturn_code()) && !response.getReturn_code().equals("1")) {
                            ToastShort(response.getReturn_msg());//取消失败
                            return;
                        }
                        TransportationApp.setLocated(true);
                        mOrderStatusTv.setText("订单状态：已取消");
                        mOrderBtnLayout.setVisibility(View.GONE);
                    }
                });
        request.setShowLoading(true);
        request.send();

    }

    @Override
    protected void showPopWindow(View rootView, double amount) {
        super.showPopWindow(rootView, amount);
        if (parkDetail.source != 1) {
            if (amount < 0) {
                mAmountTv.setVisibility(View.GONE);
            } else {
                mAmountTv.setText("实时金额：" + String.format(getString(R.string.amount), FormatUtil.formatTwoDecimals(amount)));
            }
        }
    }

    @Override
    protected void onResume() {
        // Reloads the order on every resume, including the first display and each return from
        // renewal or payment screens, so the state and amounts match the server.
        super.onResume();
        getOrderInfo();

    }

    /**
     * Builds a PayManager request for the chosen channel. Pay info is fetched with GET from
     * parkCardOrderUrl using the Volley library. The result listener hands a success to the
     * presenter for server-side confirmation.
     */
    private void startPay(PayChannel channel) {
        PayManager payManager;
        HostActivity.PayRequestBuilder builder = new HostActivity.PayRequestBuilder(this);
        builder.setAppId("YOUR_WECHAT_APP_ID");
        builder.setPayChannel(channel);
        builder.setBusinessType(BusinessType.PayBack);
        // Amounts go to the pay library in cents, rounded to the nearest cent. For
        // example, 4.50 becomes 450. The discount is passed as the text of a double, so 3.0
        // becomes "300.0".
        builder.setAmount((int) Math.round(mAmount * 100));
        builder.setOrderId(mOrderId);
        builder.setMobile(TransportConfig.getInstance(this).getMobile());
        builder.setGoodsName("name");
        builder.setGoodsDescription("Introduction");
        builder.setRequestMethod(RequestMethod.Get);
        builder.setHttpLibrary(HttpLibrary.Volley);
        builder.setPayInfoUrl(ApiUrls.parkCardOrderUrl);
        // Discount in cents as the text of a double; mDisAmount is 0 and mTicketId is empty when
        // no coupon is chosen.
        builder.setDiscountAmount(String.valueOf(mDisAmount * 100));
        builder.setTicketId(mTicketId);
        payManager = PayManager.create(builder.build());
        payManager.setPayInfoListener(new PayInfoListener() {

            @Override
            public void onPayInfoRequestFailure() {
                if (isFinishing())
                    return;
                // On failure to get pay info, the loading dialog and popup are both closed, and no
                // result dialog is shown.
                hideLoading();
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            }

            @Override
            public void onPayInfoRequetStart() {
                showLoading();
                // Starts the 30-second window that responseOrderError and responseOrderResult
                // measure when they decide whether to poll again.
                startPayMillis = System.currentTimeMillis();
            }

            @Override
            public void onPayInfoRequstSuccess(String orderId) {
            }
        });
        payManager.setPayResultListener(new PayResultListener() {
            @Override
            public void onPayCancel(PayChannel channel) {
                if (isFinishing())
                    return;
                hideLoading();
                // Style 3 marks a cancelled payment. onConfirm closes the screen only for style 1,
                // so after a cancel or a failure the user stays on the order.
                showPayResultDialog(getString(R.string.pay_dialog_message_cancel), 3, ParkOrderDetailActivity.this);
            }

            @Override
            public void onPayFailure(PayChannel channel, int errorCode) {
                if (isFinishing())
                    return;
                // payFailReason turns the channel's error code into the text shown in the failure
                // dialog.
                String reason = payFailReason(errorCode);
                hideLoading();
                showPayResultDialog(reason, 2, ParkOrderDetailActivity.this);
            }

            @Override
            public void onPaySuccess(PayChannel channel, String data) {
                if (isFinishing())
                    return;
                // A channel success does not update the screen by itself. The presenter queries
                // the server for the order result, which arrives in responseOrderResult or
                // responseOrderError.
                presenter.queryOrder(TransportConfig.getInstance(ParkOrderDetailActivity.this).getMobile(),
                        ParkOrderDetailActivity.this, PayResult.class);
            }
        });
    }

    /**
     * Asks the server for the current fee of an unpaid source-0 order. mParkId comes from the last
     * detail load.
     */
    private void requestRoutePay() {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "parkpaymentBetween");
        params.put("orderId", mOrderId);
        params.put("parkId", mParkId);
        String url = UrlSigner.buildSignedUrl(ApiUrls.parkPaymentUrl, params);
        Logger.logDebug("url:" + url);
        BaseRequest request = new ApiRequest(this, url, Money.class,
                new ResponseCallback<Money>() {
                    @Override
                    public void onErrorResponse(String error) {
                        if (isFinishing()) {
                            return;
                        }
                        ToastShort("网络错误，请稍后再试...");
                    }

                    @Override
                    public void onResponse(Money response) {
                        if (isFinishing()) {
                            return;
                        }
                        if (response == null) {
                            ToastShort("网络错误，请稍后再试...");
                            return;
                        }
                        // "FAIL" is matched ignoring case. Any other return code is treated as
                        // success.
                        if ("FAIL".equalsIgnoreCase(response.getReturn_code())) {
                            ToastShort(response.getReturn_msg());
                        } else {
                            // The server fee replaces the locally derived mAmount, and later
                            // payments use it.
                            mAmount = response.getMoney();
                            double amount = mAmount;
                            // A coupon_id of 0 means no coupon. Otherwise the coupon is applied;
                            // for example, a fee of 8 with a coupon of 10 opens the popup at 0.
                            if (response.getCoupon_id() != 0) {

                                amount = setTicketData(response.getCoupon_amount(), String.valueOf(response.getCoupon_id()));
                            }
                            showPopWindow(btnPay, amount);
                            backgroundAlpha(0.7f);
                        }
                    }
                });
        request.setShowLoading(true);
        request.send();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the coupon picker with data is handled. A back press leaves the
        // previous coupon choice in place.
        if (requestCode == 8888 && resultCode == RESULT_OK && data != null) {
            TicketsBean ticketsBean = data.getParcelableExtra("ticket");
            mOldAmountView.setVisibility(View.VISIBLE);
            mParkTicketLayout.setVisibility(View.VISIBLE);
            // A picked coupon becomes the discount, and the shown amount is mAmount minus its
            // value, floored at 0. The WeChat and Alipay options are enabled here only when the
            // difference was not negative. For example, mAmount 5 with a coupon of 8 shows 0.00
            // and enables neither.
            if (ticketsBean != null && !TextUtils.isEmpty(ticketsBean.getId())) {
                double amount = mAmount - ticketsBean.getMoney();
                mOldAmountView.setText(getResources().getString(R.string.str_format_pay_money, FormatUtil.formatTwoDecimals(mAmount)));
                mDisAmount = ticketsBean.getMoney();
                mTicketId = String.valueOf(ticketsBean.getId());
                if (amount < 0) {
                    amount = 0;
                } else {
                    radioBtnWxpay.setEnabled(true);
                    radioBtnAlipay.setEnabled(true);
                }
                tvMoney.setText(FormatUtil.formatTwoDecimals(amount));
                tvMoney.setTextColor(getResources().getColor(R.color.yellow_ff9936));
                mTicketDisView.setTextColor(getResources().getColor(R.color.yellow_ff9936));
                mTicketDisView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.tx_20));
                mTicketDisView.setText(getResources().getString(R.string.str_format_dis_pay_money, FormatUtil.formatTwoDecimals(ticketsBean.getMoney())));
            } else {
                tvMoney.setText(getResources().getString(R.string.str_format_pay_money, FormatUtil.formatTwoDecimals(mAmount)));
                if (mAmount > 0) {
                    radioBtnWxpay.setEnabled(true);
                    radioBtnAlipay.setEnabled(true);
                }
                mTicketDisView.setText("未使用优惠券");
                mTicketDisView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.tx_10));
                mTicketDisView.setTextColor(getResources().getColor(R.color.gray_949393));
                mDisAmount = 0;
                mTicketId = "";
            }
        }
    }

    /**
     * description:获取订单详情
     */

    private void getOrderInfo() {
        // Shows the loading placeholder and hides the content, then requests the order detail. The
        // error callback swaps the placeholder for the empty-state image and text.
        String url;
        mNoDataImage.setImageResource(R.mipmap.ic_car);
        mNoDataText.setText(R.string.string_loading);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mContentLayout.setVisibility(View.GONE);
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "detail");
        params.put("orderId", mOrderId);
        params.put("type", type);
        url = UrlSigner.buildSignedUrl(ApiUrls.orderInfoUrl, params);
        Logger.logDebug("url:" + url);
        ApiRequest request = new ApiRequest(this, url, ParkOrderDetail.class,
                new ResponseCallback<ParkOrderDetail>() {
                    @Override
                    public void onErrorResponse(String error) {
                        mNoDataImage.setImageResource(R.mipmap.ic_date_empty);
                        mNoDataText.setText(R.string.string_order_no_data);
                        mLoadingLayout.setVisibility(View.VISIBLE);
                        mContentLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(final ParkOrderDetail response) {
                        if (isFinishing())
                            return;
                        if (response == null) {
                            return;
                        }
                        // The content is revealed before data is checked, so a response without
                        // data shows its message over the previously filled views.
                        mLoadingLayout.setVisibility(View.GONE);
                        mContentLayout.setVisibility(View.VISIBLE);
                        parkDetail = response.data;
                        if (parkDetail == null) {
                            ToastShort(response.msg);
                            return;
                        }
                        // Saved for requestRoutePay, which sends it as parkId.
                        mParkId = parkDetail.parkId;
                        // Each part is rounded before subtracting. For example, total 20, prepay 5
                        // and coupon 3 give 12, while total 5 with prepay 8 gives -3, which is
                        // floored to 0. When total is empty, mAmount keeps its previous value.
                        if (!TextUtils.isEmpty(parkDetail.total)) {
                            double coupon = 0, prepay = 0;
                            if (!TextUtils.isEmpty(parkDetail.prepay)) {

                                prepay = FormatUtil.roundDouble(Double.parseDouble(parkDetail.prepay));
                            }
                            if (!TextUtils.isEmpty(parkDetail.coupon_amount)) {

                                coupon = FormatUtil.roundDouble(Double.parseDouble(parkDetail.coupon_amount));
                            }
                            mAmount = FormatUtil.roundDouble(Double.parseDouble(parkDetail.total)) - prepay - coupon;
                            if (mAmount < 0) {
                                mAmount = 0;
                            }
                        }
                        upDateInfo();

                    }
                });
        // The placeholder already signals loading, so the request's own loading indicator is off.
        // The timeout is 20000.
        request.setShowLoading(false);
        request.setTimeout(20000);
        request.send();
    }


    /**
     * Fills the screen for a reservation order (type not 0) by reusing the parking views under
     * other labels. For example, mEnterTimeTv shows the order number and mOrderIdTv shows the
     * plate.
     */
    private void setOrderData() {
        btnPay.setVisibility(View.GONE);
        mReserveTimeTv.setVisibility(View.GONE);
        mDurationTv.setVisibility(View.GONE);
        mParkingSpaceTv.setVisibility(View.GONE);
        mTicketAmountView.setVisibility(View.GONE);
        mProTimeView.setVisibility(View.VISIBLE);
        mProAmountView.setVisibility(View.VISIBLE);
        mProEndTimeView.setVisibility(View.VISIBLE);
        mOrderStatusTv.setVisibility(View.VISIBLE);
        mEnterTimeTv.setText("订单编号：" + parkDetail.orderId);
        mOrderIdTv.setText("车牌号：" + FormatUtil.addMiddleDot(parkDetail.plateNum));
        mProTimeView.setText("预约车位号：" + parkDetail.plotNo);
        // The reservation price is parsed from the server string and shown both on the page and as
        // the popup amount.
        double money = Double.valueOf(parkDetail.money);
        mOutTimeTv.setText("预约价格：" + FormatUtil.formatTwoDecimals(money) + "元");
        tvMoney.setText(getString(R.string.str_format_pay_money, FormatUtil.formatTwoDecimals(money)));
        // createTime, arriveTime and limitTime are seconds and are multiplied by 1000 for the
        // formatter.
        mAmountTv.setText("预约开始时间：" + mDateFormat.format(Long.valueOf(parkDetail.createTime) * 1000));
        mProAmountView.setText("预约到达时间：" + mDateFormat.format(Long.valueOf(Long.valueOf(parkDetail.arriveTime) * 1000)));
        mProEndTimeView.setText("最晚到达时间：" + mDateFormat.format(Long.valueOf(Long.valueOf(parkDetail.limitTime) * 1000)));
        String state;
        // Reservation buttons show for status "0" (not entered) and "1" (entered) and hide for "2"
        // and "3". An unknown status gives an empty label and leaves the buttons as they were.
        switch (parkDetail.status) {
            case "0":
                state = "未入场";
                mOrderBtnLayout.setVisibility(View.VISIBLE);
                break;
            case "3":
                mOrderBtnLayout.setVisibility(View.GONE);
                state = "已完成";
                break;
            case "2":
                mOrderBtnLayout.setVisibility(View.GONE);
                state = "已取消";
                break;
            case "1":
                mOrderBtnLayout.setVisibility(View.VISIBLE);
                state = "已入场";
                break;
            default:
                state = "";
                break;
        }
        mOrderStatusTv.setText("订单状态：" + state);
    }

    /**
     * Fills the screen for a parking order. Renewal orders hide the exit and amount lines and show
     * the pay button as a renewal button; other orders hide the prepayment lines.
     */
    private void setParkData() {
        if (isFromHome) {
            mOutTimeTv.setVisibility(View.GONE);
            mAmountTv.setVisibility(View.GONE);
            btnPay.setVisibility(View.VISIBLE);
            mParkingSpaceTv.setVisibility(View.GONE);
            btnPay.setText(getResources().getString(R.string.string_order_renew));
        } else {
            mProTimeView.setVisibility(View.GONE);
            mProAmountView.setVisibility(View.GONE);
            mProEndTimeView.setVisibility(View.GONE);
        }
        mPlateTv.setVisibility(View.VISIBLE);
        mReserveTimeTv.setVisibility(View.GONE);
        String createTime = mDateFormat.format(new Date(Long.valueOf(parkDetail.createTime) * 1000));
        mEnterTimeTv.setText("入场时间：" + createTime);
        String endTime = "";
        long currentTottime;
        // No end time means the car has not left. If a prepaid duration exists, the shown end is
        // entry plus berth_time minutes; for example, entry 1,000,000 s with berth_time "90" gives
        // 1,005,400 s. Without one, the text reads not exited. In both cases the duration runs to
        // now.
        if (TextUtils.isEmpty(parkDetail.endTime) || parkDetail.endTime.equals("0")) {
            if (TextUtils.isEmpty(parkDetail.berth_time) || parkDetail.berth_time.equals("0")) {
                endTime = "未出场";
            } else {
                long sumTime = Long.valueOf(parkDetail.createTime) + Integer.valueOf(parkDetail.berth_time) * 60;
                endTime = mDateFormat.format(new Date(sumTime * 1000));
            }
            currentTottime = System.currentTimeMillis();
        } else {
            endTime = mDateFormat.format(new Date(Long.valueOf(parkDetail.endTime) * 1000));
            // A recorded end time is used both for display and as the end of the duration, in
            // milliseconds.
            currentTottime = Long.parseLong(parkDetail.endTime) * 1000;
        }
        // formatDuration receives the start and end as millisecond strings.
        String parkTime = DateFormatter.formatDuration(String.valueOf(Long.parseLong(parkDetail.createTime) * 1000), String.valueOf(currentTottime));
        mOutTimeTv.setText("出场时间：" + endTime);
        mDurationTv.setText("停车时长：" + parkTime);
        // Compares the formatted entry and end texts. When the end is the not-exited label, its
        // first token never equals a date, so the renewal is treated as crossing days.
        if (isFromHome && !isSameDay(createTime, endTime))
            isSameDay = false;
        // mTotal was set in upDateInfo before this method runs.
        mAmountTv.setText("订单金额：" + String.format(getString(R.string.amount), FormatUtil.formatTwoDecimals(mTotal)));
        // For a paid order (state "1"), the prompt is shown when there is no coupon, or when the
        // total exceeds the coupon. For example, total 10 with coupon 10 leaves the prompt's
        // visibility unchanged.
        if ("1".equals(parkDetail.state)) {
            if (TextUtils.isEmpty(parkDetail.coupon_amount)) {
                mPromptText.setVisibility(View.VISIBLE);
            } else {
                if (mTotal - Double.parseDouble(parkDetail.coupon_amount) > 0)
                    mPromptText.setVisibility(View.VISIBLE);
            }
        }
        mOrderIdTv.setText("订单编号：" + parkDetail.orderId);
        mParkingSpaceTv.setText("预约车位：" + parkDetail.plotNo);
        mProTimeView.setText("预购买时长：" + FormatUtil.formatMinutes(parkDetail.berth_time));
        // Renewal orders always show the prepaid amount. Other orders show it only in states "5"
        // or "2" and only when it is positive. In the remaining states the view stays hidden from
        // the branch above.
        if (!TextUtils.isEmpty(parkDetail.prepay)) {
            double prepay = Double.parseDouble(parkDetail.prepay);
            if (isFromHome) {
                mProAmountView.setText("预缴费金额：" + FormatUtil.formatTwoDecimals(prepay) + "元");
            } else {
                if (parkDetail.state.equals("5") || parkDetail.state.equals("2")) {
                    if (prepay > 0) {
                        mProAmountView.setText("预付金额：" + FormatUtil.formatTwoDecimals(prepay) + "元");
                        mProAmountView.setVisibility(View.VISIBLE);
                    } else {
                        mProAmountView.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            mProAmountView.setVisibility(View.GONE);
        }
        // The prepayment end time reuses the end text computed above.
        mProEndTimeView.setText("预缴费结束时间：" + endTime);
        // The reverse car-search link and blue car icon appear only for states "0" or "6" with
        // findCar equal to 1. Otherwise the black icon is shown.
        if ((parkDetail.state.equals("0") || parkDetail.state.equals("6")) && parkDetail.findCar == 1) {
            mReverseSearchText.setVisibility(View.VISIBLE);
            mCarImageView.setVisibility(View.GONE);
            mCarBlack.setVisibility(View.GONE);
            mCarBlue.setVisibility(View.VISIBLE);
        } else {
            mReverseSearchText.setVisibility(View.GONE);
            mCarImageView.setVisibility(View.VISIBLE);
            mCarBlack.setVisibility(View.VISIBLE);
            mCarBlue.setVisibility(View.GONE);
        }
    }

    /**
     * 判断两个时间格式是否在同一天
     *
     * @param dateA 开始时间
     * @param dateB 结束时间
     * @return 是否在同一天
     */
    private boolean isSameDay(String dateA, String dateB) {
        // Compares the text before the first space, which is the date part of the "yyyy-MM-dd
        // HH:mm:ss" pattern. Any exception, such as a null input, is logged and the result stays
        // true.
        boolean flag = true;
        try {
            String[] timeA = dateA.split(" ");
            String[] timeB = dateB.split(" ");
            if (!timeA[0].equals(timeB[0])) flag = false;
        } catch (Exception e) {
            Logger.logError(e.toString());
        }
        return flag;
    }

    /**
     * Maps the payment state to its label and to the pay button's visibility. An unknown state
     * gives an empty label and leaves the button as it was.
     */
    private void setParkPayStatus() {
        String parkType = "";
        switch (parkDetail.state) {
            case "0":
                parkType = getResources().getString(R.string.no_pay);
                btnPay.setVisibility(View.VISIBLE);
                double money;

                // A missing query_amount becomes -1 so that the real-time amount line is hidden
                // below.
                if (TextUtils.isEmpty(parkDetail.query_amount)){

                    money = -1;
                }else {

                    money = Double.valueOf(parkDetail.query_amount);
                }
                if (parkDetail.source != 1) {
                    if (money < 0) {
                        mAmountTv.setVisibility(View.GONE);
                    } else {
                        mAmountTv.setText("实时金额：" + String.format(getString(R.string.amount), FormatUtil.formatTwoDecimals(money)));
                    }
                }
                break;
            case "1":
                parkType = getResources().getString(R.string.complete_pay);
                btnPay.setVisibility(View.GONE);
                // Paid orders and orders in state "7" show the find-car button only when the order
                // supports finding the car.
                if (parkDetail.findCar == 1) {
                    mFindButton.setVisibility(View.VISIBLE);
                }
                break;
            case "3":
                parkType = getResources().getString(R.string.string_cancel);
                btnPay.setVisibility(View.GONE);
                break;
            case "4":
                parkType = getResources().getString(R.string.string_refunded);
                btnPay.setVisibility(View.GONE);
                break;
            // Flee (state "2") and arrears (state "5") orders show the owed mAmount and keep the
            // pay button available.
            case "2":
                parkType = getResources().getString(R.string.string_flee);
                btnPay.setVisibility(View.VISIBLE);
                mNeedAmountView.setText("逃单金额：" + FormatUtil.formatTwoDecimals(mAmount) + "元");
                mNeedAmountView.setVisibility(View.VISIBLE);
                break;
            case "5":
                parkType = getResources().getString(R.string.string_arrears);
                btnPay.setVisibility(View.VISIBLE);
                mNeedAmountView.setText("欠费金额：" + FormatUtil.formatTwoDecimals(mAmount) + "元");
                mNeedAmountView.setVisibility(View.VISIBLE);
                break;
            case "7":
                parkType = getResources().getString(R.string.string_not_out);
                btnPay.setVisibility(View.GONE);
                if (parkDetail.findCar == 1) {
                    mFindButton.setVisibility(View.VISIBLE);
                }
                break;
            case "6":
                parkType = getResources().getString(R.string.string_unsettled);
                btnPay.setVisibility(View.VISIBLE);
                // Unsettled orders take their berth number from plotNo so that the renewal screen
                // receives it.
                mBerthnumber = parkDetail.plotNo;
                break;
        }
        mOrderTypeTv.setText("支付状态：" + parkType);
    }

    /**
     * Fills the shared fields, then delegates to setOrderData or setParkData and finally to
     * setParkPayStatus. The coupon block sits in between, so later steps can override visibility
     * set by earlier ones.
     */
    private void upDateInfo() {
        if (TextUtils.isEmpty(parkDetail.parkName)) {
            parkDetail.parkName = "暂无停车场名称";
        }
        mNameTv.setText(parkDetail.parkName);
        mPlateTv.setText(FormatUtil.addMiddleDot(parkDetail.plateNum));
        // The prompt text follows the invoice flags. A cash payment, handled below, replaces it
        // with the cash prompt.
        if (parkDetail.flag == 1) {
            mPromptText.setText(R.string.string_opened_prompt);
        } else {
            if (parkDetail.ie_invoice == 0) {
                mPromptText.setText(R.string.string_invoice_none);
            } else {
                mPromptText.setText(R.string.string_not_opened_prompt);
            }
        }
        String payType;
        // Falls back to the prepayment pay type when no final pay type is present.
        if (TextUtils.isEmpty(parkDetail.payType))
            payType = parkDetail.pre_pay_type;
        else {
            payType = parkDetail.payType;
        }
        if (!TextUtils.isEmpty(payType)) {
            // Known codes become channel names. An unknown code is shown as received, and an empty
            // result hides the pay-type line.
            switch (payType) {
                case "1":
                    payType = "支付宝";
                    break;
                case "2":
                    payType = "现金";
                    mPromptText.setText(R.string.string_money_prompt);
                    break;
                case "3":
                    payType = "余额";
                    break;
                case "4":
                    payType = "市民卡";
                    break;
                case "6":
                    payType = "共享套餐";
                    break;
                case "0":
                    payType = "微信";
                    break;
                case "-1":
                    payType = "其他";
                    break;
                default:
                    break;
            }
        }
        if (TextUtils.isEmpty(payType)) {
            mPayTypeTv.setVisibility(View.GONE);
        } else {
            mPayTypeTv.setText("支付方式：" + payType);
        }
        if (!TextUtils.isEmpty(parkDetail.total)) {
            mTotal = Double.parseDouble(parkDetail.total);
        } else {
            mTotal = 0;
        }
        // isFromHome is recomputed on every load, so a state change seen after resume switches the
        // renewal behaviour.
        if (parkDetail.type != 0) {
            setOrderData();
        } else {
            isFromHome = parkDetail.state.equals("6");
            setParkData();
        }
        // A positive coupon shows the coupon and the paid amount, total minus coupon floored at 0;
        // for example, total 10 with coupon 12 shows 0.00. A coupon of 0 hides both lines. An
        // empty coupon field changes neither.
        if (!TextUtils.isEmpty(parkDetail.coupon_amount))
            if (Double.parseDouble(parkDetail.coupon_amount) > 0) {
                double couponAmount = Double.parseDouble(parkDetail.coupon_amount);
                mTicketAmountView.setText("优惠金额：" + FormatUtil.formatTwoDecimals(couponAmount) + "元");
                double amount;
                if (mTotal - couponAmount > 0) {
                    amount = mTotal - couponAmount;
                } else {
                    amount = 0;
                }
                mPayAmountTv.setText("实付金额：" + FormatUtil.formatTwoDecimals(amount) + "元");
                mTicketAmountView.setVisibility(View.VISIBLE);
            } else {
                mTicketAmountView.setVisibility(View.GONE);
                mPayAmountTv.setVisibility(View.GONE);
            }
        setParkPayStatus();
        // A visible pay button is disabled with a notice when the car park does not allow paying
        // in advance. Flee and arrears orders are excepted, so those debts can still be paid.
        if (btnPay.getVisibility() == View.VISIBLE && !"2".equals(parkDetail.state)
                && !"5".equals(parkDetail.state)
                && parkDetail.is_prepay == 0) {
            btnPay.setEnabled(false);
            btnPay.setText("该车场暂不支持提前缴费");
        }
    }

    @Override
    public void responseOrderError(String error) {
        if (isFinishing())
            return;
        Logger.logVerbose("error:" + error);
        if (System.currentTimeMillis() - startPayMillis > 30000L) {
            hideLoading();
            getOrderInfo();
            showPayResultDialog(getString(R.string.pay_dialog_message), 1, this);
        } else {
            presenter.resumeRequest();
        }
    }

    @Override
    public void responseOrderResult(PayResult result) {
        if (isFinishing())
            return;
        Logger.logVerbose("responseOrderResult:" + result);
        if (result == null) {
            if (System.currentTimeMillis() - startPayMillis < 30000L) {
                presenter.resumeRequest();
                return;
            } else {
                hideLoading();
                getOrderInfo();
                showPayResultDialog(getString(R.string.pay_dialog_message), 1, this);
            }
        } else {
            TransportConfig.getInstance(this).savePayResult(result);
            EventBus.getDefault().post(new
                    BalanceChangedEvent(result.getBalance(), result.getTickets(),
                    result.getConsumeerDetailCounts()));
            hideLoading();
            getOrderInfo();
            showPayResultDialog(getString(R.string.pay_dialog_message), 1, this);
        }
    }

    @Override
    public void responsePayByBalance(PayResult response) {
        if (isFinishing())
            return;
        if (response == null) {
            return;
        }
        if (mPopupWindow != null)
            mPopupWindow.dismiss();
        if (response.getReturn_code().equals("FAIL")) {
            ToastShort(response.getReturn_msg());
            return;
        }
        balance = response.getBalance();
        radioBtnBalance.setText(getString(R.string.format_account_balance,
                FormatUtil.formatTwoDecimals(balance)));
        TransportConfig.getInstance(this).setBalance(response.getBalance());
        EventBus.getDefault().post(new
                BalanceChangedEvent(response.getBalance(), response.getTickets(),
                response.getConsumeerDetailCounts()));
        getOrderInfo();
        showPayResultDialog(getString(R.string.pay_dialog_message), 1, this);
    }

    @Override
    public void responsePayByBalanceError(String error) {
        if (isFinishing())
            return;
        showPayResultDialog(getString(R.string.pay_dialog_message_fail), 2, this);
    }

    /**
     * Shows the dialog only if it is not already showing, so the pay-info start callback can call
     * this more than once.
     */
    public void showLoading() {
        if (mLoading != null)
            if (!mLoading.isShowing())
                mLoading.show();
    }

    public void hideLoading() {
        if (mLoading != null)
            if (mLoading.isShowing())
                mLoading.dismiss();
    }

    @Override
    protected void onClickToolBarNavigationIcon() {
        finish();
    }

    @Override
    protected String getTitleString() {
        return "订单详情";
    }

    @Override
    protected int getToolBarNavigationIcon() {
        return 0;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onConfirm(int style) {
        if (style == 1) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (mPopupWindow != null) {
            if (mPopupWindow.isShowing())
                mPopupWindow.dismiss();
        }
        hideLoading();
        super.onDestroy();
    }

    /**
     * Records the coupon as the current discount and ticket, shows the original amount, and
     * returns mAmount minus the discount floored at 0; for example, 6 minus 10 returns 0. tvMoney
     * is only recoloured here, and the returned value is what callers pass to showPopWindow.
     */
    private double setTicketData(double disAmount, String id) {
        mOldAmountView.setVisibility(View.VISIBLE);
        mParkTicketLayout.setVisibility(View.VISIBLE);
        mOldAmountView.setText(getResources().getString(R.string.str_format_pay_money, FormatUtil.formatTwoDecimals(mAmount)));
        mDisAmount = disAmount;
        mTicketId = String.valueOf(id);
        double sub = mAmount - disAmount;
        if (sub < 0) {
            sub = 0;
        }
        tvMoney.setTextColor(getResources().getColor(R.color.yellow_ff9936));
        mTicketDisView.setTextColor(getResources().getColor(R.color.yellow_ff9936));
        mTicketDisView.setText(getResources().getString(R.string.str_format_dis_pay_money, FormatUtil.formatTwoDecimals(disAmount)));
        return sub;
    }

    @Override
    protected OrderPaymentPresenter providePresenter() {
        // The presenter receives this activity as the callback for both the order query and the
        // balance payment.
        return new OrderPaymentPresenter<>(this);
    }
}

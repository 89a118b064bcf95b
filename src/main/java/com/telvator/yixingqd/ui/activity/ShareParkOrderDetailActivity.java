/*
 * Shows the details of one parking-space order, named by the "orderId" intent extra, and lets the
 * user pay for it, cancel it, refund it or renew it. initView binds the views, initData reads the
 * extras and starts getOrderInfo, and each server reply is stored in parkingPlace and drawn by
 * updateInfo, which also picks the action buttons from the payment status. Paying goes either
 * through the presenter for balance payments or through PayManager for WeChat Pay and Alipay,
 * followed by presenter order polling for up to 30 seconds. Renewal runs from the wheel popup to
 * getRemaining, then renew, then PayActivity. Each path redraws the screen by reloading the order
 * or by editing its labels directly.
 */
package com.telvator.yixingqd.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.TransportationApp;
import com.telvator.yixingqd.h.dialog.LoadingDialog;
import com.telvator.yixingqd.h.dialog.PayResultDialog;
import com.telvator.yixingqd.presenter.OrderCallback;
import com.telvator.yixingqd.presenter.OrderPaymentPresenter;
import com.telvator.yixingqd.presenter.PaymentCallback;
import com.telvator.yixingqd.event.BalanceChangedEvent;
import com.telvator.yixingqd.util.DateFormatter;
import com.telvator.yixingqd.util.FormatUtil;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.util.MonthCardStartTimeComparator;
import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.session.TransportConfig;
import com.telvator.yixingqd.model.bean.MonthCardInfo;
import com.telvator.yixingqd.model.bean.MonthParkCardBean;
import com.telvator.yixingqd.model.bean.ParkingPlace;
import com.telvator.yixingqd.model.bean.PayResult;
import com.telvator.yixingqd.model.bean.Response;
import com.telvator.yixingqd.model.bean.ShareOrderDetail;
import com.telvator.yixingqd.net.ApiRequest;
import com.telvator.yixingqd.net.BaseRequest;
import com.telvator.yixingqd.net.ResponseCallback;
import com.telvator.yixingqd.net.UrlSigner;
import com.telvator.yixingqd.pay.HostActivity;
import com.telvator.yixingqd.pay.PayManager;
import com.telvator.yixingqd.pay.listener.PayInfoListener;
import com.telvator.yixingqd.pay.type.BusinessType;
import com.telvator.yixingqd.pay.type.HttpLibrary;
import com.telvator.yixingqd.pay.type.PayChannel;
import com.telvator.yixingqd.pay.type.RequestMethod;
import com.telvator.yixingqd.ui.weight.wheel.view.WheelView;
import com.telvator.yixingqd.ui.weight.wheel.adapter.ArrayWheelAdapter;
import com.telvator.yixingqd.ui.weight.wheel.listener.OnItemSelectedListener;
import com.prolificinteractive.materialcalendarview.TimeUtil;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The screen is its own click listener, and also the callback target for the presenter's balance
 * payment, its order polling and the result dialog. The payment popup, radio group, balance label,
 * payWay and startPayMillis are inherited members.
 */
public class ShareParkOrderDetailActivity extends BaseTitleCompatActivity<OrderPaymentPresenter> implements
        View.OnClickListener, PaymentCallback<PayResult>, OrderCallback<PayResult>, PayResultDialog.PayResultListener {
    /**
     * Renewal popup content, inflated once in initView and reused by every PopupWindow that
     * showOrderPopWindow creates.
     */
    private View mView;
    private RelativeLayout mLoadingLayout;
    private ImageView mNoDataImage;
    private TextView mNoDataText;
    private LinearLayout mContentLayout;
    /**
     * Order key sent with every detail, cancel, refund and payment request; it comes from the
     * launching intent.
     */
    private String mOrderId;
    private TextView mTimeTextView, mTagTimeTextView;
    private RelativeLayout mThirdPlateNumLayout;
    private TextView mThirdPlateNum;
    private TextView mOrderTimeTv;
    private TextView mDateTv;
    private TextView mPlatetv;
    private TextView mParkNameTv;
    private TextView mPackageType;
    private TextView mAmountTv;
    private TextView mOrderIdTv;
    private TextView mPayType;
    private TextView mOrderType;
    private PopupWindow mOrderPopWindow;
    private TextView mPromptText;
    private TextView mOkView, mCancelView;
    private Button btnPay, btnCancel, btnRefund, btnRenew;
    /**
     * Confirm dialog builder for renewal; renew rebuilds it each time the server accepts a check.
     */
    private AlertDialog.Builder mDialog;
    private LoadingDialog mLoading;

    /**
     * Plate number from the intent, shown until the loaded order replaces it in updateInfo.
     */
    private String carNum;
    /**
     * Wheel for the renewal quantity; setOrderData fills it and it writes buyAmount.
     */
    private WheelView mArriveTime;
    private WheelView mPlateView;
    /**
     * Account balance shown on the balance radio button; starts from the stored user info and is
     * replaced after a balance payment.
     */
    private double balance = 0;
    /**
     * Amount passed in by the caller; each payment request sends it as hundredths, not the loaded
     * order's card_payment.
     */
    private double mAmount;
    /**
     * Last order detail returned by the server; null until the first successful load, and the
     * cancel dialog, renewal and park-name click read it.
     */
    private ParkingPlace parkingPlace;
    /**
     * Launch mode from the intent; value 3 makes the renew button visible before the order loads.
     */
    private int pageType;
    /**
     * Renewal window in epoch seconds, filled by getRemaining; 0 means no window has been chosen,
     * and renew checks for that case.
     */
    private long startTime=0;
    private long endTime=0;
    /**
     * Number of renewal periods picked on the wheel; setOrderData resets it to 1.
     */
    private int buyAmount = 0;

    /**
     * Runs after initView, so the views used here are already bound; initPayView is called there
     * before the balance radio button is used.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (null != intent) {
            mOrderId = intent.getStringExtra("orderId");
            mAmount = intent.getDoubleExtra("payment_amount", 0);
            carNum = intent.getStringExtra("carNum");
            pageType = intent.getIntExtra("pageType", 0);
        }
        // Reads the cached balance, not a fresh one; responsePayByBalance updates both the cache
        // and the label after a payment.
        balance = TransportConfig.getInstance(this).getUserInfo().getBalance();
        radioBtnBalance.setText(getString(R.string.format_account_balance, FormatUtil.formatTwoDecimals(balance)));
        mLoading = new LoadingDialog(this);
        mPlatetv.setText(FormatUtil.addMiddleDot(carNum));
        // Only a first guess: updateInfo later sets the renew button from the order's renew flag,
        // which overrides this.
        if (pageType == 3) {
            btnRenew.setVisibility(View.VISIBLE);
        }
        // Loads the order; until it arrives the content layout stays hidden behind the loading
        // placeholder.
        getOrderInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share_park_order_detail;
    }

    @Override
    protected String getTitleString() {
        return "订单详情";
    }

    @Override
    protected OrderPaymentPresenter providePresenter() {
        return new OrderPaymentPresenter<>(this);
    }

    /**
     * Result of a balance payment started from the confirm-pay button.
     */
    @Override
    public void responsePayByBalance(PayResult data) {
        if (isFinishing()) return;
        if (data == null) return;
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        // A "FAIL" code still reloads the order, so the screen shows the server's current status
        // and not a stale one.
        if (data.getReturn_code().equals("FAIL")) {
            ToastShort(data.getReturn_msg());
            getOrderInfo();
        } else {
            // On success the label, the stored config and EventBus subscribers all get the new
            // balance, tickets and consumption counts from the same result.
            balance = data.getBalance();
            radioBtnBalance.setText(getString(R.string.format_account_balance, FormatUtil.formatTwoDecimals(balance)));
            TransportConfig.getInstance(this).setBalance(data.getBalance());
            EventBus.getDefault().post(new
                    BalanceChangedEvent(data.getBalance(), data.getTickets(), data.getConsumeerDetailCounts()));
            getOrderInfo();
            // Type 1 marks success; onConfirm closes the screen only for that type.
            showPayResultDialog(getString(R.string.pay_dialog_message), 1, this);
        }

    }

    /**
     * Type 2 is the failure dialog; the order is not reloaded here.
     */
    @Override
    public void responsePayByBalanceError(String msg) {
        if (isFinishing()) return;
        showPayResultDialog(getString(R.string.pay_dialog_message_fail), 2, this);
    }

    /**
     * Binds every view before initData or setListener use them; super.initView runs first, and
     * initPayView builds the inherited payment views.
     */
    @Override
    protected void initView() {
        super.initView();
        initPayView();
        mOrderTimeTv = (TextView) findViewById(R.id.tv_order_time);
        btnPay = (Button) findViewById(R.id.btn_pay);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnRefund = (Button) findViewById(R.id.btn_refund);
        btnRenew = (Button) findViewById(R.id.btn_renew);
        mPlatetv = (TextView) findViewById(R.id.tv_plate);
        mParkNameTv = (TextView) findViewById(R.id.tv_name);
        mPackageType = (TextView) findViewById(R.id.tv_package_type);
        mDateTv = (TextView) findViewById(R.id.tv_date);
        mAmountTv = (TextView) findViewById(R.id.tv_amount);
        mOrderIdTv = (TextView) findViewById(R.id.tv_order_id);
        mPayType = (TextView) findViewById(R.id.tv_pay_type);
        mOrderType = (TextView) findViewById(R.id.tv_order_type);
        mTimeTextView = (TextView) findViewById(R.id.tv_time_date);
        mTagTimeTextView = (TextView) findViewById(R.id.tag_tv_time_date);
        mThirdPlateNumLayout = (RelativeLayout) findViewById(R.id.ll_order_third_share_park_plate_num);
        mThirdPlateNum = (TextView) findViewById(R.id.tv_order_third_share_park_plate_num);
        mContentLayout = (LinearLayout) findViewById(R.id.ll_act_share_park_order_detail_content);
        mLoadingLayout = (RelativeLayout) findViewById(R.id.rl_act_share_park_order_detail_loading);
        mNoDataImage = (ImageView) findViewById(R.id.ic_act_share_park_order_detail_image);
        mNoDataText = (TextView) findViewById(R.id.tv_act_share_park_order_detail_text);
        mPromptText = (TextView) findViewById(R.id.tv_act_share_park_order_detail_prompt);

        // Inflated without a parent because it becomes the PopupWindow content in
        // showOrderPopWindow.
        mView = View.inflate(this, R.layout.layout_monthly_view_layout, null);
        mOkView = (TextView) mView.findViewById(R.id.tv_layout_order_ok);
        mCancelView = (TextView) mView.findViewById(R.id.tv_layout_order_cancel);
        mArriveTime = (WheelView) mView.findViewById(R.id.wv_layout_order_view_wheel_time);
        mPlateView = (WheelView) mView.findViewById(R.id.wv_layout_order_view_wheel_plate);
    }

    @Override
    protected void onClickToolBarNavigationIcon() {
        finish();
    }

    /**
     * Only the success dialog, type 1, closes the screen; the failure and cancel dialogs leave it
     * open so the user can try again.
     */
    @Override
    public void onConfirm(int buttonType) {
        if (buttonType == 1) {
            finish();
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    protected int getToolBarNavigationIcon() {
        return 0;
    }

    /**
     * Answer to order polling after a third-party payment. A null result means the payment is not
     * yet confirmed: within 30 seconds of startPayMillis polling resumes, and after that the order
     * is reloaded and a success dialog is shown anyway. For example, a null result 12 seconds
     * after the pay-info request polls again, while one 31 seconds after it stops polling.
     */
    @Override
    public void responseOrderResult(PayResult data) {
        if (isFinishing()) return;
        Logger.logVerbose("responseOrderResult:" + data);
        if (data == null) {
            if (System.currentTimeMillis() - startPayMillis < 30 * 1000) {
                presenter.resumeRequest();
            } else {
                hideLoading();
                getOrderInfo();
                showPayResultDialog(getString(R.string.pay_dialog_message), 1, this);
            }
        } else {
            // A confirmed result is saved and broadcast before the reload, so other screens learn
            // the new balance and tickets.
            TransportConfig.getInstance(this).savePayResult(data);
            EventBus.getDefault().post(new
                    BalanceChangedEvent(data.getBalance(), data.getTickets(), data.getConsumeerDetailCounts()));
            hideLoading();
            getOrderInfo();
            showPayResultDialog(getString(R.string.pay_dialog_message), 1, this);
        }
    }

    /**
     * Errors within the first 30 seconds keep polling; after that the order is reloaded and the
     * result dialog is shown, as in responseOrderResult.
     */
    @Override
    public void responseOrderError(String msg) {
        if (isFinishing()) return;
        Logger.logVerbose("error:" + msg);
        // Uses a strict greater-than, so an error at exactly 30 seconds still retries, unlike the
        // null case in responseOrderResult, which stops at 30 seconds.
        if (System.currentTimeMillis() - startPayMillis > 30 * 1000) {
            hideLoading();
            getOrderInfo();
            showPayResultDialog(getString(R.string.pay_dialog_message), 1, this);
            return;
        }
        presenter.resumeRequest();
    }

    @Override
    protected void setListener() {
        super.setListener();
        btnPay.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnRefund.setOnClickListener(this);
        btnRenew.setOnClickListener(this);
        ivCancel.setOnClickListener(this);
        btnEnsurePay.setOnClickListener(this);
        mParkNameTv.setOnClickListener(this);
        // Maps the checked radio button to payWay: 1 is balance, 2 is WeChat Pay, 3 is Alipay; the
        // confirm-pay click reads it. Other ids leave payWay unchanged.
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
    }

    /**
     * Central click handler for the page buttons, the payment popup buttons and the park name.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay:
                // Opens the inherited payment popup for the intent amount and dims the window to
                // 0.7 alpha.
                showPopWindow(btnPay, mAmount);
                backgroundAlpha(0.7f);
                break;
            case R.id.btn_cancel:
                cancelDialog();
                break;
            case R.id.btn_refund:
                refundDialog();
                break;
            case R.id.btn_renew:
                showOrderPopWindow(v);
                break;
            // Runs the payment for the chosen payWay; any other payWay value does nothing here.
            case R.id.btn_ensure_pay://确认支付
                TransportationApp.setLocated(true);
                if (payWay == 2) {
                    startPay(PayChannel.WechatPay);
                } else if (payWay == 3) {
                    startPay(PayChannel.ALiPay);
                } else if (payWay == 1) {
                    // A balance payment goes through the presenter, with the amount in hundredths:
                    // 12.5 becomes 1250 through Math.round. The answer arrives in
                    // responsePayByBalance or responsePayByBalanceError.
                    presenter.payOrderWithCoupon(null, TransportConfig.getInstance(this).getMobile(), PayChannel.Balance.value,
                            BusinessType.UNPAID.value, (int) Math.round(mAmount * 100), mOrderId, 0, "",
                            this, PayResult.class);
                }
                break;
            case R.id.iv_cancel:
                if (mPopupWindow != null)
                    mPopupWindow.dismiss();
                break;
            // Opens the park detail screen with the loaded order's park id, monthly flag and card
            // type, so parkingPlace must already be loaded.
            case R.id.tv_name://跳转停车场详情
                Intent intent = new Intent(this, ShareParkDetailActivity.class);
                intent.putExtra("park_id", parkingPlace.park_id);
                intent.putExtra("monthlypay", parkingPlace.monthlypay);
                intent.putExtra("card_type", parkingPlace.card_type);
                startActivity(intent);
                break;
        }
    }

    /**
     * Shared by both popup buttons: OK starts the remaining-space check, and both buttons then
     * close the popup if it is showing.
     */
    private View.OnClickListener mOrderOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_layout_order_ok) {
                getRemaining();
            }
            if (mOrderPopWindow != null && mOrderPopWindow.isShowing()) {
                mOrderPopWindow.dismiss();
            }
        }
    };

    /**
     * Fills the two renewal wheels. The quantity wheel always holds the single value "1", and the
     * unit wheel holds one label picked from card_type when monthlypay is 1, or the month label
     * otherwise. Because each list has one entry, buyAmount always ends up 1.
     */
    private void setOrderData() {
        mOkView.setOnClickListener(mOrderOnClickListener);
        mCancelView.setOnClickListener(mOrderOnClickListener);
        final List<String> nums = new ArrayList<>();
        final List<String> list1=new ArrayList<>();
        // Card types 2, 3, 4 and 5 give month, quarter, year and half-year units; any other type,
        // and non-monthly orders, fall back to month.
        if (1 == parkingPlace.monthlypay) {
            switch (parkingPlace.card_type) {
                case 2:
                    nums.add("1");
                    list1.add("月");
                    break;
                case 3:
                    nums.add("1");
                    list1.add("季");
                    break;
                case 4:
                    nums.add("1");
                    list1.add("年");
                    break;
                case 5:
                    nums.add("1");
                    list1.add("半年");
                    break;
                default:
                    nums.add("1");
                    list1.add("月");
                    break;
            }

        } else {
            nums.add("1");
            list1.add("月");
        }
        // Sets the default before any selection, since the listener fires only when the wheel
        // moves.
        buyAmount = Integer.valueOf( nums.get(0));
        mArriveTime.setCyclic(false);
        mArriveTime.setAdapter(new ArrayWheelAdapter<String>(nums, nums.size()));
        mArriveTime.setGravity(Gravity.CENTER);
        mArriveTime.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                buyAmount = Integer.valueOf( nums.get(index));
            }
        });


        // The unit wheel's listener ignores its choice; only buyAmount from the quantity wheel
        // affects the renewal.
        mPlateView.setCyclic(false);
        mPlateView.setAdapter(new ArrayWheelAdapter<String>(list1, list1.size()));
        mPlateView.setGravity(Gravity.CENTER);
        mPlateView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
            }
        });
    }

    /**
     * Shows the renewal popup at the bottom of the screen; a second tap while it is open returns
     * at once and does not stack another window.
     */
    private void showOrderPopWindow(View parent) {
        if (mOrderPopWindow != null && mOrderPopWindow.isShowing()) {
            return;
        }
        // Builds a new window each time around the same mView, full width and sized to its
        // content.
        mOrderPopWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mOrderPopWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.WHITE);
        mOrderPopWindow.setBackgroundDrawable(dw);
        mOrderPopWindow.setAnimationStyle(R.style.popwindow_anim_style);
        mOrderPopWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        mOrderPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // Fills the wheels after the window is shown, which also resets buyAmount to 1 on every
        // opening.
        setOrderData();
    }

    /**
     * Requests the order detail and swaps the content for a loading placeholder until it arrives;
     * success, failure and both payment paths all call it again to redraw the order.
     */
    private void getOrderInfo() {
        mNoDataImage.setImageResource(R.mipmap.ic_car);
        mNoDataText.setText(R.string.string_loading);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mContentLayout.setVisibility(View.GONE);
        // Query fields are action "detail", the order id and type "1"; UrlSigner builds the signed
        // URL from them.
        Map<String, String> map = new HashMap<>();
        map.put("action", "detail");
        map.put("orderId", mOrderId);
        map.put("type","1");
        String url = UrlSigner.buildSignedUrl(ApiUrls.orderInfoUrl, map);
        Logger.logDebug("url:" + url);
        // On error the placeholder switches to the empty image and no-data text, and the content
        // stays hidden.
        BaseRequest stringRequest = new ApiRequest<>(this, url, ShareOrderDetail.class, new ResponseCallback<ShareOrderDetail>() {
            @Override
            public void onErrorResponse(String errorMsg) {
                mNoDataImage.setImageResource(R.mipmap.ic_date_empty);
                mNoDataText.setText(R.string.string_order_no_data);
                mLoadingLayout.setVisibility(View.VISIBLE);
                mContentLayout.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(ShareOrderDetail response) {
                // A null response returns early and leaves the loading placeholder in place.
                if (isFinishing()) {
                    return;
                }
                if (response == null) {
                    return;
                }
                mLoadingLayout.setVisibility(View.GONE);
                mContentLayout.setVisibility(View.VISIBLE);
                parkingPlace = response.data;
                updateInfo();
            }
        });
        // The blocking loading dialog is off here because the in-page placeholder already shows
        // progress.
        stringRequest.setShowLoading(false);
        stringRequest.send();
    }

    /*****
     * 取消订单
     *****/
    private void cancelOrder() {
        // Sends action "cancelOrder" for this order id to the order URL, with a loading dialog.
        HashMap<String, String> map = new HashMap<>();
        map.put("action", "cancelOrder");
        map.put("orderId", mOrderId);
        String url = UrlSigner.buildSignedUrl(ApiUrls.orderInfoUrl, map);
        Logger.logDebug("url:" + url);
        BaseRequest stringRequest = new ApiRequest<>(this, url, Response.class, new ResponseCallback<Response>() {
            @Override
            public void onErrorResponse(String errorMsg) {
                ToastShort("订单取消失败");
            }

            @Override
            public void onResponse(Response response) {
                if (isFinishing()) {
                    return;
                }
                if (response == null) {
                    return;
                }
                ToastShort(response.msg);
                // ret 1 means cancelled; the buttons and status label are changed in place and the
                // order is not reloaded. The server message is shown for every non-null response.
                if (response.ret == 1) {
                    btnPay.setVisibility(View.GONE);
                    btnCancel.setVisibility(View.GONE);
                    btnRefund.setVisibility(View.GONE);
                    mOrderType.setText("支付状态：已取消");
                }
            }
        });
        stringRequest.setShowLoading(true);
        stringRequest.send();
    }

    /**
     * Asks for confirmation, then refunds only on the positive button; the negative button only
     * closes the dialog.
     */
    private void refundDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage("请确认您要对购买的共享车位套餐申请退款？");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TransportationApp.setLocated(true);
                refundOrder();
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 什么都不需要做
            }
        });
        dialog.show();
    }

    /**
     * Sends action "refund" for this order id; on ret 1 it hides the action buttons and the
     * invoice prompt and marks the status as refunded, without reloading the order.
     */
    private void refundOrder() {
        HashMap<String, String> map = new HashMap<>();
        map.put("action", "refund");
        map.put("orderId", mOrderId);
        String url = UrlSigner.buildSignedUrl(ApiUrls.orderInfoUrl, map);
        Logger.logDebug("url:" + url);
        BaseRequest stringRequest = new ApiRequest<>(this, url, Response.class, new ResponseCallback<Response>() {
            @Override
            public void onErrorResponse(String errorMsg) {
                ToastShort("退款失败");
            }

            @Override
            public void onResponse(Response response) {
                if (isFinishing()) {
                    return;
                }
                if (response == null) {
                    return;
                }
                ToastShort(response.msg);
                if (response.ret == 1) {
                    btnPay.setVisibility(View.GONE);
                    btnCancel.setVisibility(View.GONE);
                    btnRefund.setVisibility(View.GONE);
                    mOrderType.setText("支付状态：已退款");
                    mPromptText.setVisibility(View.GONE);
                }
            }
        });
        stringRequest.setShowLoading(true);
        stringRequest.send();
    }

    /**
     * Draws the loaded order onto the views and decides which action buttons are visible. Times
     * from the server are epoch seconds held as strings and are multiplied by 1000 for Date; a
     * blank park name is replaced by a placeholder text before it is shown.
     */
    private void updateInfo() {
        if (parkingPlace == null) {
            return;
        }
        if (TextUtils.isEmpty(parkingPlace.parkName)) {
            parkingPlace.parkName = "暂无停车场名称";
        }
        // created_time in seconds is scaled to milliseconds, so 100 becomes 100000 ms.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").
                format(new Date(Long.valueOf(parkingPlace.created_time) * 1000));
        mOrderTimeTv.setText("订单日期：" + date);
        date = "";
        // When both card times exist and fall on one day only the start date is shown, otherwise a
        // "start - end" range; if either is missing the date label is cleared.
        if (!TextUtils.isEmpty(parkingPlace.card_starttime) && !TextUtils.isEmpty(parkingPlace.card_endtime)) {
            if (TimeUtil.isSameDayOfMillis(Long.valueOf(parkingPlace.card_starttime) * 1000, Long.valueOf(parkingPlace.card_endtime) * 1000)) {
                date = DateFormatter.formatDate(parkingPlace.card_starttime);
            } else {
                date = DateFormatter.formatDate(parkingPlace.card_starttime) + " - " + DateFormatter.formatDate(parkingPlace.card_endtime);
            }
        }
        mDateTv.setText(date);
        // regfrom "2" shows the separate car_number row and a fixed label in the plate field; any
        // other value shows the dotted plateNum and hides that row.
        if (!TextUtils.isEmpty(parkingPlace.regfrom) && parkingPlace.regfrom.equals("2")) {
            mThirdPlateNumLayout.setVisibility(View.VISIBLE);
            mThirdPlateNum.setText(parkingPlace.car_number);
            mPlatetv.setText(getResources().getString(R.string.str_third_order));
        } else {
            mPlatetv.setText(FormatUtil.addMiddleDot(parkingPlace.plateNum));
            mThirdPlateNumLayout.setVisibility(View.GONE);
        }
        // Monthly orders show business hours from the workday start and end; shared orders show
        // the off-peak period text.
        if (1 == parkingPlace.monthlypay) {
            mTagTimeTextView.setText("营业时间：");
            mTimeTextView.setText(getResources().getString(R.string.str_share_park_work_time3,
                    parkingPlace.workday_starttime, parkingPlace.workday_endtime));
        } else {
            mTagTimeTextView.setText("错峰时段：");
            mTimeTextView.setText(parkingPlace.peakPeriod);
        }
        mParkNameTv.setText(parkingPlace.parkName);
        mAmountTv.setText("订单金额：" + String.format(getString(R.string.amount), FormatUtil.formatTwoDecimals(parkingPlace.card_payment)));
        // The invoice prompt is visible only for a paid order, status "1", with an amount above
        // zero; status "7" counts as paid below but does not show it.
        if (parkingPlace.card_payment > 0 && "1".equals(parkingPlace.payment_status)) {
            mPromptText.setVisibility(View.VISIBLE);
        } else {
            mPromptText.setVisibility(View.GONE);
        }
        mOrderIdTv.setText("订单编号：" + parkingPlace.id);
        // The prompt text is chosen here from flag and ie_invoice, but a cash payment, pay_type 2,
        // overwrites it further down, so the order of these steps matters.
        if (parkingPlace.flag == 1) {
            mPromptText.setText(R.string.string_opened_prompt);
        } else {
            if (parkingPlace.ie_invoice == 0) {//车位不可以开发票
                mPromptText.setText(R.string.string_invoice_none);
            } else {
                mPromptText.setText(R.string.string_not_opened_prompt);
            }
        }
        // temp1 gets the card name and temp2 a suffix, package-style for monthly orders or
        // "shared" otherwise. Unknown card types leave their part empty, so card_type 2 on a
        // monthly order gives "month card (monthly)".
        String temp1 = "";
        String temp2 = "";
        switch (parkingPlace.card_type) {
            case 1:
                temp1 = "日卡";
                break;
            case 2:
                temp1 = "月卡";
                break;
            case 3:
                temp1 = "季卡";
                break;
            case 4:
                temp1 = "年卡";
                break;
            case 5:
                temp1 = "半年卡";
                break;
            case 6:
                temp1 = "小时卡";
                break;
            case 7:
                temp1 = "周卡";
                break;
        }
        if (1 == parkingPlace.monthlypay) {
            switch (parkingPlace.card_type) {
                case 1:
                    temp2 = "(包日)";
                    break;
                case 2:
                    temp2 = "(包月)";
                    break;
                case 3:
                    temp2 = "(包季)";
                    break;
                case 4:
                    temp2 = "(包年)";
                    break;
                case 5:
                    temp2 = "(包半年)";
                    break;
                case 6:
                    temp2 = "(包时)";
                    break;
                case 7:
                    temp2 = "(包周)";
                    break;
            }
        } else {
            temp2 = "(共享)";
        }
        temp1 = temp1 + temp2;
        mPackageType.setText("套餐类型：" + temp1);
        // Maps pay_type to a channel name; unlisted codes such as 5 give an empty name. temp1 is
        // reused after holding the package text.
        switch (parkingPlace.pay_type) {
            case -1:
                temp1 = "其他";
                break;
            case 0:
                temp1 = "微信";
                break;
            case 1:
                temp1 = "支付宝";
                break;
            // Cash orders replace whatever invoice prompt text was set above with the cash prompt.
            case 2:
                mPromptText.setText(R.string.string_money_prompt);
                temp1 = "现金";
                break;
            case 3:
                temp1 = "余额";
                break;
            case 4:
                temp1 = "市民卡";
                break;
            case 6:
                temp1 = "共享套餐";
                break;
            default:
                temp1 = "";
                break;
        }
        mPayType.setText("支付方式：" + temp1);
        mPayType.setVisibility(View.VISIBLE);
        // payment_status is compared as a string: "0" is unpaid, "1" and "7" are paid, "3" is
        // cancelled and "4" is refunded; any other value leaves the buttons as they were and shows
        // an empty status.
        switch (parkingPlace.payment_status) {
            case "0":
                temp1 = "未支付";
                //未支付
                btnPay.setVisibility(View.VISIBLE);
                btnCancel.setVisibility(View.VISIBLE);
                btnRefund.setVisibility(View.GONE);
                mPayType.setVisibility(View.GONE);
                break;
            // Paid orders hide pay and cancel. The refund button is only ever made visible in this
            // branch, never hidden.
            case "1":
            case "7":
                temp1 = "已支付";
                btnPay.setVisibility(View.GONE);
                btnCancel.setVisibility(View.GONE);
                // Current time is converted to seconds so it can be compared with card_starttime,
                // which is in seconds.
                long currentTime = System.currentTimeMillis() / 1000;
                if (!TextUtils.isEmpty(parkingPlace.regfrom) && !parkingPlace.regfrom.equals("2")) {
                    // Refund is offered only for day cards, card_type 1, from a non-empty regfrom
                    // other than "2", and before the card starts: with card_starttime 5000 and a
                    // current time of 4000 the button appears, while at 6000 it does not.
                    if (parkingPlace.card_type == 1 && currentTime < Long.parseLong(parkingPlace.card_starttime)) {
                        btnRefund.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // The cancelled state also hides the pay-type row, as the unpaid state does; the
            // refunded state keeps it visible.
            case "3":
                temp1 = "已取消";
                btnPay.setVisibility(View.GONE);
                btnCancel.setVisibility(View.GONE);
                btnRefund.setVisibility(View.GONE);
                mPayType.setVisibility(View.GONE);
                break;
            case "4":
                temp1 = "已退款";
                btnPay.setVisibility(View.GONE);
                btnCancel.setVisibility(View.GONE);
                btnRefund.setVisibility(View.GONE);
                break;
            default:
                temp1 = "";
                break;
        }
        mOrderType.setText("支付状态：" + temp1);
        // The server's renew flag decides the renew button on every load, overriding the pageType
        // choice made in initData.
        if (parkingPlace.renew == 1) {
            btnRenew.setVisibility(View.VISIBLE);
        } else {
            btnRenew.setVisibility(View.GONE);
        }
    }

    /**
     * The show and hide guards make repeated calls harmless; the third-party payment flow and the
     * order polling use them.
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
     * The message depends on monthlypay, so the order must be loaded; confirming calls
     * cancelOrder.
     */
    private void cancelDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(1 == parkingPlace.monthlypay ? "请确认您要取消包月车位套餐购买？" : "请确认您要取消共享车位套餐购买？");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TransportationApp.setLocated(true);
                cancelOrder();
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 什么都不需要做
            }
        });
        dialog.show();
    }

    /**
     * Starts a WeChat Pay or Alipay payment through PayManager for this order, with business type
     * UNPAID, the amount in hundredths and the user's stored mobile number. Pay info is fetched by
     * GET with Volley from the park-card order URL, and the listeners below carry the flow to
     * order polling.
     */
    private void startPay(PayChannel channel) {
        HostActivity.PayRequestBuilder requestBuilder = new HostActivity.PayRequestBuilder(this);
        requestBuilder.setAppId("YOUR_WECHAT_APP_ID");
        requestBuilder.setPayChannel(channel);
        requestBuilder.setBusinessType(BusinessType.UNPAID);
        // The same rounding as the balance path: 0.1 becomes 10.
        requestBuilder.setAmount((int) Math.round(mAmount * 100));
        requestBuilder.setOrderId(mOrderId);
        requestBuilder.setMobile(TransportConfig.getInstance(this).getMobile());
        requestBuilder.setGoodsName("name");
        requestBuilder.setGoodsDescription("Introduction");
        requestBuilder.setRequestMethod(RequestMethod.Get);
        requestBuilder.setHttpLibrary(HttpLibrary.Volley);
        requestBuilder.setPayInfoUrl(ApiUrls.parkCardOrderUrl);
        PayManager manager = PayManager.create(requestBuilder.build());
        // The request start shows the loading dialog and sets startPayMillis, which both
        // order-polling callbacks measure their 30-second window from.
        manager.setPayInfoListener(new PayInfoListener() {
            @Override
            public void onPayInfoRequetStart() {
                showLoading();
                // The start time is taken when the pay info request begins, so the 30-second
                // window includes the time spent in the payment app.
                startPayMillis = System.currentTimeMillis();
            }

            @Override
            public void onPayInfoRequstSuccess(String s) {
            }

            @Override
            public void onPayInfoRequestFailure() {
                if (isFinishing()) return;
                hideLoading();
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            }
        });
        // Cancel and failure hide the loading dialog and show result types 3 and 2; neither
        // reloads the order.
        manager.setPayResultListener(new com.telvator.yixingqd.pay.listener.PayResultListener() {
            @Override
            public void onPayCancel(PayChannel payChannel) {
                if (isFinishing()) return;
                hideLoading();
                showPayResultDialog(getString(R.string.pay_dialog_message_cancel), 3, ShareParkOrderDetailActivity.this);
            }

            @Override
            public void onPayFailure(PayChannel payChannel, int errorCode) {
                if (isFinishing()) return;
                String error = payFailReason(errorCode);
                hideLoading();
                showPayResultDialog(error, 2, ShareParkOrderDetailActivity.this);
            }

            // A reported success is not trusted on its own: the presenter queries the order, the
            // loading dialog stays up, and the result arrives in responseOrderResult or
            // responseOrderError.
            @Override
            public void onPaySuccess(PayChannel payChannel, String s) {
                if (isFinishing()) return;
                presenter.queryOrder(TransportConfig.getInstance(ShareParkOrderDetailActivity.this).getMobile(),
                        ShareParkOrderDetailActivity.this, PayResult.class);
            }
        });
    }

    /**
     * 续租订单支付
     */
    private void renew(final double price) {
        // The window text for PayActivity is built only when both times are set and in order;
        // otherwise a "no time chosen" text is sent instead.
        StringBuffer tag = new StringBuffer();
        if (startTime != 0 && endTime != 0 && startTime < endTime) {
            tag.append(DateFormatter.formatDate(String.valueOf(startTime)));
            tag.append(" - ");
            tag.append(DateFormatter.formatDate(String.valueOf(endTime)));
        } else {
            tag.append("未选择购买时间");
        }
        // Asks the order service, with action "checkOrderNew" and submitType "1", whether this car
        // may buy the chosen window at this park and card type.
        Map<String, String> map = new HashMap<>();
        map.put("action", "checkOrderNew");
        map.put("card_starttime", String.valueOf(startTime));
        map.put("card_endtime", String.valueOf(endTime));
        map.put("carNumber", parkingPlace.car_number);
        map.put("parkid", String.valueOf(parkingPlace.park_id));
        map.put("cardtype", String.valueOf(parkingPlace.card_type));
        map.put("submitType", "1");
        map.put("uid", TransportConfig.getInstance(ShareParkOrderDetailActivity.this).getUid());
        // The window text is captured here so the dialog button later sends the text built for
        // this call.
        final StringBuffer finalTag = tag;
        String url = UrlSigner.buildSignedUrl(ApiUrls.orderInfoUrl, map);
        Logger.logDebug("url:" + url);
        // Sends price, the renewal total from getRemaining, to PayActivity only after the server
        // accepts the check.
        BaseRequest request = new ApiRequest<>(this, url, MonthParkCardBean.class, new ResponseCallback<MonthParkCardBean>() {
            @Override
            public void onErrorResponse(String errorMsg) {
                Logger.logError("error:" + errorMsg);
                ToastShort(getString(R.string.date_card_order_fail));
            }

            @Override
            public void onResponse(MonthParkCardBean response) {
                if (response == null) {
                    ToastShort(getString(R.string.date_card_order_fail));
                    return;
                }
                // ret is compared with the string "1"; any other value only shows the server
                // message.
                if (!"1".equals(response.getRet())) {
                    ToastShort(response.getMsg());
                } else {
                    // The confirm builder is created afresh on every accepted check, so its
                    // buttons carry this call's dates and price.
                    mDialog = null;
                    if (mDialog == null) {
                        mDialog = new AlertDialog.Builder(ShareParkOrderDetailActivity.this);
                        mDialog.setPositiveButton(R.string.pickerview_submit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(ShareParkOrderDetailActivity.this, PayActivity.class);
                                intent.putExtra("card_date", finalTag.toString());
                                intent.putExtra("plate_number", parkingPlace.plateNum);
                                intent.putExtra("sum_price", price);
                                intent.putExtra("park_id", Integer.valueOf(parkingPlace.park_id));
                                intent.putExtra("plate_id", parkingPlace.plate_id);

                                // The renewal is always sent as monthly and carries business
                                // hours, not the off-peak period.
                                intent.putExtra("monthlypay", 1);
                                String peakPeriod = "营业时间：" + getResources().
                                        getString(R.string.str_share_park_work_time3, parkingPlace.workday_starttime,
                                                parkingPlace.workday_endtime);
                                intent.putExtra("peakPeriod", peakPeriod);
                                intent.putExtra("card_type", parkingPlace.card_type);
                                intent.putExtra("card_starttime", startTime);
                                intent.putExtra("card_endtime", endTime);
                                intent.putExtra("park_name", parkingPlace.parkName);
                                // Opens PayActivity with request code 1000, passing the window in
                                // seconds along with the plate, park and card details.
                                startActivityForResult(intent, 1000);
                            }
                        });
                        mDialog.setNegativeButton(R.string.pickerview_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    }
                    mDialog.setMessage(response.getMsg());
                    mDialog.show();
                }
            }
        });
        request.setShowLoading(true);
        request.send();
    }

    /**
     * Fetches the remaining card slots for this car, park and card type, then checks that enough
     * consecutive slots are free for buyAmount periods. If they are, it fills startTime and
     * endTime and calls renew with the total price.
     */
    private void getRemaining() {
        Map<String, String> map = new HashMap<>();
        map.put("action", "getRemainingParkingCardNew");
        map.put("cardtype", String.valueOf(parkingPlace.card_type));
        map.put("uid", TransportConfig.getInstance(ShareParkOrderDetailActivity.this).getUid());
        map.put("carNumber", parkingPlace.car_number);
        map.put("comid", String.valueOf(parkingPlace.park_id));
        String url = UrlSigner.buildSignedUrl(ApiUrls.parkUrlAlt, map);
        Logger.logDebug("url:" + url);
        BaseRequest request = new ApiRequest<>(this, url, MonthParkCardBean.class, new ResponseCallback<MonthParkCardBean>() {
            @Override
            public void onErrorResponse(String errorMsg) {
                Logger.logError("error:" + errorMsg);
                ToastShort(errorMsg);
            }

            @Override
            public void onResponse(MonthParkCardBean response) {
                if (response == null || response.getData() == null) {
                    ToastShort(getString(R.string.date_card_order_fail));
                    return;
                }

                // Sorts the slots with MonthCardStartTimeComparator before walking them, so the
                // first usable slot supplies startTime.
                Collections.sort(response.getData(), new MonthCardStartTimeComparator());
                int number = 0;
                // number counts the accepted slots; -1 marks a slot that has run out, which stops
                // the walk.
                for (MonthCardInfo item : response.getData()) {
                    // Slots whose count is -1 are skipped and neither block nor count toward the
                    // renewal.
                    if (item.getCount() == -1) {
                        continue;
                    }
                    // A usable slot with no remaining spaces ends the search at once, even if
                    // later slots have room.
                    if (item.getRemaining_number() <= 0) {
                        number = -1;
                        break;
                    }else {
                        // Slot times are divided by 1000, so they are taken as milliseconds and
                        // stored as seconds. For example, a first slot from 5000 to 9000 sets
                        // startTime 5 and endTime 9, and a second slot ending at 15000 would move
                        // endTime to 15.
                        if (number == 0) {
                            startTime = item.getCard_starttime() / 1000;
                            endTime = item.getCard_endtime() / 1000;
                        } else {
                            endTime = item.getCard_endtime() / 1000;
                        }
                        number++;
                        // Stops once buyAmount slots are counted; with buyAmount 1 the first
                        // usable slot is enough.
                        if (number >= buyAmount) {
                            break;
                        }
                    }
                }
                // -1 means the chosen time has no free space; fewer slots than buyAmount means the
                // time is beyond what can be bought; otherwise renewal continues.
                if (number == -1) {
                    ToastShort("所选时间没有剩余车位,请重新选择续租时间");
                } else if (number < buyAmount) {
                    ToastShort("所选时间超出购买限制,请重新选择续租时间");
                } else {
                    // The total is the quantity times the order's renewal price, so 1 period at
                    // 30.0 gives 30.0.
                    renew(buyAmount * parkingPlace.renew_price);
                }
            }
        });
        request.setShowLoading(true);
        request.send();
    }
}

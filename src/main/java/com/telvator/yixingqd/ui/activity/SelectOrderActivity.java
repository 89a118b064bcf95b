/*
 * Lets the user pick unpaid orders from a list passed in the launching intent, keeps a running
 * total of what is still owed, and pays that total by account balance, WeChat Pay or Alipay.
 * Selection changes arrive in two ways: through the select-all box, which recomputes everything
 * via setAmount, or as ARREARAGE_REFRESH events on the EventBus, which adjust total, count and
 * mOrder by one row. The pay button opens the payment popup, but first asks for a coupon when
 * exactly one coupon-free order is picked; confirming the popup builds an underscore-joined id
 * list from mOrder. Balance payments come back through responsePayByBalance, while third-party
 * payments are confirmed by polling the order result for up to 30 seconds. Confirming a result
 * dialog shown with type 1 removes the paid orders from the list.
 */
package com.telvator.yixingqd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.adapter.ArrearageAdapter;
import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.event.BalanceChangedEvent;
import com.telvator.yixingqd.event.EventMessage;
import com.telvator.yixingqd.pay.HostActivity;
import com.telvator.yixingqd.pay.PayManager;
import com.telvator.yixingqd.pay.listener.PayInfoListener;
import com.telvator.yixingqd.pay.listener.PayResultListener;
import com.telvator.yixingqd.pay.type.BusinessType;
import com.telvator.yixingqd.pay.type.HttpLibrary;
import com.telvator.yixingqd.pay.type.PayChannel;
import com.telvator.yixingqd.pay.type.RequestMethod;
import com.telvator.yixingqd.h.dialog.LoadingDialog;
import com.telvator.yixingqd.h.dialog.PayResultDialog;
import com.telvator.yixingqd.net.ResponseCallback;
import com.telvator.yixingqd.presenter.OrderCallback;
import com.telvator.yixingqd.presenter.OrderPaymentPresenter;
import com.telvator.yixingqd.presenter.PaymentCallback;
import com.telvator.yixingqd.model.bean.ArrearageBean;
import com.telvator.yixingqd.model.bean.PayResult;
import com.telvator.yixingqd.model.bean.TicketsBean;
import com.telvator.yixingqd.session.TransportConfig;
import com.telvator.yixingqd.util.FormatUtil;
import com.telvator.yixingqd.util.Logger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as the order-list screen, the callback for OrderPaymentPresenter's order queries and
 * balance payments, and the listener for the pay result dialog.
 */
public class SelectOrderActivity extends BaseTitleCompatActivity<OrderPaymentPresenter> implements View.OnClickListener,
        OrderCallback<PayResult>, PaymentCallback<PayResult>,PayResultDialog.PayResultListener {

    private static final String TAG        = SelectOrderActivity.class.getSimpleName();
    private              CheckBox      mCheckALL;
    private              Button        mPayBtn;
    private              ListView      mOrderLv;
    private              TextView      mAmount;
    private ArrearageAdapter arrearageAdapter;
    private LoadingDialog    mLoading;
    /**
     * Account balance, loaded from the cached user info and replaced by the balance returned after
     * a balance payment; it is only used for the balance radio button label.
     */
    private double balance=0L;

    /**
     * Sum over the selected rows of total minus prePay minus coupon_amount, each clamped at 0, in
     * the units shown after "¥"; it is multiplied by 100 only when sent for payment.
     */
    private double total=0L;
    /**
     * Maps each selected orderId to its unclamped fee as a string; only the keys are read, to
     * build the payment id list and to decide whether every row is selected.
     */
    private Map<String, String> mOrder = new HashMap<>();
    private boolean isRefresh = false;

    /**
     * The rows passed in the intent under "orders"; each row's isSelect flag is the selection
     * state the sums are built from.
     */
    private ArrayList<ArrearageBean> orders = new ArrayList<>();
    /**
     * Number of selected rows, kept in step with mOrder; two rows sharing an orderId count twice
     * here but share one mOrder entry. A value of 1 is what allows the coupon lookup.
     */
    private int count = 0;
    /**
     * Cancelling the pay result dialog does nothing; paid orders are only removed through
     * onConfirm.
     */
    @Override
    public void onCancel() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_order;
    }

    /**
     * Looks only at the first selected order: true when its coupon_amount is empty or parses to 0,
     * false when that order carries a coupon or when nothing is selected.
     */
    private boolean isNotUseCou() {
        for (ArrearageBean order : orders) {
            if(order.isSelect){
                return TextUtils.isEmpty(order.coupon_amount)||Double.valueOf(order.coupon_amount)==0.0;
            }
        }
        return false;
    }

    @Override
    protected String getTitleString() {
        return "选择订单";
    }

    @Override
    protected int getToolBarNavigationIcon() {
        return 0;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        mLoading = new LoadingDialog(this);
        balance = TransportConfig.getInstance(this).getUserInfo().getBalance();
        radioBtnBalance.setText(getString(R.string.format_account_balance, FormatUtil.formatTwoDecimals(balance)));
    }

    @Override
    protected void initView() {
        // The select-all box uses two listeners. The click listener reselects every row and
        // rebuilds the sums. The checked-change listener also fires on the setChecked calls in
        // onEventMainThread, which do not trigger onClick and so leave row selections alone.
        super.initView();
        initPayView();
        mCheckALL = (CheckBox) findViewById(R.id.check_all);
        mAmount = (TextView) findViewById(R.id.tv_amount);
        mPayBtn = (Button) findViewById(R.id.btn_pay);
        mOrderLv = (ListView) findViewById(R.id.lv_order);
        orders.addAll((ArrayList<ArrearageBean>)getIntent().getSerializableExtra("orders"));
        arrearageAdapter = new ArrearageAdapter(this,orders);
        arrearageAdapter.setEditMode(true);
        mOrderLv.setAdapter(arrearageAdapter);
        // Total starts at 0 here, so this counts any rows already marked selected when they were
        // passed in.
        setAmount();
        mCheckALL.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isRefresh = false;
            }
        });
        mCheckALL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setAmount only adds, so the sums are zeroed first; without this a second click
                // would double the total. The click listener runs after the toggle, so isChecked()
                // already holds the new state; unchecking gives every row isSelect false and shows
                // ¥0.00.
                total=0;
                count=0;
                mOrder.clear();
                for (ArrearageBean order : orders) {
                    order.isSelect = mCheckALL.isChecked();
                }
                setAmount();
                arrearageAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Adds each selected row's fee to total and count and records it in mOrder without resetting
     * anything, so callers must clear all three first. Example: total "20", prePay "5",
     * coupon_amount "3" adds 12; total "4" with prePay "5" gives fee -1, which stores "-1.0" in
     * mOrder but adds 0 to total.
     */
    private void setAmount() {

        for (ArrearageBean order : orders) {
            if (order!=null&&order.isSelect) {
                double amount = TextUtils.isEmpty(order.prePay)?0.00:Double.valueOf(order.prePay);
                double cou = TextUtils.isEmpty(order.coupon_amount)?0.00:Double.valueOf(order.coupon_amount);
                double car_fee = Double.parseDouble(TextUtils.isEmpty(order.total)?"0":order.total);
                double fee = car_fee-amount-cou;
                total+=(fee>0?fee:0);
                mOrder.put(order.orderId, String.valueOf(fee));
                count++;
            }
        }
        mAmount.setText("¥" + FormatUtil.formatTwoDecimals(total));
    }

    @Override
    protected void setListener() {
        super.setListener();
        mPayBtn.setOnClickListener(this);
        btnEnsurePay.setOnClickListener(this);
        ivCancel.setOnClickListener(this);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_btn_alipay:
                        payWay = 3;
                        break;
                    case R.id.radio_btn_balance:
                        payWay = 1;
                        break;
                    case R.id.radio_btn_wxpay:
                        payWay = 2;
                        break;
                }
            }
        });
        mParkTicketLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectOrderActivity.this, CouponActivity.class);
                intent.putExtra("isShowAll", false);
                intent.putExtra("id", mTicketId);
                startActivityForResult(intent, 8888);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 8888 && resultCode == RESULT_OK && data != null) {
            TicketsBean tickets = data.getParcelableExtra("ticket");
            mOldAmountView.setVisibility(View.VISIBLE);
            mParkTicketLayout.setVisibility(View.VISIBLE);
            if (tickets != null && !TextUtils.isEmpty(tickets.getId())) {
                mOldAmountView.setText(getResources().getString(R.string.str_format_pay_money, FormatUtil.formatTwoDecimals(total)));
                mDisAmount = tickets.getMoney();
                mTicketId = String.valueOf(tickets.getId());
                double result = total - tickets.getMoney();
                if (result < 0) {
                    result = 0;
                } else {
                    radioBtnWxpay.setEnabled(true);
                    radioBtnAlipay.setEnabled(true);
                }
                tvMoney.setText(FormatUtil.formatTwoDecimals(result));
                tvMoney.setTextColor(getResources().getColor(R.color.yellow_ff9936));
                mTicketDisView.setTextColor(getResources().getColor(R.color.yellow_ff9936));
                mTicketDisView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.tx_20));
                mTicketDisView.setText(getResources().getString(R.string.str_format_dis_pay_money, FormatUtil.formatTwoDecimals(tickets.getMoney())));
            } else {
                tvMoney.setText(getResources().getString(R.string.str_format_pay_money, FormatUtil.formatTwoDecimals(total)));
                if (total > 0) {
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay:
                Logger.logError("isNotUseCou:"+isNotUseCou());
                // A coupon lookup happens only when a single order is selected and it has no
                // coupon of its own; the popup then opens from mTicketResponse. Otherwise any
                // earlier coupon is dropped and the popup shows the plain total.
                if(count>0) {
                    if (count == 1 && isNotUseCou()) {
                        requestTickets(mTicketResponse);
                    }else{
                        mDisAmount = 0;
                        mTicketId = "";
                        mOldAmountView.setVisibility(View.GONE);
                        mParkTicketLayout.setVisibility(View.GONE);
                        tvMoney.setTextColor(getResources().getColor(R.color.black_343434));
                        showPopWindow(mPayBtn, total);
                        backgroundAlpha(0.7f);
                    }
                }else{
                    ToastShort("请选择订单");
                }
                break;

            case R.id.btn_ensure_pay:
                // Joins the selected ids with underscores, as in "A_B_C"; the index check leaves
                // no trailing separator. The id order follows HashMap iteration, not the order the
                // rows were picked.
                StringBuffer orderId = new StringBuffer();

                int index=0;
                for (Map.Entry<String, String> entry : mOrder.entrySet()) {
                    index++;
                    orderId.append(entry.getKey());
                    if(index<mOrder.size()){
                        orderId.append("_");
                    }
                }
                if (payWay == 2) {
                    startPay(PayChannel.WechatPay, orderId.toString());
                } else if (payWay == 3) {
                    startPay(PayChannel.ALiPay, orderId.toString());
                } else if (payWay == 1) {
                    // Amounts go over as cents, rounded to the nearest cent, so a total of 12.5
                    // becomes 1250. The discount stays a double, so 5 becomes 500.0.
                    presenter.payOrderWithCoupon(null, TransportConfig.getInstance(this).getMobile(), PayChannel.Balance.value, BusinessType.PayBack.value, (int) Math.round(total * 100.0), orderId.toString(), mDisAmount * 100.0, mTicketId, this, PayResult.class);
                }
                break;
            case R.id.iv_cancel:
                if(mPopupWindow!=null) {
                    mPopupWindow.dismiss();
                }
            break;
        }
    }

    @Override
    public void responsePayByBalance(PayResult response) {
        if(isFinishing()) {
            return;
        }
        if(response==null){
            return;
        }
        if(mPopupWindow!=null){
            mPopupWindow.dismiss();
        }
        if(response.getReturn_code().equals("FAIL")){
            ToastShort(response.getReturn_msg());
            return;
        }
        balance = response.getBalance();
        radioBtnBalance.setText(getString(R.string.format_account_balance,FormatUtil.formatTwoDecimals(balance)));
        TransportConfig.getInstance(this).setBalance(response.getBalance());
        EventBus.getDefault().post(new BalanceChangedEvent(response.getBalance(),response.getTickets(),response.getConsumeerDetailCounts()));
        showPayResultDialog(getString(R.string.pay_dialog_message), 1,this);
    }

    @Override
    public void responsePayByBalanceError(String error) {
        if(isFinishing()) {
            return;
        }
        showPayResultDialog(getString(R.string.pay_dialog_message_fail), 2,this);
    }

    @Override
    public void responseOrderResult(PayResult response) {
        if(isFinishing()) {
            return;
        }
        if(response==null){
            // keep polling the order result for up to 30 seconds after the payment started
            if(System.currentTimeMillis()-startPayMillis<30000L) {
                presenter.resumeRequest();
            }else{
                hideLoading();
                showPayResultDialog(getString(R.string.pay_dialog_message), 1,this);
            }
        }else{
            TransportConfig.getInstance(SelectOrderActivity.this).savePayResult(response);
            EventBus.getDefault().post(new BalanceChangedEvent(response.getBalance(),response.getTickets(),response.getConsumeerDetailCounts()));
            hideLoading();
            showPayResultDialog(getString(R.string.pay_dialog_message), 1,this);
        }
    }

    @Override
    public void responseOrderError(String error) {
        if(isFinishing()) {
            return;
        }
        Logger.logVerbose("error:"+error);
        if(System.currentTimeMillis()-startPayMillis>30000L){
            hideLoading();
            showPayResultDialog(getString(R.string.pay_dialog_message), 1,this);
        }else{
            presenter.resumeRequest();
        }

    }
    /**
     * Hands a third-party payment to PayManager with the amount in cents, so total 30.2 gives
     * 3020, and the discount as the string of a double in cents, so a 2.5 coupon is sent as
     * "250.0". The request start stamps startPayMillis, which the 30 second polling window counts
     * from, and opens the loading dialog; after a successful payment it stays open until the order
     * query settles.
     */
    private void startPay(PayChannel channel, String orderId) {
        HostActivity.PayRequestBuilder builder = new HostActivity.PayRequestBuilder(SelectOrderActivity.this);
        builder.setAppId("YOUR_WECHAT_APP_ID");
        builder.setPayChannel(channel);
        builder.setBusinessType(BusinessType.PayBack);
        builder.setMobile(TransportConfig.getInstance(this).getMobile());
        builder.setAmount((int) Math.round(total * 100.0));
        builder.setGoodsName("name");
        builder.setOrderId(orderId);
        builder.setGoodsDescription("Introduction");
        builder.setRequestMethod(RequestMethod.Get);
        builder.setHttpLibrary(HttpLibrary.Volley);
        builder.setDiscountAmount(String.valueOf(mDisAmount * 100.0));
        builder.setTicketId(mTicketId);
        builder.setPayInfoUrl(ApiUrls.parkCardOrderUrl);
        PayManager payManager = PayManager.create(builder.build());
        payManager.setPayInfoListener(new PayInfoListener() {
            @Override
            public void onPayInfoRequetStart() {
                startPayMillis = System.currentTimeMillis();
                showLoading();
            }

            @Override
            public void onPayInfoRequstSuccess(String info) {
                if(isFinishing()) {
                    return;
                }
            }

            @Override
            public void onPayInfoRequestFailure() {
                if(isFinishing()) {
                    return;
                }
                hideLoading();
            }
        });
        payManager.setPayResultListener(new PayResultListener() {
            @Override
            public void onPaySuccess(PayChannel payWay, String info) {
                if(isFinishing()) {
                    return;
                }
                presenter.queryOrder(TransportConfig.getInstance(SelectOrderActivity.this).getMobile(), SelectOrderActivity.this, PayResult.class);
            }

            @Override
            public void onPayFailure(PayChannel payWay, int errCode) {
                if(isFinishing()) {
                    return;
                }
                String message = payFailReason(errCode);
                hideLoading();
                showPayResultDialog(message, 2,SelectOrderActivity.this);
            }

            @Override
            public void onPayCancel(PayChannel payWay) {
                if(isFinishing()) {
                    return;
                }
                hideLoading();
                showPayResultDialog(getString(R.string.pay_dialog_message_cancel), 3,SelectOrderActivity.this);
            }

        });
    }
    @Override
    public void onConfirm(int release) {
        if(release==1){
            for (Map.Entry<String, String> entry : mOrder.entrySet()) {
                // The inner loop is left right after each removal, since continuing a for-each
                // over a list that has just changed would throw ConcurrentModificationException;
                // it also means at most one row is removed per id.
                loop: for (ArrearageBean  b: orders) {
                    if(b.orderId.equals(entry.getKey())){
                        orders.remove(b);
                        break loop;
                    }
                }
            }
            mOrder.clear();
            total = 0;
            count = 0;
            setAmount();
            arrearageAdapter.notifyDataSetChanged();
        }
    }
    /**
     * EventBus delivers this on the main thread because of the method name. ARREARAGE_REFRESH
     * carries in arg1 the position of a row whose isSelect has just changed, and the sums are
     * adjusted by that one row instead of rescanning the list.
     */
    public void onEventMainThread(EventMessage event) {
        switch (event.type) {
            case ARREARAGE_REFRESH:
                int position = event.arg1;
                double amount = TextUtils.isEmpty(orders.get(position).prePay)?0.00:Double.valueOf(orders.get(position).prePay);
                double cou = TextUtils.isEmpty(orders.get(position).coupon_amount)?0.00:Double.valueOf(orders.get(position).coupon_amount);
                if (orders.get(position).isSelect) {
                    // Uses the same fee as setAmount: with total "20", prePay "5" and
                    // coupon_amount "3", 12 is added to total and "12.0" is stored for the id.
                    double car_fee = Double.parseDouble(TextUtils.isEmpty(orders.get(position).total)?"0":orders.get(position).total);
                    double fee = car_fee-amount-cou;
                    total += (fee>0?fee:0);
                    mOrder.put(orders.get(position).orderId, String.valueOf(fee));
                    count++;
                } else {
                    // This uncheck goes through setChecked, so only the checked-change listener
                    // runs and the other rows stay selected.
                    if (mCheckALL.isChecked()) {
                        isRefresh = true;
                        mCheckALL.setChecked(false);
                    }
                    // Backs the order out by taking off the same clamped fee that was added. For
                    // example, a total of 30 minus an order fee of 20 - 5 - 3 gives 18. The result
                    // is clamped at 0.
                    double car_fee = Double.parseDouble(TextUtils.isEmpty(orders.get(position).total)?"0":orders.get(position).total);
                    double fee = car_fee-amount-cou;
                    total = total-(fee>0?fee:0);
                    total=total>0?total:0;
                    mOrder.remove(orders.get(position).orderId);
                    count--;
                }
                mAmount.setText("¥" + FormatUtil.formatTwoDecimals(total));
                // Keeps the select-all box in step with the rows: it is checked only when every
                // row's id is in mOrder, for example 3 of 3 rows picked.
                if (mOrder.size() == orders.size()) {
                    mCheckALL.setChecked(true);
                } else {
                    mCheckALL.setChecked(false);
                }
                break;
        }
    }

    /**
     * Handles the coupon lookup started for a single coupon-free order. When a coupon with an id
     * comes back, the popup opens with the old total shown and total minus the coupon, clamped at
     * 0; total 8 with a 10 coupon gives 0. Without a coupon, or on error, the popup opens with the
     * plain total.
     */
    private ResponseCallback<TicketsBean> mTicketResponse = new ResponseCallback<TicketsBean>() {
        @Override
        public void onErrorResponse(String msg) {
            showPopWindow(mPayBtn, total);
            backgroundAlpha(0.7f);
        }

        @Override
        public void onResponse(TicketsBean tickets) {
            if(isFinishing()) {
                return;
            }
            double tempAmount = total;
            if (tickets != null && !TextUtils.isEmpty(tickets.getId())) {
                mOldAmountView.setVisibility(View.VISIBLE);
                mParkTicketLayout.setVisibility(View.VISIBLE);
                mOldAmountView.setText(getResources().getString(R.string.str_format_pay_money, FormatUtil.formatTwoDecimals(total)));
                mDisAmount = tickets.getMoney();
                mTicketId = String.valueOf(tickets.getId());
                tempAmount = total - tickets.getMoney();
                if (tempAmount < 0) {
                    tempAmount = 0;
                }
                tvMoney.setTextColor(getResources().getColor(R.color.yellow_ff9936));
                mTicketDisView.setText(getResources().getString(R.string.str_format_dis_pay_money, FormatUtil.formatTwoDecimals(tickets.getMoney())));
            }
            showPopWindow(mPayBtn, tempAmount);
            backgroundAlpha(0.7f);
        }
    };

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        hideLoading();
        super.onDestroy();
    }

    /**
     * Both loading helpers check isShowing, so repeated calls from overlapping callbacks show or
     * dismiss the dialog only once.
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

    @Override
    protected void onClickToolBarNavigationIcon() {
        finish();
    }

    @Override
    protected OrderPaymentPresenter providePresenter() {
        return new OrderPaymentPresenter<>(this);
    }
}

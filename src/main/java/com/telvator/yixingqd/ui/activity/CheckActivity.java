/*
 * Checkout screen for paying a merchant: the user types an amount, the screen works out any
 * discount the merchant offers, and then pays from the account balance or through WeChat Pay or
 * Alipay. Text changes recompute mAmount, mReduceMoney and mPayMoney, and tapping the discount row
 * toggles whether the reduction is applied; these fields feed both the labels and the JSON built
 * by getExtDataJson. Balance payment goes straight to the presenter. The other channels go through
 * PayManager and, on success, poll the order with queryOrder until a result arrives or 30 seconds
 * pass since the pay-info request began. Results that end the flow show a result dialog, and
 * confirming a code 1 dialog closes the screen.
 */
package com.telvator.yixingqd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.session.TransportConfig;
import com.telvator.yixingqd.event.BalanceChangedEvent;
import com.telvator.yixingqd.util.FormatUtil;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.filter.DecimalInputFilter;
import com.telvator.yixingqd.h.dialog.LoadingDialog;
import com.telvator.yixingqd.h.dialog.PayResultDialog;
import com.telvator.yixingqd.presenter.BaseCallback;
import com.telvator.yixingqd.presenter.OrderCallback;
import com.telvator.yixingqd.presenter.OrderPaymentPresenter;
import com.telvator.yixingqd.presenter.PaymentCallback;
import com.telvator.yixingqd.pay.HostActivity;
import com.telvator.yixingqd.pay.PayManager;
import com.telvator.yixingqd.pay.listener.PayInfoListener;
import com.telvator.yixingqd.pay.listener.PayResultListener;
import com.telvator.yixingqd.pay.type.BusinessType;
import com.telvator.yixingqd.pay.type.HttpLibrary;
import com.telvator.yixingqd.pay.type.PayChannel;
import com.telvator.yixingqd.pay.type.RequestMethod;
import com.telvator.yixingqd.model.bean.MallInfoBean;
import com.telvator.yixingqd.model.bean.PayResult;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own text watcher, click listener, result-dialog listener and presenter callback, so
 * user events and server responses land in methods of this class and share the money fields below.
 */
public class CheckActivity extends BaseTitleCompatActivity<OrderPaymentPresenter>
        implements BaseCallback, TextWatcher, View.OnClickListener, PayResultDialog.PayResultListener,
        PaymentCallback<PayResult>, OrderCallback<PayResult> {

    private static final String TAG = "CheckActivity";

    private EditText mInput;
    private Button mPayButton;
    private TextView mRMBView;
    private TextView mHintView;
    private InputMethodManager mInputManager;
    /**
     * Merchant and discount settings from the "info" extra; onTextChanged and getExtDataJson read
     * its discount fields.
     */
    private MallInfoBean mData;
    /**
     * Amount to charge in ¥ after any applied reduction; it is passed to the payment popup, shown
     * on the 实际支付 label and sent as realAmount.
     */
    private double mPayMoney = 0.00;
    /**
     * Amount typed by the user in ¥, 0 when the field is empty.
     */
    private double mAmount = 0.00;
    private TextView mReduceMoneyView;/*优惠金额*/
    private TextView mReallyMoneyView;/*实际支付*/
    private TextView mReduceRuleView;/*优惠规则*/
    private RelativeLayout mDiscountLayout;/*优惠使用*/
    private CheckBox mCheckBox;
    /**
     * True when the current amount qualifies for a reduction; the discount row only toggles while
     * it is true.
     */
    private boolean isReduce = false;
    private DecimalFormat mDecimalFormat;
    private LoadingDialog mLoading;
    /**
     * True until the user first taps the discount row.
     */
    private boolean isDefault = true;
    /**
     * Reduction in ¥ for the current amount; it keeps its last value when a new amount does not
     * qualify.
     */
    private double mReduceMoney = 0;
    /**
     * Account balance in ¥ shown on the balance radio button.
     */
    private double balance;

    /**
     * User's last choice of whether to apply the reduction, starting true.
     */
    private boolean isChecked = true;

    /**
     * Builds the extra data sent with both payment paths, turning ¥ values into hundredths by
     * multiplying by 100 without rounding, so 12.5 entered becomes an amount of 1250.0.
     * discountAmount carries the reduction only while the checkbox is ticked, otherwise 0; empty
     * discount info and id become an empty string and 0. If a put throws, the trace is printed and
     * the fields added so far are returned.
     */
    private String getExtDataJson() {
        JSONObject object = new JSONObject();
        try {
            Logger.logError(mData.getMerchantId() + "");
            object.put("amount", mAmount * 100);
            if (mCheckBox.isChecked())
                object.put("discountAmount", mReduceMoney * 100);
            else
                object.put("discountAmount", 0);
            object.put("discountType", TextUtils.isEmpty(mData.getDiscountInfo()) ? "" : mData.getDiscountInfo());
            object.put("merchantId", mData.getMerchantId());
            object.put("realAmount", mPayMoney * 100);
            if (TextUtils.isEmpty(mData.getDiscountId())) {
                object.put("discountId", 0);
            } else
                object.put("discountId", mData.getDiscountId());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    public static void openActivity(Context context, MallInfoBean data) {
        // Returns without starting anything when either argument is null; the bean travels as the
        // "info" extra read back in onCreate and initData.
        if (context == null || data == null) {
            Logger.logError("CheckActivity openActivity error");
            return;
        }
        Intent intent = new Intent(context, CheckActivity.class);
        intent.putExtra("info", data);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initMenuView (run from super.onCreate, before initData) reads the merchant.
        mData = getIntent().getParcelableExtra("info");
        super.onCreate(savedInstanceState);
    }

    /**
     * 根据不同的状态，显示不同的消息
     */
    private void setData() {
        // Shops with no discount hide the discount row; otherwise it stays visible but reads 不可用
        // in gray until onTextChanged finds a qualifying amount.
        if (mData.getYesOrNoDiscount() == 0) {/*不是优惠店铺*/
            mDiscountLayout.setVisibility(View.GONE);
        } else {
            mDiscountLayout.setVisibility(View.VISIBLE);
        }
        mReduceRuleView.setText(mData.getDiscountInfo());
        mReallyMoneyView.setText("¥ 0.00");
        mReduceMoneyView.setText("不可用");
        mReduceMoneyView.setTextColor(getResources().getColor(R.color.gray_949393));
    }

    private void startPay(PayChannel payChannel) {
        // Configures a third-party payment of one CHECK item, requested with GET through Volley,
        // carrying the JSON from getExtDataJson, so the money fields must be current when this
        // runs.
        HostActivity.PayRequestBuilder builder = new HostActivity.PayRequestBuilder(this);
        builder.setAppId("YOUR_WECHAT_APP_ID");
        builder.setPayChannel(payChannel);
        builder.setBusinessType(BusinessType.CHECK);
        builder.setCount(1);
        builder.setExtData(getExtDataJson());
        builder.setMobile(TransportConfig.getInstance(this).getMobile());
        builder.setRequestMethod(RequestMethod.Get);
        builder.setHttpLibrary(HttpLibrary.Volley);
        builder.setPayInfoUrl(ApiUrls.parkCardOrderUrl);

        PayManager payManager = PayManager.create(builder.build());
        payManager.setPayInfoListener(new PayInfoListener() {
            @Override
            public void onPayInfoRequestFailure() {
                // Pay callbacks can arrive while the screen is closing, so UI work is skipped
                // then.
                if (isFinishing()) return;
                hideLoading();
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            }

            @Override
            public void onPayInfoRequetStart() {
                showLoading();
                // Starts the 30-second window that responseOrderError and responseOrderResult use
                // to decide between polling again and giving up.
                startPayMillis = System.currentTimeMillis();
            }

            @Override
            public void onPayInfoRequstSuccess(String jsonInfo) {
                if (isFinishing()) return;
                hideLoading();
            }
        });

        payManager.setPayResultListener(new PayResultListener() {
            @Override
            public void onPayCancel(PayChannel payChannel) {
                if (isFinishing()) return;
                hideLoading();
                // Cancel shows code 3 and failure code 2; onConfirm closes the screen only for
                // code 1, so the user stays here to retry.
                showPayResultDialog(getString(R.string.pay_dialog_message_cancel),3,CheckActivity.this);
            }

            @Override
            public void onPayFailure(PayChannel payChannel, int errCode) {
                if (isFinishing()) return;
                String errorReason = payFailReason(errCode);
                hideLoading();
                showPayResultDialog(errorReason, 2, CheckActivity.this);
            }

            @Override
            public void onPaySuccess(PayChannel payChannel, String paySign) {
                if (isFinishing()) return;
                // Loading stays visible here because the order is confirmed by polling queryOrder;
                // responseOrderResult or responseOrderError hides it.
                presenter.queryOrder(TransportConfig.getInstance(CheckActivity.this).getMobile(), CheckActivity.this, PayResult.class);
            }
        });
    }

    /**
     * 隐藏loading
     */
    public void hideLoading() {
        // Both loading helpers do nothing before initView has created mLoading or when the dialog
        // is already in the wanted state, so repeated calls are harmless.
        if (mLoading == null || !mLoading.isShowing()) {
            return;
        }
        mLoading.dismiss();
    }

    /**
     * 显示loading
     */
    public void showLoading() {
        if (mLoading == null || mLoading.isShowing()) {
            return;
        }
        mLoading.show();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Pattern gives at least one integer digit and exactly two decimals, so 1.5 becomes
        // "1.50"; onTextChanged uses it to round percentage discounts.
        mDecimalFormat = new DecimalFormat("######0.00");
        mInputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mInput.requestFocus();
        // Read once here; afterwards only a successful balance payment updates it.
        balance = TransportConfig.getInstance(CheckActivity.this).getUserInfo().getBalance();
        Intent intent = getIntent();
        if (intent != null) {
            mData = intent.getParcelableExtra("info");
            if (mData != null) {
                setTitleString(mData.getMerchantName());
                setData();
            } else {
                Logger.logVerbose("mData == null");
                finish();
            }
        }

        radioBtnBalance.setText(getString(R.string.format_account_balance, FormatUtil.formatTwoDecimals(balance)));

        InputFilter[] filters = {new DecimalInputFilter(false)};
        mInput.setFilters(filters);//限制输入规则
    }

    @Override
    protected void initMenuView() {
        // Removes any icon from the menu text; a click handler is set only when the merchant has a
        // description, otherwise the text is blanked.
        tvMenu.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        if (!TextUtils.isEmpty(mData.getDescription())) {
            tvMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CheckActivity.this, DescriptionActivity.class);
                    intent.putExtra("title", getResources().getString(R.string.string_act_check_info));
                    intent.putExtra("description", mData.getDescription());
                    startActivity(intent);
                }
            });
        } else {
            tvMenu.setText("");
        }

    }

    @Override
    protected void initView() {
        // super.initView and initPayView run before the lookups below, and mLoading is created
        // last.
        super.initView();
        initPayView();
        mInput = (EditText) findViewById(R.id.et_act_check_input);
        mReduceMoneyView = (TextView) findViewById(R.id.tv_act_check_reduce_money);
        mReallyMoneyView = (TextView) findViewById(R.id.tv_act_check_isOk);
        mReduceRuleView = (TextView) findViewById(R.id.tv_act_check_rule_content);
        mDiscountLayout = (RelativeLayout) findViewById(R.id.rl_act_check_discount);
        mCheckBox = (CheckBox) findViewById(R.id.cb_act_check_isOk);
        mPayButton = (Button) findViewById(R.id.btn_act_check_enter_pay);
        mRMBView = (TextView) findViewById(R.id.tv_act_check_rmb);
        mHintView = (TextView) findViewById(R.id.tv_act_check_hint);

        mLoading = new LoadingDialog(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_act_check_enter_pay://输入金额
                // Hides the keyboard before opening the payment popup for the current mPayMoney.
                mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                showPopWindow(v, mPayMoney);
                backgroundAlpha(0.7f);
                break;

            case R.id.tv_act_check_hint://金额输入
                mInputManager.showSoftInput(mInput, 0);
                break;

            case R.id.iv_cancel://取消
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                break;

            case R.id.btn_ensure_pay://确认支付
                // payWay comes from the radio group wired in setListener: 1 balance, 2 WeChat Pay,
                // 3 Alipay; any other value makes this tap do nothing.
                if (payWay == 2) {
                    startPay(PayChannel.WechatPay);
                } else if (payWay == 3) {
                    startPay(PayChannel.ALiPay);
                } else if (payWay == 1) {
                    // Balance payment sends the paid amount in hundredths, rounded to the nearest
                    // whole number. For example, 12.34 becomes 1234.
                    presenter.payOrderWithCoupon(getExtDataJson(), TransportConfig.getInstance(this).getMobile(), PayChannel.Balance.value, BusinessType.CHECK.value, (int) Math.round(mPayMoney * 100), "", 0, "", this, PayResult.class);
                }
                break;
            case R.id.rl_act_check_discount://点击优惠
                // From now on onTextChanged ticks the box only while isChecked is true.
                isDefault = false;
                // Toggles only while the amount qualifies. Example: amount 250, reduction 20, box
                // ticked: a tap sets 250 to pay and shows a zero reduction; a second tap sets 230
                // again. The new state is copied into isChecked so later text changes keep the
                // choice.
                if (isReduce) {
                    if (mCheckBox.isChecked()) {
                        mReduceMoneyView.setText("-¥" + FormatUtil.formatTwoDecimals(0.00));
                        mPayMoney = mAmount;
                        mReallyMoneyView.setText("¥ " + FormatUtil.formatTwoDecimals(mPayMoney));
                    } else {
                        mPayMoney = mAmount - mReduceMoney;
                        mReduceMoneyView.setText("-¥" + FormatUtil.formatTwoDecimals(mReduceMoney));
                        mReallyMoneyView.setText("¥ " + FormatUtil.formatTwoDecimals(mPayMoney));
                    }
                    mCheckBox.setChecked(!mCheckBox.isChecked());
                    isChecked = mCheckBox.isChecked();
                }
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text can change before mData is available, so nothing is computed then.
        if (mData == null) return;
        Logger.logVerbose("onTextChanged: " + s);
        if (!TextUtils.isEmpty(s)) {
            mRMBView.setVisibility(View.VISIBLE);
            mHintView.setVisibility(View.GONE);
            // Empty input counts as 0 and disables the pay button.
            mAmount = Double.parseDouble(s.toString());
            mPayButton.setEnabled(true);
        } else {
            mRMBView.setVisibility(View.GONE);
            mHintView.setVisibility(View.VISIBLE);
            mAmount = 0;
            mPayButton.setEnabled(false);
        }
        if (mData.getYesOrNoDiscount() == 0) {/*不是优惠店铺*/
            mPayMoney = mAmount;
        } else {
            switch (mData.getType()) {
                case 0:
                    // Type 0 takes Reduce off for every full Threhold reached, casting the ratio
                    // to int. Example: threshold 100, reduce 10, amount 250 gives (int) 2.5 = 2,
                    // so 20 off and 230 to pay; amounts under the threshold get no reduction.
                    if (mData.getThrehold() > 0 && mAmount >= mData.getThrehold() && mData.getReduce() > 0) {
                        mReduceMoney = (int) (mAmount / mData.getThrehold()) * mData.getReduce();
                        // Whether the reduction is taken follows isChecked, not the checkbox
                        // itself.
                        if (isChecked) {
                            mPayMoney = mAmount - mReduceMoney;
                        } else {
                            mPayMoney = mAmount;
                        }
                        isReduce = true;
                    } else {
                        isReduce = false;
                        mPayMoney = mAmount;
                        Logger.logDebug("Threhold: " + mData.getThrehold() + ",Reduce: " + mData.getReduce());
                    }
                    break;
                case 1:
                    // Type 1 treats discount as the percentage still paid, accepting 1 to 100.
                    // Example: amount 10 and discount 85 give 10 * 15 / 100 = 1.5, formatted to
                    // "1.50" and parsed back, so 1.50 off and 8.50 to pay.
                    int discount = mData.getDiscount();
                    if (mAmount != 0 && (discount > 0 && discount < 101)) {
                        isReduce = true;
                        mReduceMoney = Double.parseDouble(mDecimalFormat.format(mAmount * (100 - discount) / 100));
                        if (isChecked) {
                            mPayMoney = mAmount - mReduceMoney;
                        } else {
                            mPayMoney = mAmount;
                        }
                    } else {
                        isReduce = false;
                        mPayMoney = mAmount;
                    }
                    break;
            }
            // A qualifying amount ticks the box on first use or when the user last chose to apply
            // it. A non-qualifying amount unticks the box but leaves isChecked alone, so the
            // choice returns once the amount qualifies again.
            if (isReduce) {
                if (isDefault || isChecked) {
                    mCheckBox.setChecked(true);
                }
                mReduceMoneyView.setText("-¥" + mDecimalFormat.format(mReduceMoney));
                mReduceMoneyView.setTextColor(getResources().getColor(R.color.yellow_ff9936));
            } else {
                mCheckBox.setChecked(false);
                mReduceMoneyView.setText("不可用");
                mReduceMoneyView.setTextColor(getResources().getColor(R.color.gray_949393));
            }
        }
        Logger.logDebug("onTextChanged: " + mData.getType() + ",mPayMoney:" + mPayMoney);
        Logger.logDebug("onTextChanged: " + mData.getType() + ",mReduceMoney:" + mReduceMoney);
        mReallyMoneyView.setText("¥" + FormatUtil.formatTwoDecimals(mPayMoney));
    }

    @Override
    protected void setListener() {
        super.setListener();
        mInput.addTextChangedListener(this);
        mPayButton.setOnClickListener(this);
        btnEnsurePay.setOnClickListener(this);
        ivCancel.setOnClickListener(this);
        mDiscountLayout.setOnClickListener(this);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // These ids map to the payWay codes that the btn_ensure_pay case dispatches on.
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
        mHintView.setOnClickListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    protected int getToolBarNavigationIcon() {
        return 0;
    }

    @Override
    protected void onClickToolBarNavigationIcon() {
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_check;
    }

    @Override
    protected String getTitleString() {
        // Null here; initData sets the merchant name as the title instead.
        return null;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onConfirm(int resultCode) {
        // Code 1 is used for balance success and for the end of order polling.
        if (resultCode == 1)
            finish();
    }

    @Override
    protected OrderPaymentPresenter providePresenter() {
        // The presenter reports back to this activity through its callback methods.
        return new OrderPaymentPresenter<>(this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void responseOrderError(String errorMsg) {
        if (isFinishing()) return;
        Logger.logVerbose("error:" + errorMsg);
        // Errors within 30 seconds of the pay-info request start trigger another query through
        // resumeRequest; after that, polling stops with the code 1 dialog. Example: an error 12 s
        // in retries, one 31 s in ends.
        boolean isTimeOut = (System.currentTimeMillis() - startPayMillis) > 30000;
        if (isTimeOut) {
            hideLoading();
            showPayResultDialog(getString(R.string.pay_dialog_message), 1, this);
            return;
        }
        presenter.resumeRequest();
    }

    @Override
    public void responseOrderResult(PayResult orderPayInfo) {
        if (isFinishing()) return;
        if (orderPayInfo == null) {
            // A null order leads to another query until 30 seconds have passed, after which it
            // gives up the same way as responseOrderError.
            boolean isFinish = (System.currentTimeMillis() - startPayMillis) < 30000;
            if (isFinish) {
                presenter.resumeRequest();
            } else {
                hideLoading();
                showPayResultDialog(getString(R.string.pay_dialog_message), 1, this);
            }
        } else {
            // Saves the result and posts the new balance, tickets and counts to EventBus
            // subscribers before closing the loading dialog.
            TransportConfig.getInstance(CheckActivity.this).savePayResult(orderPayInfo);
            EventBus.getDefault().post(new BalanceChangedEvent(orderPayInfo.getBalance(), orderPayInfo.getTickets(), orderPayInfo.getConsumeerDetailCounts()));
            hideLoading();
            showPayResultDialog(getString(R.string.pay_dialog_message), 1, this);
        }
    }

    @Override
    public void responsePayByBalanceError(String errorMsg) {
        if (isFinishing()) return;
        // Shown with code 2, so confirming leaves the screen open for another try.
        showPayResultDialog(getString(R.string.pay_dialog_message_fail), 2, this);
    }

    @Override
    public void responsePayByBalance(PayResult result) {
        if (isFinishing())
            return;
        // A null result is ignored. The popup closes before the return code is checked, so a FAIL
        // result only shows its message as a toast and leaves the balance untouched.
        if (result != null) {
            if (null != mPopupWindow) {//隐藏弹窗
                mPopupWindow.dismiss();
            }
            if (result.getReturn_code().equals("FAIL")) {
                ToastShort(result.getReturn_msg());
                return;
            }

            // Refreshes the local balance and its radio label, stores it and notifies subscribers;
            // the code 1 dialog then closes the screen on confirm.
            balance = result.getBalance();
            radioBtnBalance.setText(getString(R.string.format_account_balance, FormatUtil.formatTwoDecimals(balance)));

            TransportConfig.getInstance(CheckActivity.this).setBalance(result.getBalance());
            EventBus.getDefault().post(new BalanceChangedEvent(result.getBalance(), result.getTickets(), result.getConsumeerDetailCounts()));
            showPayResultDialog(getString(R.string.pay_dialog_message), 1, this);
        }

    }
}

/*
 * Lets the user buy parking time on a berth and pay for it from the account balance, WeChat Pay or
 * Alipay. A berth code arrives either in the launching intent (parking mode, where it is fixed) or
 * from the pin entry, and is sent to the presenter to fetch park rules. responseParkRule stores
 * the rules and server time and limits the hour wheel. After that, each wheel change recomputes a
 * local estimate in mAmount through calculateAmount. The pay button asks the server for the real
 * price and opens the payment popup, whose confirm button routes to balance payment or PayManager
 * according to payWay. Coupon choice, price and payment results all meet in the shared fields
 * mAmount, mDisAmount and mTicketId.
 */
package com.telvator.yixingqd.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.event.BalanceChangedEvent;
import com.telvator.yixingqd.util.FormatUtil;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.util.PlateKeyboardHelper;
import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.session.TransportConfig;
import com.telvator.yixingqd.model.bean.AccountBalanceBean;
import com.telvator.yixingqd.model.bean.Money;
import com.telvator.yixingqd.model.bean.ParkRulesBean;
import com.telvator.yixingqd.model.bean.PayResult;
import com.telvator.yixingqd.model.bean.TicketsBean;
import com.telvator.yixingqd.model.bean.parkRule.FirstdayBean;
import com.telvator.yixingqd.h.dialog.LoadingDialog;
import com.telvator.yixingqd.presenter.AccountBalanceCallback;
import com.telvator.yixingqd.presenter.ParkPaymentPresenter;
import com.telvator.yixingqd.presenter.ParkRuleCallback;
import com.telvator.yixingqd.presenter.PaymentCallback;
import com.telvator.yixingqd.presenter.PriceCallback;
import com.telvator.yixingqd.pay.HostActivity;
import com.telvator.yixingqd.pay.PayManager;
import com.telvator.yixingqd.pay.listener.PayInfoListener;
import com.telvator.yixingqd.pay.listener.PayResultListener;
import com.telvator.yixingqd.pay.type.BusinessType;
import com.telvator.yixingqd.pay.type.HttpLibrary;
import com.telvator.yixingqd.pay.type.PayChannel;
import com.telvator.yixingqd.pay.type.RequestMethod;
import com.telvator.yixingqd.ui.weight.PinEntryView;
import com.telvator.yixingqd.ui.weight.wheel.view.WheelView;
import com.telvator.yixingqd.ui.weight.wheel.TimeWheelPicker;
import com.telvator.yixingqd.ui.weight.wheel.adapter.ArrayWheelAdapter;
import com.telvator.yixingqd.ui.weight.wheel.adapter.NumericWheelAdapter;
import com.telvator.yixingqd.ui.weight.wheel.listener.OnItemSelectedListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Receives balance, park-rule and balance-payment results from ParkPaymentPresenter through the
 * three callback interfaces it implements; every handler returns early once the activity is
 * finishing.
 */
public class ParkingPayActivity extends BaseTitleCompatActivity<ParkPaymentPresenter> implements View.OnClickListener, AccountBalanceCallback<AccountBalanceBean>, ParkRuleCallback<ParkRulesBean>, PaymentCallback<PayResult> {
    private PinEntryView edtPlate;
    private RadioGroup rgPlate;
    private RadioButton rbtnPlate1;
    private RadioButton rbtnPlate2;
    private RadioButton rbtnPlate3;
    private Button btnBind;
    private LinearLayout llEvaluatePrice;
    private TextView tvPrice;
    private LinearLayout optionspicker;
    private WheelView wvHour;
    private WheelView wvMin;
    private Button btnPay;
    private TextView tvBalance;
    private Button btnRecharge;
    private LinearLayout llNetworkError;
    private Button btnRefresh;

    /**
     * True when the screen opens on an existing parking order; the berth input is then locked and
     * rules are requested at once instead of after pin entry.
     */
    private boolean isParking = false;
    /**
     * Berth code sent to the rule, price and payment requests; set from the "berthN" extra or
     * replaced by each completed pin entry.
     */
    private String mCid;
    private String mPlateNum;
    /**
     * Key of the selected bound plate, taken from the radio button tag and sent with both payment
     * paths.
     */
    private String mPlateId;
    private String mCarNumber;
    /**
     * Order id from the intent, passed through unchanged to rule, price and payment requests.
     */
    private String mOrderId = "";
    private double preAmount = 0.00; //之前消费的金额
    private int preTime = 0; //之前消费的时长
    /**
     * Stays null until a successful rule response; the wheel listeners refuse to price anything
     * while it or currentMillis is unset.
     */
    private ParkRulesBean mParkRules;

    private TimeWheelPicker pvTime;

    /**
     * Server clock hour and minute, used to cap how many hours can still be bought before the day
     * ends.
     */
    private int mCurrHour = 0;
    private int mCurrMin = 0;

    private PlateKeyboardHelper keyboardUtil;
    private long currentMillis; //服务器当前系统时间
    private long createMillis; //创建订单时间
    /**
     * Filled with the latest end time among the first-day rules, and reset to 0 before each new
     * rule response is scanned.
     */
    private long parkClosedTime = 0L; //停车场关闭时间
    /**
     * A value of -1 coming back from calculateParkRule is treated by the wheel listeners as a
     * rejected duration and reset to 0.
     */
    private double mAmount;  //最终金额
    /**
     * hourIndex is the selected hour count and minIndex the position in mMins, so minIndex 1 means
     * 30 minutes.
     */
    private int hourIndex;
    private int minIndex;
    /**
     * Backing list of the minute wheel, either {0, 30} or just {0}; it is mutated in place and
     * handed back to the wheel with setItems.
     */
    private List<Integer> mMins;
    private LoadingDialog mLoading;

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            isParking = intent.getBooleanExtra("isParking", false);
            mCid = intent.getStringExtra("berthN");
            mCarNumber = intent.getStringExtra("carNum");
            mOrderId = intent.getStringExtra("orderId");
            // The extra is in seconds and is turned into milliseconds, so a createTime of 1000
            // becomes 1000000.
            createMillis = intent.getLongExtra("createTime", 0L) * 1000;
            String preAmountStr = intent.getStringExtra("preAmount");
            // Both previous-purchase values stay 0 when the extras are absent or empty, which
            // makes calculateAmount price the new time on its own.
            if (!TextUtils.isEmpty(preAmountStr)) {
                preAmount = Double.valueOf(preAmountStr);
            }
            String preTimeStr = intent.getStringExtra("preTime");
            if (!TextUtils.isEmpty(preTimeStr)) {
                preTime = Integer.valueOf(preTimeStr);
            }
        }
        // The system keyboard is off for the berth field; outside parking mode PlateKeyboardHelper
        // supplies a custom keyboard instead.
        edtPlate.setShowSysKeyboard(false);
        mMins = new ArrayList<>();
        // The balance request runs in the background while the locally cached balance is shown
        // right away below.
        presenter.queryAccountBalance(TransportConfig.getInstance(this).getMobile(), this, AccountBalanceBean.class);
        initTimePicker();
        double balance = TransportConfig.getInstance(this).getBalance();
        radioBtnBalance.setText(getString(R.string.format_account_balance, FormatUtil.formatTwoDecimals(balance)));

        // In parking mode the berth is already known, so it is filled in, greyed and locked, and
        // the rules are fetched without waiting for input.
        if (isParking) {
            edtPlate.setText(mCid);
            btnBind.setVisibility(View.GONE);
            edtPlate.setDigitTextColor(R.color.gray_949393);
            presenter.queryParkRules(mCid, mOrderId, isParking, this, ParkRulesBean.class);
        } else {
            keyboardUtil = new PlateKeyboardHelper(this, edtPlate.getEditText(), false);
            // Entered text is upper-cased and capped at 7 characters, the same length every click
            // and wheel handler requires before acting.
            edtPlate.getEditText().setFilters(new InputFilter[]{new InputFilter.AllCaps(),
                    new InputFilter.LengthFilter(7)});
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_parking_pay;

    }

    @Override
    protected int getToolBarNavigationIcon() {
        return 0;
    }

    @Override
    protected String getTitleString() {
        return getString(R.string.str_title_parking_pay);
    }

    @Override
    protected void initView() {
        // The base class and the payment popup views are set up before this screen's own views are
        // looked up.
        super.initView();
        initPayView();
        edtPlate = (PinEntryView) findViewById(R.id.edt_plate);
        rgPlate = (RadioGroup) findViewById(R.id.rg_plate);
        rbtnPlate1 = (RadioButton) findViewById(R.id.rbtn_plate1);
        rbtnPlate2 = (RadioButton) findViewById(R.id.rbtn_plate2);
        rbtnPlate3 = (RadioButton) findViewById(R.id.rbtn_plate3);
        btnBind = (Button) findViewById(R.id.btn_bind);
        llEvaluatePrice = (LinearLayout) findViewById(R.id.ll_evaluate_price);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        Typeface mTypeFace = Typeface.createFromAsset(getAssets(), "fonts/DINCOND-REGULAR.OTF");
        tvPrice.setTypeface(mTypeFace);
        optionspicker = (LinearLayout) findViewById(R.id.optionspicker);
        wvHour = (WheelView) findViewById(R.id.options1);
        wvMin = (WheelView) findViewById(R.id.options2);
        btnPay = (Button) findViewById(R.id.btn_pay);
        tvBalance = (TextView) findViewById(R.id.tv_balance);
        btnRecharge = (Button) findViewById(R.id.btn_recharge);
        llNetworkError = (LinearLayout) findViewById(R.id.ll_network_error);
        btnRefresh = (Button) findViewById(R.id.btn_refresh);
        mLoading = new LoadingDialog(this);
    }


    /**
     * Builds both wheels with defaults; responseParkRule later swaps the hour adapter for a range
     * limited by the server time.
     */
    private void initTimePicker() {
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(System.currentTimeMillis());

        Logger.logError(mCalendar.get(Calendar.HOUR_OF_DAY) + "," + mCalendar.get(Calendar.MINUTE));
        wvHour.setCyclic(false);
        wvMin.setCyclic(false);
        // Until rules arrive, the hour wheel offers 0 to 23 hours.
        wvHour.setAdapter(new NumericWheelAdapter(0, 23));
        wvHour.setLabel(getString(R.string.str_hour));
        wvHour.setGravity(Gravity.CENTER);
        // The minute wheel holds 0 and 30, so its index times 30 gives the minutes, for example
        // index 1 gives 30.
        mMins.add(0);
        mMins.add(30);
        List<Integer> mQuarters = new ArrayList<>();
        mQuarters.add(0);
        wvMin.setAdapter(new ArrayWheelAdapter<Integer>(mMins, mMins.size()));
        wvMin.setLabel(getString(R.string.str_min));
        wvMin.setGravity(Gravity.CENTER);
        Calendar chooseCal = Calendar.getInstance();
        // Each hour change validates the berth and rules, adjusts the minute wheel for the last
        // reachable hour, then reprices.
        wvHour.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                String plateNum = edtPlate.getText().toString();
                // Nothing is recorded unless a full 7-character berth code is present.
                if (TextUtils.isEmpty(plateNum) || plateNum.length() != 7) {
                    ToastShort("请输入完整的泊位编号");
                    return;
                }
                Logger.logInfo("wvHour:" + index);
                hourIndex = index;
                // hourIndex is stored before this check, so a selection made before the rules
                // arrive is still remembered.
                if (currentMillis == 0 || mParkRules == null) {
                    ToastShort(getString(R.string.please_first_obtain_park_rule));
                    return;
                }
                // When the current minute is past 30, the hour range already stops one hour
                // earlier, so the full {0, 30} minute list is restored if it had been shrunk.
                if (mCurrMin > 30) {
                    if (mMins.size() == 1) {
                        mMins.clear();
                        mMins.add(0);
                        mMins.add(30);
                        wvMin.setItems(mMins, mMins.size());
                        wvMin.setCurrentItem(minIndex);
                        wvMin.setEnabled(true);
                    }
                } else {
                    // Picking the top hour of a 0..24-mCurrHour range leaves no room for 30 more
                    // minutes: at 20:10 the range is 0 to 4, and choosing 4 locks minutes to 0.
                    if (index == 24 - mCurrHour) {
                        mMins.clear();
                        mMins.add(0);
                        wvMin.setItems(mMins, mMins.size());
                        wvMin.setEnabled(false);
                        minIndex = 0;
                        wvMin.setCurrentItem(minIndex);
                    } else {
                        // Any other hour brings back the 30-minute option if the last-hour case
                        // had removed it.
                        if (mMins.size() == 1) {
                            mMins.clear();
                            mMins.add(0);
                            mMins.add(30);
                            wvMin.setItems(mMins, mMins.size());
                            wvMin.setCurrentItem(minIndex);
                            wvMin.setEnabled(true);
                        }
                    }
                }

                // chooseCal is the same Calendar for every call, created when the picker was
                // built.
                calculateAmount(chooseCal);
                Logger.logInfo("wvHour" + mAmount);
                // A -1 price rejects the choice: both wheels go back to zero and the price shows
                // 0.00.
                if (mAmount == -1) {
                    wvHour.setCurrentItem(0);
                    wvMin.setCurrentItem(0);
                    hourIndex = 0;
                    minIndex = 0;
                    mAmount = 0;
                }
                tvPrice.setText(FormatUtil.formatTwoDecimals(mAmount));
            }
        });
        // Minute changes follow the same validation as the hour wheel but only reset the minute
        // wheel on a -1 price.
        wvMin.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                String plateNum = edtPlate.getText().toString();
                if (TextUtils.isEmpty(plateNum) || plateNum.length() != 7) {
                    ToastShort("请输入完整的泊位编号");
                    return;
                }
                Logger.logInfo("wvMin:" + index);
                minIndex = index;
                if (currentMillis == 0 || mParkRules == null) {
                    ToastShort(getString(R.string.please_first_obtain_park_rule));
                    return;
                }
                calculateAmount(chooseCal);
                Logger.logError("wvMin" + mAmount);
                if (mAmount == -1) {
                    wvMin.setCurrentItem(0);
                    minIndex = 0;
                    mAmount = 0;
                }
                tvPrice.setText(FormatUtil.formatTwoDecimals(mAmount));
            }
        });
    }

    /**
     * Writes the local price estimate into mAmount from hourIndex, minIndex, parkClosedTime,
     * createMillis and mParkRules.
     */
    private void calculateAmount(Calendar mCalendar) {
        // A zero duration costs nothing and skips the rule calculation.
        if (hourIndex == 0 && minIndex == 0) {
            mAmount = 0;
            return;
        }
        Logger.logError("createMillis:" + createMillis + ",currentMillis:" + currentMillis);
        // With an earlier purchase on the order, the whole stay is priced and the part already
        // paid is subtracted.
        if (isParking && preAmount != 0 && preTime != 0) {
            double totalAmount = 0;
            // preTime is added as minutes; for example preTime 90 plus 1 hour and index 0 gives
            // 150 minutes.
            int allMinutes = preTime + hourIndex * 60 + minIndex * 30;
            int hour = allMinutes / 60;
            // Any leftover minutes count as one 30-minute step, so 150 minutes is passed as hour
            // 2, min 1.
            int min = allMinutes % 60 == 0 ? 0 : 1;
            totalAmount = calculateParkRule(parkClosedTime, hour, min, mCalendar, createMillis, mParkRules);
            // The charge is the total minus preAmount, never below 0: a total of 8.00 after paying
            // 5.00 gives 3.00.
            if (totalAmount > preAmount) {
                mAmount = totalAmount - preAmount;
            } else {
                mAmount = 0;
            }
        } else {
            // Without earlier purchases the wheel indexes go straight into the rule calculation.
            mAmount = calculateParkRule(parkClosedTime, hourIndex, minIndex, mCalendar, createMillis, mParkRules);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 8888 && resultCode == RESULT_OK) {
            if (data != null) {
                TicketsBean ticketsBean = data.getParcelableExtra("ticket");
                mOldAmountView.setVisibility(View.VISIBLE);
                mParkTicketLayout.setVisibility(View.VISIBLE);
                // A returned ticket with an id is applied; anything else, including a null ticket,
                // clears the discount.
                if (ticketsBean != null && !TextUtils.isEmpty(ticketsBean.getId())) {
                    mOldAmountView.setText(getResources().getString(R.string.str_format_pay_money, FormatUtil.formatTwoDecimals(mAmount)));
                    mDisAmount = ticketsBean.getMoney();
                    mTicketId = String.valueOf(ticketsBean.getId());
                    // The discount comes off mAmount, so 5.00 with a 3.00 coupon shows 2.00.
                    double amount = mAmount - ticketsBean.getMoney();
                    // When the coupon is larger than the fee the amount is clamped to 0 and the
                    // WeChat and Alipay buttons are not enabled here.
                    if (amount < 0.00) {
                        amount = 0.00;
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
                    // Resetting both values keeps a dropped coupon out of the discount and ticket
                    // id sent by either payment path.
                    mDisAmount = 0;
                    mTicketId = "";
                }

            }
        }
    }


    @Override
    protected ParkPaymentPresenter providePresenter() {
        return new ParkPaymentPresenter(this);
    }

    @Override
    protected void setListener() {
        super.setListener();
        btnBind.setOnClickListener(this);
        btnRecharge.setOnClickListener(this);
        btnPay.setOnClickListener(this);
        ivCancel.setOnClickListener(this);
        btnRefresh.setOnClickListener(this);
        // A completed pin replaces the berth code and fetches that berth's rules; the response
        // handler then resets the wheels.
        edtPlate.setOnPinEnteredListener(new PinEntryView.OnPinEnteredListener() {
            @Override
            public void onPinEntered(String pin) {
                Logger.logDebug("pin:" + pin);
                mCid = pin;
                presenter.queryParkRules(pin, mOrderId, isParking, ParkingPayActivity.this, ParkRulesBean.class);
            }
        });
        // The touch listener opens the custom keyboard, which exists only outside parking mode, so
        // it is attached only when isParking is false at this point.
        if (!isParking) {
            edtPlate.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    keyboardUtil.showKeyboard();
                    return false;
                }
            });
        }
        btnEnsurePay.setOnClickListener(this);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 1：余额，2：微信，3：支付宝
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
        // Each plate button carries its plate key in its tag, set by parserPlateJson.
        rgPlate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbtn_plate1:
                        mPlateId = rbtnPlate1.getTag().toString();
                        break;
                    case R.id.rbtn_plate2:
                        mPlateId = rbtnPlate2.getTag().toString();
                        break;
                    case R.id.rbtn_plate3:
                        mPlateId = rbtnPlate3.getTag().toString();
                        break;

                }
            }
        });
        // The current ticket id is sent so the coupon screen can mark it; the result comes back in
        // onActivityResult.
        mParkTicketLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent couponIntent = new Intent(ParkingPayActivity.this, CouponActivity.class);
                couponIntent.putExtra("isShowAll", false);
                couponIntent.putExtra("id", mTicketId);
                startActivityForResult(couponIntent, 8888);
            }
        });
    }

    @Override
    protected void onClickToolBarNavigationIcon() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        parserPlateJson();
        tvBalance.setText(getString(R.string.str_format_pay_money, FormatUtil.formatTwoDecimals(TransportConfig.getInstance(this).getBalance())));
    }

    /**
     * 读取已绑定的车牌并刷新车牌选择按钮
     */
    private void parserPlateJson() {
        final Map<String, String> car_records = TransportConfig.getInstance(this).getBindedCarNums();
        // A null or empty map hides every plate button.
        boolean isEmpty = (car_records == null || car_records.size() == 0);
        Iterator<String> iter = null;
        if (!isEmpty) {
            iter = car_records.keySet().iterator();
        }
        String key = null, value = null;
        // Child i shows the i-th entry of the map's key iteration; children past the map size are
        // hidden.
        for (int i = 0; i < rgPlate.getChildCount(); i++) {
            View child = rgPlate.getChildAt(i);
            if (isEmpty) {
                child.setVisibility(View.GONE);
                continue;
            }
            if (car_records.size() <= i) {
                child.setVisibility(View.GONE);
                continue;
            }
            if (child instanceof RadioButton) {
                if (iter.hasNext()) {
                    key = iter.next();
                    value = car_records.get(key);
                    Logger.logDebug("key：" + key + "，value：" + value);
                } else {
                    key = null;
                    value = null;
                }
                // The first child's entry becomes the default plate even if no button is checked.
                if (i == 0) {
                    mPlateNum = value;
                    mPlateId = key;
                }
                if (TextUtils.isEmpty(value)) {
                    child.setVisibility(View.GONE);
                } else {
                    child.setVisibility(View.VISIBLE);
                    ((RadioButton) child).setText(value);
                    child.setTag(key);
                    Logger.logInfo("isParking:" + isParking + ",mCarNumber:" + mCarNumber + ",value:" + value);
                    // In parking mode the plates cannot be changed, and only the one equal to the
                    // order's car number is checked and selected.
                    if (isParking) {
                        child.setEnabled(false); //车牌不可编辑
                        if (!TextUtils.isEmpty(mCarNumber) && mCarNumber.equals(value)) {
                            ((RadioButton) child).setChecked(true);
                            mPlateNum = value;
                            mPlateId = key;
                        } else {
                            ((RadioButton) child).setChecked(false);
                        }
                    }

                }
            }
        }
        if (isParking) {
            return;
        } else {
            // Outside parking mode, binding is offered while fewer than 3 plates are bound, one
            // per plate button.
            if (isEmpty || car_records.size() < 3) {
                btnBind.setVisibility(View.VISIBLE);
            } else {
                btnBind.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_recharge:
                startActivity(new Intent(this, TopupActivity.class));
                break;
            case R.id.btn_bind:
                startActivity(new Intent(this, PlateBindActivity.class));
                break;
            case R.id.btn_refresh:
                // Retry after a network error reuses the last berth code and order id.
                presenter.queryParkRules(mCid, mOrderId, isParking, this, ParkRulesBean.class);
                break;
            case R.id.btn_pay: {
                String plateNum = edtPlate.getText().toString();
                if (TextUtils.isEmpty(plateNum) || plateNum.length() != 7) {
                    ToastShort("请输入完整的泊位编号");
                    return;
                }
                // A zero duration cannot be bought.
                if (hourIndex == 0 && minIndex == 0) {
                    ToastShort("请选择购买时长");
                    return;
                }
                // Minutes for the request: hour index 2 with minute index 1 gives 150.
                int allMinutes = hourIndex * 60 + minIndex * 30;
                presenter.calculatePrice(allMinutes, mOrderId, mCid, Money.class, new PriceCallback<Money>() {
                    @Override
                    public void onResponsePrice(Money money) {
                        // A FAIL return code shows the server message and leaves the popup closed.
                        if (isFinishing() || money == null) return;
                        if ("FAIL".equalsIgnoreCase(money.getReturn_code())) {
                            ToastShort(money.getReturn_msg());
                            return;
                        }
                        // The server price replaces the local estimate, so every later payment
                        // uses this value.
                        mAmount = money.getMoney();
                        double amount = money.getMoney();
                        // A nonzero coupon id means the server has already applied a coupon; its
                        // amount is taken off and the result clamped at 0.
                        if (money.getCoupon_id() != 0) {
                            mOldAmountView.setVisibility(View.VISIBLE);
                            mParkTicketLayout.setVisibility(View.VISIBLE);
                            mOldAmountView.setText(getResources().getString(R.string.str_format_pay_money, FormatUtil.formatTwoDecimals(mAmount)));
                            mDisAmount = money.getCoupon_amount();
                            mTicketId = String.valueOf(money.getCoupon_id());
                            amount = mAmount - money.getCoupon_amount();
                            if (amount < 0.00) {
                                amount = 0.00;
                            }
                            tvMoney.setTextColor(getResources().getColor(R.color.yellow_ff9936));
                            mTicketDisView.setText(getResources().getString(R.string.str_format_dis_pay_money, FormatUtil.formatTwoDecimals(money.getCoupon_amount())));
                        }
                        // The popup shows the amount after any discount while mAmount keeps the
                        // amount before it.
                        showPopWindow(btnPay, amount);
                        backgroundAlpha(0.7f);
                    }

                    @Override
                    public void onResponseCalculateError(String error) {
                        if (isFinishing()) return;
                        ToastShort("计算价格失败：" + error);
                    }
                });
                break;
            }
            case R.id.iv_cancel:
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                break;
            case R.id.btn_ensure_pay: {
                // Uses the same minute count formula as the price request.
                int allMinutes = hourIndex * 60 + minIndex * 30;
                if (payWay == 2) {
                    startPay(PayChannel.WechatPay, String.valueOf(allMinutes));
                } else if (payWay == 3) {
                    startPay(PayChannel.ALiPay, String.valueOf(allMinutes));
                } else if (payWay == 1) {
                    // The balance request carries amounts in cents, so 2.50 is sent as 250, with
                    // the discount and ticket sent separately; the result comes to
                    // responsePayByBalance.
                    presenter.payByBalance(mCid, String.valueOf(allMinutes), mPlateId,
                            TransportConfig.getInstance(this).getMobile(), mOrderId, PayChannel.Balance.value, BusinessType.PARKPAY.value,
                            (int) Math.round(mAmount * 100), mDisAmount * 100, mTicketId, this, PayResult.class);
                }
                break;
            }
        }
    }

    /**
     * Builds a pay request for WeChat Pay or Alipay with the order details and hands it to
     * PayManager; multiple is the parking duration in minutes.
     */
    private void startPay(PayChannel mPayChannel, String multiple) {
        HostActivity.PayRequestBuilder builder = new HostActivity.PayRequestBuilder(this);
        builder.setAppId("YOUR_WECHAT_APP_ID").setPayChannel(mPayChannel).setBusinessType(BusinessType.PARKPAY)
                .setAmount((int) Math.round(mAmount * 100)).setGoodsName("name").setGoodsDescription("Introduction")
                .setBerthNumber(mCid).setOrderId(mOrderId).setParkMinutes(multiple)
                .setMobile(TransportConfig.getInstance(this).getMobile()).setPlateId(mPlateId)
                .setDiscountAmount(String.valueOf(mDisAmount * 100)).setTicketId(mTicketId)
                .setRequestMethod(RequestMethod.Get).setHttpLibrary(HttpLibrary.Volley).setPayInfoUrl(ApiUrls.parkCardOrderUrl);
        // Amount, berth, order, minutes, plate, discount and ticket in the request are the same
        // values the balance path sends.
        PayManager manager = PayManager.create(builder.build());
        // The loading dialog opens when the pay info request starts. It closes on request failure,
        // payment failure, cancel or success. On success the screen then finishes.
        manager.setPayInfoListener(new PayInfoListener() {
            @Override
            public void onPayInfoRequetStart() {
                showLoading();
                // The start time of the pay-info request is recorded here.
                startPayMillis = System.currentTimeMillis();
            }

            @Override
            public void onPayInfoRequstSuccess(String mPayChannel) {
                if (isFinishing()) return;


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
        manager.setPayResultListener(new PayResultListener() {
            @Override
            public void onPaySuccess(PayChannel mPayChannel, String orderNumber) {
                // Success closes the popup and loading dialog, then finishes the screen.
                if (isFinishing()) return;
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                hideLoading();
                ToastShort(R.string.pay_dialog_message);
                finish();
            }

            @Override
            public void onPayFailure(PayChannel mPayChannel, int failType) {
                if (isFinishing()) return;
                // The numeric failure type is turned into a message by payFailReason.
                String errorStr = payFailReason(failType);
                hideLoading();
                ToastShort(errorStr);
            }

            @Override
            public void onPayCancel(PayChannel mPayChannel) {
                if (isFinishing()) return;
                hideLoading();
                ToastShort(R.string.pay_dialog_message_cancel);
            }
        });
    }

    @Override
    public void onErrorResponse(String error) {

    }

    @Override
    public void responseAccountBalance(AccountBalanceBean bean) {
        if (isFinishing() || bean == null) return;
        tvBalance.setText(getString(R.string.str_format_pay_money, FormatUtil.formatTwoDecimals(bean.getBalance())));
        TransportConfig.getInstance(this).setBalance(bean.getBalance());
        EventBus.getDefault().post(new BalanceChangedEvent(bean.getBalance(), bean.getTickets(), bean.getConsumeerDetailCounts()));
    }

    @Override
    public void responseParkRule(ParkRulesBean parkRulesBean) {
        if (isFinishing() || parkRulesBean == null) return;
        if (!TextUtils.isEmpty(parkRulesBean.getReturn_code()) && parkRulesBean.getReturn_code().equals("FAIL")) {
            ToastShort(parkRulesBean.getReturn_msg());
            return;
        }
        if (parkRulesBean.getFirstday() == null || parkRulesBean.getFirstday().size() == 0) {
            ToastShort(getString(R.string.please_first_obtain_park_rule));
            return;
        }

        // The custom keyboard is hidden once the berth is accepted.
        if (null != keyboardUtil && keyboardUtil.isKeyboardVisible()) {
            keyboardUtil.hideKeyboard();
        }
        // Both wheels and indexes go back to zero because durations chosen under earlier rules no
        // longer apply.
        if (wvMin != null) {
            wvMin.setCurrentItem(0);
            minIndex = 0;
        }
        if (wvHour != null) {
            wvHour.setCurrentItem(0);
            hourIndex = 0;
        }

        // The closing time is the latest end among first-day rules, for example the later of two
        // ends of 64800000 and 72000000.
        parkClosedTime = 0L;
        for (FirstdayBean firstdayBean : parkRulesBean.getFirstday()) {
            if (parkClosedTime < firstdayBean.getEndMillisecond()) {
                parkClosedTime = firstdayBean.getEndMillisecond();
            }
        }
        mParkRules = parkRulesBean;
        // Server time, not the device clock, decides which hours can still be bought.
        currentMillis = mParkRules.getCurrentTime();
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(currentMillis);
        mCurrHour = mCalendar.get(Calendar.HOUR_OF_DAY);
        mCurrMin = mCalendar.get(Calendar.MINUTE);
        // Before half past, hours up to midnight are offered: at 20:10 the wheel runs 0 to 4.
        if (mCurrMin < 30) {
            wvHour.setAdapter(new NumericWheelAdapter(0, 24 - mCurrHour));
        } else {
            // From half past, one hour less is offered: at 20:45 the wheel runs 0 to 3.
            if (23 - mCurrHour > 0) {
                wvHour.setAdapter(new NumericWheelAdapter(0, 23 - mCurrHour));
            }else {
                // From 23:30 only a single "00" entry is left, so no hours can be added.
                List<String> mQuarters = new ArrayList<>();
                mQuarters.add("00");
                wvHour.setAdapter(new ArrayWheelAdapter(mQuarters,mQuarters.size()));
            }
        }
        // Indexes are zero here, so this sets the price to 0.00.
        calculateAmount(mCalendar);
        tvPrice.setText(FormatUtil.formatTwoDecimals(mAmount));
    }

    @Override
    public void onParkRuleError(String error) {
        if (isFinishing()) return;
        ToastShort(getString(R.string.please_first_obtain_park_rule));
        Logger.logVerbose("error:" + error);
    }


    @Override
    public void responsePayByBalance(PayResult mPayResult) {
        if (isFinishing()) return;
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        if (mPayResult == null) {
            ToastShort(getString(R.string.str_balance_fail));
            return;
        }
        if ("FAIL".equalsIgnoreCase(mPayResult.getReturn_code())) {
            ToastShort(mPayResult.getReturn_msg());
            return;
        }
        ToastShort(R.string.pay_dialog_message);
        radioBtnBalance.setText(getString(R.string.format_account_balance, FormatUtil.formatTwoDecimals(mPayResult.getBalance())));
        tvBalance.setText(getString(R.string.str_format_pay_money, FormatUtil.formatTwoDecimals(mPayResult.getBalance())));
        // The new balance is cached and broadcast the same way as in responseAccountBalance.
        TransportConfig.getInstance(this).setBalance(mPayResult.getBalance());
        EventBus.getDefault().post(new BalanceChangedEvent(mPayResult.getBalance(), mPayResult.getTickets(), mPayResult.getConsumeerDetailCounts()));
        finish();
    }

    @Override
    public void responsePayByBalanceError(String error) {
        if (isFinishing()) return;
        ToastShort("支付失败：" + error);
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (null != keyboardUtil && keyboardUtil.isKeyboardVisible()) {
                keyboardUtil.hideKeyboard();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The isShowing checks make repeated show and hide calls from the pay listeners harmless.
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
}

/*
 * Lets a logged-in user pick a plate, choose a park card period (year by default, half-year when
 * pageType is 5, season when it is 3) from a three-page card pager, and place an order. initView
 * reads the intent extras that launchActivity writes, and initData builds the adapter, fills the
 * plate radio buttons from the bound cars and asks the QueryRequest presenter for remaining cards.
 * responseDateCard feeds the result into SimpleAdapter, whose getView calls getNextTime and then
 * reads the startC it leaves behind to match each page to a card. The buy button sends
 * checkCardOrder, and a positive order reply opens PayActivity, whose OK result triggers a fresh
 * query. Selection state is shared through activity fields, including the static isSelected.
 */
package com.telvator.yixingqd.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.BetterViewPager;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.cache.ParkCache;
import com.telvator.yixingqd.presenter.DateCardCallback;
import com.telvator.yixingqd.presenter.QueryRequest;
import com.telvator.yixingqd.session.TransportConfig;
import com.telvator.yixingqd.model.bean.YearCardInfo;
import com.telvator.yixingqd.model.bean.YearParkCardBean;
import com.telvator.yixingqd.ui.weight.CardPagerAdapter;
import com.telvator.yixingqd.util.FormatUtil;
import com.telvator.yixingqd.util.Logger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 年卡界面
 */

public class YearCardActivity extends BaseTitleCompatActivity<QueryRequest> implements DateCardCallback<YearParkCardBean>, View.OnClickListener {

    /**
     * Request code for the plate binding screen; onActivityResult acts only on 1000, so newly
     * bound plates show up through the re-parse in onResume instead.
     */
    private static final int BIND_REQUEST_CODE = 0x01;

    private int parkId;
    private double parkPrice;//停车场年停车费用
    /**
     * startTime and endTime hold the chosen card period in milliseconds; they are divided by 1000
     * before going to checkCardOrder and PayActivity.
     */
    private long startTime;
    private long endTime;//购买的年卡时间
    private BetterViewPager betterViewPager;

    /**
     * 用来获取时间年月
     */
    private Calendar mCalendar = Calendar.getInstance();

    /**
     * 当前的年、月、日
     */
    private int currentYear, currentMonth, currentDay;

    /**
     * Always exposes three pages; see getCount.
     */
    private SimpleAdapter mAdapter;

    private RadioGroup rgPlate;
    private RadioButton rbtnPlate1, rbtnPlate2, rbtnPlate3;
    private Button btnBuy, btnBind;

    //选择的年年费用
    private double sumPrice;

    /**
     * Pattern "##0.00" always prints two decimals, e.g. 1200 becomes "1200.00" and 0.5 becomes
     * "0.50".
     */
    private DecimalFormat mDecimal;
    private TextView tvPrice;
    //协议文本
    private String mShareProUrl;

    private AppCompatCheckBox checkbox;
    private RelativeLayout rlProtocol;
    private LinearLayout llNetworkError;

    /**
     * Set from the checked radio button: the plate text with FormatUtil.removeMiddleDot applied,
     * and the map key stored as that button's tag; both stay null until a plate is checked.
     */
    private String mPlateNum;
    private String mPlateId;
    private String mParkName;
    /**
     * Holds the title text of the selected page, is set to "" when a page is deselected, and is
     * sent to PayActivity as card_date.
     */
    private String mYear; //购买的日期
    /**
     * Built once on the first successful order reply and reused; later replies only replace its
     * message.
     */
    private AlertDialog.Builder mDialog;
    private Button btnRefresh;
    private TextView mPackageHeaderView, mSelectView, mTimeView;
    /**
     * 5 means half-year, 3 means season, and any other value means year; the intent default is 4.
     */
    private int mPageType;
    private TextView tvInvoicePrompt;
    /**
     * A value of 1 picks the "plus" titles, the monthly protocol text and peak-period format; any
     * other value picks the share variants.
     */
    private int mMonthlyPay;


    @Override
    protected String getTitleString() {
        // Reads mPageType and mMonthlyPay, which initView loads from the intent, so the title
        // matches the card type passed by launchActivity.
        if (1 == mMonthlyPay) {
            switch (mPageType) {
                case 5:
                    return getString(R.string.buy_half_year_card_plus);
                case 3:
                    return getString(R.string.buy_season_card_plus);
                default:
                    return getString(R.string.buy_year_card_plus);
            }
        } else {
            switch (mPageType) {
                case 5:
                    return getString(R.string.buy_half_year_card_share);
                case 3:
                    return getString(R.string.buy_season_card_share);
                default:
                    return getString(R.string.buy_year_card_share);
            }
        }
    }

    @Override
    protected int getToolBarNavigationIcon() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_year_card;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Starts the pager from today's date; responseDateCard later moves these three fields to
        // the earliest card start it receives.
        currentYear = mCalendar.get(Calendar.YEAR);
        currentMonth = mCalendar.get(Calendar.MONTH);
        currentDay = mCalendar.get(Calendar.DAY_OF_MONTH);

        mAdapter = new SimpleAdapter(this);

        switch (mPageType) {
            case 5:
                mPackageHeaderView.setText(getString(R.string.choose_buy_halfyear));
                break;
            case 3:
                mPackageHeaderView.setText(getString(R.string.choose_buy_season));
                break;
            default:
                mPackageHeaderView.setText(getString(R.string.choose_buy_year));
                break;
        }

        // sumPrice always equals the park price here and is not changed elsewhere in this class,
        // so it is the amount handed to PayActivity.
        betterViewPager.setAdapter(mAdapter);
        //默认选择第一个
        sumPrice = parkPrice;
        mDecimal = new DecimalFormat("##0.00");
        // isSelected is static, so it is reset here to avoid carrying a selection over from an
        // earlier instance of this screen.
        isSelected = true;

        // The plates have to be parsed before the request, because the query sends whichever plate
        // is currently checked as mPlateNum.
        parserPlateJson();
        tvInvoicePrompt.setText(getString(R.string.format_pay_invoice_prompt));
        if (1 == mMonthlyPay) {
            mTimeView.setText(getString(R.string.format_pay_peak_period, ParkCache.getInstance().getAddress()));
            checkbox.setText(R.string.agree_monthly_park_protocol);
        } else {
            mTimeView.setText(getString(R.string.format_pay_peak_period_share, ParkCache.getInstance().getAddress()));
            checkbox.setText(R.string.agree_share_park_protocol);
        }
        requestRemainParkCardDate();
    }

    @Override
    protected void initView() {
        super.initView();
        betterViewPager = (BetterViewPager) findViewById(R.id.better_view_pager);
        rgPlate = (RadioGroup) findViewById(R.id.rg_plate);
        rbtnPlate1 = (RadioButton) findViewById(R.id.rbtn_plate1);
        rbtnPlate2 = (RadioButton) findViewById(R.id.rbtn_plate2);
        rbtnPlate3 = (RadioButton) findViewById(R.id.rbtn_plate3);
        btnBuy = (Button) findViewById(R.id.btn_buy);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        btnBind = (Button) findViewById(R.id.btn_bind);
        checkbox = (AppCompatCheckBox) findViewById(R.id.checkbox);
        rlProtocol = (RelativeLayout) findViewById(R.id.rl_protocol);
        llNetworkError = (LinearLayout) findViewById(R.id.ll_network_error);
        btnRefresh = (Button) findViewById(R.id.btn_refresh);
        mPackageHeaderView = findViewById(R.id.tv_package_header);
        mSelectView = findViewById(R.id.tv_selected_date);
        mTimeView = findViewById(R.id.tv_selected_time);
        tvInvoicePrompt = findViewById(R.id.tv_selected_time_detail);

        // Missing extras fall back to park 0, price 0, pageType 4 (a year card) and monthlypay 0
        // (share).
        Intent intent = getIntent();
        if (intent != null) {
            parkId = intent.getIntExtra("park_id", 0);
            parkPrice = intent.getDoubleExtra("park_price", 0);
            mParkName = intent.getStringExtra("park_name");
            mPageType = intent.getIntExtra("pageType", 4);
            mShareProUrl = intent.getStringExtra("protocol");
            mMonthlyPay = intent.getIntExtra("monthlypay", 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logError("resultCode:" + resultCode + ",requestCode:" + requestCode);
        // Only a successful return from PayActivity (request code 1000) causes a new query, so the
        // remaining counts and bought periods are shown again.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 1000:
                requestRemainParkCardDate();
                break;
        }
    }

    @Override
    protected void onClickToolBarNavigationIcon() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initData has already parsed the plates for the first resume, so only later resumes, such
        // as returning from PlateBindActivity, parse them again.
        if (!isFirst) {
            parserPlateJson();
        } else {
            isFirst = false;
        }
    }

    /**
     * Declared after the methods that use it, but Java field initialisation still sets it to true
     * before onResume runs.
     */
    private boolean isFirst = true;

    public void showLoading() {

    }

    public void hideLoading() {

    }

    @Override
    protected void setListener() {
        super.setListener();
        btnBuy.setOnClickListener(this);
        btnBind.setOnClickListener(this);
        rlProtocol.setOnClickListener(this);
        btnRefresh.setOnClickListener(this);

        // The buy button is usable only while the protocol checkbox is ticked, although order
        // replies re-enable it as well.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                btnBuy.setEnabled(isChecked);
            }
        });

        rgPlate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Copies the checked button's plate text and tag into mPlateNum and mPlateId,
                // skipping a button with no text, and then queries again, so remaining counts
                // always follow the chosen plate.
                switch (checkedId) {
                    case R.id.rbtn_plate1:
                        CharSequence plate1Text = rbtnPlate1.getText();
                        if (!TextUtils.isEmpty(plate1Text)) {
                            mPlateNum = FormatUtil.removeMiddleDot(plate1Text.toString());
                            mPlateId = rbtnPlate1.getTag().toString();
                        }
                        break;
                    case R.id.rbtn_plate2:
                        CharSequence plate2Text = rbtnPlate2.getText();
                        if (!TextUtils.isEmpty(plate2Text)) {
                            mPlateNum = FormatUtil.removeMiddleDot(plate2Text.toString());
                            mPlateId = rbtnPlate2.getTag().toString();
                        }
                        break;
                    case R.id.rbtn_plate3:
                        CharSequence plate3Text = rbtnPlate3.getText();
                        if (!TextUtils.isEmpty(plate3Text)) {
                            mPlateNum = FormatUtil.removeMiddleDot(plate3Text.toString());
                            mPlateId = rbtnPlate3.getTag().toString();
                        }
                        break;
                }

                //查询选中车牌
                requestRemainParkCardDate();
            }
        });
    }

    /**
     * Reads the bound cars (key becomes the button tag, value the shown plate) and maps them onto
     * the radio buttons in the map's iteration order; the checked button also sets mPlateNum and
     * mPlateId.
     */
    private void parserPlateJson() {
        TransportConfig config = TransportConfig.getInstance(this);
        Map<String, String> bindedCares = config.getBindedCarNums();

        boolean isEmpty = false;

        Iterator<String> iterator = null;
        if (bindedCares == null || bindedCares.size() == 0) {
            isEmpty = true;
        }

        if (isEmpty) {
            btnBind.setVisibility(View.VISIBLE);
        } else {
            Set<String> keySet = bindedCares.keySet();
            iterator = keySet.iterator();
            // Up to three plates fit, so the bind button shows while fewer than three are bound;
            // e.g. two bound plates keep it visible.
            if (keySet.size() < 3) {
                btnBind.setVisibility(View.VISIBLE);
            } else {
                btnBind.setVisibility(View.GONE);
            }
        }

        // A child is hidden when no plates exist or when its index is past the map size; e.g. with
        // two plates the third button is hidden.
        for (int i = 0; i < rgPlate.getChildCount(); i++) {
            View childView = rgPlate.getChildAt(i);
            if (isEmpty) {
                childView.setVisibility(View.GONE);
            } else {
                if (bindedCares.size() <= i) {
                    childView.setVisibility(View.GONE);
                    continue;
                }
                childView.setVisibility(View.VISIBLE);
                if (childView instanceof RadioButton) {
                    String key = null;
                    String value = null;
                    // The iterator advances only for RadioButton children, and a button whose
                    // plate text is empty is hidden but still receives the key as its tag if it is
                    // checked.
                    if (iterator != null && iterator.hasNext()) {
                        key = iterator.next();
                        value = bindedCares.get(key);
                        Logger.logDebug("key：" + key + "，value：" + value) ;
                    }
                    if (TextUtils.isEmpty(value)) {
                        childView.setVisibility(View.GONE);
                    } else {
                        ((RadioButton) childView).setText(value);
                        childView.setTag(key);
                    }

                    if ((((RadioButton) childView).isChecked())) {
                        mPlateNum = FormatUtil.removeMiddleDot(value);
                        mPlateId = key;
                    }
                }
            }
        }
    }

    @Override
    protected QueryRequest providePresenter() {
        return new QueryRequest(this, this);
    }

    /*
    请求年卡数据
     */
    private void requestRemainParkCardDate() {
        // mPlateNum may still be null when no plate is checked; the reply arrives in
        // responseDateCard, or onErrorResponse on failure.
        presenter.queryRemainingParkingCard(mPageType, parkId, mPlateNum, YearParkCardBean.class);
    }

    /**
     * Start time of the earliest card that is not yet bought; getView makes only the page whose
     * card starts exactly at this value preselectable.
     */
    private long canBuyTime = 0;

    /**
     * Returns the smallest card_starttime in the list, or the time currently held in mCalendar if
     * the list is null or empty; that is the wall clock only until getNextTime or an earlier reply
     * has overwritten mCalendar.
     */
    private long getShowStartTime(List<YearCardInfo> yearCardInfos) {
        long showTime = mCalendar.getTime().getTime();
        if (yearCardInfos != null && yearCardInfos.size() > 0) {
            showTime = yearCardInfos.get(0).getCard_starttime();
            // The mCalendar time multiplied by 1000 is far larger than any millisecond start time,
            // so if every card has count -1, no card start can equal canBuyTime and no page is
            // preselected; an empty list leaves the previous value.
            canBuyTime = mCalendar.getTimeInMillis() * 1000;
            for (YearCardInfo yearCardInfo : yearCardInfos) {
                if (showTime > yearCardInfo.getCard_starttime()) {
                    showTime = yearCardInfo.getCard_starttime();
                }

                // Count -1 marks a bought card, so bought periods are never used as the earliest
                // buyable time.
                if ((yearCardInfo.getCount() != -1)
                        && (canBuyTime > yearCardInfo.getCard_starttime())) {
                    canBuyTime = yearCardInfo.getCard_starttime();
                }
            }
        }
        return showTime;
    }

    @Override
    public void responseDateCard(YearParkCardBean arg) {
        // Resets the flags, moves the pager start to the earliest card, records the sold-out and
        // already-bought states, and hands the list to the adapter, whose rebind then sets
        // isSelected and the period.
        if (isFinishing()) {
            return;
        }

        if (tvPrice == null) {
            return;
        }
        if (llNetworkError != null) {
            llNetworkError.setVisibility(View.GONE);
        }
        // The shown price is always the park's fixed price, formatted by mDecimal, and never
        // depends on the card.
        double shouldPay = parkPrice;
        String priceStr = mDecimal.format(shouldPay);

        // Defaults before scanning: nothing bought, everything sold out, and pages allowed to
        // apply their selection state.
        isBuy = false;
        isEmpty = true;
        isSet = true;
        mSelectView.setText("未选择购买时间");
        //检查出已经购买了停车年卡日历也需要显示年份
        if (mAdapter != null) {
            if (arg != null && arg.getData() != null) {
                // Pages are laid out from the earliest card start rather than from today, so
                // already bought periods still appear in the pager.
                mCalendar.setTimeInMillis(getShowStartTime(arg.getData()));
                currentYear = mCalendar.get(Calendar.YEAR);
                currentMonth = mCalendar.get(Calendar.MONTH);
                currentDay = mCalendar.get(Calendar.DAY_OF_MONTH);

                List<Long> longList = new ArrayList<>();
                for (int i = 0; i < arg.getData().size(); i++) {
                    YearCardInfo data = arg.getData().get(i);
                    if (data == null) {
                        continue;
                    }

                    longList.add(data.getCard_starttime());
                    if (data.getRemaining_number() > 0) {
                        isEmpty = false;
                    }

                    if (data.getCount() == -1) {
                        isBuy = true;
                    }

                    // mSelectedTime is cleared and refilled only from the first entry, with its
                    // start in seconds, when that entry has remaining places and is not bought; a
                    // null first entry skips this and keeps the old contents.
                    if (i == 0) {
                        mSelectedTime.clear();
                        if (data.getRemaining_number() > 0 && (data.getCount() != -1)) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(data.getCard_starttime());
                            mSelectedTime.add(data.getCard_starttime() / 1000);
                        }
                    }
                }

                isSet = true;
                mAdapter.setYearCardInfo(longList, arg.getData(), arg.getTotalNubmer());
            }
        }

        // Shows the park price if the first card was selectable, otherwise "0" with two decimals.
        if (mSelectedTime.size() > 0) {
            tvPrice.setText(priceStr);
        } else {
            tvPrice.setText(FormatUtil.formatTwoDecimals(0));
        }
    }

    @Override
    public void onErrorResponse(String msg) {
        if (isFinishing()) {
            return;
        }
        // Shows the network error layout, whose refresh button repeats the query.
        if (llNetworkError != null) {
            llNetworkError.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onOrderErrorResponse(String msg) {
        if (isFinishing()) {
            return;
        }

        // Undoes the disable applied in onClick before checkCardOrder, so the user can try again.
        btnBuy.setEnabled(true);
        ToastShort(getString(R.string.date_card_order_fail));
    }

    @Override
    public void responseDateCardOrder(YearParkCardBean arg) {
        if (isFinishing()) {
            return;
        }

        // ret "1" means the order check passed and a confirmation dialog is shown; any other ret
        // shows the server message as a toast.
        btnBuy.setEnabled(true);
        if (arg == null) {
            ToastShort(getString(R.string.date_card_order_fail));
        } else if ("1".equals(arg.getRet())) {
            //跳到相关界面
            if (mDialog == null) {
                mDialog = new AlertDialog.Builder(this);
                mDialog.setPositiveButton(R.string.pickerview_submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The fields are read when the button is tapped, so the dialog reflects
                        // the latest selection even though it is built only once.
                        Intent intent = new Intent(YearCardActivity.this, PayActivity.class);
                        intent.putExtra("card_date", mYear);
                        intent.putExtra("plate_number", mPlateNum);
                        intent.putExtra("sum_price", sumPrice);
                        intent.putExtra("plate_id", mPlateId);
                        intent.putExtra("park_id", parkId);
                        intent.putExtra("card_type", mPageType);
                        intent.putExtra("monthlypay", mMonthlyPay);
                        intent.putExtra("peakPeriod", mTimeView.getText().toString());
                        // Millisecond fields are converted to seconds for PayActivity, matching
                        // what checkCardOrder received.
                        intent.putExtra("card_starttime", startTime / 1000);
                        intent.putExtra("card_endtime", endTime / 1000);
                        intent.putExtra("park_name", mParkName);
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
            mDialog.setMessage(arg.getMsg());
            mDialog.show();
        } else {
            ToastShort(arg.getMsg());
        }
    }

    /**
     * Shared with getView: getNextTime leaves the page's adjusted start in startC, and getView
     * reads it straight afterwards to find the card for that page.
     */
    private Calendar startC = Calendar.getInstance();
    private Calendar endC = Calendar.getInstance();

    // 按卡类型计算第 position 个时段的起止日期文本
    private String getNextTime(int year, int month, int day, int position) {
        // set(year, month, day) keeps mCalendar's time of day and normalises overflow; reading the
        // fields back gives the normalised date.
        mCalendar.set(year, month, day);
        int nowYear = mCalendar.get(Calendar.YEAR);
        int nowMonth = mCalendar.get(Calendar.MONTH);
        int nowDay = mCalendar.get(Calendar.DAY_OF_MONTH);

        StringBuilder startTime = new StringBuilder();
        StringBuilder endTime = new StringBuilder();

        startC.set(nowYear, nowMonth, nowDay);
        endC.set(nowYear, nowMonth, nowDay);

        // Position counts whole periods from the start date: position 1 of a season card spans 3
        // to 6 months later, and of a year card 1 to 2 years later.
        switch (mPageType) {
            case 5://半年
                startC.add(Calendar.MONTH, (6 * position));
                endC.add(Calendar.MONTH, 6 * (position + 1));
                break;
            case 3://季卡
                startC.add(Calendar.MONTH, (3 * position));
                endC.add(Calendar.MONTH, 3 * (position + 1));
                break;
                default://年卡
                startC.add(Calendar.YEAR, position);
                endC.add(Calendar.YEAR, position + 1);
                break;
        }

        //购买时 这里会有时间差问题 拿取天数时需要多一天

        int startYear = startC.get(Calendar.YEAR);
        int startMonth = startC.get(Calendar.MONTH) + 1;
        int startDay = startC.get(Calendar.DAY_OF_MONTH);

        int endYear = endC.get(Calendar.YEAR);
        int endMonth = endC.get(Calendar.MONTH) + 1;
        int endDay = endC.get(Calendar.DAY_OF_MONTH);

        // When adding months clamps the day, the start moves one day forward; e.g. from the 31st,
        // six months later landing on a 30-day month gives the 30th, shown as the 1st of the next
        // month.
        if (nowDay != startDay) {
            long startTimeDay = startC.getTime().getTime() + 24 * 60 * 60 * 1000;
            startC.setTimeInMillis(startTimeDay);

            startYear = startC.get(Calendar.YEAR);
            startMonth = startC.get(Calendar.MONTH) + 1;
            startDay = startC.get(Calendar.DAY_OF_MONTH);
        }
        // An end date on the same day number is moved back one day, so from the 15th the period
        // ends on the 14th and consecutive periods do not overlap.
        if (nowDay == endDay) {
            long endTimeDay = endC.getTime().getTime() - 24 * 60 * 60 * 1000;
            endC.setTimeInMillis(endTimeDay);

            endYear = endC.get(Calendar.YEAR);
            endMonth = endC.get(Calendar.MONTH) + 1;
            endDay = endC.get(Calendar.DAY_OF_MONTH);
        }

        startTime.append(getResources().getString(R.string.str_format_date, startYear, startMonth, startDay));
        endTime.append(getResources().getString(R.string.str_format_date, endYear, endMonth, endDay));
        // Dates are shown with 1-based months from R.string.str_format_date, joined by " - "; the
        // same string becomes the page title, mYear and the selected view text.
        return startTime + " - " + endTime;
    }

    /**
     * Stays true unless the latest reply contains a card with remaining places; while true and
     * nothing is bought, buying shows a sold-out toast.
     */
    private boolean isEmpty = true;
    /**
     * True after each reply lets getView apply the computed selection and remaining count; a page
     * tap clears it, so later rebinds leave the user's choice alone.
     */
    private boolean isSet = true;

    /**
     * Static and written by every matched page in getView and by every tap, so it holds whichever
     * value was written last; the buy button requires it.
     */
    static boolean isSelected = true;
    /**
     * True when any card in the latest reply has count -1, which skips the sold-out check on buy.
     */
    private boolean isBuy = false;

    /**
     * Pager adapter with a fixed three pages; each page shows a period from getNextTime, the
     * remaining places of the card whose interval contains that period's start, and a tap toggles
     * that page as the chosen purchase.
     */
    public class SimpleAdapter extends CardPagerAdapter {

        private final LayoutInflater inflater;
        private Context mContext;
        private List<Long> mServerYearOfMillis;
        private List<YearCardInfo> mYearCardInfos;

        public SimpleAdapter(Context context) {
            this.mContext = context;
            this.inflater = LayoutInflater.from(context);
            this.mServerYearOfMillis = new ArrayList<>();
            this.mYearCardInfos = new ArrayList<>();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled page views carry their ViewHolder as the tag, so the lookups happen only
            // once per inflated view.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.pager_year_card_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }

            switch (mPageType) {
                case 5://半年
                    holder.tvYear.setText("半年卡");
                    break;
                case 3://季卡
                    holder.tvYear.setText("季卡");
                    break;
                default://年卡
                    holder.tvYear.setText("年卡");
                    break;
            }

            // Must run before the matching loop, because that loop reads startC as set by this
            // call.
            final String title = getNextTime(currentYear, currentMonth, currentDay, position);
            holder.tvHead.setText(title);
            holder.tvRemain.setVisibility(View.VISIBLE);

            // Pages at or past the list size, e.g. the third page when the reply has two cards,
            // are disabled in the else branch.
            if (mYearCardInfos.size() > 0 && position < mYearCardInfos.size()) {
                holder.rlYearCard.setEnabled(true);
                holder.tvYear.setEnabled(true);
                YearCardInfo matchedCard = null;
                for (YearCardInfo remainParkCard : mYearCardInfos) {

                    // A card matches when the page start lies inside its interval, both ends
                    // included; if several match, the last one becomes matchedCard.
                    if (startC.getTime().getTime() >= remainParkCard.getCard_starttime()
                            && startC.getTime().getTime() <= remainParkCard.getCard_endtime()) {
                        matchedCard = remainParkCard;
                        remainNumber = remainParkCard.getRemaining_number();
                        // Negative counts are shown as 0 and treated as sold out.
                        remainNumber = (remainNumber < 0) ? 0 : remainNumber;

                        // Preselected only if places remain, the card is not bought and it is the
                        // earliest buyable card (canBuyTime), so at most the pages of that one
                        // card start out selected.
                        if ((remainNumber != 0) && (canBuyTime == remainParkCard.getCard_starttime())
                                && remainParkCard.getCount() != -1) {//总有一个最小时间可以购买
                            isSelected = true;

                            startTime = remainParkCard.getCard_starttime();
                            endTime = remainParkCard.getCard_endtime();

                        } else {
                            isSelected = false;
                        }

                        // Skipped after a tap, so a rebind does not overwrite the tapped state.
                        if (isSet) {
                            holder.rlYearCard.setSelected(isSelected);
                            holder.tvYear.setSelected(isSelected);
                            holder.llRemain.setVisibility(View.VISIBLE);

                            holder.tvRemainNum.setText(String.valueOf(remainNumber));
                        }

                        //表示选中
                        if (isSelected) {
                            mYear = title;

                            mSelectView.setText(title);

                            holder.tvRemainNum.setTextColor(Color.WHITE);
                            holder.tvRemain.getBackground().setLevel(3);

                        } else {
                            // Background level 2 marks sold out and disables the page, 1 marks
                            // fewer than 10% of totalParkNum left, and 0 marks plenty; e.g. with
                            // 50 in total, 4 left gives level 1 and 5 gives level 0.
                            holder.tvRemainNum.setTextColor(mContext.getResources().getColor(R.color.gray_a7a7a7));
                            if (remainNumber == 0) {
                                holder.rlYearCard.setEnabled(false);
                                holder.tvYear.setEnabled(false);
                                holder.tvRemain.getBackground().setLevel(2);
                            } else if (remainNumber < totalParkNum * 0.1F) {
                                holder.tvRemain.getBackground().setLevel(1);
                            } else {
                                holder.tvRemain.getBackground().setLevel(0);
                            }
                        }

                        // A bought card overrides the styling above: the remaining label is
                        // hidden, the text becomes "bought" and the page is disabled.
                        if (remainParkCard.getCount() == -1) {
                            holder.tvRemain.setVisibility(View.GONE);
                            holder.tvRemainNum.setText("已购买");
                            holder.tvRemainNum.setTextColor(mContext.getResources().getColor(R.color.gray_a7a7a7));
                            holder.tvYear.setEnabled(false);
                            holder.rlYearCard.setEnabled(false);
                            holder.llRemain.setVisibility(View.VISIBLE);
                            holder.tvRemainNum.setVisibility(View.VISIBLE);

                        }
                    }
                }

                final YearCardInfo pageCard = matchedCard;
                holder.rlYearCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Marks that the user chose, so later rebinds keep this page's state, and
                        // flips the selection from the page's current selected state.
                        isSet = false;
                        isSelected = !holder.rlYearCard.isSelected();
                        if (isSelected) {//表示选中了
                            holder.tvRemainNum.setTextColor(Color.WHITE);
                            holder.tvRemain.getBackground().setLevel(3);

                            tvPrice.setText(FormatUtil.formatTwoDecimals(parkPrice));

                            if (pageCard != null) {
                                startTime = pageCard.getCard_starttime();
                                endTime = pageCard.getCard_endtime();
                            }

                            mSelectView.setText(title);

                            mYear = title;

                        } else {//没选中状态
                            holder.tvRemainNum.setTextColor(mContext.getResources().getColor(R.color.gray_a7a7a7));
                            // Uses the adapter-wide remainNumber as it stands when tapped, which
                            // is the value written by the last getView match.
                            if (remainNumber == 0) {
                                holder.tvRemain.getBackground().setLevel(2);
                            } else if (remainNumber < (totalParkNum * 0.1F)) {
                                holder.tvRemain.getBackground().setLevel(1);
                            } else {
                                holder.tvRemain.getBackground().setLevel(0);
                            }

                            tvPrice.setText(FormatUtil.formatTwoDecimals(0));
                            mSelectView.setText("未选择购买时间");

                            mYear = "";
                        }
                        holder.tvYear.setSelected(isSelected);
                        // Toggles the page itself; other pages keep their own selected state, and
                        // mSelectedTime is not changed by a tap.
                        holder.rlYearCard.setSelected(!holder.rlYearCard.isSelected());
                    }
                });

            } else {
                // Pages without a card show no remaining count and cannot be selected.
                holder.tvYear.setEnabled(false);
                holder.llRemain.setVisibility(View.GONE);
                holder.rlYearCard.setSelected(false);
                holder.rlYearCard.setEnabled(false);
            }

            return convertView;
        }

        private int remainNumber;

        private int totalParkNum;

        /**
         * Copies both lists into the adapter's own lists and stores the total used for the 10%
         * threshold, then rebinds every page.
         */
        public void setYearCardInfo(List<Long> yearOfMillis, List<YearCardInfo> yearCardInfos, int totalParkNum) {
            mServerYearOfMillis.clear();
            mServerYearOfMillis.addAll(yearOfMillis);

            this.mYearCardInfos.clear();
            this.mYearCardInfos.addAll(yearCardInfos);
            this.totalParkNum = totalParkNum;
            notifyDataSetChanged();
        }

        /**
         * 获取总共可以购买卡数
         */
        @Override
        public int getCount() {
            // Always three pages, whatever the size of the reply; pages without a card are
            // disabled in getView.
            return 3;//固定
        }

        /**
         * Caches the page's child views.
         */
        private class ViewHolder {

            private TextView tvHead;
            private TextView tvYear;

            private LinearLayout llRemain;
            // 剩余车位
            private TextView tvRemainNum;
            private TextView tvAllYear;
            private TextView tvRemain;
            private RelativeLayout rlYearCard;

            public ViewHolder(View convertView) {
                tvHead = (TextView) convertView.findViewById(R.id.tv_head);
                tvYear = (TextView) convertView.findViewById(R.id.tv_year);

                tvAllYear = (TextView) convertView.findViewById(R.id.tv_all_year);

                llRemain = (LinearLayout) convertView.findViewById(R.id.ll_remain);

                tvRemain = (TextView) convertView.findViewById(R.id.tv_remain);

                tvRemainNum = (TextView) convertView.findViewById(R.id.tv_remain_num);

                rlYearCard = (RelativeLayout) convertView.findViewById(R.id.rl_year_card);
            }

        }

    }

    @Override
    public void onClick(View v) {
        // Buy checks run in order: login, then either a selection (if something is bought) or
        // sold-out and then selection, then a plate.
        switch (v.getId()) {
            case R.id.btn_buy://购买年卡
                if (!TransportConfig.getInstance(this).isLoggedIn()) {
                    ToastShort(R.string.please_frist_login);
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }

                // When a period is already bought, the sold-out check is skipped and only a
                // selection is required.
                if (isBuy) {//表示当前购买时间范围内有买 就点击
                    if (!isSelected) {
                        ToastShort(R.string.please_choose_time);
                        return;
                    }
                } else {

                    if (isEmpty) {// 套餐已售完

                        switch (mPageType) {
                            case 5://半年
                                ToastShort("最近半年的套餐已售完");
                                break;
                            case 3://季度
                                ToastShort("最近季度的套餐已售完");
                                break;
                            default://年
                                ToastShort("本年的套餐已售完");
                                break;
                        }
                        return;
                    }

                    if (!isSelected) {
                        ToastShort(R.string.please_choose_time);
                        return;
                    }
                }

                if (TextUtils.isEmpty(mPlateNum)) {
                    ToastShort(R.string.please_first_bind_plate);
                    return;
                }

                // Disabled until onOrderErrorResponse or responseDateCardOrder re-enables it, so a
                // second order cannot be sent while one is pending.
                btnBuy.setEnabled(false);

                // Times go out in seconds; the reply comes back to responseDateCardOrder or
                // onOrderErrorResponse.
                presenter.checkCardOrder(startTime / 1000, endTime / 1000, String.valueOf(parkId), mPlateNum, mPageType, mMonthlyPay, this, YearParkCardBean.class);
                break;
            case R.id.btn_bind:
                if (!TransportConfig.getInstance(this).isLoggedIn()) {
                    ToastShort(R.string.please_frist_login);
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                // A result for this code is ignored in onActivityResult; the plate list is rebuilt
                // in onResume.
                startActivityForResult(new Intent(this, PlateBindActivity.class), BIND_REQUEST_CODE);
                break;

            case R.id.rl_protocol:
                // Opens the protocol page with the URL passed in as the protocol extra.
                HtmlActivity.launchActivity(this, 105, mShareProUrl);
                break;

            case R.id.btn_refresh:
                requestRemainParkCardDate();
                break;
        }
    }

    /**
     * Does nothing for a null context; a logged-out user gets a toast and the login screen with no
     * extras, otherwise this screen opens with the extras that initView reads.
     */
    public static void launchActivity(Context context, int parkId, double price, String parkName, int pageType, String protocol, int monthlyPay) {
        if (context != null) {
            Intent intent;
            TransportConfig config = TransportConfig.getInstance(context);
            if (!config.isLoggedIn()) {
                Toast.makeText(context, context.getResources().getString(R.string.please_frist_login), Toast.LENGTH_SHORT).show();
                intent = new Intent(context, LoginActivity.class);
            } else {
                intent = new Intent(context, YearCardActivity.class);
                intent.putExtra("park_id", parkId);
                intent.putExtra("park_price", price);
                intent.putExtra("park_name", parkName);
                intent.putExtra("pageType", pageType);
                intent.putExtra("protocol", protocol);
                intent.putExtra("monthlypay", monthlyPay);
            }
            context.startActivity(intent);
        }
    }

}

/*
 * Lets a logged-in user pick months on a five-page calendar, one year per page, and order a
 * monthly parking card for one bound plate. initData reads the park from the launch intent, fills
 * the plate radio group from stored bindings and asks the presenter for the remaining card stock.
 * responseDateCard stores the returned MonthCardInfo list in infos, preselects the server's
 * current month and redraws the pager. Taps on month cells change entries in the static mTempMap,
 * whose keys are page*12+month, and SimpleAdapter reports the selected months to onItemClick,
 * which turns them into mSelectedTime, a price and a date range. The buy button validates the
 * input and asks the presenter to check the order; a confirm dialog then opens PayActivity, and a
 * successful payment result triggers a new stock query.
 */
package com.telvator.yixingqd.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.BetterViewPager;
import android.support.v4.view.ViewPager;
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
import com.telvator.yixingqd.sensor.ItemClickListener;
import com.telvator.yixingqd.session.TransportConfig;
import com.telvator.yixingqd.util.DateFormatter;
import com.telvator.yixingqd.util.FormatUtil;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.model.bean.MonthCardInfo;
import com.telvator.yixingqd.model.bean.MonthParkCardBean;
import com.telvator.yixingqd.ui.weight.CardPagerAdapter;
import com.telvator.yixingqd.ui.weight.MonthItemTextView;
import com.prolificinteractive.materialcalendarview.TimeUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 月卡购买
 */
public class MonthCardActivity extends BaseTitleCompatActivity<QueryRequest> implements ViewPager.OnPageChangeListener, DateCardCallback<MonthParkCardBean>, ItemClickListener, View.OnClickListener {
    private static final String TAG = "MonthCardActivity";
    /**
     * Index of the visible pager page, set by onPageSelected and reset to 0 in initData. It is
     * static, so every instance of this activity shares it. The click listener and onItemClick use
     * it as the year offset from currentYear.
     */
    private static int mPager = 0;
    /**
     * Selection state per month key (page*12 + month), true when the month is chosen. It is static
     * and shared across instances, which is why initData clears it. getView reads it to set each
     * cell's checked state, while responseDateCard, setMonthItemEnable and the click listener
     * write it. A missing key counts as unselected.
     */
    private static Map<Integer, Boolean> mTempMap;
    private BetterViewPager betterViewPager;
    private Button btnBind;
    private Button btnBuy;
    private Button btnRefresh;
    private Map<String, String> carPlates;
    private AppCompatCheckBox checkbox;
    /**
     * These date parts come from the device clock in initData and are then replaced with the
     * server time in responseDateCard. currentMonth comes from Calendar.MONTH, so it counts from
     * 0.
     */
    private int currentDay;
    private int currentMonth;
    private int currentYear;
    /**
     * End of the order range, computed by getTimeEndpoint and sent to checkCardOrder and
     * PayActivity; 0 means no range.
     */
    private long endTime = 0;
    private LinearLayout llNetworkError;
    private SimpleAdapter mAdapter;
    private Calendar mCalendar;
    private DecimalFormat mDecimal;
    private AlertDialog.Builder mDialog;
    /**
     * 1 selects the plus title, peak-period text and protocol label. Any other value, including
     * the default 0, selects the share variants.
     */
    private int mMonthlyPay;
    private String mParkName;
    private String mPlateId;
    /**
     * Plate of the checked radio button with '·' removed. It is sent with both presenter queries
     * and must be non-empty before buying.
     */
    private String mPlateNum;
    private List<Integer> mPurchaseList = new ArrayList<>();
    private String mShareProUrl;
    private int parkId;
    private double parkPrice;
    private RadioButton rbtnPlate1;
    private RadioButton rbtnPlate2;
    private RadioButton rbtnPlate3;
    private RadioGroup rgPlate;
    private RelativeLayout rlProtocol;
    /**
     * Holds the date range text built by getTimeEndpoint. It is shown in tvSelectedDate and passed
     * to PayActivity as card_date, so it must be rebuilt before either of them reads it.
     */
    private StringBuffer sBuffer;
    /**
     * Price shown in tvPrice and sent to PayActivity: one parkPrice per selected month, with the
     * count capped at the number of cards in infos.
     */
    private double sumPrice;
    private TextView tvInvoicePrompt;
    private TextView tvPrice;
    private TextView tvSelectedDate;
    private TextView tvTimeDate;
    private TextView tvYear;
    /**
     * Lets onResume skip the first resume, because initData has just parsed the plates.
     */
    private boolean isFirst = true;
    /**
     * Each responseDateCard resets these flags. isEmpty stays true unless some card has stock
     * left. isCanBuy turns false when the card starting in the current month has none left. isBuy
     * turns true when any card has count -1. The buy button refuses with a sold-out toast only
     * when isEmpty holds and isBuy does not.
     */
    private boolean isEmpty = true;
    private boolean isCanBuy = true;
    private boolean isBuy = false;
    /**
     * Start of the order range, set together with endTime in getTimeEndpoint.
     */
    private long startTime = 0;
    /**
     * Cards from the latest stock reply, replaced in place by responseDateCard. The adapter
     * matches each month cell against them to decide its state.
     */
    private List<MonthCardInfo> infos = new ArrayList<>();

    /**
     * Builds one page per year, from currentYear to currentYear+4, each holding month cells whose
     * digit tags give the month. Every getView recomputes each cell's enabled, checked and stock
     * state from infos and mTempMap, so notifyDataSetChanged is how selection and stock changes
     * reach the screen.
     */
    public class SimpleAdapter extends CardPagerAdapter {
        private ItemClickListener mOnItemClickListener;
        /**
         * Total stock per month from the reply, shown beside each cell's remaining count; set by
         * fillDateInfo.
         */
        private int totalNubmer;
        private Context mContext;
        private final LayoutInflater inflater;

        /**
         * Caches the year header and the twelve month cells of one page. It is stored as the page
         * view's tag, so a reused view skips the lookups.
         */
        private class ViewHolder {
            private TextView tvHead;
            private View mView;
            private MonthItemTextView monthItemAug;
            private MonthItemTextView monthItemDec;
            private MonthItemTextView monthItemFeb;
            private MonthItemTextView monthItemJan;
            private MonthItemTextView monthItemJul;
            private MonthItemTextView monthItemJun;
            private MonthItemTextView monthItemMar;
            private MonthItemTextView monthItemMay;
            private MonthItemTextView monthItemNov;
            private MonthItemTextView monthItemOct;
            private MonthItemTextView monthItemSep;
            private MonthItemTextView monthItemApr;

            public ViewHolder(View view) {
                this.mView = view;
                this.tvHead = (TextView) view.findViewById(R.id.tv_head);
                this.monthItemJan = (MonthItemTextView) view.findViewById(R.id.month_item_jan);
                this.monthItemFeb = (MonthItemTextView) view.findViewById(R.id.month_item_feb);
                this.monthItemMar = (MonthItemTextView) view.findViewById(R.id.month_item_mar);
                this.monthItemApr = (MonthItemTextView) view.findViewById(R.id.month_item_apr);
                this.monthItemMay = (MonthItemTextView) view.findViewById(R.id.month_item_may);
                this.monthItemJun = (MonthItemTextView) view.findViewById(R.id.month_item_jun);
                this.monthItemJul = (MonthItemTextView) view.findViewById(R.id.month_item_jul);
                this.monthItemAug = (MonthItemTextView) view.findViewById(R.id.month_item_aug);
                this.monthItemSep = (MonthItemTextView) view.findViewById(R.id.month_item_sep);
                this.monthItemOct = (MonthItemTextView) view.findViewById(R.id.month_item_oct);
                this.monthItemNov = (MonthItemTextView) view.findViewById(R.id.month_item_nov);
                this.monthItemDec = (MonthItemTextView) view.findViewById(R.id.month_item_dec);
            }
        }

        @Override
        public int getCount() {
            // Five pages: the current year and the next four.
            return 5;
        }

        public SimpleAdapter(Context context) {
            this.mContext = context;
            this.inflater = LayoutInflater.from(this.mContext);
        }

        /**
         * A reused view first gets its checked states copied from mTempMap for page i, while a new
         * view is inflated and tagged with its holder. Both then go through setMonthItemEnable,
         * which can override those states from infos. After that the header year is set and one
         * new click listener is shared by all twelve cells.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view != null) {
                viewHolder = (ViewHolder) view.getTag();
                findMonthItemView((ViewGroup) view, i);
            } else {
                view = this.inflater.inflate(R.layout.pager_montn_card_item, viewGroup, false);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            }
            // Page i shows currentYear + i, so page 2 shows the year after next.
            int year = MonthCardActivity.this.currentYear + i;
            setMonthItemEnable((ViewGroup) view, i);
            viewHolder.tvHead.setText(this.mContext.getString(R.string.str_format_year, year));
            MonthItemClickListener monthItemClickListener = new MonthItemClickListener();
            viewHolder.monthItemJan.setOnClickListener(monthItemClickListener);
            viewHolder.monthItemFeb.setOnClickListener(monthItemClickListener);
            viewHolder.monthItemMar.setOnClickListener(monthItemClickListener);
            viewHolder.monthItemApr.setOnClickListener(monthItemClickListener);
            viewHolder.monthItemMay.setOnClickListener(monthItemClickListener);
            viewHolder.monthItemJun.setOnClickListener(monthItemClickListener);
            viewHolder.monthItemJul.setOnClickListener(monthItemClickListener);
            viewHolder.monthItemAug.setOnClickListener(monthItemClickListener);
            viewHolder.monthItemSep.setOnClickListener(monthItemClickListener);
            viewHolder.monthItemOct.setOnClickListener(monthItemClickListener);
            viewHolder.monthItemNov.setOnClickListener(monthItemClickListener);
            viewHolder.monthItemDec.setOnClickListener(monthItemClickListener);
            return view;
        }

        /**
         * Walks the page's view tree depth-first, searching nested groups recursively. It checks
         * each month cell whose key is true in mTempMap and skips any cell without a digit tag.
         */
        private void findMonthItemView(ViewGroup viewGroup, int i) {
            int childCount = viewGroup.getChildCount();
            for (int childIndex = 0; childIndex < childCount; childIndex++) {
                View childAt = viewGroup.getChildAt(childIndex);
                if (childAt instanceof MonthItemTextView) {
                    Object tag = childAt.getTag();
                    if (tag == null || !FormatUtil.isDigits(tag.toString())) {
                        continue;
                    } else {
                        // 月份键 = 页码 * 12 + 月份
                        int parseInt = (Integer.parseInt(tag.toString()) + i) + (i * 11);
                        // A missing key counts as false, so cells never touched stay unchecked.
                        if (MonthCardActivity.mTempMap.get(parseInt) == null || !MonthCardActivity.mTempMap.get(parseInt)) {
                            ((MonthItemTextView) childAt).setChecked(false);
                        } else {
                            ((MonthItemTextView) childAt).setChecked(true);
                        }
                    }
                } else if (childAt instanceof ViewGroup) {
                    findMonthItemView((ViewGroup) childAt, i);
                }
            }
        }

        /**
         * Sets each month cell from the first card in infos whose period covers that page year and
         * month. A card with count -1 marks the month as bought: the cell is disabled and
         * unchecked, shows the purchase text, and its key is forced to false. Otherwise the cell
         * is enabled only while stock remains, keeps its check only if its key is true and it is
         * enabled, and shows remaining over total. With an empty infos list the cells are left as
         * they were.
         */
        private void setMonthItemEnable(ViewGroup viewGroup, int i) {
            int childCount = viewGroup.getChildCount();
            for (int childIndex = 0; childIndex < childCount; childIndex++) {
                View childAt = viewGroup.getChildAt(childIndex);
                if (childAt instanceof MonthItemTextView) {
                    Object tag = childAt.getTag();
                    if (tag == null || !FormatUtil.isDigits(tag.toString())) {
                        continue;
                    } else {
                        int parseInt = Integer.parseInt(tag.toString());
                        // Example: tag 3 on page 1 gives key 3 + 1 + 11 = 15.
                        int monthKey = (parseInt + i) + (i * 11);
                        if (MonthCardActivity.this.infos != null) {
                            for (MonthCardInfo monthCardInfo : MonthCardActivity.this.infos) {
                                // The year passed is the page's year, so the same tag matches a
                                // different card period on each page.
                                if (TimeUtil.isInTime(monthCardInfo.getCard_starttime(), monthCardInfo.getCard_endtime(), MonthCardActivity.this.currentYear + i, parseInt)) {
                                    if (monthCardInfo.getCount() == -1) {
                                        // 该月已购买
                                        childAt.setEnabled(false);
                                        ((MonthItemTextView) childAt).setChecked(false);
                                        MonthCardActivity.mTempMap.put(monthKey, false);
                                        ((MonthItemTextView) childAt).setPurchaseText(true);
                                        break;
                                    }
                                    if (monthCardInfo.getRemaining_number() <= 0) {
                                        childAt.setEnabled(false);
                                        ((MonthItemTextView) childAt).setChecked(false);
                                    } else {
                                        childAt.setEnabled(true);
                                    }
                                    // Writing false here stops a disabled or unselected month from
                                    // staying selected in mTempMap.
                                    if (MonthCardActivity.mTempMap.get(monthKey) != null && MonthCardActivity.mTempMap.get(monthKey) && childAt.isEnabled()) {
                                        ((MonthItemTextView) childAt).setChecked(true);
                                    } else {
                                        MonthCardActivity.mTempMap.put(monthKey, false);
                                        ((MonthItemTextView) childAt).setChecked(false);
                                    }
                                    ((MonthItemTextView) childAt).setPurchaseText(false);
                                    ((MonthItemTextView) childAt).setRemainAndTotal(monthCardInfo.getRemaining_number(), this.totalNubmer);
                                    break;
                                }
                                // This runs for each card that does not cover the month. A later
                                // covering card overrides it, but a month that no card covers ends
                                // disabled with a remaining count of -1.
                                childAt.setEnabled(false);
                                ((MonthItemTextView) childAt).setChecked(false);
                                ((MonthItemTextView) childAt).setRemainAndTotal(-1, this.totalNubmer);
                            }
                        }
                    }
                } else if (childAt instanceof ViewGroup) {
                    setMonthItemEnable((ViewGroup) childAt, i);
                }
            }
        }

        /**
         * Stores the total and redraws every page. responseDateCard calls it after replacing
         * infos, so the cells pick up the new stock.
         */
        public void fillDateInfo(int totalNubmer) {
            this.totalNubmer = totalNubmer;
            notifyDataSetChanged();
        }

        public void setOnItemClickListener(ItemClickListener itemClickListener) {
            this.mOnItemClickListener = itemClickListener;
        }

        /**
         * One instance is shared by all month cells of a page. It updates mTempMap for the tapped
         * month, redraws the pages, then reports the selected months.
         */
        private class MonthItemClickListener implements View.OnClickListener {
            private MonthItemClickListener() {
            }

            /**
             * Key i is tag + 12*mPager. If the current-month card had no stock, any tap only shows
             * a toast and returns without redrawing or reporting. A tap on an unchecked month that
             * is not the current month, and whose previous key is present and false, selects both
             * months. A tap on the checked current month on page 0 clears every selection. Any
             * other tap flips the tapped key.
             */
            @Override
            public void onClick(View view) {
                String message = "mPager:" + MonthCardActivity.mPager + "tag:" + view.getTag() + ",class:"
                        + String.valueOf(view.getTag().getClass());
                Object tag = view.getTag();
                if ((view instanceof MonthItemTextView) && tag != null && FormatUtil.isDigits(tag.toString())) {
                    int parseInt = Integer.parseInt(tag.toString());
                    int i = (MonthCardActivity.mPager + parseInt) + (MonthCardActivity.mPager * 11);
                    if (!MonthCardActivity.this.isCanBuy) {
                        Toast.makeText(SimpleAdapter.this.mContext, parseInt + "月余量为0,无法购买", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    MonthItemTextView monthItemTextView = (MonthItemTextView) view;
                    // Example on page 0 with tag 5: if key 4 is stored as false and cell 5 is
                    // unchecked, keys 4 and 5 both become true. If key 4 had never been stored,
                    // only key 5 would flip.
                    if (!(monthItemTextView.isChecked() || MonthCardActivity.mTempMap.get(i - 1) == null || MonthCardActivity.mTempMap.get(i - 1) || MonthCardActivity.this.currentMonth == parseInt)) {
                        MonthCardActivity.mTempMap.put(i - 1, true);
                        MonthCardActivity.mTempMap.put(i, true);
                    } else if (!monthItemTextView.isChecked() || MonthCardActivity.this.currentMonth != parseInt || MonthCardActivity.mPager != 0) {
                        if (MonthCardActivity.mTempMap.get(i) == null || !MonthCardActivity.mTempMap.get(i)) {
                            MonthCardActivity.mTempMap.put(i, true);
                        } else {
                            MonthCardActivity.mTempMap.put(i, false);
                        }
                    } else {
                        // Clears selections on every page, not just the visible one.
                        MonthCardActivity.mTempMap.clear();
                    }
                    // Uses the cell's checked state from before the redraw below. When an
                    // unchecked month is tapped and a card covers both it and the next month, the
                    // next key becomes true. When a checked month is tapped and a card covers both
                    // it and the previous month, the previous key becomes false. The loop stops at
                    // the first card that covers both months.
                    if (!(MonthCardActivity.this.infos == null || MonthCardActivity.this.infos.size() <= 0)) {
                        for (MonthCardInfo monthCardInfo : MonthCardActivity.this.infos) {
                            if (monthItemTextView.isChecked()) {
                                if (TimeUtil.isInTime(monthCardInfo.getCard_starttime(), monthCardInfo.getCard_endtime(), MonthCardActivity.mPager + MonthCardActivity.this.currentYear, parseInt)) {
                                    if (TimeUtil.isInTime(monthCardInfo.getCard_starttime(), monthCardInfo.getCard_endtime(), MonthCardActivity.mPager + MonthCardActivity.this.currentYear, parseInt - 1)) {
                                        MonthCardActivity.mTempMap.put(i - 1, false);
                                        break;
                                    }
                                }
                            } else if (TimeUtil.isInTime(monthCardInfo.getCard_starttime(), monthCardInfo.getCard_endtime(), MonthCardActivity.mPager + MonthCardActivity.this.currentYear, parseInt)) {
                                if (TimeUtil.isInTime(monthCardInfo.getCard_starttime(), monthCardInfo.getCard_endtime(), MonthCardActivity.mPager + MonthCardActivity.this.currentYear, parseInt + 1)) {
                                    MonthCardActivity.mTempMap.put(i + 1, true);
                                    break;
                                }
                            }
                        }
                    }
                }
                // Redraws so each cell's checked and enabled state is reapplied from mTempMap and
                // infos.
                SimpleAdapter.this.notifyDataSetChanged();
                // Converts each true key back to a month relative to the visible page's year by
                // subtracting 12*mPager. On page 1, key 15 becomes 3, and key 11 from page 0
                // becomes -1. HashMap order is arbitrary, so onItemClick sorts the list.
                List<Integer> arrayList = new ArrayList<>();
                for (Integer num : MonthCardActivity.mTempMap.keySet()) {
                    if (MonthCardActivity.mTempMap.get(num) != null) {
                        if (MonthCardActivity.mTempMap.get(num)) {
                            arrayList.add(Integer.valueOf((num.intValue() - (MonthCardActivity.mPager * 11)) - MonthCardActivity.mPager));
                        }
                    }
                }
                // The listener is the activity itself, set in initData.
                if (SimpleAdapter.this.mOnItemClickListener != null) {
                    SimpleAdapter.this.mOnItemClickListener.onItemClick(arrayList);
                }
                int id = view.getId();
            }
        }
    }

    /**
     * Sorts month values in ascending order for onItemClick. The values are small, so plain
     * subtraction gives the right sign.
     */
    Comparator<Integer> comparator = new Comparator<Integer>() {
        @Override
        public int compare(Integer num, Integer num2) {
            return num.intValue() - num2.intValue();
        }
    };

    @Override
    protected int getToolBarNavigationIcon() {
        return 0;
    }

    public void hideLoading() {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onPageScrolled(int i, float f, int positionOffsetPixels) {
    }

    public void showLoading() {
    }

    /**
     * Does nothing for a null context. When no user is logged in, it shows a toast and opens
     * LoginActivity without the park extras. Otherwise it starts this activity with the park id,
     * price, name, protocol URL and monthly-pay flag that initData reads back.
     */
    public static void launchActivity(Context context, int parkId, double parkPrice, String parkName, String protocolUrl, int monthlyPay) {
        if (context != null) {
            Intent intent;
            if (!TransportConfig.getInstance(context).isLoggedIn()) {
                Toast.makeText(context, context.getResources().getString(R.string.please_frist_login), Toast.LENGTH_SHORT).show();
                intent = new Intent(context, LoginActivity.class);
            } else {
                intent = new Intent(context, MonthCardActivity.class);
                intent.putExtra("park_id", parkId);
                intent.putExtra("park_price", parkPrice);
                intent.putExtra("park_name", parkName);
                intent.putExtra("protocol", protocolUrl);
                intent.putExtra("monthlypay", monthlyPay);
            }
            context.startActivity(intent);
        }
    }

    @Override
    protected String getTitleString() {
        return 1 == this.mMonthlyPay ? getString(R.string.buy_month_card_plus) : getString(R.string.buy_month_card_share);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_month_card;
    }

    /**
     * Writes to tvInvoicePrompt, tvTimeDate and checkbox, so it needs the views that initView
     * assigns. The static mTempMap and mPager are reset here so a new screen never inherits
     * another instance's selection. parserPlateJson runs before the first stock request because
     * that request sends mPlateNum.
     */
    @Override
    protected void initData(Bundle bundle) {
        Intent intent = getIntent();
        if (intent != null) {
            this.parkId = intent.getIntExtra("park_id", 0);
            this.parkPrice = intent.getDoubleExtra("park_price", 0.0d);
            this.mParkName = intent.getStringExtra("park_name");
            this.mShareProUrl = intent.getStringExtra("protocol");
            this.mMonthlyPay = intent.getIntExtra("monthlypay", 0);
        }
        this.mCalendar = Calendar.getInstance();
        this.currentYear = this.mCalendar.get(Calendar.YEAR);
        this.currentMonth = this.mCalendar.get(Calendar.MONTH);
        this.currentDay = this.mCalendar.get(Calendar.DAY_OF_MONTH);
        this.tvInvoicePrompt.setText(getString(R.string.format_pay_invoice_prompt));
        if (1 == this.mMonthlyPay) {
            this.tvTimeDate.setText(getString(R.string.format_pay_peak_period, ParkCache.getInstance().getAddress()));
            this.checkbox.setText(R.string.agree_monthly_park_protocol);
        } else {
            this.tvTimeDate.setText(getString(R.string.format_pay_peak_period_share, ParkCache.getInstance().getAddress()));
            this.checkbox.setText(R.string.agree_share_park_protocol);
        }
        if (mTempMap == null) {
            mTempMap = new HashMap<>();
        }
        mTempMap.clear();
        mPager = 0;
        // Formats prices with two decimals: 12.5 shows as 12.50 and 0.5 as 0.50.
        this.mDecimal = new DecimalFormat("##0.00");
        this.sBuffer = new StringBuffer();
        this.mAdapter = new SimpleAdapter(this);
        this.betterViewPager.setAdapter(this.mAdapter);
        this.betterViewPager.addOnPageChangeListener(this);
        this.mAdapter.setOnItemClickListener(this);
        parserPlateJson();
        requestRemainParkCardDate();
    }

    @Override
    protected QueryRequest providePresenter() {
        return new QueryRequest(this, this);
    }

    @Override
    protected void initView() {
        super.initView();
        this.tvYear = (TextView) findViewById(R.id.tv_year);
        this.tvSelectedDate = (TextView) findViewById(R.id.tv_selected_date);
        this.tvTimeDate = (TextView) findViewById(R.id.tv_selected_time);
        this.tvInvoicePrompt = (TextView) findViewById(R.id.tv_selected_time_detail);
        this.betterViewPager = (BetterViewPager) findViewById(R.id.better_view_pager);
        this.btnBuy = (Button) findViewById(R.id.btn_buy);
        this.tvPrice = (TextView) findViewById(R.id.tv_price);
        this.rgPlate = (RadioGroup) findViewById(R.id.rg_plate);
        this.rbtnPlate1 = (RadioButton) findViewById(R.id.rbtn_plate1);
        this.rbtnPlate2 = (RadioButton) findViewById(R.id.rbtn_plate2);
        this.rbtnPlate3 = (RadioButton) findViewById(R.id.rbtn_plate3);
        this.btnBind = (Button) findViewById(R.id.btn_bind);
        this.checkbox = (AppCompatCheckBox) findViewById(R.id.checkbox);
        this.rlProtocol = (RelativeLayout) findViewById(R.id.rl_protocol);
        this.llNetworkError = (LinearLayout) findViewById(R.id.ll_network_error);
        this.btnRefresh = (Button) findViewById(R.id.btn_refresh);
    }

    @Override
    protected void setListener() {
        super.setListener();
        this.btnBuy.setOnClickListener(this);
        this.btnBind.setOnClickListener(this);
        this.rlProtocol.setOnClickListener(this);
        this.btnRefresh.setOnClickListener(this);
        // The buy button follows the protocol checkbox. The order callbacks also re-enable it
        // after a check.
        this.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                MonthCardActivity.this.btnBuy.setEnabled(isChecked);
            }
        });
        // On a plate change, the matching radio's text without '·' becomes mPlateNum and its tag
        // becomes mPlateId; an empty text leaves both unchanged. Stock is queried again for the
        // plate in either case.
        this.rgPlate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                CharSequence text;
                switch (i) {
                    case R.id.rbtn_plate1:
                        text = MonthCardActivity.this.rbtnPlate1.getText();
                        if (!TextUtils.isEmpty(text)) {
                            MonthCardActivity.this.mPlateNum = text.toString().replace("·", "");
                            MonthCardActivity.this.mPlateId = MonthCardActivity.this.rbtnPlate1.getTag().toString();
                            break;
                        }
                        break;
                    case R.id.rbtn_plate2:
                        text = MonthCardActivity.this.rbtnPlate2.getText();
                        if (!TextUtils.isEmpty(text)) {
                            MonthCardActivity.this.mPlateNum = text.toString().replace("·", "");
                            MonthCardActivity.this.mPlateId = MonthCardActivity.this.rbtnPlate2.getTag().toString();
                            break;
                        }
                        break;
                    case R.id.rbtn_plate3:
                        text = MonthCardActivity.this.rbtnPlate3.getText();
                        if (!TextUtils.isEmpty(text)) {
                            MonthCardActivity.this.mPlateNum = text.toString().replace("·", "");
                            MonthCardActivity.this.mPlateId = MonthCardActivity.this.rbtnPlate3.getTag().toString();
                            break;
                        }
                        break;
                    default:
                        break;
                }
                MonthCardActivity.this.requestRemainParkCardDate();
            }
        });
    }

    /**
     * Later resumes, such as returning from PlateBindActivity, reload the bound plates. Stock is
     * not queried again here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!this.isFirst) {
            parserPlateJson();
        } else {
            this.isFirst = false;
        }
    }

    @Override
    protected void onClickToolBarNavigationIcon() {
        finish();
    }

    /**
     * Keeps mPager in step with the visible page, so taps and onItemClick use the right year
     * offset.
     */
    @Override
    public void onPageSelected(int position) {
        String message = "onPageSelected position:" + position;
        mPager = position;
    }

    /**
     * Ignored once the activity is finishing. Any reply hides the error panel and resets the three
     * flags. A reply with data then takes the current date from the server's currentTime, replaces
     * infos, sets the default selection and refreshes the pager through fillDateInfo. A null bean
     * or null data leaves infos and the pager unchanged.
     */
    @Override
    public void responseDateCard(MonthParkCardBean monthParkCardBean) {
        if (!isFinishing()) {
            if (this.llNetworkError != null) {
                this.llNetworkError.setVisibility(View.GONE);
            }
            this.isEmpty = true;
            this.isCanBuy = true;
            this.isBuy = false;
            if (this.mAdapter != null && monthParkCardBean != null && monthParkCardBean.getData() != null) {
                this.mCalendar.setTimeInMillis(monthParkCardBean.getCurrentTime());
                this.currentYear = this.mCalendar.get(Calendar.YEAR);
                this.currentMonth = this.mCalendar.get(Calendar.MONTH);
                this.currentDay = this.mCalendar.get(Calendar.DAY_OF_MONTH);
                this.tvSelectedDate.setText("未选择购买时间");
                this.infos.clear();
                this.infos.addAll(monthParkCardBean.getData());
                for (MonthCardInfo monthCardInfo : monthParkCardBean.getData()) {
                    if (monthCardInfo.getRemaining_number() > 0) {
                        this.isEmpty = false;
                    }
                    if (monthCardInfo.getCount() == -1) {
                        this.isBuy = true;
                    }
                    // Only the card whose start falls in the server's current month sets the
                    // default selection. If it has stock and is not already bought, the current
                    // month key is selected; on page 0 that key equals currentMonth. The next
                    // month is also selected if the same card covers it, and the price is one
                    // parkPrice. Otherwise isCanBuy records whether stock remains and the price is
                    // set to zero.
                    if (TimeUtil.isSameMonth(monthCardInfo.getCard_starttime(), this.currentYear, this.currentMonth)) {
                        this.mSelectedTime.clear();
                        mTempMap.clear();
                        if (monthCardInfo.getRemaining_number() > 0 && monthCardInfo.getCount() != -1) {
                            // 默认选中当月
                            mTempMap.put(this.currentMonth, true);
                            if (TimeUtil.isInTime(monthCardInfo.getCard_starttime(), monthCardInfo.getCard_endtime(), this.currentYear, this.currentMonth + 1)) {
                                mTempMap.put(this.currentMonth + 1, true);
                            }
                            // Stores the card start divided by 1000, the same division onItemClick
                            // applies to its month starts.
                            this.mSelectedTime.add(Long.valueOf(monthCardInfo.getCard_starttime() / 1000));
                            this.sumPrice = this.parkPrice;
                            this.tvPrice.setText(this.mDecimal.format(this.sumPrice));
                        } else {
                            this.isCanBuy = monthCardInfo.getRemaining_number() > 0;
                            this.tvPrice.setText(FormatUtil.formatTwoDecimals(0.0d));
                        }
                        getTimeEndpoint();
                        this.tvSelectedDate.setText(this.sBuffer.toString());
                    }
                }
                this.mAdapter.fillDateInfo(monthParkCardBean.getTotalNubmer());
            }
        }
    }

    private long getShowStartTime(List<MonthCardInfo> list) {
        long timeInMillis = this.mCalendar.getTime().getTime();
        if (list != null && list.size() > 0) {
            timeInMillis = list.get(0).getCard_starttime() * 10;
            for (MonthCardInfo monthCardInfo : list) {
                if (!(monthCardInfo == null || monthCardInfo.getRemaining_number() <= 0 || monthCardInfo.getCount() == -1 || timeInMillis <= monthCardInfo.getCard_starttime())) {
                    timeInMillis = monthCardInfo.getCard_starttime();
                }
            }
        }
        return timeInMillis;
    }

    /**
     * 根据已选月份计算购买的起止时间，并写入 sBuffer
     */
    private void getTimeEndpoint() {
        this.startTime = 0;
        this.endTime = 0;
        // Runs only when there is both a selection and at least one card; otherwise both ends stay
        // 0. For each selected time, every card whose start lies in the same month can lower
        // startTime or raise endTime, comparing card times after dividing them by 1000.
        if (this.mSelectedTime != null && this.mSelectedTime.size() > 0 && this.infos.size() > 0) {
            this.startTime = this.infos.get(0).getCard_starttime();
            this.endTime = this.infos.get(0).getCard_endtime() / 1000;
            for (Long selectedTime : this.mSelectedTime) {
                for (MonthCardInfo monthCardInfo : this.infos) {
                    Logger.logVerbose("starttime():" + monthCardInfo.getCard_starttime());
                    if (TimeUtil.isSameMonth(selectedTime.longValue(), monthCardInfo.getCard_starttime())) {
                        if (this.startTime > monthCardInfo.getCard_starttime() / 1000) {
                            this.startTime = monthCardInfo.getCard_starttime() / 1000;
                        }
                        if (this.endTime < monthCardInfo.getCard_endtime() / 1000) {
                            this.endTime = monthCardInfo.getCard_endtime() / 1000;
                        }
                    }
                }
            }
        }
        this.sBuffer.setLength(0);
        // The range is shown only when both ends are set and start comes before end. A cleared
        // selection leaves both at 0 and prints the fallback text.
        if (this.startTime != 0 && this.endTime != 0 && this.startTime < this.endTime) {
            this.sBuffer.append(DateFormatter.formatDate(String.valueOf(this.startTime)));
            this.sBuffer.append(" - ");
            this.sBuffer.append(DateFormatter.formatDate(String.valueOf(this.endTime)));
            return;
        }
        this.sBuffer.append("未选择购买时间");
    }

    /**
     * Rebuilds mSelectedTime from the sorted month values sent by the adapter. Each value becomes
     * the first day of that month at midnight in the visible page's year, stored as milliseconds
     * divided by 1000. The price and date range are then derived from that list. Values that fall
     * outside 0-11 come from keys selected on other pages.
     */
    @Override
    public void onItemClick(List<Integer> list) {
        Collections.sort(list, this.comparator);
        this.mSelectedTime.clear();
        int size = list.size();
        Calendar instance = Calendar.getInstance();
        // The year is offset by the visible page from currentYear, then each month is set
        // leniently. Month -9 or 12 rolls into the year before or after.
        instance.add(Calendar.YEAR, mPager);
        for (int i = 0; i < size; i++) {
            // Each month rolls from the page's year: an earlier month that rolled back a year
            // must not move the year for the next one.
            instance.set(Calendar.YEAR, this.currentYear + mPager);
            instance.set(Calendar.MONTH, list.get(i));
            instance.set(Calendar.DAY_OF_MONTH, 1);
            instance.set(Calendar.HOUR_OF_DAY, 0);
            instance.set(Calendar.MINUTE, 0);
            instance.set(Calendar.SECOND, 0);
            Logger.logInfo("####:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(instance.getTimeInMillis())));
            this.mSelectedTime.add(instance.getTimeInMillis() / 1000);
        }
        // The price counts at most one unit per card in infos. For example, four selected months
        // with three cards and a parkPrice of 100 give 300.00. An empty list gives 0.00 and the
        // no-selection text.
        if (size > this.infos.size()) {
            size = this.infos.size();
        }
        this.sumPrice = this.parkPrice * size;
        String format = this.mDecimal.format(this.sumPrice);
        this.tvPrice.setText(format);
        getTimeEndpoint();
        this.tvSelectedDate.setText(this.sBuffer.toString());
    }

    /**
     * Re-enables the buy button that onClick disabled. A null reply shows the failure toast. A ret
     * of "1" shows a confirm dialog with the server message, and any other ret shows that message
     * as a toast.
     */
    @Override
    public void responseDateCardOrder(MonthParkCardBean monthParkCardBean) {
        if (!isFinishing()) {
            this.btnBuy.setEnabled(true);
            if (monthParkCardBean == null) {
                ToastShort(getString(R.string.date_card_order_fail));
            } else if ("1".equals(monthParkCardBean.getRet())) {
                // The builder and its buttons are created once and reused, with only the message
                // updated. The positive button reads the activity's fields when tapped, so it
                // sends the current range, plate, price and times to PayActivity with request code
                // 1000.
                if (this.mDialog == null) {
                    this.mDialog = new AlertDialog.Builder(this);
                    this.mDialog.setPositiveButton(R.string.pickerview_submit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(MonthCardActivity.this, PayActivity.class);
                            intent.putExtra("card_date", MonthCardActivity.this.sBuffer.toString());
                            intent.putExtra("plate_number", MonthCardActivity.this.mPlateNum);
                            intent.putExtra("sum_price", MonthCardActivity.this.sumPrice);
                            intent.putExtra("park_id", MonthCardActivity.this.parkId);
                            intent.putExtra("plate_id", MonthCardActivity.this.mPlateId);
                            intent.putExtra("monthlypay", MonthCardActivity.this.mMonthlyPay);
                            intent.putExtra("peakPeriod", MonthCardActivity.this.tvTimeDate.getText().toString());
                            intent.putExtra("card_type", 2);
                            intent.putExtra("card_starttime", MonthCardActivity.this.startTime);
                            intent.putExtra("card_endtime", MonthCardActivity.this.endTime);
                            intent.putExtra("park_name", MonthCardActivity.this.mParkName);
                            MonthCardActivity.this.startActivityForResult(intent, 1000);
                        }
                    });
                    this.mDialog.setNegativeButton(R.string.pickerview_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                }
                this.mDialog.setMessage(monthParkCardBean.getMsg());
                this.mDialog.show();
            } else {
                ToastShort(monthParkCardBean.getMsg());
            }
        }
    }

    /**
     * Shows the network error panel. btn_refresh retries the stock query, and a later
     * responseDateCard hides the panel again.
     */
    @Override
    public void onErrorResponse(String str) {
        if (!isFinishing()) {
            if (this.llNetworkError != null) {
                this.llNetworkError.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Re-enables the buy button so the user can retry after a failed order check.
     */
    @Override
    public void onOrderErrorResponse(String str) {
        if (!isFinishing()) {
            this.btnBuy.setEnabled(true);
            ToastShort(getString(R.string.date_card_order_fail));
        }
    }

    /**
     * Reads the bound plates as a map from plate id to plate number. The bind button stays visible
     * while fewer than three plates are bound. Radio buttons are filled in the map's key order,
     * one plate each, and any button past the plate count or with an empty plate number is hidden.
     * If a filled button is already checked, its plate becomes mPlateNum without '·' and mPlateId,
     * so the next query uses it.
     */
    private void parserPlateJson() {
        this.carPlates = TransportConfig.getInstance(this).getBindedCarNums();
        boolean noPlates = this.carPlates == null || this.carPlates.size() == 0;
        Iterator<String> it = null;
        if (noPlates) {
            this.btnBind.setVisibility(View.VISIBLE);
        } else {
            Set<String> keySet = this.carPlates.keySet();
            it = keySet.iterator();
            if (keySet.size() < 3) {
                this.btnBind.setVisibility(View.VISIBLE);
            } else {
                this.btnBind.setVisibility(View.GONE);
            }
        }
        for (int i = 0; i < this.rgPlate.getChildCount(); i++) {
            View childAt = this.rgPlate.getChildAt(i);
            if (noPlates) {
                childAt.setVisibility(View.GONE);
            } else if (this.carPlates.size() <= i) {
                childAt.setVisibility(View.GONE);
            } else {
                childAt.setVisibility(View.VISIBLE);
                if (childAt instanceof RadioButton) {
                    String plateId;
                    String plateNum;
                    if (it != null && it.hasNext()) {
                        plateId = it.next();
                        plateNum = this.carPlates.get(plateId);
                        Logger.logDebug("key：" + plateId + "，value：" + plateNum);
                    } else {
                        plateId = null;
                        plateNum = null;
                    }
                    if (TextUtils.isEmpty(plateNum)) {
                        childAt.setVisibility(View.GONE);
                    } else {
                        ((RadioButton) childAt).setText(plateNum);
                        childAt.setTag(plateId);
                    }
                    if (((RadioButton) childAt).isChecked() && !TextUtils.isEmpty(plateNum)) {
                        this.mPlateNum = plateNum.replace("·", "");
                        this.mPlateId = plateId;
                    }
                }
            }
        }
    }

    /**
     * Passes 2, the same value sent as the card type in checkCardOrder and to PayActivity, with
     * this park and plate. The reply arrives in responseDateCard, or in onErrorResponse on
     * failure.
     */
    private void requestRemainParkCardDate() {
        this.presenter.queryRemainingParkingCard(2, this.parkId, this.mPlateNum, MonthParkCardBean.class);
    }

    /**
     * Buying checks, in this order, that the user is logged in, that stock exists or a card is
     * already bought, that months are selected and that a plate is chosen; each failure shows a
     * toast. The button is then disabled until an order callback re-enables it. The range is
     * recomputed so checkCardOrder gets the current selection.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_bind:
                if (TransportConfig.getInstance(this).isLoggedIn()) {
                    startActivity(new Intent(this, PlateBindActivity.class));
                    return;
                }
                ToastShort(R.string.please_frist_login);
                startActivity(new Intent(this, LoginActivity.class));
                return;
            case R.id.btn_buy:
                if (!TransportConfig.getInstance(this).isLoggedIn()) {
                    ToastShort(R.string.please_frist_login);
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                } else if (!this.isBuy && this.isEmpty) {
                    ToastShort("最近三个月的套餐已售完");
                    return;
                } else if (this.mSelectedTime == null || this.mSelectedTime.size() == 0) {
                    ToastShort(R.string.please_choose_time);
                    return;
                } else if (TextUtils.isEmpty(this.mPlateNum)) {
                    ToastShort(R.string.please_first_bind_plate);
                    return;
                } else {
                    this.btnBuy.setEnabled(false);
                    getTimeEndpoint();
                    this.presenter.checkCardOrder(this.startTime, this.endTime, String.valueOf(this.parkId), this.mPlateNum, 2, this.mMonthlyPay, this, MonthParkCardBean.class);
                    return;
                }
            case R.id.btn_refresh:
                requestRemainParkCardDate();
                return;
            case R.id.rl_protocol:
                HtmlActivity.launchActivity(this, 105, this.mShareProUrl);
                return;
            default:
                return;
        }
    }

    /**
     * A RESULT_OK for request 1000, the PayActivity launch, queries stock again so the month cells
     * reflect the new state.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    requestRemainParkCardDate();
                    return;
                default:
                    return;
            }
        }
    }
}

/*
 * Lets a signed-in user pick a run of consecutive days on a calendar and buy single-day parking
 * cards for one of their bound plates. initData reads the park extras, fills the plate radio
 * buttons and asks the presenter for the remaining card count of each day. responseDateCard stores
 * those days in mDayList, enables them on the calendar and sets a default range. Calendar taps
 * move startTime/endTime, and setDayViewSelect turns that range back into selected days, a price
 * and a date label. Days with count -1, which initDefaultTime treats as already bought, form a
 * block from defaultStart to defaultEnd. The range may extend that block but always leaves it out
 * of the ordered and paid range.
 */
package com.telvator.yixingqd.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.View;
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
import com.telvator.yixingqd.util.DateFormatter;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.model.bean.DayParkCardBean;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarUtils;
import com.prolificinteractive.materialcalendarview.DayView;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.prolificinteractive.materialcalendarview.TimeUtil;
import com.prolificinteractive.materialcalendarview.bean.DayCardInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves as its own presenter callback, month-change listener and click listener. The shared state
 * is the selected range (startTime/endTime), the bought block
 * (defaultStart/defaultEnd/purchaseCount) and the day list from the last query.
 */
public class DayCardActivity extends BaseTitleCompatActivity<QueryRequest> implements
		OnMonthChangedListener,DateCardCallback<DayParkCardBean>, View.OnClickListener
{
	private TextView tvHead;
	private MaterialCalendarView widget;
	private TextView tvSelectedDate;
	private RadioGroup rgPlate;
	private TextView tvPrice;
	private TextView tvTime;
	private Button btnBuy;
	private Button btnBind;
	private RadioButton rbtnPlate1;
	private RadioButton rbtnPlate2;
	private RadioButton rbtnPlate3;
	
	private LinearLayout llNetworkError;
	private Button btnRefresh;
	
	/**
	 * Park id from the launch intent; it is sent with every remaining-count query and order check.
	 */
	private int parkId;
	private double parkPrice; // 单日停车价格
	/**
	 * Plate number of the checked radio button with any "·" removed; it stays null until a bound
	 * plate is checked.
	 */
	private String mPlateNum;
	private String json = "{'currentTime':1514563200000,'totalNubmer':20,'cardType':1,'carInfo':[],'parkId':11133783,'data':[{'card_starttime':1514563200000,'card_endtime':1513267199000,'remaining_number':12},{'card_starttime':1514649600000,'card_endtime':1514649599000,'remaining_number':12},{'card_starttime':1514736000000,'card_endtime':1514735999000,'remaining_number':12},{'card_starttime':1514822400000,'card_endtime':1514822399000,'remaining_number':12},{'card_starttime':1514908800000,'card_endtime':1514908799000,'remaining_number':0},{'card_starttime':1514995200000,'card_endtime':1514995199000,'remaining_number':12},{'card_starttime':1515081600000,'card_endtime':1515081599000,'remaining_number':12}]}";
	/**
	 * Makes onResume skip its first call, because initData has already filled the plate buttons.
	 */
	private boolean isFirst = true;
	/**
	 * Per-day card info from the last successful query; isCanSelect searches it to decide which
	 * days may join the range.
	 */
	private List<DayCardInfo> mDayList;

	/**
	 * Start of the first and last selected day in epoch millis. Both are 0 when nothing is
	 * selected, and startTime greater than endTime also counts as no selection.
	 */
	private long startTime;
	private long endTime;
	
	/**
	 * Day-start millis of the earliest and latest day with count -1; both stay 0 when no such day
	 * came back.
	 */
	private long defaultStart = 0;	//边界值
	private long defaultEnd = 0;	//边界值
	/**
	 * Number of returned days with count -1; the price subtracts it so those days are not charged
	 * again.
	 */
	private int purchaseCount = 0;

	private DecimalFormat mDecimal;  //价格格式
	/**
	 * Price shown and passed to the payment screen, never negative.
	 */
	private double sumPrice;
	/**
	 * Reused buffer for the selected-date label; getSelectTimeText rebuilds it and the confirm
	 * dialog sends its text on.
	 */
	private StringBuffer sBuffer;  //选日期Buffer
	/**
	 * Built on the first successful order check and reused afterwards; only its message changes.
	 */
	private AlertDialog.Builder mDialog;
	
	private String mShareProUrl;
	private String mPlateId;
	private String mParkName;
	private AppCompatCheckBox checkbox;
	private RelativeLayout rlProtocol;
	/**
	 * 1 selects the monthly-pay wording for the title, peak text and protocol label; any other
	 * value selects the shared-park wording.
	 */
	private int mMonthlyPay;

	// 选中的日期
	private Set<CalendarDay> mSelectedDay;
	private String format;  // 默认时间显示格式
	private TextView tvInvoicePrompt; // 发票提示语
	/**
	 * Orders days by epoch millis, oldest first, so the per-second list sent on is chronological.
	 */
	Comparator<CalendarDay> comparator = new Comparator<CalendarDay>()
	{
		@Override
		public int compare(CalendarDay o1, CalendarDay o2)
		{
			return Long.compare(o1.getCalendar().getTimeInMillis(), o2.getCalendar().getTimeInMillis());
		}
	};

	/**
	 * Multiple selection lets a range show as many selected days. The hidden top bar is replaced
	 * by tvHead, which onMonthChanged keeps in step with the month shown.
	 */
	private void fillWidget()
	{
		// Every day starts disabled; EnableWeekDecorator, added once counts arrive, re-enables
		// only the days the server returned.
		widget.addDecorator(new PrimeDayDisableDecorator());

		widget.setSelectionMode(MaterialCalendarView.SELECTION_MODE_MULTIPLE);

		Calendar instance = Calendar.getInstance();
		widget.setTopbarVisible(false);
		
		Calendar instance1 = Calendar.getInstance();
		// Bounds run from 1 January of this year to 31 December of next year, so users cannot page
		// outside that window.
		instance1.set(instance1.get(Calendar.YEAR),Calendar.JANUARY,1);
		
		Calendar instance2 = Calendar.getInstance();
		instance2.set(instance2.get(Calendar.YEAR)+1,Calendar.DECEMBER,31);

		widget.state().edit()
				.setMinimumDate(instance1.getTime())
				.setMaximumDate(instance2.getTime())
				.commit();
		
		tvHead.setText(CalendarUtils.CalendarTostr(DayCardActivity.this,instance,getString(R.string.default_year_month_format)));
	}
	
	@Override
	public void onMonthChanged(MaterialCalendarView widget, CalendarDay date)
	{
	    String dateStr = CalendarUtils.CalendarTostr(DayCardActivity.this, date.getCalendar(),getString(R.string.default_year_month_format));
		tvHead.setText(dateStr);
	}

	/**
	 * Only the label is written here; the range fields are left unchanged. Example with the bought
	 * block on days 10-11: a range 10-14 shows days 12 to 14, a range 7-11 shows days 7 to 9, and
	 * a range of exactly 10-11 shows the "not selected" text.
	 */
	private void getSelectTimeText()
	{
		sBuffer.setLength(0);
		long start = startTime, end = endTime;
		if(start == 0 || end == 0 || start > end){
			sBuffer.append("未选择购买时间");
		}else{
			// With a bought block, whichever range end sits on the block is moved past it, so the
			// label lists only the days still to buy.
			if(defaultStart != 0 || defaultEnd != 0){
				if(startTime == defaultStart && endTime == defaultEnd){
					sBuffer.append("未选择购买时间");
					return;
				}
				if(startTime == defaultStart){
					start = defaultEnd + 24*3600*1000L;
				}
				if(endTime == defaultEnd){
					end = defaultStart - 24*3600*1000L;
				}
			}
			// DateFormatter receives seconds as a string, hence the division by 1000. A single-day
			// range prints one date with no " - ".
			sBuffer.append(DateFormatter.formatDate(String.valueOf(start/1000)));
			if(!TimeUtil.isSameDayOfMillis(start, end)){
				sBuffer.append(" - ");
				sBuffer.append(DateFormatter.formatDate(String.valueOf(end / 1000)));
			}
		}
	}

	@Override
	protected QueryRequest providePresenter() {
		return new QueryRequest(this,this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if(intent != null){
			parkId = intent.getIntExtra("park_id",0);
			parkPrice = intent.getDoubleExtra("park_price",0);
			mParkName = intent.getStringExtra("park_name");
			mShareProUrl = intent.getStringExtra("protocol");
			mMonthlyPay = intent.getIntExtra("monthlypay", 0);
		}
		initialize();
		
		fillWidget();
		parserPlateJson();
		requestRemainParkCardDate();
		tvInvoicePrompt.setText(getString(R.string.format_pay_invoice_prompt));
		
		if(1 == mMonthlyPay){
			tvTime.setText(getString(R.string.format_pay_peak_period, ParkCache.getInstance().getAddress()));
			checkbox.setText(R.string.agree_monthly_park_protocol);
		}else{
			tvTime.setText(getString(R.string.format_pay_peak_period_share, ParkCache.getInstance().getAddress()));
			checkbox.setText(R.string.agree_share_park_protocol);
		}
	}

	private void initialize() {
		mDayList = new ArrayList<>();
		// Always two decimals, e.g. 25 shows as "25.00" and 0 as "0.00".
		mDecimal = new DecimalFormat("##0.00");
		mSelectedDay = new HashSet<>();
		sBuffer = new StringBuffer();
		format = getResources().getString(R.string.default_date_format);
	}

	@Override
	protected String getTitleString(){
		if(1 == mMonthlyPay){
			return getString(R.string.buy_day_card_plus);
		}
		return getString(R.string.buy_day_card_share);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_day_card;
	}

	@Override
	protected int getToolBarNavigationIcon() {
		return 0;
	}

	@Override
	protected void initView() {
		super.initView();
		tvHead = (TextView) findViewById(R.id.tv_head);
		widget = (MaterialCalendarView) findViewById(R.id.calendarView);
		tvSelectedDate = (TextView) findViewById(R.id.tv_selected_date);
		rgPlate = (RadioGroup) findViewById(R.id.rg_plate);
		tvPrice = (TextView) findViewById(R.id.tv_price);
		tvTime = (TextView) findViewById(R.id.tv_selected_time);
		tvInvoicePrompt = (TextView) findViewById(R.id.tv_selected_time_detail);
		btnBuy = (Button) findViewById(R.id.btn_buy);
		rbtnPlate1 = (RadioButton) findViewById(R.id.rbtn_plate1);
		rbtnPlate2 = (RadioButton) findViewById(R.id.rbtn_plate2);
		rbtnPlate3 = (RadioButton) findViewById(R.id.rbtn_plate3);
		btnBind = (Button) findViewById(R.id.btn_bind);
		checkbox = (AppCompatCheckBox) findViewById(R.id.checkbox);
		rlProtocol = (RelativeLayout) findViewById(R.id.rl_protocol);
		llNetworkError = (LinearLayout) findViewById(R.id.ll_network_error);
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
	}
	
	/**
	 * Fills the radio buttons from the bound-plate map (id to display text) in the key set's
	 * iteration order. The bind button shows while fewer than three plates are bound.
	 */
	private void parserPlateJson(){
		Map<String,String> map = TransportConfig.getInstance(this).getBindedCarNums();
		boolean isEmpty = map == null || map.size() == 0;
		Set<String> set = null;
        Iterator<String> ite = null;
		if(!isEmpty){
			set = map.keySet();
			ite = set.iterator();
			if(set.size() < 3){	//小于3个车牌，显示绑定按钮
				btnBind.setVisibility(View.VISIBLE);
			}else{	//3个车牌，隐藏绑定按钮
				btnBind.setVisibility(View.GONE);
			}
		}else{		//无绑定车牌
			btnBind.setVisibility(View.VISIBLE);
		}
        
		// Child i is shown only while i is below the map size. Each shown RadioButton takes the
		// next map entry, gets the plate text as its label and the id as its tag, and is hidden
		// again if the text is empty.
		for(int i = 0; i < rgPlate.getChildCount(); i++){
			View view = rgPlate.getChildAt(i);

			if(isEmpty){	//无绑定车牌
	        	view.setVisibility(View.GONE);
	        }else if(map.size() <= i){
	        	view.setVisibility(View.GONE);
	        }else{
	        	view.setVisibility(View.VISIBLE);
	        	String bindKey = null;
				String bindValue = null;
				if(view instanceof RadioButton){
					if(ite != null && ite.hasNext()){
						bindKey = ite.next();
						bindValue = map.get(bindKey);
                        Logger.logDebug("key：" + bindKey + "，value：" + bindValue);

					}
					if(TextUtils.isEmpty(bindValue)){
						view.setVisibility(View.GONE);
					}else{
						((RadioButton)view).setText(bindValue);
						view.setTag(bindKey);
					}
					
					// Only a checked button updates the current plate; with none checked,
					// mPlateNum and mPlateId keep their earlier values.
					if(((RadioButton) view).isChecked() && !TextUtils.isEmpty(bindValue)){
						mPlateNum = bindValue.replace("·","");
						mPlateId = bindKey;
					}
	        	}
		        	
	        }
		}
		
	}

	// 获取单日卡预约信息接口
	private void requestRemainParkCardDate(){
		// Card type 1 with the current plate. Remaining counts are asked per plate, so every plate
		// change triggers this query again.
		presenter.queryRemainingParkingCard(1,parkId,mPlateNum, DayParkCardBean.class);
	}

	// 按起止时间选中连续日期，遇到不可购买的日期则截止到前一天
	private void setDayViewSelect(){
		mSelectedDay.clear();
		if(startTime == 0 && endTime == 0){
			widget.clearSelection();
			return;
		}
		Logger.logDebug("2 : startTime:"+startTime+",endTime:"+endTime);
		long time = startTime;
		if(time <= endTime){
			// Steps in fixed 24-hour jumps, and isCanSelect matches card_starttime by exact
			// millis, so startTime must equal a returned card_starttime.
			for(; time <= endTime; time += 24*3600*1000L){
				CalendarDay day = CalendarDay.from(new Date(time));
				if(!isCanSelect(time)){
					// Shortening endTime here also changes the range that later label, price and
					// order steps read.
					endTime = time - 24*3600*1000L;
					ToastShort(day.getMonth() + 1 + "月" + day.getDay() + "号剩余共享车位为0，无法购买");
					break;
				}
				mSelectedDay.add(day);
			}
			Logger.logDebug("3 : startTime:"+startTime+",endTime:"+endTime);
			widget.setDateSelected(new ArrayList<CalendarDay>(mSelectedDay));
			return;
		}
		widget.clearSelection();
	}

	// 该日有剩余车位或已购买时可选
	private boolean isCanSelect(long time){
		// Linear search with exact millis equality. A day missing from mDayList is not selectable,
		// and a day with count -1 is selectable even with nothing remaining.
		for(DayCardInfo dayCardInfo : mDayList){
			if(dayCardInfo.getCard_starttime() == time && (dayCardInfo.getRemaining_number() > 0 || dayCardInfo.getCount() == -1)){
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected void setListener() {
		super.setListener();
		btnBuy.setOnClickListener(this);
		btnBind.setOnClickListener(this);
		rlProtocol.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
		widget.setOnMonthChangedListener(this);
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Buying needs the protocol checkbox; unchecking it disables the buy button again.
				btnBuy.setEnabled(isChecked);
			}
		});
		rgPlate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(RadioGroup radioGroup, int i) {
	            // Each case copies the plate text without "·" and the id stored in the tag by
	            // parserPlateJson; the empty-text check skips buttons that got no plate.
	            switch(i){
	                case R.id.rbtn_plate1:
                        CharSequence plateText = rbtnPlate1.getText();
                        if(!TextUtils.isEmpty(plateText)){
                            mPlateNum = plateText.toString().replace("·","");
                            mPlateId = rbtnPlate1.getTag().toString();
                        }
	                    break;
	                case R.id.rbtn_plate2:
						CharSequence plateText1 = rbtnPlate2.getText();
						if(!TextUtils.isEmpty(plateText1)){
							mPlateNum = plateText1.toString().replace("·","");
							mPlateId = rbtnPlate2.getTag().toString();
						}
	                    break;
	                case R.id.rbtn_plate3:
						CharSequence plateText2 = rbtnPlate3.getText();
						if(!TextUtils.isEmpty(plateText2)){
							mPlateNum = plateText2.toString().replace("·","");
							mPlateId = rbtnPlate3.getTag().toString();
						}
	                    break;
	            }
	            
                // Runs for any checked change, so counts and default range reload for the new
                // plate.
                requestRemainParkCardDate();
	        }
	    });

		widget.setOnDateChangedListener(new OnDateSelectedListener() {
			@Override
			public void onDateSelected(DayView dayView,
					MaterialCalendarView CalendarView, CalendarDay day,
					boolean selected) {
				final long millis = day.getDate().getTime();
				
				// A tap only moves the range ends; setDayViewSelect below decides which days end
				// up selected.
				if(selected){
					mSelectedDay.add(day);
					Logger.logError("1 : startTime:"+startTime+",endTime:"+endTime);
					if(startTime != 0 && endTime != 0){
						if(defaultStart != 0 && defaultEnd != 0){
							Logger.logError("defaultStart:"+defaultStart+",defaultEnd:"+defaultEnd+",now:"+millis);
							// The range may grow past the bought block on one side only. Example
							// with block 10-11 and range 10-13: tapping day 8 shows the toast and
							// resets startTime to day 10, leaving 10-13. The next branch handles
							// the same case on the other side.
							if(millis < defaultStart && endTime != defaultEnd){	//第一个购买日期之前
								ToastShort("每次购买需选择连续时间段，请重新选择");
								startTime = defaultStart;
							}else if(millis > defaultEnd && startTime != defaultStart){
								ToastShort("每次购买需选择连续时间段，请重新选择");
								endTime = defaultEnd;
							}else{
								// No block: a tap after startTime becomes the new end and any
								// other tap the new start. Example: with range 5-7, tapping 9
								// gives 5-9 and tapping 3 gives 3-7.
								if(startTime < millis){
									endTime = millis;
								}else{
									startTime = millis;
								}
							}
						}else{
							if(startTime < millis){
								endTime = millis;
							}else{
								startTime = millis;
							}
						}
					} else{
					    // First tap with no range yet selects that one day.
					    startTime = millis;
                        endTime = startTime;
					}
				}else{
					mSelectedDay.remove(day);
					// Unselecting the start day moves the start one day later. If it was the only
					// day, the range falls back to the bought block or to no selection.
					if(startTime == millis){		//选中第一个购买日期，点击取消
						if(startTime == endTime){	//startTime = endTime，默认startTime=defaultStart和endTime=defaultEnd
							if(defaultStart != 0 && defaultEnd != 0){
								startTime = defaultStart;
								endTime = defaultEnd;
							}else{
								startTime = 0;
								endTime = 0;
							}
						}else{
							startTime = millis+24*3600*1000L;	//后移一天
						}
					}else if(defaultStart != 0 && millis <= defaultStart-24*3600*1000L){	//第一个购买日期之前的点击取消
						startTime = defaultStart;
					}else{
						// Any other unselect cuts the range off just before the tapped day, e.g.
						// range 5-9 with day 7 unselected becomes 5-6.
						endTime = millis-24*3600*1000L;
					}
				}
				setDayViewSelect();

				List<CalendarDay> list = new ArrayList<>(mSelectedDay);
				Collections.sort(list,comparator);
				
				sBuffer.setLength(0);
				mSelectedTime.clear();
				int num = list.size();
				for (CalendarDay calendarDay : list) {
                    // Selected days are kept in seconds, oldest first; the buy button only checks
                    // that this list is not empty.
                    mSelectedTime.add(calendarDay.getCalendar().getTimeInMillis()/1000);
				}
				
				// The selection covers the bought block, so its days are subtracted. Example:
				// price 10, 5 selected days, 2 of them with count -1, gives 30.00. The result is
				// clamped at 0.
				double price = parkPrice * (num-purchaseCount);
				sumPrice = price < 0 ? 0 : price;
				
				String format = mDecimal.format(sumPrice);
				tvPrice.setText(format);

				getSelectTimeText();
				tvSelectedDate.setText(sBuffer.toString());
			}
		});
	}

	@Override
	public void onErrorResponse(String result) {
		// The isFinishing checks keep late network replies from touching views of a closing
		// activity.
		if(isFinishing()) return;
		if(llNetworkError != null){
        	// Shows the error panel whose refresh button repeats the query.
        	llNetworkError.setVisibility(View.VISIBLE);
        }
	}

	@Override
	public void onOrderErrorResponse(String result) {
		if(isFinishing()) return;
		// Re-enables the buy button that onClick disabled while the order check ran.
		btnBuy.setEnabled(true);
		ToastShort(getString(R.string.date_card_order_fail));
	}

	public void showLoading() {

	}

	public void hideLoading() {

	}

	@Override
	public void responseDateCard(DayParkCardBean result) {
		if(isFinishing()) return;
		if(llNetworkError != null){
        	llNetworkError.setVisibility(View.GONE);
        }
		
		
		// Resets all derived state before reading the new days. purchaseCount must be 0 here
		// because initDefaultTime uses 0 to seed its min/max.
		mDayList.clear();
		defaultStart = 0;
		defaultEnd = 0;
		purchaseCount = 0;
		sumPrice = 0;
		tvPrice.setText(mDecimal.format(sumPrice));
		tvSelectedDate.setText("未选择购买时间");
		// An empty day list returns here, so the first-day check in initializeDefault always has
		// at least one entry.
		if(widget == null || result.getData() == null || result.getData().size() <= 0) return;
		mDayList.addAll(result.getData());
		for (DayCardInfo dayCardInfo : result.getData()) {
			// isBuy becomes true when at least one returned day has a card left; the buy button
			// needs it.
			if(dayCardInfo.getRemaining_number() > 0){
				isBuy = true;
				break;
			}
		}
		widget.addDecorator(new EnableWeekDecorator(result.getData()));
		// Passes the day list and total count to the calendar so it can show remaining cards per
		// day.
		widget.setDayRemainCard(result.getData(), result.getTotalNubmer());
		
		initializeDefault(result);
		
	}

	/**
	 * @Description 初始化边界值和默认值
	 */
	private void initializeDefault(DayParkCardBean result){
		sBuffer.setLength(0);
		mSelectedTime.clear();
		mSelectedDay.clear();
		widget.clearSelection();
		startTime = 0;
		endTime = 0;
		
		initDefaultTime(result.getData());
		
		if(defaultStart != 0 && defaultEnd != 0){
			startTime = defaultStart;
			endTime = defaultEnd;
		}else if(result.getData().get(0).getRemaining_number() > 0){
			Calendar newCalendar = Calendar.getInstance();
			newCalendar.setTimeInMillis(result.getData().get(0).getCard_starttime());
			widget.setSelectedDate(newCalendar);
			sBuffer.append(CalendarUtils.CalendarTostr(DayCardActivity.this,newCalendar, format));
			mSelectedTime.add(newCalendar.getTimeInMillis()/1000);
			tvPrice.setText(mDecimal.format(sumPrice = parkPrice));
			startTime = CalendarDay.from(newCalendar).getDate().getTime();
			endTime = startTime;
			mSelectedDay.add(CalendarDay.from(newCalendar));
		}
                getSelectTimeText();
                tvSelectedDate.setText(sBuffer.toString());
    }
	
	/**
	 * 
	 * @Description 初始化已购买时间的边界值
	 */
	private void initDefaultTime(List<DayCardInfo> dayCardInfos){
		// Scans only count -1 entries. The first one seeds both min and max while purchaseCount is
		// still 0, and every hit then adds one to purchaseCount.
		long max = 0;
		long min = 0;
		if(dayCardInfos != null && dayCardInfos.size() > 0) {
            for (DayCardInfo dayCardInfo : dayCardInfos) {
                if (dayCardInfo.getCount() == -1) {
                    if (purchaseCount == 0) {
                        max = dayCardInfo.getCard_starttime();
                        min = dayCardInfo.getCard_starttime();
                    }
                    if (min > dayCardInfo.getCard_starttime()) {
                        min = dayCardInfo.getCard_starttime();
                    }
                    if (max < dayCardInfo.getCard_starttime()) {
                        max = dayCardInfo.getCard_starttime();
                    }
                    purchaseCount++;
                }
            }
        }
		// Example: count -1 days starting on days 3 and 5 give defaultStart at day 3's start,
		// defaultEnd at day 5's start and purchaseCount 2.
		if(max != 0 && min != 0){
			defaultEnd = TimeUtil.getDayStartTime(max);
			defaultStart = TimeUtil.getDayStartTime(min);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode != RESULT_OK){ return; }
		// 1000 is the request code used when starting the payment screen; a successful payment
		// reloads the counts so bought days show as taken.
		if(requestCode == 1000){	//购买日期成功
			requestRemainParkCardDate();
		}
	}

	/**
	 * 打开单日卡购买页，未登录时跳转登录页
	 * @param context
	 * @param parkId
	 * @param price
	 * @param parkName
	 */
	public static void launchActivity(Context context,int parkId,double price,String parkName,String protocolUrl,int monthlyPay){
		// Without a login, the login screen opens instead and no park extras are passed.
		if(context != null){
			Intent intent;
			if (!TransportConfig.getInstance(context).isLoggedIn()){
				Toast.makeText(context, context.getResources().getString(R.string.please_frist_login), Toast.LENGTH_SHORT).show();
				intent = new Intent(context,LoginActivity.class);
			}else{
				intent = new Intent(context,DayCardActivity.class);
				intent.putExtra("park_id", parkId);
				intent.putExtra("park_price", price);
				intent.putExtra("park_name", parkName);
				intent.putExtra("protocol", protocolUrl);
				intent.putExtra("monthlypay", monthlyPay);
			}
			context.startActivity(intent);
		}
	}

	@Override
	protected void onClickToolBarNavigationIcon() {
		finish();
	}
	
	@Override
    public void onClick(View v) {
        switch(v.getId()){
        //去购买
        case R.id.btn_buy:
        	if (!TransportConfig.getInstance(this).isLoggedIn()){
    			ToastShort(R.string.please_frist_login);
    			Intent intent = new Intent(DayCardActivity.this,LoginActivity.class);
    			startActivity(intent);
    			return;
    		}
			// Set by responseDateCard when any returned day still has cards.
			if(!isBuy){
				ToastShort("最近七天的套餐已售完");
				return;
			}

        	if(mSelectedTime == null || mSelectedTime.size() == 0){
        		ToastShort(R.string.please_choose_time);
        		return;
        	}
        	
        	if(TextUtils.isEmpty(mPlateNum)){
        		ToastShort(R.string.please_first_bind_plate);
        		return;
        	}
        	
        	long start = startTime;
        	long end = endTime;
        	
        	// Same block-skipping as getSelectTimeText, so the checked order covers only days not
        	// yet bought. 24*3600*1000 is 86,400,000 and fits in an int.
        	if(startTime == defaultStart){
				start = defaultEnd + 24*3600*1000;
			}
        	if(endTime == defaultEnd){
        		end = defaultStart - 24*3600*1000;
			}
			
        	//在请求没返回前置灰
        	btnBuy.setEnabled(false);
            // The end is pushed to the last second of its day, e.g. end 86,400,000 ms becomes
            // (86,400,000 + 86,399,000) / 1000 = 172,799 s. Both bounds go to the presenter in
            // seconds.
            presenter.checkCardOrder(start/1000, (end+(24*3600-1)*1000)/1000, String.valueOf(parkId), mPlateNum, 1, mMonthlyPay, this, DayParkCardBean.class);
        	break;
        case R.id.btn_bind:
        	if (!TransportConfig.getInstance(this).isLoggedIn()){
    			ToastShort(R.string.please_frist_login);
    			Intent intent = new Intent(DayCardActivity.this,LoginActivity.class);
    			startActivity(intent);
    		}else{
    			// After binding, onResume rebuilds the plate buttons from the refreshed map.
    			Intent intent = new Intent(DayCardActivity.this,PlateBindActivity.class);
        		startActivity(intent);
    		}
        	break;
        case R.id.rl_protocol:
        	// 105 is passed through to HtmlActivity unchanged together with the protocol link from
        	// the launch intent.
        	HtmlActivity.launchActivity(this, 105, mShareProUrl);
        	break;
        case R.id.btn_refresh:
        	requestRemainParkCardDate();
        	break;
        default:
            break;
        }
    }

	@Override
	public void responseDateCardOrder(DayParkCardBean result) {
		if(isFinishing()) return;
		// The button is re-enabled first so every return path below leaves it usable.
		btnBuy.setEnabled(true);
		if(result == null){
			ToastShort(getString(R.string.date_card_order_fail));
			return;
		}
		// Ret "1" means the order check passed, and the server's message is shown for
		// confirmation; any other ret only shows the message as a toast.
		if("1".equals(result.getRet())){
			if(mDialog == null){
				mDialog = new AlertDialog.Builder(this);
		        mDialog.setPositiveButton(R.string.pickerview_submit, new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	// Reads the fields when the button is pressed, so the payment screen gets
		            	// the range, price and plate current at that moment.
		            	Intent intent = new Intent(DayCardActivity.this,PayActivity.class);
		            	intent.putExtra("card_date",sBuffer.toString());
		            	intent.putExtra("plate_number",mPlateNum);
		            	intent.putExtra("sum_price",sumPrice < 0 ? 0 : sumPrice);
		            	intent.putExtra("park_id",parkId);
		            	intent.putExtra("plate_id",mPlateId);
		            	intent.putExtra("monthlypay", mMonthlyPay);
		            	intent.putExtra("peakPeriod", tvTime.getText().toString());
						intent.putExtra("card_type",1);
						long start = startTime;
						long end = endTime;
						// Recomputes the paid range the same way as onClick, so the payment screen
						// gets exactly the checked dates.
						if(startTime == defaultStart){
							start = defaultEnd + 24*3600*1000L;
						}
						if(endTime == defaultEnd){
							end = defaultStart - 24*3600*1000L;
						}
						intent.putExtra("card_starttime",start / 1000);
						intent.putExtra("card_endtime",(end +(24*3600-1)*1000) / 1000);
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
	        mDialog.setMessage(result.getMsg());
			mDialog.show();
		}else{
			ToastShort(result.getMsg());
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Later resumes, for example after returning from binding a plate, refresh the plate
		// buttons without querying counts again.
		if(!isFirst){
			parserPlateJson();
        }else{
			isFirst = false;
		}
	}

	/**
     * 默认禁用所有日期
     */
    private static class PrimeDayDisableDecorator implements DayViewDecorator
    {
        private static boolean[] PRIME_TABLE = {
                true, true, true, true, true, true,
                true, true, true, true, true, true, true, true, true, true, true, true, true, true, true,
                true, true, true, true, true, true, true, true, true, true, true, true, true, true
        };

        @Override
        public boolean shouldDecorate(CalendarDay day, int CalendarMonth) {
            // Indexed by day of month. Every entry shown is true, so each day it covers is marked
            // for disabling.
            return PRIME_TABLE[day.getDay()];
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.setDaysDisabled(true); //禁用
        }
    }
    /**
     * False until a count query returns a day with cards left; nothing in this activity sets it
     * back to false.
     */
    private boolean isBuy = false;

    private static class EnableWeekDecorator implements DayViewDecorator {

        private List<DayCardInfo> dayCards;
        public EnableWeekDecorator(List<DayCardInfo> dayCards) {
            this.dayCards = dayCards;
        }

        @Override
        public boolean shouldDecorate(CalendarDay day, int month) {
            boolean decorate = false;
            if (null != dayCards && dayCards.size()>0){
                for (DayCardInfo dayCardInfo : dayCards) {
                    if (TimeUtil.isSameDayOfMillis(day.getCalendar().getTimeInMillis(), dayCardInfo.getCard_starttime())){
                        decorate = true;
                    }
                }
            }
            return decorate;
        }
        @Override
        public void decorate(DayViewFacade view) {
            view.setDaysDisabled(false);
        }
    }

}

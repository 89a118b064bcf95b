/*
 * Shows one car park's details, lets the user estimate a parking fee for a chosen time span and,
 * where the park allows booking, reserve a space for one of their plates. The park comes either as
 * a parcelable extra or is fetched by id: locating starts, responseData asks the NaviManager
 * presenter for nearby parks, and responseParks takes the first result. setData then requests the
 * fee rules, fills the views and, when booking is enabled, builds the order popup. Two linked
 * wheels of quarter-hour times feed calculateParkRule, which reruns whenever a wheel moves or the
 * rules arrive. Booking is a two-step request: first the user's plates, then the reservation that
 * leads to payment.
 */
package com.telvator.yixingqd.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.cache.ParkCache;
import com.telvator.yixingqd.event.EventMessage;
import com.telvator.yixingqd.util.FormatUtil;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.util.ParkFeeCalculator;
import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.session.TransportConfig;
import com.telvator.yixingqd.model.bean.AroundShareParksBean;
import com.telvator.yixingqd.model.bean.ChargePointInfoBean;
import com.telvator.yixingqd.model.bean.OrderBeanResponse;
import com.telvator.yixingqd.model.bean.OrderConfirmResponse;
import com.telvator.yixingqd.model.bean.ParkInfoBean;
import com.telvator.yixingqd.model.bean.ParkRulesBean;
import com.telvator.yixingqd.presenter.DataCallback;
import com.telvator.yixingqd.presenter.NaviManager;
import com.telvator.yixingqd.presenter.ParkRuleCallback;
import com.telvator.yixingqd.net.ApiRequest;
import com.telvator.yixingqd.net.ResponseCallback;
import com.telvator.yixingqd.net.UrlSigner;
import com.telvator.yixingqd.ui.weight.CollideScrollView;
import com.telvator.yixingqd.ui.weight.wheel.view.WheelView;
import com.telvator.yixingqd.ui.weight.wheel.adapter.ArrayWheelAdapter;
import com.telvator.yixingqd.ui.weight.wheel.listener.OnItemSelectedListener;
import com.telvator.yixingqd.ui.weight.wheel.view.WheelOptions;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the DataCallback and ParkRuleCallback for its own NaviManager presenter, so location,
 * park and rule results come back through the response methods below.
 */
public class AroundParkDetailActivity extends BaseTitleCompatActivity<NaviManager> implements DataCallback,View.OnClickListener,ParkRuleCallback<ParkRulesBean>{
    private LinearLayout llRemainParkNum;
    private TextView tvDetailNum;
    private TextView tvDetailParkName;
    private TextView tvDetailDistance;
    private TextView tvDetailAddress;
    private ImageView ivDetailNavigate;
    private TextView tvDetailPeriod;
    /**
     * Start and end labels currently selected on the two time wheels, in the same text form as the
     * mPickerTimes entries; initPicker sets both before the user touches a wheel.
     */
    private String chooseTime2;
    private String chooseTime1;
    private WheelView options1;
    private WheelView options2;
    private TextView tvPrice;
    private WheelOptions mWheelOptions;
    private BigDecimal mBigDecimal;
    private ParkRulesBean mRule;
    /**
     * Index of the start wheel, kept so the end-wheel listener can push the end one slot past the
     * start.
     */
    private int fristIndex;
    private int picker2;
    private int picker1;
    private long parkClosedTime;
    /**
     * Plates returned by the pre-reserve request; created only in setData when the park's book
     * flag is 1, the same case in which the order button is made visible.
     */
    private List<OrderBeanResponse.CarNumbersBean> mCarNums;
    private View mOrderView;
    private PopupWindow mOrderPopWindow;
    private WheelView mArriveTime;
    private WheelView mPlateView;
    private TextView mOkView;
    private TextView mCancelView;
    private FrameLayout flParkRule;
    /**
     * 97 quarter-hour labels shared by both wheels; index n is n*15 minutes after midnight, so
     * index 96 is the end of the day.
     */
    private ArrayList<String> mPickerTimes = new ArrayList<>();
    /**
     * Arrival window sent as later with the reservation, in hours: 0.5 for the first arrival item,
     * 1 for the second.
     */
    private String later="0.5";
    private String mParkId;
    /**
     * Plate chosen in the popup; loadOrderConfirmInfo sends nothing while it is null.
     */
    private OrderBeanResponse.CarNumbersBean carNum;
    private String mCurrentAddress;
    private LatLng mCurrentLatlng;
    private String mCity;
    private Button mOrderButton;

    private ParkInfoBean mParkInfo;
    private ImageView ivPark;
    private CollideScrollView mScrollView;
    /**
     * Shared by the popup's OK and cancel views: OK submits the reservation first, then either
     * view closes the popup, which restores the window alpha through the dismiss listener.
     */
    private View.OnClickListener mOrderOnClickListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.tv_layout_order_ok){
                loadOrderConfirmInfo();
            }
            if(mOrderPopWindow!=null&&mOrderPopWindow.isShowing()){
                mOrderPopWindow.dismiss();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_around_park_detail;
    }

    @Override
    protected int getToolBarNavigationIcon() {
        return 0;
    }

    @Override
    protected String getTitleString() {
        return getString(R.string.park_detail);
    }

    @Override
    protected void initView() {
        super.initView();
        ivPark = (ImageView) findViewById(R.id.iv_park);

        llRemainParkNum = (LinearLayout) findViewById(R.id.ll_remain_park_num);
        tvDetailNum = (TextView) findViewById(R.id.tv_detail_num);
        tvDetailParkName = (TextView) findViewById(R.id.tv_detail_park_name);
        tvDetailDistance = (TextView) findViewById(R.id.tv_detail_distance);
        tvDetailAddress = (TextView) findViewById(R.id.tv_detail_address);
        ivDetailNavigate = (ImageView) findViewById(R.id.iv_detail_navigate);
        tvDetailPeriod = (TextView) findViewById(R.id.tv_detail_period);
        options1 = (WheelView) findViewById(R.id.options1);
        options2 = (WheelView) findViewById(R.id.options2);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        flParkRule = (FrameLayout) findViewById(R.id.fl_park_rule);

        // Same digit font for the free-space count and the price.
        Typeface typeface= Typeface.createFromAsset(getAssets(),"fonts/DINCOND-REGULAR.OTF");
        tvDetailNum.setTypeface(typeface);
        tvPrice.setTypeface(typeface);

        mOrderButton = (Button) findViewById(R.id.btn_sample_around_park_layout_order);
        mScrollView=(CollideScrollView)findViewById(R.id.sv_sample_around_park_layout_pop);


    }

    /**
     * Registers for EventBus events, undone in onDestroy, then gets the park from the park_info
     * extra or, failing that, by locating first and looking up the park_id extra; the loading
     * layout covers the page until responseParks fills it.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        //注册eventbus
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        if(intent!=null){
            mParkInfo = intent.getParcelableExtra("park_info");
        }
        if(mParkInfo==null){
            setLoadingShow();
            mScrollView.setVisibility(View.GONE);
            mLoadingLayout.setVisibility(View.VISIBLE);
            // With no park_id the page goes straight to the failure state; otherwise the lookup
            // continues in responseData once locating reports.
            mParkId = intent.getStringExtra("park_id");
            if(TextUtils.isEmpty(mParkId)){
                setFailShow();
            }else{
                presenter.startLocating();
            }
        }else{
            setData(true);
        }
        // 获取缓存的数据
        mCity = ParkCache.getInstance().getCityId();
        // The cached location and address are what the navigate icon routes from.
        mCurrentLatlng = ParkCache.getInstance().getLocation();
        mCurrentAddress = ParkCache.getInstance().getCityName();

        // 初始化导航功能
        presenter.initNavi(this);
        // Sets chooseTime1 and chooseTime2, which responseParkRule reads when the rules arrive.
        initPicker();
    }

    /**
     * Returns the fee for parking from startTime to endTime on the same day, both as hour:minute
     * text; 0 with a toast while no rule with first-day data is loaded; or -2 when the end is not
     * after the start. Both times become milliseconds since midnight, e.g. 08:15 gives 8*3600000 +
     * 15*60000 = 29700000. ParkFeeCalculator turns the span into a fee, and FormatUtil rounds it.
     */
    protected double calculateParkRule(String startTime,String endTime,ParkRulesBean rule) {
        if(rule==null||rule.getFirstday()==null){
            Toast.makeText(this,R.string.please_first_obtain_park_rule,Toast.LENGTH_SHORT).show();
            return 0;
        }
        String[] time1Array = startTime.split(":");
        long curMillis = Integer.parseInt(time1Array[0])*60*60*1000+Integer.parseInt(time1Array[1])*60*1000;
        String[] time2Array = endTime.split(":");
        long millis = Integer.parseInt(time2Array[0])*60*60*1000+Integer.parseInt(time2Array[1])*60*1000+0;
        // 结束时间不晚于开始时间
        if(startTime.compareTo(endTime)>=0) {
            // A plain string comparison orders the times correctly only because every label is
            // zero-padded to the same width, e.g. 09:45 sorts before 10:00.
            return -2;
        }
        Logger.logInfo("millis"+millis+",curMillis:"+curMillis+",unitMills:"+(millis-curMillis)/60000L);
        return FormatUtil.roundDouble(ParkFeeCalculator.calculateFee(curMillis,millis,rule));
    }

    /**
     * 初始化View
     *
     */
    private void initOrderView() {
        // Looks the popup's controls up in mOrderView, so it must run after setData inflates that
        // layout.
        mOkView = (TextView) mOrderView.findViewById(R.id.tv_layout_order_ok);
        mCancelView = (TextView) mOrderView.findViewById(R.id.tv_layout_order_cancel);
        mArriveTime = (WheelView) mOrderView.findViewById(R.id.wv_layout_order_view_wheel_time);
        mPlateView = (WheelView) mOrderView.findViewById(R.id.wv_layout_order_view_wheel_plate);
    }

    /**
     * 初始化停车时段选择器
     *
     */
    private void initPicker() {
        // Binds the two wheels as start and end pickers over the same time list.
        mWheelOptions= new WheelOptions<>(options1, options2);
        options1.setCyclic(false);
        options2.setCyclic(false);
        DecimalFormat df = new DecimalFormat("00");
        // Builds 97 labels from 00:00 in 15-minute steps. The loop adds a label before it checks
        // i, then breaks at i==96, so the last label has hour 24 and minute 00. For i=5,
        // total_minute is 75, giving hour 01 and minute 15.
        int total_minute= 0;
        int i= 0;
        while(true){
            String hour = df.format(total_minute / 60);
            String minute = df.format(total_minute % 60);
            String time = getResources().getString(R.string.format_time, hour, minute);
            total_minute += 15;
            mPickerTimes.add(time);
            if(i==96){
                break;
            }
            i++;
        }
        // Start wheel: when the new start is not before the end, the end wheel moves one slot past
        // the start and the price is recomputed. At the last slot both wheels sit on 96, the
        // second calculation returns -2 again, and the price shows zero.
        mWheelOptions.setPicker(mPickerTimes,mPickerTimes, new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                fristIndex=index;
                chooseTime1 = mPickerTimes.get(index);
                double pricePerHour = calculateParkRule(chooseTime1,chooseTime2,mRule);
                if(pricePerHour==-2){
                    int index2=0;
                    if(index==96){
                        index2=96;
                        mWheelOptions.setCurrentItems(index2,index2);
                    }else{
                        index2 =index+1;
                        mWheelOptions.setCurrentItems(index,index2);
                    }
                    chooseTime2 = mPickerTimes.get(index2);
                    pricePerHour = calculateParkRule(chooseTime1,chooseTime2,mRule);
                }
                // Negative results, including -2, are shown as a zero price.
                if(pricePerHour<0) pricePerHour=0;
                tvPrice.setText(FormatUtil.formatTwoDecimals(pricePerHour));
            }
        },new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // End wheel: an end at or before the start snaps back to one slot after the
                // remembered start index, e.g. start 40 (10:00) with end 38 moves the end to 41
                // (10:15).
                chooseTime2 = mPickerTimes.get(index);
                double pricePerHour = calculateParkRule(chooseTime1,chooseTime2,mRule);
                if(pricePerHour==-2){
                    int index2=0;
                    if(fristIndex==96){
                        index2=96;
                        mWheelOptions.setCurrentItems(fristIndex,index2);
                    }else{
                        index2 =fristIndex+1;
                        mWheelOptions.setCurrentItems(fristIndex,index2);
                    }
                    chooseTime2 = mPickerTimes.get(index2);
                    pricePerHour = calculateParkRule(chooseTime1,chooseTime2,mRule);
                }
                if(pricePerHour<0) pricePerHour=0;
                tvPrice.setText(FormatUtil.formatTwoDecimals(pricePerHour));

            }
        });
        Calendar calendar = Calendar.getInstance();
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // Preselects the quarter-hour that contains the current time and the slot after it, e.g.
        // 13:40 gives (13*60+40)/15 = 54 (13:30) and 55 (13:45).
        int index1 = (hourOfDay*60+minute)/15;
        int index2=0;
        if(index1==96){
            index2=96;
        }else{
            index2=index1+1;
        }
        fristIndex=index1;
        mWheelOptions.setCurrentItems(index1,index2);
        picker1=index1*15;
        picker2=(index1+1)*15;
        chooseTime1 = mPickerTimes.get(index1);
        chooseTime2 = mPickerTimes.get(index2);
        // The price starts at zero until responseParkRule recomputes it from the loaded rules.
        tvPrice.setText(FormatUtil.formatTwoDecimals(0));

    }


    /**
     * 加载预约信息
     */
    private void loadOrderInfo(final View view) {
        // Pre-reserve step: it needs a stored mobile number, otherwise it sends the user to login
        // and stops.
        final String phone = TransportConfig.getInstance(this).getMobile();
        if(TextUtils.isEmpty(phone)){
            ToastShort(getString(R.string.please_frist_login));
            Intent intent = new Intent(this,LoginActivity.class);
            startActivity(intent);
            return;
        }
        Map<String,String> params = new HashMap<>();
        params.put("action","prereservecar");
        params.put("comid",String.valueOf(mParkInfo.getId()));
        params.put("mobile",phone);
        // Action, park id and mobile go into a signed url for the car interface; the reservation
        // step builds its url the same way.
        String url = UrlSigner.buildSignedUrl(ApiUrls.carInterUrl,params);
        Logger.logDebug("url:"+url);
        ApiRequest<OrderBeanResponse> request = new ApiRequest<>(this, url, OrderBeanResponse.class, new ResponseCallback<OrderBeanResponse>() {

            @Override
            public void onResponse(OrderBeanResponse response) {

                // return_code 1 means success. The plate list is replaced rather than appended to,
                // so repeated taps do not duplicate plates. The popup then opens anchored on the
                // clicked order button, with the window dimmed to 0.7.
                if(response!=null&&response.getReturn_code()==1){
                    mCarNums.clear();
                    mCarNums.addAll(response.getCar_numbers());
                    showOrderPopWindow(view);
                    backgroundAlpha(0.7f);
                }else if(response!=null){
                    ToastShort(response.getReturn_msg());
                }
            }

            @Override
            public void onErrorResponse(String error) {
                Logger.logError("error:"+error);
                ToastShort("未获取到预约信息");
            }
        });
        request.setShowLoading(true);
        request.send();
    }

    /**
     * 提交预约信息
     */
    private void loadOrderConfirmInfo(){
        // Reservation step, started from the popup's OK view; it sends the chosen plate and the
        // arrival window in later.
        final String phone = TransportConfig.getInstance(this).getMobile();
        if(TextUtils.isEmpty(phone)){
            finish();
        }
        if(carNum==null){
            return;
        }
        Map<String,String> params = new HashMap<>();
        params.put("action","reservecar");
        params.put("comid",String.valueOf(mParkInfo.getId()));
        params.put("mobile",phone);
        params.put("later",later);
        params.put("car_number",carNum.getCar_number());
        String url = UrlSigner.buildSignedUrl(ApiUrls.carInterUrl,params);
        Logger.logDebug("url:"+url);
        ApiRequest<OrderConfirmResponse> request = new ApiRequest<>(this, url, OrderConfirmResponse.class, new ResponseCallback<OrderConfirmResponse>() {

            @Override
            public void onResponse(OrderConfirmResponse response) {

                // On success PayActivity receives type 1, the park name and id, the chosen plate
                // bean and the whole confirm response.
                if(response!=null&&response.getReturn_code()==1){
                    Intent intent = new Intent(AroundParkDetailActivity.this, PayActivity.class);
                    intent.putExtra("type",1);
                    intent.putExtra("name", mParkInfo.getName());
                    intent.putExtra("num",carNum);
                    intent.putExtra("data",response);
                    intent.putExtra("park_id",mParkInfo.getId());
                    startActivity(intent);
                }else if(response!=null){
                    ToastShort(response.getReturn_msg());
                }
            }

            @Override
            public void onErrorResponse(String error) {
                Logger.logError("error:"+error);
            }
        });
        request.setShowLoading(true);
        request.send();
    }


    /**
     * 设置预约数据
     *
     */
    private void setOrderData() {
        // 初始化到达时间数据
        List<String> arrivalTime = new ArrayList<>();
        // Item order matters: the listener maps index 0 to later=0.5 and any other index to 1.
        arrivalTime.add("半小时内到达");
        arrivalTime.add("1 小时内到达");

        mArriveTime.setCyclic(false);
        mArriveTime.setAdapter(new ArrayWheelAdapter<>(arrivalTime,arrivalTime.size()));
        mArriveTime.setGravity(Gravity.CENTER);
        mArriveTime.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if(index==0){
                    later="0.5";
                }else{
                    later="1";
                }
            }
        });
        List<String> plates = new ArrayList<>();
        // The plate wheel lists the car_number of each bean in mCarNums in the same order, so a
        // wheel index is also an index into mCarNums.
        for (OrderBeanResponse.CarNumbersBean bean:mCarNums){
            plates.add(bean.getCar_number());
        }
        mPlateView.setCyclic(false);
        mPlateView.setAdapter(new ArrayWheelAdapter<>(plates,plates.size()));
        mPlateView.setGravity(Gravity.CENTER);
        mPlateView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                carNum = mCarNums.get(index);
            }
        });

    }

    private void setOrderListener(){

        mOkView.setOnClickListener(mOrderOnClickListener);
        mCancelView.setOnClickListener(mOrderOnClickListener);
    }

    /**
     * 显示PopWindow
     *
     */
    private void showOrderPopWindow(View view) {
        // A popup that is already visible is left as it is; otherwise a new PopupWindow wraps the
        // same inflated mOrderView each time.
        if(mOrderPopWindow!=null&&mOrderPopWindow.isShowing()){
            return ;
        }
        mOrderPopWindow = new PopupWindow(mOrderView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        mOrderPopWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.WHITE);
        mOrderPopWindow.setBackgroundDrawable(dw);
        mOrderPopWindow.setAnimationStyle(R.style.popwindow_anim_style);
        mOrderPopWindow.showAtLocation(view, Gravity.BOTTOM,0,0);
        // Restores full window alpha however the popup closes, undoing the 0.7 dim set in
        // loadOrderInfo.
        mOrderPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);

            }
        });
        // Adapters are rebuilt on every show, so the wheels reflect the latest plate list.
        setOrderData();
        // With no plates, carNum keeps whatever value it had. Otherwise it is set to the plate
        // under the wheel's current item, so OK has a plate even if the wheel is never moved.
        if(mCarNums.size()<=0){
            return ;
        }
        carNum = mCarNums.get(mPlateView.getCurrentItem());
    }

    @Override
    protected void setListener() {
        super.setListener();
        llRemainParkNum.setOnClickListener(this);
        ivDetailNavigate.setOnClickListener(this);
        flParkRule.setOnClickListener(this);
        mOrderButton.setOnClickListener(this);
        // While a finger is down on either time wheel, the scroll view is told not to intercept,
        // so drags turn the wheel instead of scrolling the page; ACTION_UP hands scrolling back.
        // Returning false lets the wheel still handle the event.
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if(action==MotionEvent.ACTION_UP){
                    mScrollView.requestDisallowInterceptTouchEvent(false);
                }else{
                    mScrollView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        };
        options1.setOnTouchListener(onTouchListener);
        options2.setOnTouchListener(onTouchListener);
    }

    @Override
    protected NaviManager providePresenter() {
        // The activity is both the view and the data callback for its presenter.
        return new NaviManager(this, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_remain_park_num:
                // Opens the flat_url page only when the park provides one.
                if(!TextUtils.isEmpty(mParkInfo.getFlat_url())){
                    HtmlActivity.launchActivity(this,108,mParkInfo.getFlat_url());
                }
                break;
            case R.id.iv_detail_navigate:
                presenter.routeToPark(this,mCurrentLatlng,mCurrentAddress,mParkInfo);
                break;
            case R.id.fl_park_rule:
                if(mParkInfo==null) return;
                Intent intent= new Intent(this,DescriptionActivity.class);
                intent.putExtra("title","收费规则");
                // Shows the park's expense standard text in a generic description screen titled
                // with the rule caption.
                intent.putExtra("description",mParkInfo.getExpenseStandard());
                startActivity(intent);
                break;
            case R.id.btn_sample_around_park_layout_order:
                // The button itself is passed on as the popup's anchor view.
                loadOrderInfo(v);
                break;
        }
    }

    @Override
    protected void onClickToolBarNavigationIcon() {
        finish();
    }

    @Override
    public void responseData(Object data) {
        if(isFinishing()) return;
        if (mScrollView!=null) {
            mScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    presenter.stopLocating();
                }
            }, 1000);
            presenter.requestAroundParks(2, "ShareParkDetailActivity", mParkId);
        }
    }

    @Override
    public void responseError(String error) {
        setFailShow();
    }

    public void showLoading() {

    }

    public void hideLoading() {

    }

    @Override
    public void responseParks(AroundShareParksBean aroundParksBean) {
        // Only the first park in the response is used; an empty list shows the no-data state and a
        // null response shows the failure state.
        if(isFinishing()) return;
        if (aroundParksBean!=null) {
            if (aroundParksBean.getData()!=null&&aroundParksBean.getData().size()>0) {
                mLoadingLayout.setVisibility(View.GONE);
                mScrollView.setVisibility(View.VISIBLE);
                mParkInfo = aroundParksBean.getData().get(0);
                setData(false);
            }else{
                setNoDataShow();
            }
        }else{
            setFailShow();
        }
    }

    /**
     * isFormList tells requestParkRules whether the park came from the park_info extra (true) or
     * from the id lookup (false). The order button, mCarNums and the order popup views are set up
     * only when book is 1.
     */
    private void setData(boolean isFormList) {

        presenter.requestParkRules(String.valueOf(mParkInfo.getId()), isFormList, this);
        fillParkInfo(mParkInfo);
        int book = mParkInfo.getBook();
        if(book==1){
            mOrderButton.setVisibility(View.VISIBLE);
            mCarNums = new ArrayList<>();
            mOrderView = View.inflate(this, R.layout.layout_order_view_layout, null);
            initOrderView();
            setOrderListener();
        }


    }

    /**
     * 显示车位信息
     *
     */
    private void fillParkInfo(ParkInfoBean parkInfo) {
        // Stores the park before the null check, so a null argument also clears mParkInfo.
        this.mParkInfo = parkInfo;
        if (parkInfo == null) {
            Logger.logDebug("parkInfo:" + parkInfo);
            return ;
        }
        DrawableTypeRequest<String> request = Glide.with(this).load(parkInfo.getCom_info_pic());
        request.crossFade();
        request.centerCrop();
        request.placeholder(R.mipmap.ic_park_default_bg);
        request.error(R.mipmap.ic_park_default_bg);
        request.into(ivPark);
        tvDetailParkName.setText(parkInfo.getName());
        tvDetailNum.setText(getResources().getString(R.string.format_idle_park_num,parkInfo.getEmpty(),parkInfo.getTotal()));
        // Ring colour follows free spaces: red when none, green at 10% of total or more, yellow in
        // between. With 50 spaces, 5 free is green and 4 is yellow.
        if(parkInfo.getEmpty()==0){
            llRemainParkNum.setBackgroundResource(R.drawable.red_ring_black_background);
        }else if(parkInfo.getEmpty()>=parkInfo.getTotal()*0.1f){
            llRemainParkNum.setBackgroundResource(R.drawable.green_ring_black_background);
        }else{
            llRemainParkNum.setBackgroundResource(R.drawable.yellow_ring_black_background);
        }
        tvDetailAddress.setText(parkInfo.getAddr());
        tvDetailPeriod.setText(getResources().getString(R.string.str_share_park_work_time3,parkInfo.getWorkday_starttime(),parkInfo.getWorkday_endtime()));
        int distance = parkInfo.getDistance();
        String distance_tip = null;
        // Under 1000 the distance is shown in metres. Otherwise it is converted to km, rounded
        // half-up to two places and printed as a float, so 1234 gives 1.23, 1235 gives 1.24 and
        // 1500 gives 1.5.
        if (distance < 1000) {
            distance_tip = String.format(this.getResources().getString(R.string.str_format_distance_m), distance);
        } else {
            mBigDecimal = BigDecimal.valueOf(distance).movePointLeft(3);
            float distance_km = mBigDecimal.setScale(2,RoundingMode.HALF_UP).floatValue();
            distance_tip = String.format(this.getResources().getString(R.string.str_format_distance_km), String.valueOf(distance_km));
        }
        tvDetailDistance.setText(distance_tip);

    }



    /**
     * EventBus delivers events here on the main thread. Every delivered event lowers the stored
     * free count by one before its type is checked. Only ORDER_PARK_COUNT refreshes the label, and
     * it then shows the share_empty and share_number fields, not empty and total.
     */
    public void onEventMainThread(EventMessage msgEvent){
        if(isFinishing()||mParkInfo==null)return ;
        mParkInfo.setEmpty(mParkInfo.getEmpty()-1);
        EventMessage.EventType type = msgEvent.type;
        if(type== EventMessage.EventType.ORDER_PARK_COUNT){
            tvDetailNum.setText(getResources().getString(R.string.format_idle_park_num,mParkInfo.getShare_empty(),Integer.parseInt(mParkInfo.getShare_number())));
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus, pairing the registration in initData.
        super.onDestroy();
        //注销eventbus
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void responseChargePoint(ChargePointInfoBean data) {

    }

    /**
     * Starts turn-by-turn navigation with the destination node passed as the serializable
     * routePlanNode extra.
     */
    public void responseRoutePlanNode(BNRoutePlanNode desNode) {
        Intent intent = new Intent(this,BNavigateActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("routePlanNode",desNode);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void responseParkRule(ParkRulesBean data) {
        // A FAIL return_code keeps the previous rule and only shows the server message; any other
        // code replaces mRule and reprices the currently selected span.
        if(isFinishing()||data==null) return ;
        if(!TextUtils.isEmpty(data.getReturn_code())&&data.getReturn_code().equals("FAIL")){
            ToastShort(data.getReturn_msg());
            return ;
        }
        mRule=data;
        double pricePerHour = calculateParkRule(chooseTime1,chooseTime2,data);
        if(pricePerHour<0){
            pricePerHour=0;
        }
        tvPrice.setText(FormatUtil.formatTwoDecimals(pricePerHour));
    }

    @Override
    public void onParkRuleError(String error) {
        // If no rule was loaded before, mRule stays null, so fee estimates keep returning 0 with a
        // toast.
        ToastShort(getString(R.string.obtain_park_rule_fail));
    }
}

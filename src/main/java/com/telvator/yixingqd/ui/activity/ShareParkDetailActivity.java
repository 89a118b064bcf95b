/*
 * Shows one parking lot's detail page: picture, name, free-space count, distance, address, hours,
 * and purchase cards for day through year passes. The park either arrives ready-made in the
 * launching intent, or is fetched through a chain: initData starts locating, the presenter's
 * responseData callback requests the park by id, and responseParks fills the views with the first
 * result. fillParkInfo is the single place where views receive park data, and it decides which
 * cards and which transact button show. mMonthlypay switches labels, title and protocol page
 * between the two prefixes. Clicks open the protocol, route planning or purchase screens, or send
 * a signed third-party info request after a login check.
 */
package com.telvator.yixingqd.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.cache.ParkCache;
import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.net.ApiRequest;
import com.telvator.yixingqd.net.ResponseCallback;
import com.telvator.yixingqd.net.UrlSigner;
import com.telvator.yixingqd.presenter.DataCallback;
import com.telvator.yixingqd.presenter.NaviManager;
import com.telvator.yixingqd.session.TransportConfig;
import com.telvator.yixingqd.util.FormatUtil;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.model.bean.AroundShareParksBean;
import com.telvator.yixingqd.model.bean.ChargePointInfoBean;
import com.telvator.yixingqd.model.bean.ParkInfoBean;
import com.telvator.yixingqd.model.bean.Response;
import com.telvator.yixingqd.ui.weight.BuyParkCardLayout;
import com.telvator.yixingqd.ui.weight.CollideScrollView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

public class ShareParkDetailActivity extends BaseTitleCompatActivity<NaviManager> implements View.OnClickListener, DataCallback{
    /**
     * Fixed three-rule agreement text, with each rule separated by a newline.
     */
    public static final String PROTOCOL = "1、购买共享车位套餐的车主，请在错峰时段内停车。\n2、" +
            "超出错峰时段，请按照停车场临停收费标准缴纳超时停车费用。\n3、请遵守停车场停车规则，文明停车。";//协议文本
    /**
     * Park currently shown, taken from the intent or from the first around-parks result; every
     * click handler reads it, so it must be set before the cards or buttons are tapped.
     */
    private ParkInfoBean mParkInfo;
    private String mParkId;
    /**
     * 1 selects the monthly labels and pages; any other value, including the default 0 from the
     * intent, selects shared.
     */
    private int mMonthlypay;
    private int mCarType;
    private LatLng mCurrentLatlng;//当前经纬度
    private String mCurrentAddress;//当前地址
    private String mCity;//当前城市id
    /**
     * Scratch value for the metre-to-kilometre conversion in fillParkInfo, overwritten on each
     * call.
     */
    private BigDecimal mBigDecimal;
    private ImageView ivPark;//停车场的图
    private LinearLayout mCardLayout;//卡片所在的空间，可见与不可见
    private TextView tvDetailNum;//车位数
    private TextView tvTagCarNum;//标签车位数
    private TextView tvTagTimeDate;//标签营业时间/错峰时段
    private TextView tvDetailParkName;//停车场名
    private TextView tvDetailDistance;//距离
    private TextView tvDetailAddress;//停车场地址
    private ImageView ivDetailNavigate;//导航
    private TextView tvDetailPeriod;//营业时间
    private BuyParkCardLayout buyDayCard;
    private BuyParkCardLayout buyMonthCard;
    private BuyParkCardLayout buySeasonCard;
    private BuyParkCardLayout buyHalfYearCard;
    private BuyParkCardLayout buyYearCard;
    private TextView tvDetailProtocol;//查看停车协议
    private Button mTransactButton;//交易/预定车位按钮
    private CollideScrollView mScrollView;
    /**
     * Single in-flight third-party info request; each new request cancels the one held here before
     * replacing it.
     */
    private ApiRequest<Response> request;

    @Override
    protected void initData(Bundle savedInstanceState){
        Intent from=getIntent();
        if(from!=null){
            mParkInfo=from.getParcelableExtra("park_info");
        }
        // Without a park object, content is hidden behind the loading layout until responseParks
        // or responseError changes the state.
        if (mParkInfo==null){//停车场对象为null
            setLoadingShow();
            mScrollView.setVisibility(View.GONE);
            mLoadingLayout.setVisibility(View.VISIBLE);
            //拿到停车场id、是否包月、车型
            mParkId=from.getStringExtra("park_id");
            mMonthlypay=from.getIntExtra("monthlypay",0);
            mCarType=from.getIntExtra("card_type",0);

            //停车场id为空
            if (TextUtils.isEmpty(mParkId)){
                setFailShow();
            }else {
                // Locating comes first; the presenter answers through responseData, which then
                // requests this park by mParkId.
                presenter.startLocating();
            }
        }else {//停车场对象有值,不需要重新请求
            // The park came with the intent, so views are filled at once and no request is made;
            // the monthly flag is read from the park itself.
            fillParkInfo(mParkInfo);
            mMonthlypay=mParkInfo.getMonthlypay();
            mCarType=2;
        }
        // The cached location and city name become the start point handed to routeToPark when the
        // navigate icon is tapped.
        mCity= ParkCache.getInstance().getCityId();
        mCurrentLatlng=ParkCache.getInstance().getLocation();
        mCurrentAddress=ParkCache.getInstance().getCityName();
        presenter.initNavi(this);
        // Runs after mMonthlypay is set on both branches, so the prefix matches the park type.
        tvTagCarNum.setText(getTypeString() +"车位数");//共享车位数/包月车位数
        tvDetailProtocol.setText(getTypeString()+getResources().getString(R.string.park_protocol));//停车协议--共享/包月

        if(1 == mMonthlypay){//包月
            tvTagTimeDate.setText("营业时间");
        }else {//共享停车
            tvTagTimeDate.setText("错峰时段");
        }
    }

    /**
     * Sends getThirdPartyInfo with the user id, mobile and park id as comid, signed into a URL by
     * UrlSigner, with a loading indicator shown. mParkInfo must be set; it is called only from the
     * transact button once the user is logged in.
     */
    private void requestUserInfo() {
        Map<String,String> params = new HashMap<>();
        params.put("action","getThirdPartyInfo");
        params.put("uin", TransportConfig.getInstance(this).getUid());
        params.put("mobile", TransportConfig.getInstance(this).getMobile());
        String comId = String.valueOf(mParkInfo.getId());
        params.put("comid", comId);

        String url = UrlSigner.buildSignedUrl(ApiUrls.parkUrl,params);
        Logger.logDebug("url:"+url);
        // Cancelling the previous request means repeated taps only act on the newest reply.
        if (request != null) {
            request.cancel();
        }
        request = new ApiRequest<>(this, url, Response.class,
                new ResponseCallback<Response>() {
                    @Override
                    public void onResponse(Response response) {
                        // The reply can arrive after the activity starts finishing; a null
                        // response is dropped without a toast.
                        if (isFinishing() || response == null){
                            return;
                        }
                        // A non-empty authId opens the web page with authId and park_uuid; an
                        // empty authId and a network error both end in the same toast.
                        if(!TextUtils.isEmpty(response.authId)){
                            HtmlActivity.launchActivity(ShareParkDetailActivity.this,104, response.authId,
                                    response.park_uuid);
                        }else {
                            ToastShort("获取用户Id失败");
                        }
                    }

                    @Override
                    public void onErrorResponse(String error) {
                        Logger.logError("error:" + error);
                        ToastShort("获取用户Id失败");
                    }
                });
        request.setShowLoading(true);
        request.send();
    }

    public void fillParkInfo(ParkInfoBean parkInfo){
        // A null park only logs and returns, leaving the views as they were.
        if (parkInfo==null){
            Logger.logDebug("parkInfo:"+parkInfo);
            return;
        }
        // The order background image serves as both placeholder and error image, so a bad picture
        // URL still shows something.
        DrawableTypeRequest<Uri> request = Glide.with(this)
                .load(Uri.parse(parkInfo.getCom_info_pic()));
        request.placeholder(R.mipmap.ic_park_order_bg);
        request.error(R.mipmap.ic_park_order_bg);
        request.crossFade();
        request.centerCrop();
        request.into(ivPark);
        tvDetailParkName.setText(parkInfo.getName());
        // share_number arrives as a string and is parsed to int here; a non-numeric value throws
        // NumberFormatException.
        tvDetailNum.setText(getResources().getString(R.string.format_idle_park_num,mParkInfo.getShare_empty(),
                Integer.parseInt(mParkInfo.getShare_number())));
        tvDetailAddress.setText(parkInfo.getAddr());

        String distance=null;
        int distanceText=parkInfo.getDistance();
        // Distance is in metres. Below 1000 it is shown in metres; otherwise movePointLeft(3)
        // converts to kilometres, rounded half up to two places, e.g. 1234 → 1.234 → 1.23, and
        // 1999 → 2.00 → "2.0" through String.valueOf of the float.
        if (distanceText<1000){
            distance=String.format(getResources().getString(R.string.str_format_distance_m),distanceText);
        }else {
            mBigDecimal=BigDecimal.valueOf(distanceText).movePointLeft(3);
            float distanceKM = mBigDecimal.setScale(2, RoundingMode.HALF_UP).floatValue();
            distance=String.format(getResources().getString(R.string.str_format_distance_km),String.valueOf (distanceKM));
        }
        tvDetailDistance.setText(distance);
        // Monthly parks show weekday start and end hours; the others show the peak period and
        // overtime charge on two lines.
        if(1 == parkInfo.getMonthlypay()){//包月
            tvDetailPeriod.setText(getResources().getString(R.string.str_share_park_work_time3,parkInfo.getWorkday_starttime(),parkInfo.getWorkday_endtime()));
        }else {
            tvDetailPeriod.setText(parkInfo.getPeakPeriod()+"\n"+parkInfo.getOvertimeCharge());
        }

        // The text just displayed, not the street address, is what gets stored through setAddress.
        ParkCache.getInstance().setAddress(tvDetailPeriod.getText().toString());

        //价格为-1的卡片隐藏，sum统计隐藏的卡片数
        double mMonth=0;
        // Each price is compared with -1 exactly; any other value, including 0, shows the card
        // with a two-decimal price. A shown card is set visible again, so refilling restores cards
        // hidden earlier.
        mMonth=parkInfo.getYear_price();
        double seasonPrice=0d;
        seasonPrice=parkInfo.getSeason_price();
        int sum=0;

        if(mMonth==-1){
            buyYearCard.setVisibility(View.GONE);
            sum+=1;
        }else{
            buyYearCard.setVisibility(View.VISIBLE);
            buyYearCard.setPrice(FormatUtil.formatTwoDecimals(mMonth));
        }

        if(parkInfo.getHalfYearPrice()==-1){
            buyHalfYearCard.setVisibility(View.GONE);
            sum+=1;
        }else{
            buyHalfYearCard.setVisibility(View.VISIBLE);
            buyHalfYearCard.setPrice(FormatUtil.formatTwoDecimals(parkInfo.getHalfYearPrice()));
        }

        if(seasonPrice==-1){
            buySeasonCard.setVisibility(View.GONE);
            sum+=1;
        }else{
            buySeasonCard.setVisibility(View.VISIBLE);
            buySeasonCard.setPrice(FormatUtil.formatTwoDecimals(seasonPrice));
        }
        double month_price=0;
        month_price=parkInfo.getMonth_price();
        if (month_price==-1) {
            buyMonthCard.setVisibility(View.GONE);
            sum+=1;
        }else {
            buyMonthCard.setVisibility(View.VISIBLE);
            buyMonthCard.setPrice(FormatUtil.formatTwoDecimals(month_price));
        }
        double day_price=0;
        day_price=parkInfo.getDay_price();
        if (day_price==-1) {
            buyDayCard.setVisibility(View.GONE);
            sum+=1;
        }else {
            buyDayCard.setVisibility(View.VISIBLE);
            buyDayCard.setPrice(FormatUtil.formatTwoDecimals(day_price));
        }

        // sourceType 2 shows the transact button and hides every card whatever the prices;
        // otherwise the button is hidden, and the card area is hidden only when all five cards
        // were hidden. Nothing here makes mCardLayout visible again.
        if (parkInfo.getSourceType()==2){
            mTransactButton.setVisibility(View.VISIBLE);
            mCardLayout.setVisibility(View.GONE);
        }else{
            mTransactButton.setVisibility(View.GONE);
            if (sum==5){
                mCardLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected NaviManager providePresenter() {
        // The activity is passed both as context and as the DataCallback that receives the
        // presenter's results.
        return new NaviManager(this,this);
    }

    @Override
    public void responseParks(AroundShareParksBean aroundParksBean) {
        if (isFinishing()){
            return;
        }
        if (aroundParksBean!=null){
            if (aroundParksBean.getData()!=null && aroundParksBean.getData().size()>0){
                mLoadingLayout.setVisibility(View.GONE);
                mScrollView.setVisibility(View.VISIBLE);
                mParkInfo=aroundParksBean.getData().get(0);
                fillParkInfo(mParkInfo);
            }else{
                setNoDataShow();
            }
        }else {
            setFailShow();
        }
    }

    @Override
    public void responseChargePoint(ChargePointInfoBean chargePointInfoBean) {

    }

    @Override
    public void responseData(Object object) {
        // The object itself is not read; any call means locating has answered. mScrollView is
        // checked because it is used to post the delayed task.
        if (isFinishing() || mScrollView==null)
            return;
        // stopLocating is run 1000 ms later through the scroll view's message queue. The park
        // request below is sent right away.
        mScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                presenter.stopLocating();
            }
        },1000);
        /**
         * 按停车场id请求停车场详情
         */
        presenter.requestAroundParks(1,"AroundParkDetailActivity",mParkId);
    }

    /**
     * Opens BNavigateActivity with the planned node passed as the Serializable extra
     * "routePlanNode".
     */
    public void responseRoutePlanNode(BNRoutePlanNode bnRoutePlanNode) {
        Intent navigate=new Intent(this,BNavigateActivity.class);
        Bundle bundle=new Bundle();
        bundle.putSerializable("routePlanNode",bnRoutePlanNode);
        navigate.putExtras(bundle);
        startActivity(navigate);
    }
    @Override
    public void responseError(String error) {
        /**
         * 请求出错
         */
        setFailShow();
    }

    @Override
    protected int getToolBarNavigationIcon() {
        return 0;
    }

    public void showLoading() {

    }

    public void hideLoading() {

    }

    @Override
    protected String getTitleString(){
        return getTypeString()+
                getResources().getString(R.string.car_park_detail);
    }

    /**
     * Only the value 1 gives the monthly prefix; every other value gives the shared prefix.
     */
    public String getTypeString() {
        String prefix="共享";
        if(1 == mMonthlypay ){
            prefix="包月";
        }
        return prefix;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_park_detail;
    }

    @Override
    protected void initView(){
        super.initView();
        ivPark= (ImageView) findViewById(R.id.iv_park);
        tvDetailNum= (TextView) findViewById(R.id.tv_detail_num);
        tvTagCarNum= (TextView) findViewById(R.id.tag_car_num_plus);
        tvTagTimeDate= (TextView) findViewById(R.id.tag_time_date);
        tvDetailParkName= (TextView) findViewById(R.id.tv_detail_park_name);
        tvDetailDistance= (TextView) findViewById(R.id.tv_detail_distance);
        tvDetailAddress= (TextView) findViewById(R.id.tv_detail_address);
        ivDetailNavigate= (ImageView) findViewById(R.id.iv_detail_navigate);
        tvDetailPeriod= (TextView) findViewById(R.id.tv_detail_period);
        buyDayCard= (BuyParkCardLayout) findViewById(R.id.buy_day_card);
        buyMonthCard= (BuyParkCardLayout) findViewById(R.id.buy_month_card);
        buySeasonCard= (BuyParkCardLayout) findViewById(R.id.buy_season_card);
        buyHalfYearCard= (BuyParkCardLayout) findViewById(R.id.buy_half_year_card);
        buyYearCard= (BuyParkCardLayout) findViewById(R.id.buy_year_card);
        tvDetailProtocol= (TextView) findViewById(R.id.tv_detail_protocol);
        mCardLayout= (LinearLayout) findViewById(R.id.ll_card_layout);
        mTransactButton= (Button) findViewById(R.id.btn_share_park_transact);
        mScrollView= (CollideScrollView) findViewById(R.id.sv_sample_around_share_park_layout_pop);

        Typeface typeface = Typeface.createFromAsset(this.getAssets(), "fonts/DINCOND-REGULAR.OTF");
        tvDetailNum.setTypeface(typeface);
    }

    @Override
    protected void setListener() {
        // Each card's buy button opens its purchase screen with the park id, that card's price,
        // name, protocol and monthly flag. Season, half-year and year all use YearCardActivity and
        // differ only in the code passed (3, 5, 4).
        super.setListener();
        tvDetailProtocol.setOnClickListener(this);
        ivDetailNavigate.setOnClickListener(this);
        mTransactButton.setOnClickListener(this);

        buyDayCard.getBtnBuy().setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                DayCardActivity.launchActivity(ShareParkDetailActivity.this,mParkInfo.getId(),mParkInfo.getDay_price(),mParkInfo.getName(),mParkInfo.getSharedParkingProtocol(),mParkInfo.getMonthlypay());
            }
        });

        buyMonthCard.getBtnBuy().setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                MonthCardActivity.launchActivity(ShareParkDetailActivity.this,
                        mParkInfo.getId(),mParkInfo.getMonth_price(),mParkInfo.getName(),mParkInfo.getSharedParkingProtocol(),mParkInfo.getMonthlypay());
            }
        });

        buySeasonCard.getBtnBuy().setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                YearCardActivity.launchActivity(ShareParkDetailActivity.this,mParkInfo.getId(),
                        mParkInfo.getSeason_price(),mParkInfo.getName(), 3,mParkInfo.getSharedParkingProtocol(),mParkInfo.getMonthlypay());
            }
        });

        buyHalfYearCard.getBtnBuy().setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                YearCardActivity.launchActivity(ShareParkDetailActivity.this,mParkInfo.getId(),
                        mParkInfo.getHalfYearPrice(),mParkInfo.getName(), 5,mParkInfo.getSharedParkingProtocol(),mParkInfo.getMonthlypay());
            }
        });

        buyYearCard.getBtnBuy().setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                YearCardActivity.launchActivity(ShareParkDetailActivity.this,mParkInfo.getId(),
                        mParkInfo.getYear_price(),mParkInfo.getName(), 4,mParkInfo.getSharedParkingProtocol(),mParkInfo.getMonthlypay());
            }
        });
    }

    @Override
    protected void onClickToolBarNavigationIcon() {
        finish();
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            /**
             * 协议页面
             */
            case R.id.tv_detail_protocol:
                if(1 == mMonthlypay ){
                    HtmlActivity.launchActivity(ShareParkDetailActivity.this,109, mParkInfo.getSharedParkingProtocol()
                    );
                }else {
                    HtmlActivity.launchActivity(ShareParkDetailActivity.this,105, mParkInfo.getSharedParkingProtocol()
                    );
                }
                break;
            /**
             * 路线规划
             */
            case R.id.iv_detail_navigate:
                presenter.routeToPark(this, mCurrentLatlng, mCurrentAddress, mParkInfo);
                break;
            /**
             * 交易/预定车位
             */
            case R.id.btn_share_park_transact:
                if(!TransportConfig.getInstance(this).isLoggedIn()){
                    ToastShort(R.string.please_frist_login);
                    startActivity(new Intent(this,LoginActivity.class));
                }else{
                    requestUserInfo();
                }
                break;
        }
    }
}

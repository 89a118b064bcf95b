/*
 * Shows one parking lot passed in the launching Intent under "park_info": its picture, name, free
 * and total spaces, address, distance, and the prices of up to five parking cards. Card prices of
 * -1 hide that card. Each buy button opens a purchase screen with the lot's id, price, name,
 * protocol and monthlypay flag, and the navigate icon asks the NaviManager presenter to plan a
 * route from the cached location. fillParkInfo writes into the view fields, so initView must have
 * run before initData reaches it. responseRoutePlanNode takes a planned route node and opens
 * BNavigateActivity with it.
 */
package com.telvator.yixingqd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.cache.ParkCache;
import com.telvator.yixingqd.presenter.DataCallback;
import com.telvator.yixingqd.presenter.NaviManager;
import com.telvator.yixingqd.model.bean.AroundShareParksBean;
import com.telvator.yixingqd.model.bean.ChargePointInfoBean;
import com.telvator.yixingqd.model.bean.ParkInfoBean;
import com.telvator.yixingqd.ui.weight.BuyParkCardLayout;
import com.telvator.yixingqd.util.FormatUtil;
import com.telvator.yixingqd.util.Logger;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class ParkDetailActivity extends BaseTitleCompatActivity<NaviManager> implements View.OnClickListener, DataCallback {
    /**
     * Scratch value used only while converting a distance of 1000 or more into kilometres in
     * fillParkInfo.
     */
    private BigDecimal mBigDecimal;
    private ImageView ivPark;
    private TextView tvDetailNum;
    private TextView tvTagCarNum;
    private TextView tvDetailParkName;
    private TextView tvDetailDistance;
    private TextView tvDetailAddress;
    private ImageView ivDetailNavigate;
    private TextView tvDetailPeriod;
    private BuyParkCardLayout buyDayCard;
    private BuyParkCardLayout buyMonthCard;
    private BuyParkCardLayout buySeasonCard;
    private BuyParkCardLayout buyHalfYearCard;
    private BuyParkCardLayout buyYearCard;
    private ParkInfoBean mParkInfo; //传入的数据，停车场信息

    private TextView tvDetailProtocol;

    private String mCurrentAddress;
    private LatLng mCurrentLatlng;
    private String mCity;//当前城市

    @Override
    public void responseChargePoint(ChargePointInfoBean bean) {

    }

    @Override
    public void responseParks(AroundShareParksBean bean) {

    }

    @Override
    public void responseError(String error) {

    }

    @Override
    public void responseData(Object data) {

    }

    @Override
    protected String getTitleString() {
        return getString(R.string.park_detail);
    }

    public void showLoading() {

    }

    public void hideLoading() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            // The extra must be a Parcelable ParkInfoBean stored under exactly this key; a missing
            // extra or a wrong key leaves mParkInfo null.
            mParkInfo = intent.getParcelableExtra("park_info");
        }
        //如果传入的parkInfo为null，表示数据有误
        if (mParkInfo == null) {
            // finish() only schedules closing and does not return from this method, so the lines
            // below still run with a null mParkInfo; fillParkInfo tolerates that by logging and
            // returning early.
            finish();
        }

        // These values are read once from the shared ParkCache at start; later cache changes do
        // not reach this screen, and the route start in onClick uses these copies.
        mCity = ParkCache.getInstance().getCityId();
        mCurrentLatlng = ParkCache.getInstance().getLocation();
        // The city name stands in as the start address passed to routeToPark.
        mCurrentAddress = ParkCache.getInstance().getCityName();
        presenter.initNavi(this);
        //填充数据
        fillParkInfo(mParkInfo);
    }

    /**
     * 填充数据
     */
    public void fillParkInfo(ParkInfoBean parkInfo) {
        mParkInfo = parkInfo;
        if (mParkInfo == null) {
            Logger.logDebug("parkInfo:" + mParkInfo);
            return;
        }

        String imagePath = parkInfo.getCom_info_pic();
        // Cross-fade and centre-crop are set on the request before into(), because into() starts
        // the load into ivPark.
        DrawableTypeRequest<String> imageRequest = Glide.with(this)
                .load(imagePath);
        imageRequest.crossFade();
        imageRequest.centerCrop();
        imageRequest.into(ivPark);
        //显示车位信息：剩余车位个数+总车位个数
        tvDetailParkName.setText(parkInfo.getName());
        // share_number arrives as text and is parsed here, so a non-numeric value throws
        // NumberFormatException and stops the rest of the fill.
        tvDetailNum.setText(getResources().getString(R.string.format_idle_park_num, mParkInfo.getShare_empty(),
                Integer.parseInt(mParkInfo.getShare_number())));
        //判断共享车位数，正常显示
        if (1 == mParkInfo.getMonthlypay()) {
            tvTagCarNum.setText("包月车位数");
        } else {
            tvTagCarNum.setText("共享车位数");
        }
        tvDetailAddress.setText(parkInfo.getAddr());
        //距离转换
        int distance = parkInfo.getDistance();
        String sss = "";
        // Distances under 1000 are printed as whole metres, for example 850 becomes the metre
        // format with 850.
        if (distance < 1000) {
            sss = String.format(getResources().getString(R.string.str_format_distance_m), distance);
        } else {
            // The km value is rounded HALF_UP to two places, taken as a float and printed with
            // String.valueOf, so trailing zeros are dropped: 2567 becomes 2.57, and 1500 becomes
            // 1.5, not 1.50.
            mBigDecimal = BigDecimal.valueOf(distance).movePointLeft(3);
            float f1 = mBigDecimal.setScale(2, RoundingMode.HALF_UP).floatValue();
            sss = String.format(getResources().getString(R.string.str_format_distance_km), String.valueOf
                    (f1));
        }
        tvDetailDistance.setText(sss);
        //停车场详情界面的价格，-1 表示不提供该卡
        DecimalFormat df = new DecimalFormat("######0.00");
        double year_price = parkInfo.getYear_price();
        // The test is an exact double comparison with -1. GONE rather than INVISIBLE removes the
        // card from the layout so the remaining cards close up.
        if (year_price == -1) {
            buyYearCard.setVisibility(View.GONE);
        } else {
            buyYearCard.setVisibility(View.VISIBLE);
            buyYearCard.setPrice(df.format(year_price));
        }

        double halfYearPrice = parkInfo.getHalfYearPrice();
        if (halfYearPrice == -1) {
            buyHalfYearCard.setVisibility(View.GONE);
        } else {
            buyHalfYearCard.setVisibility(View.VISIBLE);
            // The half-year and season cards format their price through FormatUtil, while the day,
            // month and year cards use df above.
            buyHalfYearCard.setPrice(FormatUtil.formatTwoDecimals(mParkInfo.getHalfYearPrice()));
        }

        double seaosn_price = parkInfo.getSeason_price();
        if (seaosn_price == -1) {
            buySeasonCard.setVisibility(View.GONE);
        } else {
            buySeasonCard.setVisibility(View.VISIBLE);
            buySeasonCard.setPrice(FormatUtil.formatTwoDecimals(parkInfo.getSeason_price()));
        }

        double month_price = parkInfo.getMonth_price();
        if (month_price == -1) {
            buyMonthCard.setVisibility(View.GONE);
        } else {
            buyMonthCard.setVisibility(View.VISIBLE);
            buyMonthCard.setPrice(df.format(month_price));
        }

        double day_price = parkInfo.getDay_price();
        if (day_price == -1) {
            buyDayCard.setVisibility(View.GONE);
        } else {
            buyDayCard.setVisibility(View.VISIBLE);
            buyDayCard.setPrice(df.format(day_price));
        }

    }


    @Override
    protected void initView() {
        super.initView();
        ivPark = (ImageView) findViewById(R.id.iv_park);
        tvDetailNum = (TextView) findViewById(R.id.tv_detail_num);
        tvTagCarNum = (TextView) findViewById(R.id.tag_car_num);
        tvDetailParkName = (TextView) findViewById(R.id.tv_detail_park_name);
        tvDetailDistance = (TextView) findViewById(R.id.tv_detail_distance);
        tvDetailAddress = (TextView) findViewById(R.id.tv_detail_address);
        ivDetailNavigate = (ImageView) findViewById(R.id.iv_detail_navigate);
        tvDetailPeriod = (TextView) findViewById(R.id.tv_detail_period);
        buyDayCard = (BuyParkCardLayout) findViewById(R.id.buy_day_card);
        buyMonthCard = (BuyParkCardLayout) findViewById(R.id.buy_month_card);
        buySeasonCard = (BuyParkCardLayout) findViewById(R.id.buy_season_card);
        buyHalfYearCard = (BuyParkCardLayout) findViewById(R.id.buy_half_year_card);
        buyYearCard = (BuyParkCardLayout) findViewById(R.id.buy_year_card);
        tvDetailProtocol = (TextView) findViewById(R.id.tv_detail_protocol);
    }

    @Override
    protected void setListener() {
        super.setListener();
        tvDetailProtocol.setOnClickListener(this);
        ivDetailNavigate.setOnClickListener(this);
        // Each listener reads mParkInfo when clicked rather than when registered, so it uses
        // whatever fillParkInfo stored last.
        buyDayCard.getBtnBuy().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DayCardActivity.launchActivity(ParkDetailActivity.this, mParkInfo.getId(), mParkInfo.getDay_price()
                        , mParkInfo.getName(), mParkInfo.getSharedParkingProtocol(), mParkInfo.getMonthlypay());
            }
        });
        buyMonthCard.getBtnBuy().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MonthCardActivity.launchActivity(ParkDetailActivity.this, mParkInfo.getId(), mParkInfo
                        .getMonth_price(), mParkInfo.getName(), mParkInfo.getSharedParkingProtocol(), mParkInfo
                        .getMonthlypay());
            }
        });
        buySeasonCard.getBtnBuy().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Season, half-year and year cards all open YearCardActivity. Their calls differ
                // only in the price and in the integer after the name: 3 here, 5 for half-year and
                // 4 for year.
                YearCardActivity.launchActivity(ParkDetailActivity.this, mParkInfo.getId(), mParkInfo.getSeason_price
                        (), mParkInfo.getName(), 3, mParkInfo.getSharedParkingProtocol(), mParkInfo.getMonthlypay());
            }
        });
        buyHalfYearCard.getBtnBuy().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YearCardActivity.launchActivity(ParkDetailActivity.this, mParkInfo.getId(), mParkInfo
                        .getHalfYearPrice(), mParkInfo.getName(), 5, mParkInfo.getSharedParkingProtocol(), mParkInfo
                        .getMonthlypay());
            }
        });
        buyYearCard.getBtnBuy().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YearCardActivity.launchActivity(ParkDetailActivity.this, mParkInfo.getId(), mParkInfo.getYear_price()
                        , mParkInfo.getName(), 4, mParkInfo.getSharedParkingProtocol(), mParkInfo.getMonthlypay());
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the navigate icon acts here; clicks from any other view that registered this
        // listener fall through to default and do nothing.
        switch (v.getId()) {
            case R.id.iv_detail_navigate:
                // Starts route planning with the cached location and city name as the start and
                // the shown lot as the destination.
                presenter.routeToPark(this, mCurrentLatlng, mCurrentAddress, mParkInfo);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onClickToolBarNavigationIcon() {
        finish();
    }

    @Override
    protected int getToolBarNavigationIcon() {
        return 0;
    }

    @Override
    protected NaviManager providePresenter() {
        // The activity is passed twice, and DataCallback is one of the roles it fills; its
        // DataCallback methods above are empty, so data and error responses routed there change
        // nothing on screen.
        return new NaviManager(this, this);
    }

    public void responseRoutePlanNode(BNRoutePlanNode routePlanNode) {
        Intent intent = new Intent(this, BNavigateActivity.class);
        Bundle bundle = new Bundle();
        // The node travels as a Serializable under the key "routePlanNode", so the receiving
        // activity must read it back with the same key.
        bundle.putSerializable("routePlanNode", routePlanNode);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_park_detail;
    }

}

/*
 * Shows bus route plans between a start and a destination in three tabs, and lets the user swap
 * the two ends or pick new ones. initData reads the destination name and a "lng,lat" point from
 * the launching intent. It packs both ends into a StartAndEndBean, publishes it on
 * TransportationApp and builds one BusRoutePlanFragment per tab. Reversing the ends, or picking a
 * new end through SearchActivity, rebuilds that bean, publishes it again and passes it to the
 * registered OnReverseClickListeners. The walk button hands the destination to NaviManager, whose
 * callback opens BNavigateActivity with the returned route node.
 */
package com.telvator.yixingqd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.TransportationApp;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.adapter.TabPagerAdapter;
import com.telvator.yixingqd.presenter.DataCallback;
import com.telvator.yixingqd.presenter.NaviManager;
import com.telvator.yixingqd.model.bean.AroundShareParksBean;
import com.telvator.yixingqd.model.bean.ChargePointInfoBean;
import com.telvator.yixingqd.model.bean.ParkInfoBean;
import com.telvator.yixingqd.model.bean.StartAndEndBean;
import com.telvator.yixingqd.ui.fragment.BusRoutePlanFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 乘车路线规划
 */
public class RoutePlanActivity extends BaseTitleCompatActivity<NaviManager> implements OnGetRoutePlanResultListener, View.OnClickListener {
    private LinearLayout mStartLayout, mEndLayout;
    private TextView mStartView, mArriveView, mProgrammeView, mInfoView;
    private ImageView mCurrStartView, mCurrEndView, mReverseView, mWalkView;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private RelativeLayout mProgrammeLayout;

    /**
     * City name passed to each tab fragment and used for name-based destination lookup. It comes
     * from the intent's "district" extra, and searchTransitInfo falls back to the located city
     * description when it is empty.
     */
    private String city = "";
    /**
     * One tab per entry. The index of each title is passed to its fragment, so 0, 1 and 2 select
     * the three plan preferences.
     */
    private String[] titles = {"时间短", "少步行", "少换乘"};
    private String query;//到达
    private String startName;//起始点名字
    private RoutePlanSearch mPlanSearch;
    /**
     * False while the start row shows the start and the end row shows the destination. It flips on
     * each reverse click, and only the displayed texts and the bean are swapped, not the fields
     * below.
     */
    private boolean isReverse = false;
    /**
     * Start defaults to the located position. Arrive stays null unless a "pt" extra or a search
     * result parses, which disables walk navigation.
     */
    private LatLng mStartLatlng, mArriveLatLng;
    private StartAndEndBean mStartAndEndBean = new StartAndEndBean();//起始点到达数据对象
    /**
     * Receivers of every rebuilt StartAndEndBean. addOnReverseClickListener creates the list
     * lazily and keeps at most two entries.
     */
    private List<OnReverseClickListener> mListeners;

    /**
     * Handed to every tab fragment. When a transit search reports that the two ends are too near,
     * the programme layout is shown instead of leaving the user with no plan; any other code hides
     * it again.
     */
    private BusRoutePlanFragment.OnGetTransitListener mOnTransListener = new BusRoutePlanFragment.OnGetTransitListener() {
        @Override
        public void onGetTransitRouteResult(SearchResult.ERRORNO code) {
            if (code == SearchResult.ERRORNO.ST_EN_TOO_NEAR) {
                mProgrammeLayout.setVisibility(View.VISIBLE);
            } else {
                mProgrammeLayout.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_route_plan;
    }

    @Override
    protected int getToolBarNavigationIcon() {
        return 0;
    }

    @Override
    protected String getTitleString() {
        return getResources().getString(R.string.string_bus_route_plan);
    }

    /**
     * Called after a reverse click with the clicked view, or after a new start or end is picked
     * with a null view, always with the current bean.
     */
    public interface OnReverseClickListener {
        void onReverseClick(View v, StartAndEndBean startAndEndBean);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        presenter.initNavi(this);
        mPlanSearch = RoutePlanSearch.newInstance();
        // Start point is the app's last known latitude and longitude, not a searched place.
        mStartLatlng = new LatLng(TransportationApp.getLatitude(), TransportationApp.getLongitude());
        Intent intent = getIntent();
        if (null != intent) {
            city = intent.getStringExtra("district");
            query = intent.getStringExtra("keyword");
            // "pt" is "longitude,latitude", so s[1] becomes the latitude. For example
            // "120.38,36.07" gives LatLng(36.07, 120.38).
            String pt = intent.getStringExtra("pt");
            if (!TextUtils.isEmpty(pt) && pt.contains(",")) {
                try {
                    String[] s = pt.split(",");
                    mArriveLatLng = new LatLng(Double.parseDouble(s[1]), Double.parseDouble(s[0]));
                } catch (Exception e) {
                    Logger.logError(e.toString());
                }
            }
            // setData writes to views and the pager, so initView must already have bound them.
            setData();
        }
    }

    /**
     * 步行路线检索
     */
    private void searchTransitInfo() {
        if (TextUtils.isEmpty(city)) {
            city = TransportationApp.getLocationDesc();
        }
        PlanNode planNode = null;
        // Without coordinates the destination is resolved by city and keyword. With coordinates
        // the point is used directly.
        if (mArriveLatLng == null) {
            planNode = PlanNode.withCityNameAndPlaceName(city, query);
        } else {
            planNode = PlanNode.withLocation(mArriveLatLng);
        }
        // Always starts from the app's current position, not from mStartLatlng. Results arrive in
        // onGetWalkingRouteResult.
        mPlanSearch.walkingSearch((new WalkingRoutePlanOption())
                .from(PlanNode.withLocation(TransportationApp.getLatLng()))
                .to(planNode));
    }

    /**
     * 展示数据
     */
    private void setData() {
        // The "current place" label is also compared against later to decide which row gets the
        // blue location styling.
        startName = getResources().getString(R.string.string_bus_current_place);
        mArriveView.setText(query);
        // Argument order is end name, end point, start point, start name. onClick reuses it with
        // the ends swapped.
        mStartAndEndBean.builderInfo(query, mArriveLatLng, mStartLatlng, startName);
        // Publishes the ends app-wide before the fragments are created, so they can read the route
        // from TransportationApp.
        TransportationApp.setStartAndEndRoute(mStartAndEndBean);

        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        for (int i = 0; i < titles.length; i++) {
            tabPagerAdapter.addFragment(BusRoutePlanFragment.newInstence(city, i, mOnTransListener), titles[i]);
        }
        mViewPager.setAdapter(tabPagerAdapter);
        // With three pages, a limit of five keeps every tab's fragment alive instead of recreating
        // it when the user switches tabs.
        mViewPager.setOffscreenPageLimit(5);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    protected void initView() {
        super.initView();
        mStartView = (TextView) findViewById(R.id.tv_act_route_plan_start_name);
        mArriveView = (TextView) findViewById(R.id.tv_act_route_plan_arrive_name);
        mProgrammeView = (TextView) findViewById(R.id.tv_act_route_plan_arrive_programme);
        mInfoView = (TextView) findViewById(R.id.tv_act_route_plan_arrive_info);

        mCurrStartView = (ImageView) findViewById(R.id.iv_act_route_plan_curr_start);
        mCurrEndView = (ImageView) findViewById(R.id.iv_act_route_plan_curr_end);

        mReverseView = (ImageView) findViewById(R.id.iv_act_route_plan_reverse);
        mWalkView = (ImageView) findViewById(R.id.iv_act_route_plan_walk);

        mTabLayout = (TabLayout) findViewById(R.id.tl_act_route_plan_tab_layout);
        mViewPager = (ViewPager) findViewById(R.id.vp_act_route_plan_pager);

        mProgrammeLayout = (RelativeLayout) findViewById(R.id.rl_act_route_plan_programme_layout);

        mStartLayout = (LinearLayout) findViewById(R.id.ll_act_route_plan_start_layout);
        mEndLayout = (LinearLayout) findViewById(R.id.ll_act_route_plan_end_layout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1000 comes from the start row and 1001 from the end row, both opening
        // SearchActivity in onClick.
        if (RESULT_OK == resultCode) {
            String keyword = data.getStringExtra("keyword");
            String pt = data.getStringExtra("pt");
            data.getStringExtra("district");
            LatLng latLng = null;
            // Same "longitude,latitude" parsing as initData. On failure latLng stays null and is
            // stored as the new point.
            try {
                String[] s = pt.split(",");
                latLng = new LatLng(Double.parseDouble(s[1]), Double.parseDouble(s[0]));
            } catch (Exception e) {
                Logger.logError(e.toString());
            }
            // An empty keyword changes nothing locally, but the bean is still published again and
            // listeners are still notified below.
            if (!TextUtils.isEmpty(keyword)) {
                switch (requestCode) {
                    case 1000:
                        mStartView.setTextColor(getResources().getColor(R.color.gray_949393));
                        mCurrStartView.setVisibility(View.GONE);
                        mStartView.setText(keyword);
                        startName = keyword;
                        mStartLatlng = latLng;
                        mStartAndEndBean.builderStartInfo(latLng, keyword);
                        break;
                    case 1001:
                        mArriveView.setTextColor(getResources().getColor(R.color.gray_949393));
                        mArriveView.setText(keyword);
                        query = keyword;
                        mArriveLatLng = latLng;
                        mCurrEndView.setVisibility(View.GONE);
                        mStartAndEndBean.builderEndInfo(keyword, latLng);
                        break;
                }
            }
            // Listeners get a null view so they can tell a newly picked place apart from a reverse
            // click.
            TransportationApp.setStartAndEndRoute(mStartAndEndBean);
            if (null != mListeners) {
                for (OnReverseClickListener listener : mListeners) {
                    if (null != listener) {
                        listener.onReverseClick(null, mStartAndEndBean);
                    }
                }
            }
        }
    }

    @Override
    protected void onClickToolBarNavigationIcon() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The search object is created in initData. Destroying it releases the route search and
        // its listener.
        if (null != mPlanSearch) {
            mPlanSearch.destroy();
        }
        mListeners.clear();
    }

    @Override
    protected void setListener() {
        super.setListener();
        // All route callbacks below have empty bodies, so walking results from searchTransitInfo
        // are not shown by this activity.
        mPlanSearch.setOnGetRoutePlanResultListener(this);
        mReverseView.setOnClickListener(this);
        mWalkView.setOnClickListener(this);
        mStartLayout.setOnClickListener(this);
        mEndLayout.setOnClickListener(this);
    }

    @Override
    protected NaviManager providePresenter() {
        // Of these callbacks only responseRoutePlanNode acts. It runs once NaviManager has built
        // the route node asked for by routeToPark in onClick.
        return new NaviManager(this, new DataCallback<BDLocation>() {
            @Override
            public void responseError(String msg) {

            }

            public void showLoading() {

            }

            public void hideLoading() {

            }

            @Override
            public void responseData(BDLocation bdLocation) {

            }

            @Override
            public void responseParks(AroundShareParksBean parksBean) {

            }

            @Override
            public void responseChargePoint(ChargePointInfoBean chargePointInfoBean) {

            }

            // Passes the node to BNavigateActivity as a Serializable under "routePlanNode".
            public void responseRoutePlanNode(BNRoutePlanNode transParams) {
                Intent intent = new Intent(RoutePlanActivity.this, BNavigateActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("routePlanNode", transParams);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_act_route_plan_reverse://反转起始点
                // Going back to normal order restores the destination on the end row. Blue styling
                // and the start icon return only when the start is still the current location.
                if (isReverse) {
                    mCurrEndView.setVisibility(View.GONE);
                    mArriveView.setText(query);
                    mArriveView.setTextColor(getResources().getColor(R.color.black_343434));
                    mStartView.setText(startName);
                    if (startName.equals(getResources().getString(R.string.string_bus_current_place))) {
                        mStartView.setTextColor(getResources().getColor(R.color.blue_01a7e1));
                        mCurrStartView.setVisibility(View.VISIBLE);
                    }
                    mStartAndEndBean.builderInfo(query, mArriveLatLng, mStartLatlng, startName);
                } else {
                    mCurrStartView.setVisibility(View.GONE);
                    mStartView.setText(query);
                    mStartView.setTextColor(getResources().getColor(R.color.gray_949393));
                    if (startName.equals(getResources().getString(R.string.string_bus_current_place))) {
                        mCurrEndView.setVisibility(View.VISIBLE);
                        mArriveView.setTextColor(getResources().getColor(R.color.blue_01a7e1));
                    }
                    mArriveView.setText(startName);
                    // Same builder as in setData with the ends exchanged, so the bean's start
                    // becomes the destination and its end the old start.
                    mStartAndEndBean.builderInfo(startName, mStartLatlng, mArriveLatLng, query);
                }
                isReverse = !isReverse;
                TransportationApp.setStartAndEndRoute(mStartAndEndBean);
                if (null != mListeners) {
                    for (OnReverseClickListener listener : mListeners) {
                        if (null != listener) {
                            listener.onReverseClick(v, mStartAndEndBean);
                        }
                    }
                }
                break;
            case R.id.iv_act_route_plan_walk://步行导航
                // Without coordinates for the destination there is nothing to navigate to, so the
                // click does nothing.
                if (null == mArriveLatLng) {
                    break;
                }
                ParkInfoBean parkInfoBean = new ParkInfoBean();
                parkInfoBean.setLng(mArriveLatLng.longitude);
                parkInfoBean.setLat(mArriveLatLng.latitude);
                parkInfoBean.setName(query);
                // Always routes from mStartLatlng to mArriveLatLng as picked, whatever isReverse
                // says. The result returns through responseRoutePlanNode.
                presenter.routeToPark(this, mStartLatlng, TransportationApp.getLocationAddress(), parkInfoBean);
                break;
            case R.id.ll_act_route_plan_start_layout:
                Intent intent = new Intent(RoutePlanActivity.this, SearchActivity.class);
                intent.putExtra("param_city", TransportationApp.getLocationDesc());
                startActivityForResult(intent, 1000);
                break;
            case R.id.ll_act_route_plan_end_layout:
                Intent endIntent = new Intent(RoutePlanActivity.this, SearchActivity.class);
                endIntent.putExtra("param_city", TransportationApp.getLocationDesc());
                startActivityForResult(endIntent, 1001);
                break;
        }
    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {

    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

    }

    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {

    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

    }

    /**
     * Keeps at most two listeners. When two are held, the oldest is dropped before adding, so
     * registering A, B and C leaves B and C.
     */
    public void addOnReverseClickListener(OnReverseClickListener listener) {
        if (null == mListeners) {
            mListeners = new ArrayList<>();
        }
        if (mListeners.size() > 1) {
            mListeners.remove(0);
        }
        mListeners.add(listener);
    }
}

/*
 * Shows the transit route plans from a Baidu route search one at a time: a ViewPager holds one
 * page per route line, a row of dot images marks the selected page, and below it either the step
 * list or a map overlay of that route is shown. openActivity packs the search result, the chosen
 * index and start/end info into an Intent, and initData reads them back to build the map, the
 * pages, the dots and the list, in that order. mDotIndex is the shared state tying page selection,
 * dot highlighting and the route that refreshListData draws, while isShowMap, flipped from any
 * page's icon, picks list or map. Location fixes arrive through the NaviManager presenter
 * callback, update the my-location layer and center the map on the first fix.
 */
package com.telvator.yixingqd.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.adapter.BaseRecyclerAdapter;
import com.telvator.yixingqd.adapter.BusRouteDetailAdapter;
import com.telvator.yixingqd.adapter.TabPagerAdapter;
import com.telvator.yixingqd.presenter.DataCallback;
import com.telvator.yixingqd.presenter.NaviManager;
import com.telvator.yixingqd.sensor.OrientationSensor;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.model.bean.AroundShareParksBean;
import com.telvator.yixingqd.model.bean.ChargePointInfoBean;
import com.telvator.yixingqd.model.bean.StartAndEndBean;
import com.telvator.yixingqd.ui.fragment.RoutePlanDetailFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交车路线规划详情
 */
public class RoutePlanDetailActivity extends BaseTitleCompatActivity<NaviManager> implements ViewPager.OnPageChangeListener, View.OnClickListener, BaiduMap.OnMapLoadedCallback, BaiduMap.OnMapStatusChangeListener {

    private static final String TAG = "AroundMapActivity";
    public static final float MAP_ZOOM_DEFAULT = 15f;
    /**
     * These three extra keys are written by openActivity and read back by initData, so both sides
     * must keep using the same constants.
     */
    public static final String KEY_BUS_ROUTE_RESULT = "info";//公交路线规划结果
    public static final String KEY_BUS_ROUTE_POS = "pos";//选中的路线位置
    public static final String KEY_BUS_ROUTE_START_END = "bean";//起终点信息
    /**
     * Filled once in initData from the route result; page i of the ViewPager and dot i of mDots
     * both stand for mData.get(i).
     */
    private List<TransitRouteLine> mData;//公交路线规划结果数据
    private FrameLayout mFrameLayout;//地图布局
    private RecyclerView mRecyclerView;//路线信息Recycler
    private ViewPager mViewPager;//ViewPager
    private TabPagerAdapter mTabVpAdapter;
    private MapView mMapView;//地图
    private ImageView mLocationIv;//定位
    /**
     * onMapStatusChangeFinish clears this flag and returns early, so a true value skips that
     * callback exactly once.
     */
    private boolean clickMark; //标记点击Mark
    private TextView tvRoadCondition;//实时路况开关

    private BaiduMap mBaiDuMap;//百度地图
    private BitmapDescriptor mCurrentMarker;//定位点
    private MyLocationConfiguration.LocationMode mCurrentMode;//定位图层模式

    /**
     * Stays null until the first valid location fix; the my-location button animates to it.
     */
    private LatLng mCurrentLL;//目前的位置经纬度
    private boolean isFirstLoc = true; // 是否首次定位
    private LinearLayout mDotLayout;
    private List<ImageView> mDots;//点容器
    /**
     * Starts from the intent's position extra and is updated by onPageSelected; it indexes mData
     * and mDots at the same time.
     */
    private int mDotIndex = 0;//dot 位置

    /**
     * Backing list handed to the adapter once in setListData; refreshListData refills it in place
     * rather than replacing it.
     */
    private List<TransitRouteLine.TransitStep> mSteps;//公交车换乘信息
    private BaseRecyclerAdapter<TransitRouteLine.TransitStep> mAdapter;
    private TransitRouteResult mRouteResult;//  公交车换乘方案信息
    private OrientationSensor mMapOrientationListener;//定位方向监听
    private float mCurrentX;//手机转角
    /**
     * While true, initData and onStart skip starting location; location() clears it after the
     * permission result.
     */
    private boolean requestPermission;

    /**
     * False shows the step list, true shows the route on the map.
     */
    private boolean isShowMap = false;
    private StartAndEndBean mStartAndEndBean;

    private String sampleText = "tt";

    /**
     * 添加滚动条
     */
    private void addDot(int size) {

        int padding = getResources().getDimensionPixelOffset(R.dimen.dp_6);

        // One params object of padding by padding pixels is shared by every dot, with a dp_7 right
        // margin as the gap between dots.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(padding, padding);
        params.rightMargin = getResources().getDimensionPixelOffset(R.dimen.dp_7);
        // Clearing both the list and the layout makes a repeated call rebuild the row instead of
        // appending, keeping mDots matched to the child views.
        mDots.clear();
        mDotLayout.removeAllViews();
        for (int i = 0; i < size; i++) {
            ImageView view = new ImageView(this);
            view.setLayoutParams(params);
            view.setBackgroundResource(R.mipmap.bus_scroller_normal);
            mDotLayout.addView(view);
            mDots.add(view);
        }
        // Only the dot at mDotIndex gets the selected image, so mDotIndex must be below size; for
        // size 3 and index 1 the row reads normal, selected, normal.
        mDots.get(mDotIndex).setBackgroundResource(R.mipmap.bus_scroller_select);
    }

    /**
     * 初始化百度地图
     */
    private void initBaiDuMap() {
        // startLocation reads this mode when it builds the location configuration.
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;

        // mMapView must already be assigned by initView before this runs.
        mBaiDuMap = mMapView.getMap();
        mBaiDuMap.setMyLocationEnabled(true);
        mBaiDuMap.setIndoorEnable(false);
        mBaiDuMap.setBuildingsEnabled(true);
        mBaiDuMap.setOnMapLoadedCallback(this);
        // Rotation and overlook gestures are turned off while the compass stays on.
        mBaiDuMap.getUiSettings().setRotateGesturesEnabled(false);
        mBaiDuMap.getUiSettings().setCompassEnabled(true);
        mBaiDuMap.getUiSettings().setOverlookingGesturesEnabled(false);
        // Traffic starts on, matching trafficOpenOrClose, which treats enabled traffic as the
        // unselected state of tvRoadCondition.
        mBaiDuMap.setTrafficEnabled(true);

        mBaiDuMap.setOnMapStatusChangeListener(this);

        mMapView.showZoomControls(false);
    }

    /**
     * 定位权限通过后开始定位
     */
    private void location() {
        // A permission result that arrives while the activity is finishing starts nothing.
        if (isFinishing()) {
            return;
        }
        // Clearing the flag lets onStart call startLocating again once the presenter is not locating.
        requestPermission = false;
        startLocation();
    }

    /**
     * Entry point for showing a result; routePosition becomes the initial mDotIndex, and a null
     * context returns without starting anything.
     */
    public static void openActivity(Context context, TransitRouteResult routeResult, int routePosition, StartAndEndBean bean) {
        if (context == null) {
            return;
        }
        Intent newIntent = new Intent(context, RoutePlanDetailActivity.class);
        newIntent.putExtra(KEY_BUS_ROUTE_RESULT, routeResult);
        newIntent.putExtra(KEY_BUS_ROUTE_POS, routePosition);
        newIntent.putExtra(KEY_BUS_ROUTE_START_END, bean);
        context.startActivity(newIntent);
    }

    /**
     * Redraws the route at mData.get(mDotIndex) in whichever mode isShowMap selects.
     */
    private void refreshListData() {
        TransitRouteLine line = mData.get(mDotIndex);
        // A missing route or one without steps leaves the current list or map as it was.
        if (line == null || line.getAllStep() == null) {
            return;
        }
        if (isShowMap) {
            mFrameLayout.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);

            // Clearing first removes the previous route's markers and line, so switching pages
            // does not stack overlays on top of each other.
            mBaiDuMap.clear();
            BitmapDescriptor mStart = BitmapDescriptorFactory.fromResource(R.mipmap.icon_st);
            OverlayOptions startMarker = new MarkerOptions().position(mStartAndEndBean.startLatLng).icon(mStart);
            mBaiDuMap.addOverlay(startMarker);
            // Waypoints of every step are joined in order into one line, skipping steps with none;
            // a walk step of 5 points plus a bus step of 12 gives a 17-point line.
            List<LatLng> polyLines = new ArrayList<>();
            for (TransitRouteLine.TransitStep step : line.getAllStep()) {
                if (step != null && step.getWayPoints() != null) {
                    polyLines.addAll(step.getWayPoints());
                }
            }


            OverlayOptions mOverlayOption = new PolylineOptions().width(8).color(getResources().getColor(R.color.blue_0fb0de)).points(polyLines).dottedLine(true);
            mBaiDuMap.addOverlay(mOverlayOption);

            BitmapDescriptor mEnd = BitmapDescriptorFactory.fromResource(R.mipmap.icon_en);
            OverlayOptions endMarker = new MarkerOptions().position(mStartAndEndBean.endLatLng).visible(true).icon(mEnd);
            mBaiDuMap.addOverlay(endMarker);
        } else {
            mFrameLayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);

            // An empty step is added before and after the real ones, so a route with 3 steps gives
            // the adapter 5 items with the real steps at positions 1 to 3.
            mSteps.clear();
            mSteps.add(new TransitRouteLine.TransitStep());
            mSteps.addAll(line.getAllStep());
            mSteps.add(new TransitRouteLine.TransitStep());
            // Relies on mAdapter created in setListData, which shares this same mSteps list.
            mAdapter.notifyDataSetChanged();
        }
    }

    private void setListData() {
        TransitRouteLine line = mData.get(mDotIndex);
        if (line == null) {
            return;
        }
        // The adapter also gets the start and end names, so mStartAndEndBean must be non-null
        // here.
        mAdapter = new BusRouteDetailAdapter(this, mSteps, mStartAndEndBean.startName, mStartAndEndBean.endName);
        mRecyclerView.setAdapter(mAdapter);
        refreshListData();
    }

    /**
     * Shared by every page fragment; it flips the mode and redraws for the current mDotIndex, so
     * the chosen mode carries over when paging.
     */
    private RoutePlanDetailFragment.onIconClickLisener mIconClickLisener = new RoutePlanDetailFragment.onIconClickLisener() {
        @Override
        public void onIconClick(View icon) {
            isShowMap = !isShowMap;
            refreshListData();
        }
    };

    private void setVPData() {

        mTabVpAdapter = new TabPagerAdapter(getSupportFragmentManager());
        // Fragments are added in mData order, so page index, route index and dot index line up.
        for (int i = 0; i < mData.size(); i++) {
            RoutePlanDetailFragment fragment = RoutePlanDetailFragment.newInstance(mData.get(i));
            fragment.setOnIconClickListener(mIconClickLisener);
            mTabVpAdapter.addFragment(fragment, "");
        }
        mViewPager.setAdapter(mTabVpAdapter);
        // setCurrentItem is skipped when the position from the intent is not a valid page.
        if (mDotIndex < mData.size()) {
            mViewPager.setCurrentItem(mDotIndex);
        }
        addDot(mData.size());
    }


    /**
     * 开始定位
     */
    private void startLocation() {
        // Returns quietly if the map has not been set up yet by initBaiDuMap.
        if (mBaiDuMap == null) {
            return;
        }
        mCurrentMarker = BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_remark_me);
        // Enables the direction arrow on the my-location layer with a custom marker in
        // mCurrentMode.
        mBaiDuMap.setMyLocationConfiguration(new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker));
        // Fixes come back through the responseData callback built in providePresenter.
        presenter.startLocating();
    }

    private void trafficOpenOrClose() {
        // The view's selected state marks traffic off; each toggle also shows a short toast saying
        // whether live traffic was turned off or on.
        if (mBaiDuMap.isTrafficEnabled()) {
            mBaiDuMap.setTrafficEnabled(false);
            tvRoadCondition.setSelected(true);
            ToastShort("实时路况关闭");
        } else {
            mBaiDuMap.setTrafficEnabled(true);
            tvRoadCondition.setSelected(false);
            ToastShort("实时路况开启");
        }
    }

    @Override
    protected String getTitleString() {
        // No fixed title; initData sets one from the start and end names once the route is read.
        return null;
    }


    @Override
    protected int getToolBarNavigationIcon() {
        return 0;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Lists are created before anything reads them, and the map is set up before startLocation
        // and presenter.setMap, both of which need mBaiDuMap.
        mData = new ArrayList<>();
        mDots = new ArrayList<>();
        mSteps = new ArrayList<>();
        initBaiDuMap();
        if (!requestPermission) {
            startLocation();
        }
        presenter.setMap(mBaiDuMap);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);

        Intent intent = getIntent();
        if (intent != null) {
            mRouteResult = intent.getParcelableExtra(KEY_BUS_ROUTE_RESULT);
            // Defaults to the first route when the position extra is missing.
            mDotIndex = intent.getIntExtra(KEY_BUS_ROUTE_POS, 0);
            mStartAndEndBean = intent.getParcelableExtra(KEY_BUS_ROUTE_START_END);
            // Without any route lines the method returns here, leaving pager and list empty while
            // the map and location keep running.
            if (mRouteResult == null || mRouteResult.getRouteLines() == null || mRouteResult.getRouteLines().size() <= 0) {
                return;
            }
            mData.clear();
            mData.addAll(mRouteResult.getRouteLines());
            setTitleLine(2);
            // The title format takes the start and end names, so mStartAndEndBean must be present
            // whenever routes are.
            setTitleString(getResources().getString(R.string.string_route_plan_detail_title, mStartAndEndBean.startName, mStartAndEndBean.endName));
            // Pages and dots are built before the list so mDotIndex already points at a valid dot
            // when the list is filled.
            setVPData();
            setListData();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_route_plan_detail;
    }


    @Override
    protected void initView() {
        super.initView();
        mMapView = (MapView) findViewById(R.id.mv_act_route_plan_detail_map);
        mMapView.removeViewAt(1);
        mLocationIv = findViewById(R.id.iv_act_route_plan_detail_my_location);
        mLocationIv.setOnClickListener(this);

        tvRoadCondition = findViewById(R.id.tv_act_route_plan_detail_road_condition);
        tvRoadCondition.setOnClickListener(this);

        // The sensor writes the heading into mCurrentX, which responseData puts into each location
        // point; it is registered in onStart and unregistered in onStop.
        mMapOrientationListener = new OrientationSensor(this);
        mMapOrientationListener.setListener(new OrientationSensor.OrientationListener() {
            @Override
            public void onOrientationChanged(float x) {
                mCurrentX = x;
            }
        });

        mFrameLayout = (FrameLayout) findViewById(R.id.fl_act_route_plan_detail_map);
        mRecyclerView = (RecyclerView) findViewById(R.id.rl_act_route_plan_detail_recycler);
        mViewPager = (ViewPager) findViewById(R.id.vp_act_route_plan_detail_view_pager);
        mDotLayout = (LinearLayout) findViewById(R.id.ll_act_route_plan_detail_dot);

    }


    @Override
    protected void setListener() {
        super.setListener();
        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The new dot is marked before the previous one, still held in mDotIndex, is reset;
        // mDotIndex is then updated so refreshListData draws the newly shown route.
        mDots.get(position).setBackgroundResource(R.mipmap.bus_scroller_select);
        mDots.get(mDotIndex).setBackgroundResource(R.mipmap.bus_scroller_normal);
        mDotIndex = position;
        refreshListData();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_act_route_plan_detail_my_location:
                try {
                    // mCurrentLL is null until the first fix; any exception thrown by the
                    // animation is caught and printed so the tap cannot crash the activity.
                    mBaiDuMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(mCurrentLL, MAP_ZOOM_DEFAULT));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_act_route_plan_detail_road_condition:
                trafficOpenOrClose();
                break;
        }
    }

    @Override
    protected void onClickToolBarNavigationIcon() {
        finish();
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {

    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        // A set flag consumes this one callback and resets itself.
        if (clickMark) {
            clickMark = false;
            return;
        }
        if (isFinishing()) {
            return;
        }
    }

    @Override
    protected void onDestroy() {
        // mMapView is set to null after destroying it, which makes location fixes that arrive
        // later get ignored by the check in responseData.
        mBaiDuMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        // Location updates are stopped only here, not in onStop.
        presenter.stopLocating();
        super.onDestroy();
    }


    protected void onMapLoadFinish() {
        if (isFinishing()) {
            return;
        }

        if (mMapView == null) {
            return;
        }
    }

    @Override
    public void onMapLoaded() {
        // The map view is made visible only once Baidu reports the map has loaded.
        mMapView.setVisibility(View.VISIBLE);
        onMapLoadFinish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The MapView receives the activity's pause so it pauses with the screen.
        mMapView.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Collects every permission that was not granted; if fine is granted but coarse is denied,
        // coarse lands in the list and location does not start.
        List<String> mList = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                mList.add(permissions[i]);
            }
        }
        if (mList.contains(Manifest.permission.ACCESS_FINE_LOCATION) || mList.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // When shouldShowRationalePermissions returns false for the denied set, the settings
            // dialog opens; otherwise nothing further happens.
            if (!shouldShowRationalePermissions(mList.toArray(new String[mList.size()]))) {
                showSettingDialog(this);
            }
        } else {
            // Reached when neither location permission was denied, which starts locating.
            location();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView receives the activity's resume alongside its pause in onPause.
        mMapView.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-enables the location layer that onDestroy turns off, and starts the heading sensor
        // for this visible period.
        mBaiDuMap.setMyLocationEnabled(true);
        mMapOrientationListener.register();
        // startLocating is skipped while a permission request is pending or the presenter is already
        // locating.
        if (!requestPermission && !presenter.isLocating()) {
            presenter.startLocating();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the heading sensor stops here; location keeps running until onDestroy.
        mMapOrientationListener.unregister();
    }

    @Override
    protected NaviManager providePresenter() {
        // Of the callback methods, only responseData does any work; the others are left empty.
        return new NaviManager(this, new DataCallback<BDLocation>() {
            @Override
            public void responseData(BDLocation data) {
                // map view 销毁后不再处理新接收的位置
                if (data != null && mMapView != null) {
                    // Double.MIN_VALUE in either coordinate is treated as no valid fix: the
                    // settings dialog is shown once, guarded by showDialog, and the fix is
                    // dropped.
                    if (Double.MIN_VALUE == data.getLatitude() || Double.MIN_VALUE == data.getLongitude()) {
                        if (!showDialog) {
                            showSettingDialog(RoutePlanDetailActivity.this, true);
                            showDialog = true;
                        }
                        return;
                    }
                    // A valid fix dismisses any dialog still showing.
                    dismiss();
                    Logger.logDebug("Lat:" + data.getLatitude());
                    // Accuracy comes from the fix radius and direction from the latest sensor
                    // heading in mCurrentX.
                    MyLocationData locData = new MyLocationData.Builder().accuracy(data.getRadius())
                            // 此处设置手机方向信息
                            .direction(mCurrentX).latitude(data.getLatitude()).longitude(data.getLongitude()).build();
                    mBaiDuMap.setMyLocationData(locData);
                    // Kept for the my-location button in onClick.
                    mCurrentLL = new LatLng(data.getLatitude(), data.getLongitude());
                    // 第一次定位时，将地图位置移动到当前位置
                    if (isFirstLoc) {
                        Logger.logVerbose("Latitude:" + data.getLatitude() + ",Longitude:" + data.getLongitude());
                        // Clearing the flag means later fixes move only the location marker, not
                        // the camera.
                        isFirstLoc = false;
                        MapStatus.Builder builder = new MapStatus.Builder();
                        // The first fix centers the map on the user at the default zoom of 15.
                        builder.target(mCurrentLL).zoom(MAP_ZOOM_DEFAULT);
                        mBaiDuMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                    }
                }
            }

            @Override
            public void responseError(String name) {

            }

            @Override
            public void responseParks(AroundShareParksBean bean) {

            }

            @Override
            public void responseChargePoint(ChargePointInfoBean bean) {

            }

            public void responseRoutePlanNode(BNRoutePlanNode data) {

            }

            public void showLoading() {

            }

            public void hideLoading() {

            }
        });
    }

}

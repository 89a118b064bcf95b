/*
 * Shows shared or long-rent parking spots around the device or a searched place on a Baidu map,
 * with a NaviManager presenter fetching parks and drawing markers. Requests start from four
 * places: location fixes in responseData, finished camera moves in onMapStatusChangeFinish, POI
 * search results in onGetPoiResult, and the location, refresh and network-change handlers.
 * parkType picks request type 1 or 4. Results come back through responseParks, which caches them
 * in ParkCache, may preselect the nearest park, draws markers and may fit the camera. Shared
 * boolean flags decide which camera moves and fixes may trigger a new request. The bottom panel
 * llParkRoot shows the selected park, and its buttons open purchase, protocol and navigation
 * screens.
 */
package com.telvator.yixingqd.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.TransportationApp;
import com.telvator.yixingqd.cache.ParkCache;
import com.telvator.yixingqd.event.EventMessage;
import com.telvator.yixingqd.util.FormatUtil;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.util.NearestPointFinder;
import com.telvator.yixingqd.h.dialog.PermissionRationaleDialog;
import com.telvator.yixingqd.task.Resumable;
import com.telvator.yixingqd.presenter.DataCallback;
import com.telvator.yixingqd.presenter.NaviManager;
import com.telvator.yixingqd.sensor.OrientationSensor;
import com.telvator.yixingqd.model.bean.AroundShareParksBean;
import com.telvator.yixingqd.model.bean.ChargePointInfoBean;
import com.telvator.yixingqd.model.bean.ParkInfoBean;
import com.telvator.yixingqd.ui.weight.SampleParkInfoLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ShareParkMapActivity extends BaseMapSearchCompatActivity<NaviManager> implements
        BaiduMap.OnMarkerClickListener, BaiduMap.OnMapLoadedCallback, BaiduMap.OnMyLocationClickListener,
        BaiduMap.OnMapClickListener, BaiduMap.OnMapStatusChangeListener, DataCallback<BDLocation>,
        View.OnClickListener, OnGetPoiSearchResultListener {

    private static final String TAG = "ShareParkMapActivity";

    /**
     * Request code for the ListMapActivity launch in onClick; onActivityResult matches it to run a
     * keyword search with the returned text.
     */
    public static final int REQUEST_CODE_MAP_LIST = 1001;

    // 定位相关
    private BaiduMap mBaiduMap;
    /**
     * Address string of the latest location fix; it is stored in ParkCache and passed as the start
     * title when routing to a park.
     */
    private String mCurrentTitle;

    /**
     * Icon for the my-location layer, built in startLocation.
     */
    private BitmapDescriptor mCurrentMarker;
    private MapView mMapView;
    /**
     * Latest device position, null until responseData receives a fix with real coordinates; it is
     * the origin argument of every park request.
     */
    private LatLng mCurrentLL;
    /**
     * Bottom park panel; its brief height is used to lift the location button, the scale control
     * and the bottom padding of fitted bounds.
     */
    private SampleParkInfoLayout llParkRoot;
    /**
     * True until the first valid fix. That fix only moves the camera and requests nothing, and
     * onMapStatusChangeFinish ignores camera moves while this is still true.
     */
    private boolean isFirstLocation = true;
    /**
     * Passed to presenter.showParks and checked before clearing the whole map when a response has
     * no parks.
     */
    private boolean isClean = true;
    private ImageView ivLocation, ivTipClose;
    private TextView tvTips;
    /**
     * Also set by the nearest-park search in responseParks; every new response is matched against
     * it by id.
     */
    private ParkInfoBean mCacheSelectInfo;//点击的marker ParkInfo
    private MyLocationConfiguration.LocationMode mCurrentMode;
    /**
     * While true, the next non-empty park response fits the camera around all parks and resets
     * this to false.
     */
    private boolean showAllParks = true;
    /**
     * While true, the next non-empty park response preselects the park nearest to the search POI
     * or the device position.
     */
    private boolean helpSelectNearest = true;
    private boolean isFromSearch = false;
    private ImageView mCenterView;
    /**
     * Read from the intent extra with default 1. Value 1 requests type 1 with share-park markers;
     * any other value requests type 4 with monthly markers.
     */
    private int parkType = 1;
    private TextView tvRoadCondition;
    /**
     * Kept and reused so a repeated "no parks" message replaces the text of the toast already
     * shown.
     */
    private Toast mToast;

    private boolean isRotate;

    private FrameLayout flMap;

    /**
     * Target of the last camera move that triggered a request; null until the first one.
     */
    private LatLng moveLatLng;

    /**
     * Integer zoom of that request; together with moveLatLng it filters out small pans and zoom
     * changes.
     */
    private float mapCurrentZoom;

    /**
     * Last level computed by getLevel.
     */
    private float mCacheLevel = 14;

    /**
     * When true, the next finished camera move is swallowed, so a move the code starts itself does
     * not trigger a second request.
     */
    private boolean isFirstMove = true;

    /**
     * Set by onResume; the next location fix then issues one park request and clears it.
     */
    private boolean needRefresh = true;

    /**
     * Set when a keyword search starts from an activity result. onActivityResult runs before
     * onResume, so this tells the following onResume to skip the fix-driven refresh and let the
     * POI result request parks.
     */
    private boolean doNotRefresh = false;

    private OrientationSensor mMapOrientationListener;
    /**
     * Latest heading from the orientation sensor, applied as the direction of the next my-location
     * data.
     */
    private float mCurrentX;

    private PermissionRationaleDialog mRationaleDialog;

    /**
     * Park currently bound to the panel; null when nothing is selected.
     */
    private ParkInfoBean llParkRootData;

    private RelativeLayout rlTip;

    private LinearLayout llNetworkError;

    private Button btnRefresh;

    /**
     * Created in initBaiduMap and destroyed and nulled in onDestroy.
     */
    private PoiSearch mPoiSearch;

    /**
     * City of the latest location fix; used as the search city when a result has no district and
     * handed to SearchActivity.
     */
    private String city;

    /**
     * POI chosen by the latest keyword search. While set, it replaces the device position as the
     * centre for nearest-park choice and bounds fitting; the location button clears it.
     */
    private PoiInfo mSearchPoiInfo;

    /**
     * Ascending distance steps in meters; getLevel turns the index of the first step above a
     * distance into a map level.
     */
    private static int[] zoom = {5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 25000, 50000, 100000, 200000, 500000, 1000000};

    /**
     * Scans for the first step larger than meter and returns 23 minus its index. For example, 150
     * m first exceeds 200 at index 5, giving level 18, and 3 m gives 23. If no step is larger, the
     * last loop pass leaves 17. The result is also cached in mCacheLevel.
     */
    private float getLevel(double meter) {
        float level = 0;
        for (int i = 0; i < zoom.length; i++) {
            if (zoom[i] - meter > 0) {
                level = 18 - i + 5;
                break;
            }
            level = 17;
        }
        mCacheLevel = level;
        return level;
    }

    @Override
    protected String getTitleString() {
        parkType = getIntent().getIntExtra("key_park_type", 1);
        if (parkType == 1) {
            return "共享车位";
        } else {
            return "长租办理";
        }
    }

    @Override
    protected int getToolChildLayout() {
        return R.layout.tool_search_view;
    }


    @Override
    protected int getToolBarNavigationIcon() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share_park_map;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        EventBus.getDefault().register(this);
        initBaiduMap();
        setListener();
        if (!requestPermission) {
            startLocation();
        }
        presenter.setMap(mBaiduMap);
        presenter.initNavi(this);
        parkType = getIntent().getIntExtra("key_park_type", 1);
    }

    /**
     * Creates the POI search with this activity as listener and configures the map: locked
     * rotation and overlook gestures, compass on, traffic off, no indoor maps, and hidden zoom
     * controls. All map callbacks go to this activity. It then moves the camera to the app
     * location or the default location.
     */
    private void initBaiduMap() {
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setIndoorEnable(false);
        //开启图片3D效果
        mBaiduMap.setBuildingsEnabled(true);
        mBaiduMap.setOnMarkerClickListener(this);
        mBaiduMap.setOnMapLoadedCallback(this);
        mBaiduMap.setOnMyLocationClickListener(this);
        mBaiduMap.setOnMapClickListener(this);
        mBaiduMap.getUiSettings().setRotateGesturesEnabled(false);
        mBaiduMap.getUiSettings().setCompassEnabled(true);
        mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
        mBaiduMap.setTrafficEnabled(false);
        mBaiduMap.setOnMapStatusChangeListener(this);
        mMapView.showZoomControls(false);
        //只有在青岛市区的时候 才自动定位
        MapStatus.Builder builder = new MapStatus.Builder();
        if (!TextUtils.isEmpty(TransportationApp.getLocationDesc()) && TransportationApp.getLocationDesc().equals("青岛市")) {
            builder.target(TransportationApp.getLatLng());
        } else {
            builder.target(TransportationApp.getDefaultLocation());
        }
        MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(builder.build());
        // 改变地图状态
        mBaiduMap.animateMapStatus(u, 1);
    }

    /**
     * Clears requestPermission so onResume also resumes locating, then starts it, unless the
     * activity is finishing.
     */
    private void location() {
        if (!isFinishing()) {
            requestPermission = false;
            startLocation();
        }
    }

    /**
     * Sets the my-location layer with direction display on and the custom marker, then asks the
     * presenter to start locating; fixes arrive in responseData.
     */
    private void startLocation() {
        if (mBaiduMap == null) return;
        mCurrentMarker = BitmapDescriptorFactory
                .fromResource(R.mipmap.ic_marker_remark_me);
        MyLocationConfiguration config = new MyLocationConfiguration(mCurrentMode, true,
                mCurrentMarker);
        mBaiduMap.setMyLocationConfiguration(config);
        presenter.startLocating();
    }


    /**
     * 实时路况开关
     */
    private void trafficOpenOrClose() {
        // The button's selected state is the opposite of traffic: selected means traffic off,
        // matching the initial setSelected(true) with traffic disabled.
        if (mBaiduMap.isTrafficEnabled()) {
            mBaiduMap.setTrafficEnabled(false);
            tvRoadCondition.setSelected(true);
            Toast.makeText(this, "实时路况关闭", Toast.LENGTH_SHORT).show();
        } else {
            mBaiduMap.setTrafficEnabled(true);
            tvRoadCondition.setSelected(false);
            Toast.makeText(this, "实时路况开启", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 比例尺 和 回到当前位置布局
     */
    private void updateMapScaleAndUserLocationPosition(boolean isSelectParkShow) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ivLocation.getLayoutParams();
        Point scalePoint = new Point(0, mMapView.getHeight());

        if (isSelectParkShow) {
            layoutParams.bottomMargin = llParkRoot.getBriefHeight() + 160;
            scalePoint.y = mMapView.getHeight() - 100 - llParkRoot.getBriefHeight();
        } else {
            layoutParams.bottomMargin = 160;
            scalePoint.y = mMapView.getHeight() - 100;
        }

        ivLocation.setLayoutParams(layoutParams);
        mMapView.setScaleControlPosition(scalePoint);
    }

    /**
     * 显示所有周边车位Marker
     */
    public void doShowAllParks(AroundShareParksBean parks) {
        isFirstMove = true;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        LatLng currentlLl;
        if (mSearchPoiInfo != null) {
            currentlLl = mSearchPoiInfo.location;
        } else {
            currentlLl = ParkCache.getInstance().getLocation();
        }

        //映射车位的极限
        double maxOffLat = 0;//维度
        double maxOffLng = 0;//经度
        for (ParkInfoBean parkInfo : parks.getData()) {
            double offset = Math.abs(parkInfo.getLat() - currentlLl.latitude);
            //选择偏离最远的地点
            if (offset >= maxOffLat) {
                maxOffLat = offset;
            }
            offset = Math.abs(parkInfo.getLng() - currentlLl.longitude);
            if (offset >= maxOffLng) {
                maxOffLng = offset;
            }
        }
        maxOffLat *= 1.5;
        maxOffLng *= 1.5;
        LatLng northeast = new LatLng(currentlLl.latitude + maxOffLat, currentlLl.longitude + maxOffLng);
        LatLng southwest = new LatLng(currentlLl.latitude - maxOffLat, currentlLl.longitude - maxOffLng);
        builder.include(northeast);
        builder.include(southwest);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(
                builder.build(), 0, 0, 0, llParkRoot.getBriefHeight()));
    }

    @Override
    protected void initView() {
        super.initView();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ivLocation = (ImageView) findViewById(R.id.iv_location);
        tvTips = (TextView) findViewById(R.id.tv_tips);
        ivTipClose = (ImageView) findViewById(R.id.iv_tip_close);
        llParkRoot = (SampleParkInfoLayout) findViewById(R.id.ll_share_root);
        llNetworkError = (LinearLayout) findViewById(R.id.ll_network_error);
        btnRefresh = (Button) findViewById(R.id.btn_refresh);
        rlTip = (RelativeLayout) findViewById(R.id.rl_tip);
        flMap = (FrameLayout) findViewById(R.id.fl_map);
        tvRoadCondition = (TextView) findViewById(R.id.tv_road_condition);//路况

        mMapView = (MapView) findViewById(R.id.bmapView);
        mMapView.setVisibility(View.INVISIBLE);
        mMapView.removeViewAt(1);  //隐藏百度Logo
        mCenterView = (ImageView) findViewById(R.id.ic_act_share_park_map_center);//中心台标
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        isFirstMove = true;
        switch (requestCode) {
            case REQUEST_CODE_MAP_LIST:
                // An empty keyword restores the search icon and does nothing more. Any other
                // keyword is shown as the title and runs a city POI search for at most two results
                // per page, in the returned district or the last fix's city. A district containing
                // the string_city text loses its first three characters. The panel is reset and
                // the POI result then requests parks.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String suggestions = data.getStringExtra("keyword");
                    String city = data.getStringExtra("district");
                    if (TextUtils.isEmpty(suggestions)) {
                        tvSearchTitle.setText("");
                        Drawable drawable = getResources().getDrawable(R.mipmap.ic_search);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tvSearchTitle.setCompoundDrawables(drawable, null, null, null);
                    } else {
                        tvSearchTitle.setText(suggestions);
                        tvSearchTitle.setCompoundDrawables(null, null, null, null);
                        doNotRefresh = true;
                        if (!TextUtils.isEmpty(city)) {
                            mPoiSearch.searchInCity(new PoiCitySearchOption()
                                    .city(city.contains(getResources().getString(R.string.string_city))
                                            ? city.substring(3) : city)
                                    .keyword(suggestions).pageCapacity(2));
                        } else {
                            mPoiSearch.searchInCity(new PoiCitySearchOption().city(this.city)
                                    .keyword(suggestions).pageCapacity(2));
                        }
                        llParkRoot.expand();
                        llParkRoot.hideInfoPanel();
                        updateMapScaleAndUserLocationPosition(false);
                    }
                    if (TextUtils.isEmpty(suggestions)) {
                        return;
                    }
                }
                break;
            // Same handling as the list result. Here data is read without a null check once the
            // result is OK.
            case REQUEST_CODE_SUGGEST:
                if (resultCode == Activity.RESULT_OK) {
                    isFromSearch = true;
                    String suggestions = data.getStringExtra("keyword");
                    String points = data.getStringExtra("pt");
                    String city = data.getStringExtra("district");
                    if (TextUtils.isEmpty(suggestions)) {
                        tvSearchTitle.setText("");
                        Drawable drawable = getResources().getDrawable(R.mipmap.ic_search);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tvSearchTitle.setCompoundDrawables(drawable, null, null, null);
                    } else {
                        tvSearchTitle.setText(suggestions);
                        tvSearchTitle.setCompoundDrawables(null, null, null, null);
                        doNotRefresh = true;
                        if (!TextUtils.isEmpty(city)) {
                            mPoiSearch.searchInCity(new PoiCitySearchOption()
                                    .city(city.contains(getResources().getString(R.string.string_city))
                                            ? city.substring(3) : city)
                                    .keyword(suggestions).pageCapacity(2));
                        } else {
                            mPoiSearch.searchInCity(new PoiCitySearchOption().city(this.city)
                                    .keyword(suggestions).pageCapacity(2));
                        }
                        llParkRoot.expand();
                        llParkRoot.hideInfoPanel();
                        updateMapScaleAndUserLocationPosition(false);
                    }
                }
                break;
            // Request code 300 re-evaluates requestPermission through checkPermissions.
            case 300:
                requestPermission = checkPermissions();
                break;
        }
    }

    private void gotoActivity(Class<?> activity) {
        startActivity(new Intent(this, activity));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map_menu, menu);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_location:
                tvSearchTitle.setText("");
                Drawable drawable = getResources().getDrawable(R.mipmap.ic_search);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tvSearchTitle.setCompoundDrawables(drawable, null, null, null);
                mSearchPoiInfo = null;
                helpSelectNearest = true;
                isFirstMove = true;
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(mCurrentLL, mBaiduMap.getMapStatus().zoom));
                showAllParks = true;
                if (parkType == 1) {
                    presenter.requestAroundParks(mCurrentLL, mCurrentLL, 1, mBaiduMap.getMapStatus().zoom, "iv_location1");
                } else {
                    presenter.requestAroundParks(mCurrentLL, mCurrentLL, 4, mBaiduMap.getMapStatus().zoom, "iv_location2");
                }
                break;
            case R.id.btn_refresh:
                if (parkType == 1) {
                    presenter.requestAroundParks(mCurrentLL, mBaiduMap.getMapStatus().target, 1, mBaiduMap.getMapStatus().zoom, "btn_refresh");
                } else {
                    presenter.requestAroundParks(mCurrentLL, mBaiduMap.getMapStatus().target, 4, mBaiduMap.getMapStatus().zoom, "btn_refresh");
                }
                break;
            case R.id.tv_menu:
                // Opens the park list with the park type and the current search title; the
                // returned keyword is handled in onActivityResult.
                isFromSearch = true;
                Intent intent = new Intent(this, ListMapActivity.class);
                intent.putExtra("key_park_type", parkType);
                if (tvSearchTitle.getText() != null && tvSearchTitle.getText().length() > 0) {
                    intent.putExtra("search_title", tvSearchTitle.getText());
                }
                startActivityForResult(intent, REQUEST_CODE_MAP_LIST);
                isRotate = !isRotate;
                break;
            case R.id.iv_tip_close:
                rlTip.setVisibility(View.GONE);
                break;
            case R.id.tv_road_condition:
                trafficOpenOrClose();
                break;
            case R.id.rl_search:
                // Opens SearchActivity for a keyword; the result arrives under
                // REQUEST_CODE_SUGGEST.
                showAllParks = true;
                Intent intent1 = new Intent(this, SearchActivity.class);
                intent1.putExtra("param_city", city);
                startActivityForResult(intent1, REQUEST_CODE_SUGGEST);
                break;
        }
    }

    /**
     * 实现实位回调监听
     */
    @Override
    public void responseData(BDLocation location) {
        if (location == null || mMapView == null) {
            return;
        }
        // Double.MIN_VALUE in either coordinate is treated as no usable fix. The settings dialog
        // opens at most once, guarded by showDialog, and nothing else is updated.
        if (Double.MIN_VALUE == location.getLatitude() || Double.MIN_VALUE == location.getLongitude()) {
            if (!showDialog) {
                showSettingDialog(this, true);
                showDialog = true;
            }
            return;
        }
        dismiss();
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(mCurrentX).latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();
        mBaiduMap.setMyLocationData(locData);

        // 设置定位数据
        mCurrentLL = new LatLng(location.getLatitude(),
                location.getLongitude());
        mCurrentTitle = location.getAddrStr();
        city = location.getCity();
        ParkCache.getInstance().setCityName(mCurrentTitle);
        ParkCache.getInstance().setCityId(city);
        ParkCache.getInstance().setLocation(mCurrentLL);

        // The first valid fix only moves the camera, to the fix or to the default location when
        // the fix's city is known and differs from string_city. It clears needRefresh so the
        // resume that began locating does not also request parks.
        if (isFirstLocation) {
            isFirstLocation = false;
            needRefresh = false;
            MapStatus.Builder builder = new MapStatus.Builder();
            if (!TextUtils.isEmpty(location.getCity()) && !getResources().getString(R.string.string_city).equals(location.getCity())) {
                builder.target(TransportationApp.getDefaultLocation());//青岛市区域
            } else {
                builder.target(mCurrentLL);
            }
            MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(builder.build());
            // 改变地图状态
            mBaiduMap.animateMapStatus(u);
        } else if (needRefresh) {
            needRefresh = false;
            helpSelectNearest = false;
            if (mSearchPoiInfo == null) {
                presenter.clearPoiMarker();
            }
            if (parkType == 1) {
                presenter.requestAroundParks(mCurrentLL, mBaiduMap.getMapStatus().target, 1, mBaiduMap.getMapStatus().zoom, "responseData");
            } else {
                presenter.requestAroundParks(mCurrentLL, mBaiduMap.getMapStatus().target, 4, mBaiduMap.getMapStatus().zoom, "responseData");
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
        isFromSearch = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
        if (!requestPermission && presenter != null) {
            presenter.startLocating();
        }
        if (doNotRefresh) {
            needRefresh = false;
            doNotRefresh = false;
        } else {
            needRefresh = true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mBaiduMap.setMyLocationEnabled(true);
        mMapOrientationListener.register();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mMapOrientationListener.unregister();
        if (presenter != null) {
            presenter.stopLocating();
        }
    }

    protected void onMapLoadFinish() {
        if (isFinishing() || mMapView == null) {
            return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBaiduMap.setMyLocationEnabled(false);
        // activity 销毁时同时销毁地图控件
        mMapView.onDestroy();
        mMapView = null;

        if (presenter != null) {
            presenter.removeLocationListener();
        }

        if (mPoiSearch != null) {
            mPoiSearch.destroy();
            mPoiSearch = null;
        }

        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onClickToolBarNavigationIcon() {
        finish();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                list.add(permissions[i]);
            }
        }
        if (list.contains(Manifest.permission.ACCESS_FINE_LOCATION) || list.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if (!shouldShowRationalePermissions(list.toArray(new String[list.size()]))) {
                showSettingDialog(ShareParkMapActivity.this);
            }
        } else {
            location();
        }
    }

    @Override
    public void onMapLoaded() {
        //可以将地图控制操作放在地图加载完成后
        if (isFinishing()) return;
        if (mMapView != null) {
            mMapView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public boolean onMyLocationClick() {
        return false;
    }

    @Override
    public void onMapPoiClick(MapPoi mapPoi) {
        Logger.logDebug("onMapPoiClick:" + mapPoi.getName());
    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        String message = "onMarkerClick onMarkerClick:" + marker.getTitle();
        clickMark = true;
        if (marker == null) return false;
        if ("poi".equals(marker.getTitle())) {
            return false;
        }
        boolean consumed = presenter.focusIfVisible(marker);
        mCacheSelectInfo = presenter.selectPark(marker);
        llParkRootData = mCacheSelectInfo;
        llParkRoot.bindParkInfo(llParkRootData);
        llParkRoot.collapse();
        updateMapScaleAndUserLocationPosition(true);
        return consumed;
    }


    /**
     * 覆盖物响应
     */
    @Override
    public void responseParks(AroundShareParksBean parks) {
        if (isFinishing()) {
            return;
        }
        if (parks == null) {
            return;
        }
        if (llNetworkError != null) {
            llNetworkError.setVisibility(View.GONE);
        }
        if (mSearchPoiInfo != null) {
            presenter.showPoi(mSearchPoiInfo, false);
        } else {
            presenter.clearPoiMarker();
        }

        // Without parks, the selection is dropped and the panel reset, a toast names the searched
        // distance, and the map, if isClean, and ParkCache are cleared.
        if (parks.getData() == null || parks.getData().size() == 0) {
            //既没有停车带，也没有车位
            helpSelectNearest = false;
            mCacheSelectInfo = null;
            if (llParkRoot.getVisibility() == View.VISIBLE) {
                // A translationY of 0 is read as the collapsed state with the brief info visible.
                boolean isCollapse = (llParkRoot.getTranslationY() == 0 ? true : false);
                if (isCollapse) {
                    llParkRoot.expand();
                    updateMapScaleAndUserLocationPosition(false);
                } else if (llParkRoot.isBriefVisible()) {
                    llParkRoot.hideInfoPanel();
                    updateMapScaleAndUserLocationPosition(false);
                }
            }
            llParkRootData = null;
            presenter.clearTopMarker();
            //展示周边提示暂无车位
            if (mToast == null) {
                mToast = Toast.makeText(this, getResources().getString(R.string.not_find_around_share_park, FormatUtil.formatDistanceMeters(parks.getDistances())), Toast.LENGTH_SHORT);
            } else {
                mToast.setText(getResources().getString(R.string.not_find_around_share_park, FormatUtil.formatDistanceMeters(parks.getDistances())));
            }
            mToast.show();
            if (isClean) {
                mBaiduMap.clear();
            }
            ParkCache.getInstance().clear();
            return;
        }


        if (mToast != null) {
            mToast.cancel();
        }
        // The parks are cached before the nearest search and the selection reconciliation, so both
        // use this response.
        ParkCache.getInstance().setParkInfos(parks.getData());
        if (helpSelectNearest) {
            helpSelectNearest = false;
            presenter.clearTopMarker();
            LatLng nowLl;
            if (mSearchPoiInfo != null) {
                nowLl = mSearchPoiInfo.location;
            } else {
                nowLl = ParkCache.getInstance().getLocation();
            }
            // The last argument tells the finder whether the centre is a search POI rather than
            // the device position.
            mCacheSelectInfo = NearestPointFinder.nearestParkInfo(nowLl, parks.getData(), mSearchPoiInfo != null);
        }

        // Selection is settled before drawing so showParks receives the final mCacheSelectInfo;
        // marker tags and icons depend on parkType.
        handleSelectedMarkerWithResponse(parks);
        if (parkType == 1) {
            presenter.showParks(parks.getData(), mCacheSelectInfo, "share_park", "title_share_park", R.mipmap.ic_around_share_parks, isClean);
        } else {
            presenter.showParks(parks.getData(), mCacheSelectInfo, "pay_monthly", "title_pay_monthly", R.mipmap.ic_monthly, isClean);
        }

        if (parks.getData().size() > 0 && showAllParks) {
            showAllParks = false;//下次不再显示所有车位
            doShowAllParks(parks);
        }
    }

    @Override
    public void responseChargePoint(ChargePointInfoBean chargePointInfoBean) {

    }

    /**
     * 响应开始导航消息
     */
    public void responseRoutePlanNode(BNRoutePlanNode routePlanNode) {
        isFromSearch = true;
        Intent intent = new Intent(ShareParkMapActivity.this, BNavigateActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("routePlanNode", routePlanNode);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 处理marker 响应后 ParkInfo的情况
     */
    private void handleSelectedMarkerWithResponse(AroundShareParksBean parks) {
        boolean succ = false;
        if (mCacheSelectInfo != null) {
            for (ParkInfoBean parkInfo : parks.getData()) {
                if (parkInfo.getId() == mCacheSelectInfo.getId()) {
                    llParkRootData = parkInfo;
                    succ = true;
                    break;
                }
            }
        }
        if (succ) {
            llParkRoot.bindParkInfo(llParkRootData);
            if (llParkRoot.getVisibility() != View.VISIBLE) {
                llParkRoot.collapse();
                updateMapScaleAndUserLocationPosition(true);
            }
        } else {
            llParkRootData = null;
            mCacheSelectInfo = null;
            if (llParkRoot.getVisibility() == View.VISIBLE) {
                if (llParkRoot.getTranslationY() == 0) {
                    llParkRoot.expand();
                }
                llParkRoot.hideInfoPanel();
                updateMapScaleAndUserLocationPosition(false);
            }
        }
    }


    /**
     * EventBus calls methods of this name on the main thread. On a network change, the first event
     * while auto refresh is off turns it on and requests parks once around the map centre.
     */
    public void onEventMainThread(EventMessage eventMessage) {
        if (isFinishing()) return;
        if (eventMessage.type == EventMessage.EventType.NETWORK_CHANGE) {
            if (!TransportationApp.isAutoRefresh()) {
                TransportationApp.setAutoRefresh(true);
                if (parkType == 1) {
                    presenter.requestAroundParks(mCurrentLL, mBaiduMap.getMapStatus().target, 1, mBaiduMap.getMapStatus().zoom, "onActivityResult");
                } else {
                    presenter.requestAroundParks(mCurrentLL, mBaiduMap.getMapStatus().target, 4, mBaiduMap.getMapStatus().zoom, "onActivityResult");
                }
            }
        }
    }

    @Override
    public void responseError(String error) {
        Logger.logDebug("responseError responseError " + error);
        if (isFinishing()) {
            return;
        }
        if (llNetworkError != null) {
            llNetworkError.setVisibility(View.VISIBLE);
        }
        ParkCache.getInstance().clear();
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        if (isFinishing()) {
            return;
        }
        mCenterView.setVisibility(View.GONE);
        if (clickMark) {
            clickMark = false;
            return;
        }
        if (isFirstMove) {
            isFirstMove = false;
            return;
        }
        LatLng latLng = mapStatus.target;
        int currentZoom = (int) mBaiduMap.getMapStatus().zoom;
        if (isFirstLocation) {
            return;
        }
        if (moveLatLng != null) {
            // Zoom is truncated to an integer. For example, after a request at zoom 15, an 80 m
            // pan to zoom 16.4 is skipped; a 150 m pan, or a move to zoom 17, requests again.
            if (FormatUtil.distanceMeters(moveLatLng, latLng) <= 100 && Math.abs(currentZoom - mapCurrentZoom) <= 1) {
                return;
            }
        }
        isClean = true;
        mapCurrentZoom = currentZoom;
        moveLatLng = latLng;
        if (parkType == 1) {
            presenter.requestAroundParks(mCurrentLL, moveLatLng, 1, mapCurrentZoom, "onMapStatusChangeFinish");
        } else {
            presenter.requestAroundParks(mCurrentLL, moveLatLng, 4, mapCurrentZoom, "onMapStatusChangeFinish");
        }
    }

    public void showLoading() {

    }

    public void hideLoading() {

    }


    /**
     * 设置监听器
     */
    @Override
    protected void setListener() {
        super.setListener();
        llParkRoot.setListener(new SampleParkInfoLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, ParkInfoBean parkInfo, int type) {
                String message = "parkInfo:" + parkInfo;
                switch (view.getId()) {
                    case R.id.tv_detail_protocol:
                        HtmlActivity.launchActivity(ShareParkMapActivity.this, 105, parkInfo.getSharedParkingProtocol());
                        break;
                    case R.id.iv_navigate:
                    case R.id.iv_detail_navigate:
                        presenter.routeToPark(ShareParkMapActivity.this, mCurrentLL, mCurrentTitle, parkInfo);
                        break;
                    case R.id.tv_day_card:
                        if (parkInfo != null) {
                            DayCardActivity.launchActivity(ShareParkMapActivity.this, parkInfo.getId(), parkInfo.getDay_price(), parkInfo.getName(), parkInfo.getSharedParkingProtocol(), parkInfo.getMonthlypay());
                        }
                        break;
                    case R.id.tv_month_card:
                        if (parkInfo != null) {
                            MonthCardActivity.launchActivity(ShareParkMapActivity.this, parkInfo.getId(), parkInfo.getMonth_price(), parkInfo.getName(), parkInfo.getSharedParkingProtocol(), parkInfo.getMonthlypay());
                        }
                        break;
                    case R.id.btn_buy:
                        if (parkInfo != null) {
                            if (type == 1) {//日卡
                                DayCardActivity.launchActivity(ShareParkMapActivity.this, parkInfo.getId(), parkInfo.getDay_price(), parkInfo.getName(), parkInfo.getSharedParkingProtocol(), parkInfo.getMonthlypay());
                            } else if (type == 2) {//月卡
                                MonthCardActivity.launchActivity(ShareParkMapActivity.this, parkInfo.getId(), parkInfo.getMonth_price(), parkInfo.getName(), parkInfo.getSharedParkingProtocol(), parkInfo.getMonthlypay());
                            } else if (type == 4) {//年卡
                                YearCardActivity.launchActivity(ShareParkMapActivity.this, parkInfo.getId(), parkInfo.getYear_price(), parkInfo.getName(), 4, parkInfo.getSharedParkingProtocol(), parkInfo.getMonthlypay());
                            } else if (type == 3) {//季卡
                                YearCardActivity.launchActivity(ShareParkMapActivity.this, parkInfo.getId(), parkInfo.getSeason_price(), parkInfo.getName(), 3, parkInfo.getSharedParkingProtocol(), parkInfo.getMonthlypay());
                            } else if (type == 5) {//半年卡
                                YearCardActivity.launchActivity(ShareParkMapActivity.this, parkInfo.getId(), parkInfo.getHalfYearPrice(), parkInfo.getName(), 5, parkInfo.getSharedParkingProtocol(), parkInfo.getMonthlypay());
                            }
                        }
                        break;
                    case R.id.tv_half_year_card:
                        if (parkInfo != null) {
                            YearCardActivity.launchActivity(ShareParkMapActivity.this, parkInfo.getId(), parkInfo.getHalfYearPrice(), parkInfo.getName(), 5, parkInfo.getSharedParkingProtocol(), parkInfo.getMonthlypay());
                        }
                        break;
                    case R.id.tv_year_card:
                        if (parkInfo != null) {
                            YearCardActivity.launchActivity(ShareParkMapActivity.this, parkInfo.getId(), parkInfo.getYear_price(), parkInfo.getName(), 4, parkInfo.getSharedParkingProtocol(), parkInfo.getMonthlypay());
                        }
                        break;
                    case R.id.tv_season_card:
                        if (parkInfo != null) {
                            YearCardActivity.launchActivity(ShareParkMapActivity.this, parkInfo.getId(), parkInfo.getSeason_price(), parkInfo.getName(), 3, parkInfo.getSharedParkingProtocol(), parkInfo.getMonthlypay());
                        }
                        break;

                }
            }
        });


        mRlSearch.setOnClickListener(this);
        ivTipClose.setOnClickListener(this);
        tvMenu.setOnClickListener(this);
        btnRefresh.setOnClickListener(this);
        ivLocation.setOnClickListener(this);
        tvRoadCondition.setOnClickListener(this);
        // Starts selected to match traffic being off after initBaiduMap.
        tvRoadCondition.setSelected(true);

        // Created here and registered in onStart, so setListener must run before onStart; each
        // heading is used by the next location fix.
        mMapOrientationListener = new OrientationSensor(this);
        mMapOrientationListener
                .setListener(new OrientationSensor.OrientationListener() {
                    @Override
                    public void onOrientationChanged(float x) {
                        mCurrentX = x;
                    }
                });
    }


    /**
     * The dialog is built on the first call and reused later.
     */
    public void showRationaleDialog() {
        if (mRationaleDialog == null) {
            mRationaleDialog = new PermissionRationaleDialog(this, new Resumable() {
                @Override
                public void resume() {
                    int sdkInt = Build.VERSION.SDK_INT;
                }

                @Override
                public void cancel() {
                }
            });
        }
        mRationaleDialog.show();
    }


    @Override
    protected NaviManager providePresenter() {
        return new NaviManager(this, this);
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        if (poiResult == null) {
            Toast.makeText(ShareParkMapActivity.this, R.string.poi_no_result, Toast.LENGTH_SHORT).show();
            return;
        }
        if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
            List<PoiInfo> allPois = poiResult.getAllPoi();
            if (allPois != null) {
                int undefinedCount = 0;
                for (PoiInfo poiInfo : allPois) {
                    if (poiInfo.location == null) {
                        undefinedCount ++;
                    } else {
                        clickMark = true;
                        isClean = true;
                        helpSelectNearest = true;
                        mSearchPoiInfo = poiInfo;
                        presenter.showPoi(poiInfo, true);
                        llParkRootData = null;
                        presenter.clearTopMarker();
                        if (parkType == 1) {
                            presenter.requestAroundParks(mCurrentLL, poiInfo.location, 1, mBaiduMap.getMapStatus().zoom, "onGetPoiResult");
                        } else {
                            presenter.requestAroundParks(mCurrentLL, poiInfo.location, 4, mBaiduMap.getMapStatus().zoom, "onGetPoiResult");
                        }
                        break;
                    }
                }
                if (allPois.size() == undefinedCount) {
                    Toast.makeText(ShareParkMapActivity.this, R.string.destination_undefined, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(ShareParkMapActivity.this, R.string.poi_no_result, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Not-found and other errors show toasts; an ambiguous keyword is ignored silently.
        if (poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            Toast.makeText(ShareParkMapActivity.this, "没有任何查询结果！", Toast.LENGTH_SHORT).show();
        } else if (poiResult.error != SearchResult.ERRORNO.AMBIGUOUS_KEYWORD){
            Toast.makeText(ShareParkMapActivity.this, "搜索出错了！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }
}

/*
 * Shows charge points on a map. It locates the user through the NaviManager presenter, asks the
 * presenter for charge points around a target, draws them as markers, and shows the chosen one in
 * the bottom SampleChargePointLayout panel. Location fixes arrive in responseData. The first fix
 * only centres the camera; later fixes request points when needRefresh is set. Charge point
 * replies arrive in responseChargePoint, which stores them in mData and ParkCache, may pick the
 * nearest point, reconciles the selection and redraws markers. Keyword searches go out through
 * PoiSearch and return in onGetPoiResult. Flags such as isFirstMove, clickMark, doNotRefresh and
 * needRefresh are shared between lifecycle, map and reply callbacks, and each suppresses one
 * refresh.
 */
package com.telvator.yixingqd.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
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
import com.telvator.yixingqd.util.CameraUtil;
import com.telvator.yixingqd.util.FormatUtil;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.util.NearestPointFinder;
import com.telvator.yixingqd.presenter.DataCallback;
import com.telvator.yixingqd.presenter.NaviManager;
import com.telvator.yixingqd.sensor.OrientationSensor;
import com.telvator.yixingqd.model.bean.AroundShareParksBean;
import com.telvator.yixingqd.model.bean.ChargePointInfo;
import com.telvator.yixingqd.model.bean.ChargePointInfoBean;
import com.telvator.yixingqd.ui.weight.SampleChargePointLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 地图模式
 */
public class ChargePointMapActivity extends BaseMapSearchCompatActivity<NaviManager>
        implements DataCallback<BDLocation>, OnGetPoiSearchResultListener,
        BaiduMap.OnMarkerClickListener, BaiduMap.OnMapLoadedCallback,
        BaiduMap.OnMyLocationClickListener, BaiduMap.OnMapClickListener,
        BaiduMap.OnMapStatusChangeListener, View.OnClickListener {
    /**
     * Request code for ListMapActivity. Its result is handled like a search suggestion: a keyword
     * starts a city POI search.
     */
    public static final int REQUEST_CODE_MAP_LIST = 1001;
    /**
     * Request code for CaptureActivity. Only a result code of 161 is treated as a completed scan.
     */
    private static final int REQUEST_SCAN_QRCODE_CODE = 1;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private PoiSearch mPoiSearch;
    /**
     * Set to NORMAL in initBaiduMap and used when startLocation builds the location layer
     * configuration.
     */
    private MyLocationConfiguration.LocationMode mCurrentMode;
    private ImageView ivLocation;
    private LinearLayout llNetworkError;
    private Button btnRefresh;
    private TextView tvRoadCondition;
    private SampleChargePointLayout llParkRoot;
    /**
     * Charge point currently bound to the panel, or null when none is shown. It is replaced with
     * the matching item from each reply, so the panel shows fresh counts.
     */
    private ChargePointInfo llParkRootData;
    private String mCurrentTitle;
    private String city;
    /**
     * Latest heading from OrientationSensor, used as the arrow direction of the next location fix.
     */
    private float mCurrentX;
    /**
     * Stays true until the first valid fix. While true, onMapStatusChangeFinish never requests
     * points, and the first fix only moves the camera.
     */
    private boolean isFirstLocation = true;
    /**
     * Passed to presenter.showChargePoints. On an empty reply it also decides whether the whole
     * map is cleared.
     */
    private boolean isClean = true;
    /**
     * When true, the next non-empty reply auto-selects the point nearest the searched POI or the
     * cached user location. Any reply, empty or not, resets it.
     */
    private boolean helpSelectNearest = true;
    /**
     * POI from the last keyword search. While set, every reply redraws its marker and measures
     * nearest distances from it. The locate button clears it.
     */
    private PoiInfo mSearchPoiInfo;
    /**
     * One toast is reused, so repeated empty replies update its text instead of stacking several
     * toasts.
     */
    private Toast mToast;
    /**
     * List filled from the last non-empty reply. refreshMapStatus patches it in place before
     * redrawing markers.
     */
    private List<ChargePointInfo> mData;
    private BitmapDescriptor mCurrentMarker;
    private OrientationSensor mMapOrientationListener;
    /**
     * Position of the last valid fix. It stays null until then and is the origin for point
     * requests and routing.
     */
    private LatLng mCurrentLL;
    /**
     * Selected charge point kept across replies. It is matched against new data by station id.
     */
    private ChargePointInfo mCacheSelectInfo = null;
    /**
     * Integer zoom of the last camera-driven request, the baseline for the one-level threshold in
     * onMapStatusChangeFinish.
     */
    private float mapCurrentZoom;
    /**
     * Map centre of the last camera-driven request. While null, the next counted camera move
     * always requests points.
     */
    private LatLng moveLatLng;
    /**
     * Centre pin, hidden once a camera move finishes.
     */
    private ImageView mCenterView;
    // 地图移动时第一次不点击搜索
    private boolean isFirstMove = true;
    /**
     * Set by onResume unless doNotRefresh was set. The next non-first fix consumes it and requests
     * points around the map centre.
     */
    private boolean needRefresh = true;
    /**
     * Set when a search result returns. onActivityResult runs before onResume, so this stops the
     * resume from queuing a location-driven refresh on top of the search.
     */
    private boolean doNotRefresh = false;

    // ---- 初始化
    @Override
    protected int getLayoutId() {
        return R.layout.activity_charge_point;
    }

    @Override
    protected String getTitleString() {
        return null;
    }

    @Override
    protected int getToolBarNavigationIcon() {
        return 0;
    }

    @Override
    protected int getToolChildLayout() {
        return 0;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // initBaiduMap reads mMapView, so it requires initView to have run already.
        initBaiduMap();
        // While permission is still being requested, locating starts later from location() once
        // access is granted.
        if (!requestPermission) {
            startLocation();
        }
        // The presenter needs the map before it can draw markers or plan routes.
        presenter.setMap(mBaiduMap);
        presenter.initNavi(ChargePointMapActivity.this);
        // Registers onEventMainThread. The matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        mData = new ArrayList<>();
    }

    @Override
    protected NaviManager providePresenter() {
        // The activity is passed twice. It implements DataCallback<BDLocation>, and its
        // responseData, responseError and responseChargePoint overrides receive the presenter's
        // results.
        return new NaviManager(this, this);
    }


    @Override
    protected void initView() {
        super.initView();
        mMapView = (MapView) findViewById(R.id.bmapView);
        // Kept invisible until onMapLoaded makes it visible.
        mMapView.setVisibility(View.INVISIBLE);
        mMapView.removeViewAt(1);
        llParkRoot = (SampleChargePointLayout) findViewById(R.id.ll_charge_root);
        tvRoadCondition = (TextView) findViewById(R.id.tv_road_condition);
        llNetworkError = (LinearLayout) findViewById(R.id.ll_network_error);
        btnRefresh = (Button) findViewById(R.id.btn_refresh);
        ivLocation = (ImageView) findViewById(R.id.iv_location);
        mCenterView = (ImageView) findViewById(R.id.ic_act_charge_map_center);
    }

    private void initBaiduMap() {
        mPoiSearch = PoiSearch.newInstance();
        // Search results are delivered to onGetPoiResult and the other listener overrides below.
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        mBaiduMap = mMapView.getMap();
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setIndoorEnable(false);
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
        // 隐藏缩放按钮
        mMapView.showZoomControls(false);
        MapStatus.Builder builder = new MapStatus.Builder();
        // Starts on the app's stored LatLng only when the stored location description equals the
        // fixed city literal. Otherwise it starts on the app's default location. Both use zoom 17.
        if (!TextUtils.isEmpty(TransportationApp.getLocationDesc()) && TransportationApp.getLocationDesc().equals("青岛市")) {
            builder.target(TransportationApp.getLatLng()).zoom(17);
        } else {
            builder.target(TransportationApp.getDefaultLocation()).zoom(17);
        }
        // A duration of 1 ms makes the initial positioning effectively immediate.
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The first camera move after returning from any launched screen is ignored by
        // onMapStatusChangeFinish.
        isFirstMove = true;
        switch (requestCode) {
            case REQUEST_SCAN_QRCODE_CODE:    // 扫描二维码
                // 161 is the result code this screen expects from the capture screen. Any other
                // code, including cancel, does nothing.
                if (resultCode == 161) {
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("qr_scan_result");
                    Toast.makeText(ChargePointMapActivity.this, scanResult, Toast.LENGTH_SHORT).show();
                    // The scanned text is shown briefly and then handed to the scan charge screen.
                    ScanChargeActivity.openActivity(ChargePointMapActivity.this, scanResult);
                }
                break;
            case REQUEST_CODE_SUGGEST: // 搜索
                if (resultCode == RESULT_OK) {
                    String keyword = data.getStringExtra("keyword");
                    String pt = data.getStringExtra("pt");
                    String cityName = data.getStringExtra("district");
                    if (!TextUtils.isEmpty(keyword)) {
                        tvSearchTitle.setText(keyword);
                        tvSearchTitle.setCompoundDrawables(null, null, null, null);

                        // onResume runs right after this, and this flag makes it set needRefresh
                        // false so the next fix does not override the search.
                        doNotRefresh = true;
                        if (!TextUtils.isEmpty(cityName)) {
                            // If the district contains the city string resource, its first three
                            // characters are dropped and the rest becomes the search city.
                            if (cityName.contains(getResources().getString(R.string.string_city))) {
                                cityName = cityName.substring(3);
                            }
                            // pageCapacity(2) limits the reply to two POIs. onGetPoiResult uses
                            // the first one that has a location.
                            mPoiSearch.searchInCity((new PoiCitySearchOption()).city(cityName).keyword(keyword).pageCapacity(2));
                        } else {
                            // Falls back to the city of the last fix, which is null before any
                            // fix.
                            mPoiSearch.searchInCity((new PoiCitySearchOption()).city(city).keyword(keyword).pageCapacity(2));
                        }

                        // Shows and then hides the info panel, the same pair used when a selection
                        // disappears, and then puts the locate button and scale back to their
                        // unshifted positions.
                        llParkRoot.showInfoPanel();
                        llParkRoot.hideInfoPanel();
                        updateMapScaleAndUserLocationPosition(false);
                    } else {
                        // An empty keyword resets the search box to its placeholder icon without
                        // searching.
                        tvSearchTitle.setText("");
                        Drawable drawable = getResources().getDrawable(R.mipmap.ic_search);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tvSearchTitle.setCompoundDrawables(drawable, null, null, null);
                    }
                }
                break;
            case REQUEST_CODE_MAP_LIST:
                if (resultCode == RESULT_OK && data != null) {
                    // Same flow as the suggestion case, except the pt extra is not read.
                    String keyword = data.getStringExtra("keyword");
                    String cityName = data.getStringExtra("district");
                    if (!TextUtils.isEmpty(keyword)) {
                        tvSearchTitle.setText(keyword);
                        tvSearchTitle.setCompoundDrawables(null, null, null, null);

                        doNotRefresh = true;
                        if (!TextUtils.isEmpty(cityName)) {
                            if (cityName.contains(getResources().getString(R.string.string_city))) {
                                cityName = cityName.substring(3);
                            }
                            mPoiSearch.searchInCity((new PoiCitySearchOption()).city(cityName).keyword(keyword).pageCapacity(2));
                        } else {
                            mPoiSearch.searchInCity((new PoiCitySearchOption()).city(city).keyword(keyword).pageCapacity(2));
                        }

                        llParkRoot.showInfoPanel();
                        llParkRoot.hideInfoPanel();
                        updateMapScaleAndUserLocationPosition(false);
                    } else {
                        tvSearchTitle.setText("");
                        Drawable drawable = getResources().getDrawable(R.mipmap.ic_search);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tvSearchTitle.setCompoundDrawables(drawable, null, null, null);
                    }

                    if (TextUtils.isEmpty(keyword)) {
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Collects every permission whose grant result is not PERMISSION_GRANTED. The two arrays
        // are read in parallel.
        List<String> deniedPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permissions[i]);
            }
        }
        // Locating starts only if neither location permission is among the denied ones. For
        // example, FINE granted and COARSE denied gives no location. In that case the settings
        // dialog appears only when shouldShowRationalePermissions returns false for the denied
        // set.
        if (!deniedPermissions.contains("android.permission.ACCESS_FINE_LOCATION")
                && !deniedPermissions.contains("android.permission.ACCESS_COARSE_LOCATION")) {
            location();
        } else if (!shouldShowRationalePermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]))) {
            showSettingDialog(this);
        }
    }

    // ---- 监听
    @Override
    protected void setListener() {
        super.setListener();
        mRlSearch.setOnClickListener(this);
        tvMenu.setOnClickListener(this);
        // The sensor writes headings into mCurrentX. It is registered in onStart and unregistered
        // in onStop.
        mMapOrientationListener = new OrientationSensor(this);
        mMapOrientationListener.setListener(new OrientationSensor.OrientationListener() {
            @Override
            public void onOrientationChanged(float x) {
                mCurrentX = x;
            }
        });
        mRlSearch.setOnClickListener(this);
        tvRoadCondition.setOnClickListener(this);
        // Selected means traffic is off; trafficOpenOrClose keeps this inverted pairing.
        tvRoadCondition.setSelected(true);
        btnRefresh.setOnClickListener(this);
        ivLocation.setOnClickListener(this);
        llParkRoot.setListener(new SampleChargePointLayout.ChargeItemClickListener() {
            @Override
            public void onItemClick(View view, ChargePointInfo data, int FLAG) {
                switch (view.getId()) {
                    case R.id.tv_qrcode:
                        // Opens the capture screen only if the camera is available. The scan
                        // result returns through REQUEST_SCAN_QRCODE_CODE.
                        if (CameraUtil.isCameraAvailable()) {
                            Intent intent = new Intent(ChargePointMapActivity.this, CaptureActivity.class);
                            startActivityForResult(intent, REQUEST_SCAN_QRCODE_CODE);
                        } else {
                            Toast.makeText(ChargePointMapActivity.this, "请打开此应用的摄像头权限！", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.iv_detail_navigate:
                    case R.id.iv_navigate:
                        // Routes from the last fix and its address string to the tapped charge
                        // point. Both are null before the first fix.
                        presenter.routeToChargePoint(ChargePointMapActivity.this, mCurrentLL, mCurrentTitle, data);
                        break;
                    case R.id.tv_charge_price: {
                        // The price description is built from the point's electricity fee and
                        // service fee.
                        String description = getString(R.string.charge_price_desc, data.getElectricity_fee(), data.getService_fee());
                        Intent intent = new Intent(ChargePointMapActivity.this, DescriptionActivity.class);
                        intent.putExtra("title", "充电单价");
                        intent.putExtra("description", description);
                        startActivity(intent);
                        break;
                    }
                    case R.id.tv_charge_description: {
                        Intent intent = new Intent(ChargePointMapActivity.this, DescriptionActivity.class);
                        intent.putExtra("title", "充电说明");
                        // Passes the total and available AC counts, then the total and available
                        // DC counts, as strings into the format resource.
                        intent.putExtra("description", getResources().getString(R.string.format_charge_info,
                                String.valueOf(data.getAc()), String.valueOf(data.getAcable()),
                                String.valueOf(data.getDc()), String.valueOf(data.getDcable())));
                        startActivity(intent);
                        break;
                    }
                }
            }
        });
        // Availability changes reported by the panel are copied into mData and the markers are
        // redrawn.
        llParkRoot.setOnChargePointStatusChanged(new SampleChargePointLayout.StatusChangeListener() {
            @Override
            public void onStatusChange(String stationId, int acable, int dcable) {
                refreshMapStatus(stationId, acable, dcable);
            }
        });
    }

    /**
     * @param name   充电站ID
     * @param acable 可用交流枪数
     * @param dcable 可用直流枪数
     */
    private void refreshMapStatus(String name, int acable, int dcable) {
        // Only the first entry whose station id equals name is patched. name must be non-null. If
        // no id matches, the markers are still redrawn from the unchanged list.
        if (mData != null && mData.size() > 0) {
            for (ChargePointInfo info : mData) {
                if (name.equals(info.getStation_id())) {
                    info.setAcable(acable);
                    info.setDcable(dcable);
                    break;
                }
            }
        }
        // Redraws from mData and keeps the current selection, so the marker counts follow the
        // panel.
        presenter.showChargePoints(mData, mCacheSelectInfo, "charge_point", "title_charge_point", isClean);
    }

    // ---- 加载

    public void showLoading() {
    }

    public void hideLoading() {
    }

    @Override
    public void responseError(String message) {
        // Callbacks can arrive after finish(), when views should no longer change.
        if (isFinishing()) {
            return;
        }
        if (llNetworkError != null) {
            // Shows the error banner, whose refresh button re-requests points. Any later non-null
            // reply hides it again.
            llNetworkError.setVisibility(View.VISIBLE);
        }

        // Clears the cached nearby points so nothing stale outlives a failed request.
        ParkCache.getInstance().clear();
    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public void onMapPoiClick(MapPoi mapPoi) {
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {

    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        if (isFinishing()) {
            return;
        }
        // The centre pin is hidden after any finished move, including one that is ignored below.
        mCenterView.setVisibility(View.GONE);
        // clickMark is set by marker taps and search results. The camera move they cause is
        // ignored exactly once.
        if (clickMark) {
            clickMark = false;
            return;
        }
        // Ignores the first move after start, after returning from another screen, or after the
        // locate button.
        if (isFirstMove) {
            isFirstMove = false;
            return;
        }

        // 移动距离超过100米或缩放级别变化超过1时刷新
        LatLng target = mapStatus.target;
        // The zoom is truncated to an int and stored that way, so fractional zoom changes never
        // count.
        int zoom = (int) mBaiduMap.getMapStatus().zoom;
        // With the last request at zoom 17, a 150 m pan gives a distance over 100 and triggers a
        // request. Zooming to 18.6 truncates to 18, and a difference of 1 does not trigger one,
        // but 19.2 gives 2 and does.
        if (!isFirstLocation && (moveLatLng == null || FormatUtil.distanceMeters(moveLatLng, target) > 100 || Math.abs(zoom - mapCurrentZoom) > 1)) {
            isClean = true;
            mapCurrentZoom = zoom;
            moveLatLng = target;
            // The target is the camera centre, while mCurrentLL stays the user's position.
            presenter.requestChargePoints(mapCurrentZoom, mCurrentLL, target);
        }
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {

        Logger.logDebug("onMarkerClick onMarkerClick:" + marker.getTitle());
        // Set before anything else, so the camera move caused by focusing the marker is ignored.
        clickMark = true;

        if (marker == null) {
            return false;
        }
        // Markers titled poi are not treated as charge points and get default handling.
        if ("poi".equals(marker.getTitle())) {
            return false;
        }
        // The return value tells the map whether the tap was consumed.
        boolean validate = presenter.focusIfVisible(marker);
        // The tapped point becomes the cached selection, so later replies keep it selected by
        // station id.
        mCacheSelectInfo = presenter.selectChargePoint(marker);
        llParkRootData = mCacheSelectInfo;

        llParkRoot.setChargePointInfo(llParkRootData);
        llParkRoot.collapseInfoPanel();
        // Shifts the locate button and scale above the brief panel.
        updateMapScaleAndUserLocationPosition(true);
        return validate;
    }

    private void location() {
        if (isFinishing()) {
            return;
        }
        // Clearing requestPermission also lets onResume start locating from now on.
        requestPermission = false;
        startLocation();
    }

    /**
     * 开始定位
     */
    private void startLocation() {
        // mBaiduMap is null until initBaiduMap has run.
        if (mBaiduMap == null) {
            return;
        }

        mCurrentMarker = BitmapDescriptorFactory
                .fromResource(R.mipmap.ic_marker_remark_me);
        // The true argument enables the direction arrow, which uses mCurrentX.
        MyLocationConfiguration config = new MyLocationConfiguration(
                mCurrentMode, true, mCurrentMarker);
        mBaiduMap.setMyLocationConfiguration(config);

        // Fixes are delivered to responseData.
        presenter.startLocating();
    }

    /**
     * 实时路况开关切换
     */
    private void trafficOpenOrClose() {
        // Toggles traffic and sets tvRoadCondition selected exactly when traffic ends up off.
        if (mBaiduMap.isTrafficEnabled()) {
            mBaiduMap.setTrafficEnabled(false);
            tvRoadCondition.setSelected(true);
            Toast.makeText(ChargePointMapActivity.this, "实时路况关闭", Toast.LENGTH_SHORT).show();
        } else {
            mBaiduMap.setTrafficEnabled(true);
            tvRoadCondition.setSelected(false);
            Toast.makeText(ChargePointMapActivity.this, "实时路况开启", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 根据信息面板是否展开，更新定位按钮与比例尺的位置
     */
    private void updateMapScaleAndUserLocationPosition(boolean shouldOffset) {
        // Margins and positions are raw pixels. For example, with map height 1600 and brief height
        // 300, an offset gives a bottom margin of 460 and scale y of 1200. Without an offset they
        // are 160 and 1500. Scale x is always 0.
        FrameLayout.LayoutParams location = ((FrameLayout.LayoutParams) ivLocation.getLayoutParams());
        Point scale = new Point(0, mMapView.getHeight());
        if (shouldOffset) {
            location.bottomMargin = llParkRoot.getBriefHeight() + 160;
            scale.y = mMapView.getHeight() - 100 - llParkRoot.getBriefHeight();
        } else {
            location.bottomMargin = 160;
            scale.y = mMapView.getHeight() - 100;
        }
        ivLocation.setLayoutParams(location);
        mMapView.setScaleControlPosition(scale);
    }


    // ---- 生命周期

    @Override
    protected void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }

        // Locating restarts on each resume once permission is settled, pairing with stopLocating
        // in onStop.
        if (!requestPermission) {
            if (presenter != null) {
                presenter.startLocating();
            }
        }

        // doNotRefresh is consumed once, so only the resume right after a search skips the
        // refresh.
        if (doNotRefresh){
            doNotRefresh = false;
            needRefresh = false;
        } else {
            needRefresh = true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mBaiduMap.setMyLocationEnabled(true);
        // Pairs with unregister in onStop, so the sensor runs only while the screen is started.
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

    @Override
    protected void onPause() {
        super.onPause();
        // MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        // MapView的生命周期与Activity同步，当activity销毁时需调用MapView.destroy()
        mMapView.onDestroy();
        // responseData checks mMapView for null, so fixes arriving after destroy are ignored.
        mMapView = null;
        if (mPoiSearch != null) {
            mPoiSearch.destroy();
            mPoiSearch = null;
        }
        if (presenter != null) {
            // Detaches this activity from further location callbacks.
            presenter.removeLocationListener();
        }
        // Pairs with the register in initData.
        EventBus.getDefault().unregister(this);
    }

    // ---- 事件回调

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_search:
                Intent inputSearchIntent = new Intent(this, SearchActivity.class);
                // Passes the city of the last fix, which may still be null.
                inputSearchIntent.putExtra("param_city", city);
                startActivityForResult(inputSearchIntent, REQUEST_CODE_SUGGEST);
                return;
            case R.id.btn_refresh:
                // Refreshes around the user with a null target, unlike camera-driven requests,
                // which pass the map centre.
                presenter.requestChargePoints(mBaiduMap.getMapStatus().zoom, mCurrentLL, null);
                break;
            case R.id.tv_road_condition:
                trafficOpenOrClose();
                break;
            case R.id.iv_location:
                tvSearchTitle.setText("");
                Drawable drawable = getResources().getDrawable(R.mipmap.ic_search);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tvSearchTitle.setCompoundDrawables(drawable, null, null, null);

                // Forgetting the POI makes the next reply clear its marker and measure nearest
                // distances from the user's cached location.
                mSearchPoiInfo = null;
                helpSelectNearest = true;
                // The recentring animation's move will be ignored, so only the explicit request
                // below runs.
                isFirstMove = true;
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                        .newLatLngZoom(mCurrentLL, 17));
                // Zoom 17 matches the animation just started.
                presenter.requestChargePoints(17, mCurrentLL, null);
                break;
            case R.id.tv_menu:
                Intent intent = new Intent(this, ListMapActivity.class);
                intent.putExtra("key_park_type", 3);
                // Forwards the current keyword so the list screen shows the same search.
                if (tvSearchTitle.getText() != null && tvSearchTitle.getText().length() > 0) {
                    intent.putExtra("search_title", tvSearchTitle.getText());
                }
                startActivityForResult(intent, REQUEST_CODE_MAP_LIST);
                break;
            default:
                break;
        }
    }

    /**
     * EventBus calls this method on the main thread because of its name.
     */
    public void onEventMainThread(EventMessage event) {
        if (isFinishing()) {
            return;
        }
        // A network change triggers one automatic request only while the app's auto-refresh flag
        // is off, then sets the flag so later changes do not.
        if (event.type == EventMessage.EventType.NETWORK_CHANGE && !TransportationApp.isAutoRefresh()) {
            TransportationApp.setAutoRefresh(true);
            presenter.requestChargePoints(mBaiduMap.getMapStatus().zoom, mCurrentLL, null);
        } else if (event.type == EventMessage.EventType.CHARGE_COUNT_REFRESH && !TextUtils.isEmpty(event.message)) {
            if (llParkRoot != null) {
                llParkRoot.updateStationCounts(event.message, event.arg2, event.arg3);
                refreshMapStatus(event.message, event.arg2, event.arg3);
            }
        }
    }

    // ---- 搜索相关回调
    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        if (poiResult == null) {
            Toast.makeText(this, R.string.poi_no_result, Toast.LENGTH_SHORT).show();
            return;
        }
        if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
            List<PoiInfo> poiInfos = poiResult.getAllPoi();
            // count tracks POIs that have no location.
            int count = 0;
            if (poiInfos != null) {
                for (PoiInfo poiInfo : poiInfos) {
                    if (poiInfo.location == null) {
                        count++;
                        continue;
                    }
                    // The next camera-move completion is ignored, and the request below may clear
                    // the map.
                    clickMark = true;
                    isClean = true;
                    mSearchPoiInfo = poiInfo;
                    presenter.showPoi(poiInfo, true);
                    helpSelectNearest = true;
                    llParkRootData = null;
                    presenter.clearTopMarker();
                    // Requests points around the POI's location, then breaks, so only the first
                    // POI that has a location is used.
                    presenter.requestChargePoints(mBaiduMap.getMapStatus().zoom, mCurrentLL, poiInfo.location);
                    break;
                }

                // Also true for an empty list, where size 0 equals count 0, so the
                // undefined-destination toast appears.
                if (poiInfos.size() == count) {
                    Toast.makeText(this, R.string.destination_undefined, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.poi_no_result, Toast.LENGTH_SHORT).show();
            }

        } else if (poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            Toast.makeText(this, "没有任何查询结果！", Toast.LENGTH_SHORT).show();
        } else if (poiResult.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
            // 关键字仅在其他城市有结果时不作处理
        } else {
            Toast.makeText(this, "搜索出错了！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
        // 预留接口
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (llParkRoot.getVisibility() == View.VISIBLE) {
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMapLoaded() {
        if (isFinishing()) {
            return;
        }
        // Reveals the map hidden in initView.
        if (mMapView != null) {
            mMapView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onMyLocationClick() {
        // Returning false leaves the tap unconsumed.
        return false;
    }

    @Override
    public void responseData(BDLocation data) {
        if (data == null || mMapView == null) {
            return;
        }

        // A coordinate equal to Double.MIN_VALUE is treated as a failed fix. The showDialog flag
        // limits the settings dialog to one appearance.
        if (Double.MIN_VALUE == data.getLatitude() || Double.MIN_VALUE == data.getLongitude()) {
            if (!showDialog) {
                showSettingDialog(this, true);
                showDialog = true;
            }
            return;
        }


        dismiss();

        // 设置定位数据，方向取自方向传感器
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(data.getRadius())
                .direction(mCurrentX)
                .latitude(data.getLatitude())
                .longitude(data.getLongitude()).build();
        // The arrow direction comes from the sensor, not from the fix.
        mBaiduMap.setMyLocationData(locData);

        // 缓存当前位置信息
        mCurrentLL = new LatLng(data.getLatitude(), data.getLongitude());
        mCurrentTitle = data.getAddrStr();
        city = data.getCity();
        ParkCache.getInstance().setCityName(mCurrentTitle);
        ParkCache.getInstance().setCityId(city);
        ParkCache.getInstance().setLocation(mCurrentLL);

        // The first fix only moves the camera. needRefresh is cleared so it requests nothing.
        if (isFirstLocation) {
            isFirstLocation = false;
            needRefresh = false;
            MapStatus.Builder builder;
            // If the fix's city is non-empty and differs from the city string resource, the camera
            // goes to the default location instead of the user.
            if (!TextUtils.isEmpty(data.getCity()) && !getResources().getString(R.string.string_city).equals(data.getCity())) {
                builder = new MapStatus.Builder().target(TransportationApp.getDefaultLocation()).zoom(17);
            } else {
                builder = new MapStatus.Builder().target(mCurrentLL).zoom(17);
            }
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        } else if (needRefresh) {
            needRefresh = false;
            // A resume refresh never auto-selects a nearest point.
            helpSelectNearest = false;
            // The POI marker is kept while a search is active.
            if (mSearchPoiInfo == null) {
                presenter.clearPoiMarker();
            }
            presenter.requestChargePoints(mBaiduMap.getMapStatus().zoom, mCurrentLL, mBaiduMap.getMapStatus().target);
        }
    }

    @Override
    public void responseParks(AroundShareParksBean data) {
    }

    @Override
    public void responseChargePoint(ChargePointInfoBean data) {
        if (isFinishing()) {
            return;
        }
        if (data == null) {
            return;
        }
        // Any non-null reply hides the network error banner.
        if (llNetworkError != null) {
            llNetworkError.setVisibility(View.GONE);
        }
        // The search POI marker is redrawn on every reply while a search is active.
        if (mSearchPoiInfo != null) {
            presenter.showPoi(mSearchPoiInfo, false);
        } else {
            presenter.clearPoiMarker();
        }
        // On an empty reply, the selection is dropped, the panel closes, the distance from the
        // reply is shown in a toast and the cache is cleared.
        if (data.getData() == null || data.getData().size() == 0) {
            helpSelectNearest = false;
            llParkRootData = null;
            mCacheSelectInfo = null;
            presenter.clearTopMarker();
            if (llParkRoot.getVisibility() == View.VISIBLE) {
                // A panel at translation zero gets showInfoPanel. Otherwise it is hidden only if
                // its info part is visible.
                if (llParkRoot.getTranslationY() == 0) {
                    llParkRoot.showInfoPanel();
                    updateMapScaleAndUserLocationPosition(false);
                } else {
                    if (llParkRoot.isInfoVisible()) {
                        llParkRoot.hideInfoPanel();
                        updateMapScaleAndUserLocationPosition(false);
                    }
                }
            }
            if (mToast == null) {
                mToast = Toast.makeText(this, getResources().getString(R.string.not_find_charge_point, FormatUtil.formatDistanceMeters(data.getDistances())),
                        Toast.LENGTH_SHORT);
            } else {
                mToast.setText(getResources().getString(R.string.not_find_charge_point, FormatUtil.formatDistanceMeters(data.getDistances())));
            }
            mToast.show();
            // Clears every overlay, including the POI marker drawn just above.
            if (isClean) {
                mBaiduMap.clear();
            }
            ParkCache.getInstance().clear();
            return;
        }
        // Hides any earlier "not found" toast once points exist.
        if (mToast != null) {
            mToast.cancel();
        }
        // The list is refilled in place, so its reference stays the same for refreshMapStatus.
        mData.clear();
        mData.addAll(data.getData());
        ParkCache.getInstance().setNearbyChargePoints(data.getData());
        // Stores the reply's equip id as the app's current city.
        TransportationApp.setCurrentCity(data.getEquipId());
        if (helpSelectNearest) {
            helpSelectNearest = false;
            presenter.clearTopMarker();
            // Distances are measured from the search POI when one exists, otherwise from the
            // cached user location. The third argument tells the finder which case applies.
            LatLng latLng = mSearchPoiInfo != null ? mSearchPoiInfo.location : ParkCache.getInstance().getLocation();
            mCacheSelectInfo = NearestPointFinder.nearestChargePoint(latLng,
                    data.getData(), mSearchPoiInfo != null);
        }
        // The selection is reconciled before drawing, so showChargePoints gets the final
        // selection.
        handleSelectedMarkerWithResponse(data);
        presenter.showChargePoints(data.getData(), mCacheSelectInfo, "charge_point", "title_charge_point", isClean);
    }

    private void handleSelectedMarkerWithResponse(ChargePointInfoBean data) {
        if (mCacheSelectInfo != null) {
            boolean inResponse = false;
            // Matching is by station id, and each item needs a non-null id.
            for (ChargePointInfo item : data.getData()) {
                if (item.getStation_id().equals(mCacheSelectInfo.getStation_id())) {
                    inResponse = true;
                    // The reply's item replaces the cached object, so the panel shows fresh
                    // counts.
                    llParkRootData = item;
                    break;
                }
            }
            if (inResponse) {
                llParkRoot.setChargePointInfo(llParkRootData);
                // A panel that is already visible only gets new data. A hidden one is also
                // collapsed open, and the controls are shifted.
                if (llParkRoot.getVisibility() != View.VISIBLE) {
                    llParkRoot.collapseInfoPanel();
                    updateMapScaleAndUserLocationPosition(true);
                }
            } else {
                // The selected station is no longer in the reply, so the selection is dropped and
                // the panel closes.
                llParkRootData = null;
                mCacheSelectInfo = null;
                if (llParkRoot.getVisibility() == View.VISIBLE) {
                    if (llParkRoot.getTranslationY() == 0) {
                        llParkRoot.showInfoPanel();
                    }
                    llParkRoot.hideInfoPanel();
                    updateMapScaleAndUserLocationPosition(false);
                }
            }
        } else {
            // With nothing selected, an open panel is closed and the controls return to their base
            // positions.
            llParkRootData = null;
            mCacheSelectInfo = null;
            if (llParkRoot.getVisibility() == View.VISIBLE) {
                if (llParkRoot.getTranslationY() == 0) {
                    llParkRoot.showInfoPanel();
                }
                llParkRoot.hideInfoPanel();
                updateMapScaleAndUserLocationPosition(false);
            }
        }
    }

    public void responseRoutePlanNode(BNRoutePlanNode data) {
        Intent intent = new Intent(ChargePointMapActivity.this, BNavigateActivity.class);
        Bundle b = new Bundle();
        // BNRoutePlanNode goes in as a Serializable extra under the routePlanNode key for
        // BNavigateActivity.
        b.putSerializable("routePlanNode", data);
        intent.putExtras(b);
        startActivity(intent);
    }
}

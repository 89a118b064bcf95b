/*
 * Shows a Baidu map centred on the user, draws nearby shared parking places and a searched
 * destination, and uses taps to drive a park info panel. The NaviManager presenter does the
 * locating, park requests and marker drawing. It calls back responseData with each location fix
 * and responseParks with each park list. The first fix zooms to the user and asks for parks there.
 * A keyword picked in SearchActivity goes through PoiSearch to onGetPoiResult, which shows the
 * first POI that has a location and asks for parks around it. Location, address and park lists are
 * written to ParkCache, and the list-screen result reads nearby parks back from it.
 */
package com.telvator.yixingqd.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.telvator.yixingqd.cache.ParkCache;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.h.dialog.PermissionRationaleDialog;
import com.telvator.yixingqd.task.Resumable;
import com.telvator.yixingqd.presenter.DataCallback;
import com.telvator.yixingqd.presenter.NaviManager;
import com.telvator.yixingqd.sensor.OrientationSensor;
import com.telvator.yixingqd.model.bean.AroundShareParksBean;
import com.telvator.yixingqd.model.bean.ChargePointInfoBean;
import com.telvator.yixingqd.model.bean.ParkInfoBean;
import com.telvator.yixingqd.ui.weight.SampleParkInfoLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图
 */
public class MapActivity extends BaseMapSearchCompatActivity<NaviManager>
        implements BaiduMap.OnMarkerClickListener, BaiduMap.OnMapLoadedCallback,
        BaiduMap.OnMyLocationClickListener, BaiduMap.OnMapClickListener,
        BaiduMap.OnMapStatusChangeListener, DataCallback<BDLocation>, View.OnClickListener, OnGetPoiSearchResultListener {

    /**
     * Request code for the ListMapActivity screen opened from the menu view. onActivityResult
     * handles its result by redrawing cached nearby parks and the first POI that has a location.
     */
    public static final int REQUEST_CODE_MAP_LIST = 1001;

    private static final String TAG = "MapActivity";

    /**
     * 第一次定位
     */
    private boolean isFirstLoc = true;

    /**
     * 是否需要检测权限
     */
    private boolean requestPermission;

    /**
     * 定位图标
     */
    private BitmapDescriptor mCurrentMarker;

    private BaiduMap mBaiduMap;
    private MapView mMapView;

    private String city;
    /**
     * 我当前的经纬度
     */
    private LatLng mCurrentLL;
    private String mCurrentTitle;
    /**
     * 方向值
     */
    private float mCurrentX;
    private String mSDCardPath;
    /**
     * 定位图标表现形式，通常包括如下三种：普通、跟随、罗盘
     */
    private MyLocationConfiguration.LocationMode mCurrentMode;
    private OrientationSensor mMapOrientationListener;
    private PoiSearch mPoiSearch;

    private TextView tvTips;
    private ImageView ivTipClose;
    private boolean isRotate;
    private TextView tvRoadCondition;
    private RelativeLayout rlTip;
    private SampleParkInfoLayout llParkRoot;

    private PermissionRationaleDialog mRationaleDialog;
    private FrameLayout flMap;

    /**
     * Passed to presenter.showParks by responseParks. onGetPoiResult sets it to false just before
     * asking for parks around a searched POI, and responseParks sets it back to true after each
     * use, so the value false reaches only the next responseParks call.
     */
    private boolean isClean = true;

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
        return R.layout.tool_search_view;
    }

    @Override
    protected NaviManager providePresenter() {
        return new NaviManager(this, this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        // mMapView must already be set by initView, because initBaiduMap reads its map.
        // presenter.setMap then needs the mBaiduMap that initBaiduMap created, so these steps must
        // keep this order.
        initBaiduMap();
        setListener();

        // Location starts here only while requestPermission is false; location() clears the flag
        // and starts it later from the permission result.
        if (!requestPermission) {
            startLocation();
        }
        presenter.setMap(mBaiduMap);
        presenter.initNavi(this);
    }

    @Override
    protected void initView() {
        super.initView();
        tvTips = (TextView) findViewById(R.id.tv_tips);
        ivTipClose = (ImageView) findViewById(R.id.iv_tip_close);
        llParkRoot = (SampleParkInfoLayout) findViewById(R.id.ll_park_root);
        rlTip = (RelativeLayout) findViewById(R.id.rl_tip);
        flMap = (FrameLayout) findViewById(R.id.fl_map);
        tvRoadCondition = (TextView) findViewById(R.id.tv_road_condition);
        // 地图初始化
        mMapView = (MapView) findViewById(R.id.bmapView);
        // The map stays hidden until onMapLoaded makes it visible.
        mMapView.setVisibility(View.INVISIBLE);
        mMapView.removeViewAt(1);
        // The sensor's heading goes into mCurrentX, which responseData uses as the direction of
        // the location icon. The sensor is registered in onStart and unregistered in onStop.
        mMapOrientationListener = new OrientationSensor(this);
        mMapOrientationListener.setListener(new OrientationSensor.OrientationListener() {
            @Override
            public void onOrientationChanged(float x) {
                mCurrentX = x;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_map;
    }

    private void initBaiduMap() {
        // 初始化poi查询模块
        mPoiSearch = PoiSearch.newInstance();
        // 注册监听
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        // NORMAL mode is fixed here and read by startLocation when it builds the location
        // configuration.
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setIndoorEnable(false);
        mBaiduMap.setBuildingsEnabled(true);
        mBaiduMap.setOnMarkerClickListener(this);
        mBaiduMap.setOnMapLoadedCallback(this);
        mBaiduMap.setOnMyLocationClickListener(this);
        mBaiduMap.setOnMapClickListener(this);
        //禁止旋转手势
        mBaiduMap.getUiSettings().setRotateGesturesEnabled(false);
        //显示指南针
        mBaiduMap.getUiSettings().setCompassEnabled(true);
        //不允许3D控制
        mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
        //显示路况线
        mBaiduMap.setTrafficEnabled(true);

        mBaiduMap.setOnMapStatusChangeListener(this);
        mMapView.showZoomControls(false);
    }

    /**
     * 开始定位
     */
    private void location() {
        if (!isFinishing()) {
            requestPermission = false;
            startLocation();
        }
    }

    /**
     * 正式开始定位
     */
    private void startLocation() {
        // Guards calls that come before initBaiduMap has created the map.
        if (mBaiduMap == null) {
            return;
        }

        //自定义图标
        mCurrentMarker = BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_remark_me);

        mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker));

        // Fixes come back through responseData, the DataCallback this activity hands to
        // NaviManager.
        presenter.startLocating();
    }

    @Override
    public void responseData(BDLocation location) {
        // onDestroy nulls mMapView, so a fix that arrives after destruction stops here.
        if (location == null || mMapView == null) {
            return;
        }
        Logger.logDebug("Lat:" + location.getLatitude());
        MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
                // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(mCurrentX).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
        mBaiduMap.setMyLocationData(locData);
        mCurrentLL = new LatLng(location.getLatitude(), location.getLongitude());
        mCurrentTitle = location.getAddrStr();
        // Only the first fix animates the camera to the user at zoom 17 and requests parks around
        // that point. Later fixes only move the location icon and refresh the cached values below.
        if (isFirstLoc) {
            Logger.logVerbose("Latitude:" + location.getLatitude() + ",Longitude:" + location.getLongitude());
            isFirstLoc = false;
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(mCurrentLL).zoom(17f);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            presenter.requestAroundParks(mCurrentLL, 1, mBaiduMap.getMapStatus().zoom, "responseData");

        }
        // Every fix overwrites city and the address, city and coordinates held in ParkCache. city
        // then sets the scope of keyword searches and is passed to the search screen.
        city = location.getCity();
        ParkCache.getInstance().setCityName(mCurrentTitle);
        ParkCache.getInstance().setCityId(city);
        ParkCache.getInstance().setLocation(mCurrentLL);
    }

    @Override
    public void onMapLoaded() {
        //百度地图加载成功，显示地图
        mMapView.setVisibility(View.VISIBLE);
        onMapLoadFinish();
    }


    /**
     * 地图加载完成
     */
    protected void onMapLoadFinish() {
        if (isFinishing () ||  mMapView == null) {
            return;
        }
    }

    /**
     * 地图界面的操作监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_search: {
                // Passes the city from the latest fix; it is null before the first fix arrives.
                Intent intent = new Intent(this, SearchActivity.class);
                intent.putExtra("param_city", city);
                startActivityForResult(intent, REQUEST_CODE_SUGGEST);
                break;
            }
            case R.id.tv_road_condition: {
                trafficOpenOrClose();
                break;
            }
            case R.id.iv_tip_close: {
                rlTip.setVisibility(View.GONE);
                break;
            }
            case R.id.tv_menu: {
                startActivityForResult(new Intent(this, ListMapActivity.class),REQUEST_CODE_MAP_LIST);
                isRotate = !isRotate;
                break;
            }
            default:
                break;
        }
    }

    /**
     * 实时路况操作
     */
    private void trafficOpenOrClose() {
        // The button's selected state is the inverse of traffic: selected means the traffic lines
        // are off. initBaiduMap turns traffic on.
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

    @Override
    public void onMapPoiClick(MapPoi mapPoi) {
    }

    @Override
    protected void onClickToolBarNavigationIcon() {
        super.onClickToolBarNavigationIcon();
    }

    /**
     * 资源回收
     */
    @Override
    protected void onDestroy() {
        // The location layer is turned off before the MapView is destroyed. Nulling mMapView makes
        // any later responseData call return early. Locating then stops, the POI search is
        // released, and super runs last.
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        presenter.stopLocating();
        if (mPoiSearch != null) {
            mPoiSearch.destroy();
            mPoiSearch = null;
        }

        super.onDestroy();
    }

    public void hideLoading() {
    }

    public void showLoading() {
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        if (marker == null) {
            return false;
        }
        // Markers titled "poi" return false, so the map applies its default click handling and the
        // park panel is left unchanged.
        if ("poi".equals(marker.getTitle())) {
            return false;
        }
        // For any other marker, the panel shows the park the presenter matches to that marker and
        // is collapsed. The click result comes from focusIfVisible.
        boolean ret = presenter.focusIfVisible(marker);
        ParkInfoBean parkInfo = presenter.selectPark(marker);
        llParkRoot.bindParkInfo(parkInfo);
        llParkRoot.collapse();
        return ret;
    }


    /**
     * 权限申请结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<String> list = new ArrayList<>();
        //收集未授予的权限
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                list.add(permissions[i]);
            }
        }
        // If either location permission is denied and no rationale is to be shown, the settings
        // dialog opens; if a rationale is due, nothing more happens here. Otherwise location
        // starts, including when only non-location permissions were denied.
        if (list.contains(Manifest.permission.ACCESS_FINE_LOCATION) || list.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if (!shouldShowRationalePermissions(list.toArray(new String[list.size()]))) {
                showSettingDialog(this);
            }
        } else {
            //把其他权限忽略
            location();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView follows the activity lifecycle through onResume, onPause and onDestroy.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mBaiduMap.setMyLocationEnabled(true);
        mMapOrientationListener.register();
        // startLocating runs only when no permission check is pending and the presenter is not already
        // locating.
        if (!requestPermission && !presenter.isLocating()) {
            presenter.startLocating();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mMapOrientationListener.unregister();
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
    }


    /**
     * 返回键处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (llParkRoot.getVisibility() == View.VISIBLE) {
                // With the panel at translationY 0, back calls expand() and is consumed. With only
                // the brief part visible, back calls hideInfoPanel(). Otherwise the default back
                // handling runs.
                if (llParkRoot.getTranslationY() == 0) {
                    llParkRoot.expand();
                    return true;
                } else if (llParkRoot.isBriefVisible()) {
                    llParkRoot.hideInfoPanel();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void showRationaleDialog() {
        // The dialog is built on the first call and reused by later calls.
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
    public void onGetPoiResult(PoiResult poiResult) {
        // A null result and a NO_ERROR result with a null POI list both show poi_no_result. An
        // ambiguous keyword shows nothing, and any other error shows a generic message.
        if (poiResult == null) {
            Toast.makeText(MapActivity.this, R.string.poi_no_result, Toast.LENGTH_SHORT).show();
            return;
        }
        SearchResult.ERRORNO error = poiResult.error;
        if (error == SearchResult.ERRORNO.NO_ERROR) {
            List<PoiInfo> allPoi = poiResult.getAllPoi();
            if (allPoi != null) {
                // index counts POIs skipped for lacking a location, and the loop stops at the
                // first POI that has one. Example: with three POIs where only the first lacks a
                // location, index becomes 1, the second POI is shown and parks are requested
                // around it; since 1 != 3, no toast appears. If no POI has a location, or the list
                // is empty, index equals size and destination_undefined is shown.
                int index = 0;
                for (PoiInfo poiInfo : allPoi) {
                    LatLng location = poiInfo.location;
                    if (location != null) {
                        // Cleared before the request so that the park reply for this search passes
                        // false to showParks.
                        isClean = false;
                        presenter.showPoi(poiInfo, true);
                        // The user's position is passed along with the POI; mCurrentLL is null
                        // before the first fix.
                        presenter.requestAroundParks(mCurrentLL, location, 1, mBaiduMap.getMapStatus().zoom, "onGetPoiResult");
                        break;
                    }
                    index++;
                }
                if (allPoi.size() == index) {
                    Toast.makeText(MapActivity.this, R.string.destination_undefined, Toast.LENGTH_LONG).show();

                }
            } else {
                Toast.makeText(MapActivity.this, R.string.poi_no_result, Toast.LENGTH_SHORT).show();
            }
        } else if (error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            Toast.makeText(this, "没有任何查询结果！", Toast.LENGTH_SHORT).show();
        } else if (error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
            // 检索词有歧义时不提示
        } else {
            Toast.makeText(this, "搜索出错了！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on the map hides the park info panel.
        llParkRoot.hideInfoPanel();
    }

    @Override
    public boolean onMyLocationClick() {
        // Returning false leaves my-location clicks to the map's default handling.
        return false;
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult detailResult) {
        //获取Place详情页检索结果
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailResult) {
        //获取Place详情页检索结果
    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
        //获取室内图详情页检索结果
    }

    @Override
    public void responseChargePoint(ChargePointInfoBean chargePointInfoBean) {

    }

    @Override
    public void responseError(String error) {

    }

    @Override
    public void responseParks(AroundShareParksBean aroundShareParksBean) {
        // Replies that arrive after the activity starts finishing, and null replies, are dropped.
        if (isFinishing ()) {
            return;
        }
        if (aroundShareParksBean == null) {
            return;
        }
        Logger.logDebug(aroundShareParksBean.getSuggid());
        // The park list is cached first and then drawn with the current isClean value, which is
        // reset to true for the next reply.
        ParkCache.getInstance().setParkInfos(aroundShareParksBean.getData());
        Logger.logInfo("responseParks responseParks ");
        presenter.showParks(aroundShareParksBean.getData(),null,"share_park",
                "title_share_park",R.mipmap.ic_around_share_parks,isClean);
        isClean = true;
    }

    public void responseRoutePlanNode(BNRoutePlanNode bnRoutePlanNode) {
        // The route node goes to BNavigateActivity as a Serializable under the key
        // "routePlanNode".
        Intent intent = new Intent(this, BNavigateActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("routePlanNode", bnRoutePlanNode);
        intent.putExtras(b);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 300:
                checkPermissions();
                break;
            case REQUEST_CODE_SUGGEST: {
                // A search needs a non-empty keyword. The search city is the returned district,
                // from its fourth character on when it contains R.string.string_city; if there is
                // no district, the located city is used. pageCapacity(2) asks for two POIs per
                // page, and onGetPoiResult acts on the first of them that has a location.
                if (resultCode == RESULT_OK) {
                    String name = data.getStringExtra("keyword");
                    String pt = data.getStringExtra("pt");
                    String district = data.getStringExtra("district");
                    if (!TextUtils.isEmpty(name)) {
                        if (!TextUtils.isEmpty(district)) {
                            if (district.contains(getResources().getString(R.string.string_city))) {
                                district = district.substring(3);
                            }
                            mPoiSearch.searchInCity(new PoiCitySearchOption()
                                    .city(district)
                                    .keyword(name).pageCapacity(2));
                        } else {
                            mPoiSearch.searchInCity(new PoiCitySearchOption()
                                    .city(city)
                                    .keyword(name).pageCapacity(2));
                        }
                    }
                }
                break;
            }
            case REQUEST_CODE_MAP_LIST: {
                if(resultCode == RESULT_OK && data != null){
                    PoiResult ret = data.getParcelableExtra("poi_result");
                    if(ret != null){
                        // If nearby parks are cached, the map is cleared and they are redrawn at
                        // once. If not, shouldShowPark makes the loop request parks around the
                        // chosen POI instead.
                        List<ParkInfoBean> parkInfos = ParkCache.getInstance().getNearbyParks();
                        boolean shouldShowPark = false;
                        if(parkInfos != null){
                            mBaiduMap.clear();
                            presenter.showParks(parkInfos,null,"share_park","title_share_park",R.mipmap.ic_around_share_parks,true);
                        }else {
                            shouldShowPark = true;
                        }

                        List<PoiInfo> allPoi = ret.getAllPoi();
                        if(allPoi != null){
                            // Only the first POI that has a location is drawn; entries without one
                            // are skipped.
                            for(PoiInfo search : allPoi){
                                LatLng location = search.location;
                                if (location == null) {
                                    continue;
                                }
                                presenter.showPoi(search,true);
                                if(shouldShowPark){
                                    presenter.requestAroundParks(mCurrentLL, location, 1, mBaiduMap.getMapStatus().zoom,"onActivityResult");
                                }
                                break;
                            }
                        }
                    }

                }
            }
            // This break ends the map-list case.
            break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.map_menu, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    /**
     * 打开页面
     */
    private void gotoActivity(Class<?> page) {
        startActivity(new Intent(this, page));
    }


}

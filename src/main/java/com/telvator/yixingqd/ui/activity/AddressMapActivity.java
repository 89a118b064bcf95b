/*
 * Shows one merchant, passed in as a MallInfoBean extra, as a marker on a Baidu map, and tracks
 * the user's own position. It also lets the user re-center on that position, switch live traffic
 * on or off, and ask for a route from there to the merchant. Position fixes come back from the
 * NaviManager presenter through responseData, which stores the latest point and address in
 * mCurrentLL and mCurrentTitle; the re-center and route buttons read them. An orientation sensor
 * feeds mCurrentX, used as the heading of the my-location icon. Map view lifecycle calls are
 * forwarded in onResume, onPause and onDestroy, and after onDestroy mMapView is null so late fixes
 * are dropped.
 */
package com.telvator.yixingqd.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.util.FormatUtil;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.presenter.DataCallback;
import com.telvator.yixingqd.presenter.NaviManager;
import com.telvator.yixingqd.sensor.OrientationSensor;
import com.telvator.yixingqd.model.bean.AroundShareParksBean;
import com.telvator.yixingqd.model.bean.ChargePointInfoBean;
import com.telvator.yixingqd.model.bean.MallInfoBean;
import com.telvator.yixingqd.model.bean.ParkInfoBean;

import java.util.ArrayList;
import java.util.List;

public class AddressMapActivity extends BaseTitleCompatActivity<NaviManager> implements View.OnClickListener,
        DataCallback<BDLocation>, BaiduMap.OnMarkerClickListener,
        BaiduMap.OnMyLocationClickListener, BaiduMap.OnMapLoadedCallback,
        BaiduMap.OnMapClickListener, BaiduMap.OnMapStatusChangeListener {

    private static final String TAG = "AroundMapActivity";
    /**
     * Zoom level used both when focusing the merchant on open and when re-centering on the user.
     */
    public static final float MAP_ZOOM_DEFAULT = 15f;
    /**
     * While true, initData and onStart do not start locating; location() clears it before starting
     * after permission is granted.
     */
    private boolean requestPermission;
    private MapView mMapView;
    private BaiduMap mBaiDuMap;
    private ImageView mLocationIv;
    private MyLocationConfiguration.LocationMode mCurrentMode;
    // 定位相关
    private BitmapDescriptor mCurrentMarker;
    private OrientationSensor mMapOrientationListener;
    private MallInfoBean mData;
    private TextView mTitleView;
    private TextView mDistanceView;
    private ImageView mImageView;
    /**
     * Latest heading from the orientation sensor, written into each MyLocationData as its
     * direction.
     */
    private float mCurrentX;
    // 当前定位位置
    private LatLng mCurrentLL;
    /**
     * Address text of the last valid fix, passed to the presenter as the start point's title when
     * routing.
     */
    private String mCurrentTitle;
    private LinearLayout llNetworkError;
    private Button btnRefresh;
    private TextView tvRoadCondition;
    /**
     * 地图部分代码初始化 *
     */
    private void initBaiDuMap() {
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        mBaiDuMap = mMapView.getMap();
        mBaiDuMap.setMyLocationEnabled(true);
        // 关闭室内图功能
        mBaiDuMap.setIndoorEnable(false);
        // 允许显示3d楼房
        mBaiDuMap.setBuildingsEnabled(true);
        // 监听marker点击事件
        mBaiDuMap.setOnMarkerClickListener(this);
        // 监听地图加载完毕
        mBaiDuMap.setOnMapLoadedCallback(this);
        // 监听定位按钮点击事件
        mBaiDuMap.setOnMyLocationClickListener(this);
        mBaiDuMap.setOnMapClickListener(this);
        // 不允许旋转
        mBaiDuMap.getUiSettings().setRotateGesturesEnabled(false);
        // 显示指南针
        mBaiDuMap.getUiSettings().setCompassEnabled(true);
        // 不允许3d
        mBaiDuMap.getUiSettings().setOverlookingGesturesEnabled(false);
        // 开启实时路况
        mBaiDuMap.setTrafficEnabled(true);
        mBaiDuMap.setOnMapStatusChangeListener(this);
        mMapView.showZoomControls(false);
    }

    /**
     * Called once location permission is granted; skips starting when the activity is already
     * finishing.
     */
    private void location() {
        if (!isFinishing()) {
            requestPermission = false;
            startLocation();
        }
    }

    /**
     * The bean is stored under the key "info" and read back with getParcelableExtra in initData,
     * so both sides must use the same key.
     */
    public static void openActivity(Context context, MallInfoBean parksBean) {
        if (context != null && parksBean != null) {
            Intent intent = new Intent(context, AddressMapActivity.class);
            intent.putExtra("info", parksBean);
            context.startActivity(intent);
        } else {
            Logger.logError("AddressMapActivity openActivity error");
        }
    }

    private void startLocation() {
        // 设置自定义图标
        if (mBaiDuMap == null) {
            return;
        }
        // Sets a custom icon for the user's position before the presenter starts locating, so the
        // first fix is drawn with it.
        mCurrentMarker = BitmapDescriptorFactory
                .fromResource(R.mipmap.ic_marker_remark_me);
        // 设置定位的驱动和图标
        MyLocationConfiguration config = new MyLocationConfiguration(
                mCurrentMode, true, mCurrentMarker);
        mBaiDuMap.setMyLocationConfiguration(config);
        presenter.startLocating();
    }

    /**
     * 开启或关闭实时路况
     */
    private void trafficOpenOrClose() {
        // Traffic starts enabled in initBaiDuMap, so the first tap turns it off; the button's
        // selected state is the reverse of the traffic state.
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
        return getString(R.string.my_nearby);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        initBaiDuMap();
        String msg = "requestPermission:" + requestPermission;
        if (!requestPermission) {
            startLocation();
        }
        // The presenter gets the map before initNavi and before any marker is added.
        presenter.setMap(mBaiDuMap);
        presenter.initNavi(this);
        Intent intent = getIntent();
        if (intent != null) {
            // Without the merchant extra, no marker is drawn and the error layout is shown
            // instead.
            mData = intent.getParcelableExtra("info");
            if (mData != null) {
                setTitleString(mData.getMerchantName());
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.tx_13));
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setEllipsize(null);
                tvTitle.setMaxEms(20);
                mTitleView.setText(mData.getMerchantName());
                mDistanceView.setText(FormatUtil.formatDistance(String.valueOf(mData.getDistance())) + "  " + mData.getAddress());
                MapStatus.Builder builder = new MapStatus.Builder();
                // Moves the camera to the merchant's coordinates at the default zoom; the user's
                // own fix does not move the camera.
                builder.target(new LatLng(mData.getLat(), mData.getLng())).zoom(MAP_ZOOM_DEFAULT);
                mBaiDuMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                LatLng latLng = new LatLng(mData.getLat(), mData.getLng());
                Bundle bundle = new Bundle();
                // The merchant bean rides on the marker under the key "Marker", so marker click
                // handling can reach it from the marker itself.
                bundle.putParcelable("Marker", mData);
                MarkerOptions option = new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_poi))
                        .position(latLng)
                        .extraInfo(bundle)
                        .title(mData.getMerchantName());
                option.visible(true);
                mBaiDuMap.addOverlay(option);
            } else {
                if (llNetworkError != null) {
                    llNetworkError.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();
        mMapView = (MapView) findViewById(R.id.mv_act_address_map);
        // The map stays hidden until onMapLoaded makes it visible.
        mMapView.setVisibility(View.INVISIBLE);
        mMapView.removeViewAt(1);
        mLocationIv = (ImageView) findViewById(R.id.iv_act_address_my_location);
        mLocationIv.setOnClickListener(this);
        llNetworkError = (LinearLayout) findViewById(R.id.ll_network_error);
        btnRefresh = (Button) findViewById(R.id.btn_refresh);
        tvRoadCondition = (TextView) findViewById(R.id.tv_act_address_road_condition);
        tvRoadCondition.setOnClickListener(this);
        // The listener only stores the heading; registration happens in onStart and removal in
        // onStop, so headings update only while the screen is visible.
        mMapOrientationListener = new OrientationSensor(this);
        mMapOrientationListener
                .setListener(new OrientationSensor.OrientationListener() {
                    @Override
                    public void onOrientationChanged(float x) {
                        mCurrentX = x;
                    }
                });
        btnRefresh.setOnClickListener(this);
        mTitleView = (TextView) findViewById(R.id.tv_act_address_name);
        mDistanceView = (TextView) findViewById(R.id.tv_act_address_distance);
        mImageView = (ImageView) findViewById(R.id.iv_act_address_found);
        mImageView.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from the settings screen re-checks permissions, because the user may have
        // granted location there.
        if (requestCode == REQUEST_CODE_SETTING) {
            checkPermissions();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_act_address_my_location:
                // 归位到定位地点
                try {
                    // Uses the last stored fix; the try/catch keeps a failed camera update from
                    // leaving this handler.
                    MapStatusUpdate status = MapStatusUpdateFactory.newLatLngZoom(mCurrentLL, MAP_ZOOM_DEFAULT);
                    mBaiDuMap.animateMapStatus(status);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_act_address_found:
                // Copies the merchant's coordinates and name into a ParkInfoBean so the
                // presenter's park routing can be reused, with the last fix and its address as the
                // start.
                ParkInfoBean infoBean = new ParkInfoBean();
                infoBean.setLng(mData.getLng());
                infoBean.setLat(mData.getLat());
                infoBean.setName(mData.getMerchantName());
                presenter.routeToPark(this, mCurrentLL, mCurrentTitle, infoBean);
                break;
            case R.id.tv_act_address_road_condition:
                trafficOpenOrClose();
                break;
        }

    }

    @Override
    protected void onClickToolBarNavigationIcon() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        mBaiDuMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        presenter.stopLocating();
        super.onDestroy();
    }

    protected void onMapLoadFinish() {
        if (!isFinishing() && mMapView == null) {
            return;
        }
    }

    @Override
    public void onMapLoaded() {
        // show mapView;
        mMapView.setVisibility(View.VISIBLE);
        onMapLoadFinish();
    }

    @Override
    public void onMapPoiClick(MapPoi arg0) {

    }

    @Override
    public void onMapStatusChange(MapStatus arg0) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus arg0) {
        // A marker click sets clickMark, so the first camera change that finishes afterwards is
        // swallowed once and the flag is reset.
        if (clickMark) {
            clickMark = false;
            return;
        }
        if (isFinishing()) {
            return;
        }
    }

    @Override
    public void onMapStatusChangeStart(MapStatus arg0) {
    }

    @Override
    public void onMapStatusChangeStart(MapStatus arg0, int reason) {
    }

    private boolean clickMark;

    @Override
    public boolean onMarkerClick(final Marker marker) {
        // Set even for a null marker, so the next finished camera change is still skipped once.
        clickMark = true;
        if (marker == null) {
            return false;
        }
        final String title = marker.getTitle();
        // Markers titled "poi" return false; every other marker is handed to the presenter, whose
        // answer is returned as the click result.
        if ("poi".equals(title)) {
            return false;
        } else {
            return presenter.focusIfVisible(marker);
        }
    }

    @Override
    public boolean onMyLocationClick() {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Collects the denied entries. Example: fine location denied and coarse granted puts fine
        // in the list, so locating does not start. If Android then reports that no rationale
        // should be shown, the settings dialog opens instead.
        List<String> notGrantPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                notGrantPermissions.add(permissions[i]);
            }
        }
        // Locating starts only when neither location permission is in the denied list.
        if (!notGrantPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)
                && !notGrantPermissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            location();//定位权限授权
        } else if (!shouldShowRationalePermissions(notGrantPermissions.toArray(new String[notGrantPermissions.size()]))) {
            showSettingDialog(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Turns my-location back on and starts the heading sensor each time the screen becomes
        // visible; locating restarts only if the presenter is not already locating and no
        // permission request is pending.
        mBaiDuMap.setMyLocationEnabled(true);
        mMapOrientationListener.register();
        if (!requestPermission) {
            if (!presenter.isLocating()) {
                presenter.startLocating();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mMapOrientationListener.unregister();
    }

    @Override
    public void responseData(BDLocation location) {
        // map view 销毁后不在处理新接收的位置
        if (location == null || mMapView == null) {
            return;
        }
        // A latitude or longitude equal to Double.MIN_VALUE is treated as a failed fix: the
        // previous position is kept. The showDialog flag keeps the settings dialog from opening
        // again on each following failed fix.
        if (Double.MIN_VALUE == location.getLatitude() || Double.MIN_VALUE == location.getLongitude()) {
            if (!showDialog) {
                showSettingDialog(this, true);
                showDialog = true;
            }
            return;
        }
        dismiss();
        Logger.logDebug("Lat:" + location.getLatitude());
        // Accuracy comes from the fix radius and direction from the sensor heading, so the icon
        // turns with the device, not with the direction of travel.
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(mCurrentX).latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();
        mBaiDuMap.setMyLocationData(locData);
        // 更新当前定位位置
        mCurrentLL = new LatLng(location.getLatitude(), location.getLongitude());
        mCurrentTitle = location.getAddrStr();
    }

    @Override
    public void responseError(String BDLocation) {
        // Any location error only reveals the error layout; the last stored position stays
        // unchanged.
        if (llNetworkError != null) {
            llNetworkError.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void responseParks(AroundShareParksBean aroundShareParksBean) {

    }

    /**
     * Hands the route node to BNavigateActivity as a Serializable under the key "routePlanNode",
     * which that screen must read with the same key.
     */
    public void responseRoutePlanNode(BNRoutePlanNode bnRoutePlanNode) {
        Intent intent = new Intent(this, BNavigateActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("routePlanNode", bnRoutePlanNode);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void responseChargePoint(ChargePointInfoBean info) {
    }

    @Override
    protected NaviManager providePresenter() {
        return new NaviManager(this, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_address_map;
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
    public void onMapClick(LatLng latLng) {
    }
}

/*
 * Shows a Baidu map of shared parking (mode 1), parking lots (mode 2) or charge points (mode 3)
 * around the user, with a bottom info panel for the chosen mode. The startup order matters:
 * initView must run before initData, because it finds the radio group and MapView and records in
 * requestPermission whether a permission request is pending. Location fixes arrive from the
 * presenter in responseData; the first valid fix centers the map and makes the first data request.
 * After that, panning, the radio buttons and the refresh and my-location buttons make new
 * requests. The results come back to responseParks, responseChargePoint or responseError, which
 * clear the map and redraw markers, and marker taps fill the panels. mapType, mCurrentLL,
 * isFirstLoc and clickMark are the state these callbacks share.
 */
package com.telvator.yixingqd.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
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
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.TransportationApp;
import com.telvator.yixingqd.cache.ParkCache;
import com.telvator.yixingqd.h.dialog.PermissionFailedDialog;
import com.telvator.yixingqd.task.Executable;
import com.telvator.yixingqd.presenter.DataCallback;
import com.telvator.yixingqd.presenter.NaviManager;
import com.telvator.yixingqd.sensor.OrientationSensor;
import com.telvator.yixingqd.util.CameraUtil;
import com.telvator.yixingqd.util.FormatUtil;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.model.bean.AroundShareParksBean;
import com.telvator.yixingqd.model.bean.ChargePointInfo;
import com.telvator.yixingqd.model.bean.ChargePointInfoBean;
import com.telvator.yixingqd.model.bean.ParkInfoBean;
import com.telvator.yixingqd.ui.weight.SampleAroundParkLayout;
import com.telvator.yixingqd.ui.weight.SampleChargePointLayout;
import com.telvator.yixingqd.ui.weight.SampleParkInfoLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the single listener for marker taps, map load, map clicks, map status changes and view
 * clicks, and also receives location data from the NaviManager presenter through DataCallback, so
 * most flows start in one of these overrides.
 */
public class SearchMapActivity extends BaseCompatActivity<NaviManager> implements BaiduMap.OnMarkerClickListener,
        DataCallback<BDLocation>, BaiduMap.OnMapLoadedCallback, BaiduMap.OnMyLocationClickListener, BaiduMap.OnMapClickListener,
        BaiduMap.OnMapStatusChangeListener, View.OnClickListener {
    /**
     * Zoom level used when centering on the user, both after the first fix and when the
     * my-location button is tapped.
     */
    public static final float MAP_ZOOM_DEFAULT = 17.0f;
    /**
     * Request code used when launching the QR scanner from the charge panel.
     */
    private static final int REQUEST_SCAN_QRCODE_CODE = 1;
    /**
     * City from the latest valid fix; responseData passes it to ParkCache.setCityId.
     */
    private String city;
    /**
     * Latest heading reported by the orientation sensor; responseData uses it as the direction of
     * the location dot on the next fix.
     */
    private float mCurrentX;
    private static final String TAG = "SearchMapActivity";
    private MapView mMapView;
    /**
     * Local copy of the latest charge point list, replaced on each non-empty charge response, so
     * that refreshMapStatus can update station counts and redraw without a new request.
     */
    private List<ChargePointInfo>mChargeData;
    private BaiduMap mBaiDuMap;
    //当前定位位置
    private LatLng mCurrentLL;
    private String mCurrentTitle;// 当前定位地址

    //定位相关

    private MyLocationConfiguration.LocationMode mCurrentMode;
    /**
     * Icon for the location layer, built each time startLocation configures the layer.
     */
    private BitmapDescriptor mCurrentMarker;
    /**
     * Writes headings into mCurrentX; it is registered in onStart and unregistered in onStop.
     */
    private OrientationSensor mMapOrientationListener;
    // UI相关
    private ImageView mCenterView;
    private ImageView mLocationIv;
    private RadioGroup radioGroup;
    /**
     * Set by onMarkerClick so that the status change caused by the tap is consumed in
     * onMapStatusChangeFinish instead of starting a new area request.
     */
    private boolean clickMark;
    /**
     * Error banner shown by responseError and hidden again by the next successful park or charge
     * response.
     */
    private LinearLayout llNetworkError;
    private Button btnRefresh;

    private TextView tvRoadCondition;
    /**
     * One bottom panel per mode: around parks (mode 2), shared parks (mode 1) and charge points
     * (mode 3).
     */
    private SampleAroundParkLayout llParkRoot;
    private SampleParkInfoLayout llShareRoot;
    private SampleChargePointLayout llChargeRoot;

    /**
     * 请求权限
     */
    protected boolean requestPermission;
    /**
     * 显示设置Dialog
     */
    protected boolean showDialog;


    /**
     * 检查到未授权的权限
     */
    private List<String> mDeniedPermissions = new ArrayList<>();

    /**
     * Returns the subset of the given permissions that are not granted; below API 23 it returns an
     * empty list, because checkSelfPermission runtime checks only apply from API 23.
     */
    private List<String> getDeniedPermissions(String... neededPermissions) {
        List<String> deniedPermissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= 23) {
            for (String permission : neededPermissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                }
            }
        }
        return deniedPermissions;
    }

    /**
     * Needs mMapView, which initView assigns. It disables rotate and overlook gestures, enables
     * traffic (trafficOpenOrClose toggles it later), and registers this activity for every map
     * callback it uses.
     */
    private void initBaiDuMap() {
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        mBaiDuMap = mMapView.getMap();
        // 开启定位图层
        mBaiDuMap.setMyLocationEnabled(true);
        //可以关掉室内相关信息的显示
        // 不显示室内地图
        mBaiDuMap.setIndoorEnable(false);
        //打开百度楼块
        mBaiDuMap.setBuildingsEnabled(true);
        mBaiDuMap.setOnMarkerClickListener(this);
        mBaiDuMap.setOnMapLoadedCallback(this);
        mBaiDuMap.setOnMyLocationClickListener(this);
        mBaiDuMap.setOnMapClickListener(this);
        // 不允许旋转
        mBaiDuMap.getUiSettings().setRotateGesturesEnabled(false);
        // 显示指南针
        mBaiDuMap.getUiSettings().setCompassEnabled(true);
        mBaiDuMap.getUiSettings().setOverlookingGesturesEnabled(false);
        mBaiDuMap.setTrafficEnabled(true);//开启交通图
        mBaiDuMap.setOnMapStatusChangeListener(this);
        mMapView.showZoomControls(false);
    }

    /**
     * 定位
     */
    private void location() {
        // The isFinishing guard keeps a late permission result from starting location for a
        // closing activity; clearing requestPermission lets onStart resume locating on later
        // starts.
        if (!isFinishing()) {
            requestPermission = false;
            startLocation();
        }
    }

    @Override
    protected NaviManager providePresenter() {
        // The activity is passed as both constructor arguments of the presenter.
        return new NaviManager(this, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_map;
    }

    public void showLoading() {

    }

    public void hideLoading() {

    }

    @Override
    protected boolean isShowTitleTextView() {
        return false;
    }

    @Override
    protected String getTitleString() {
        return null;
    }

    @Override
    protected int getToolBarNavigationIcon() {
        return 0;
    }

    /**
     * Collects the permissions the user denied and acts only on the two location permissions.
     * Example: FINE granted, READ_PHONE_STATE denied gives a list of just READ_PHONE_STATE, so
     * location() still runs. If FINE is denied, the settings dialog appears only when none of the
     * denied permissions would show a rationale; otherwise nothing further happens. The request
     * code is not checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        List<String> permissionsList = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permissions[i]);
            }
        }
        // 未授权
        if (permissionsList.contains(Manifest.permission.ACCESS_FINE_LOCATION) ||
                permissionsList.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // A false result means the system will not show a rationale for any denied permission,
            // so the user can only grant them from the app settings page.
            if (!shouldShowRationalePermissions(permissionsList.toArray(new String[permissionsList.size()]))) {
                showSettingDialog(this);
            }
        } else {
            // 调用百度定位
            location();
        }

    }

    /**
     * Returns true as soon as any one permission wants a rationale; below API 23 it is always
     * false.
     */
    protected boolean shouldShowRationalePermissions(String... permissions) {
        if (Build.VERSION.SDK_INT < 23) {
            return false;
        }
        for (String permission : permissions) {
            if (shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true when it has just issued a request for denied permissions, whose answer arrives
     * later in onRequestPermissionsResult. Returns false when all four permissions are granted or
     * the device is below API 23. Callers keep the result in requestPermission, so initData and
     * onStart do not start locating while an answer is pending.
     */
    protected boolean checkPermissions() {
        mDeniedPermissions.clear();
        if (Build.VERSION.SDK_INT >= 23) {
            // The denied list is replaced with a fresh one, so the clear above matters only below
            // API 23, where the list stays empty.
            mDeniedPermissions = getDeniedPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE);
            if (mDeniedPermissions.size() > 0) {
                requestPermissions(mDeniedPermissions.toArray(new String[mDeniedPermissions.size()]),
                        127);
                return true;
            }
        }
        return false;
    }

    /**
     * 显示申请权限的Dialog
     *
     * @param context
     * @param isFinish 拒绝后是否退出页面
     */
    protected void showSettingDialog(final Context context, final boolean isFinish) {
        if (mSettingDialog == null) {
            mSettingDialog = new PermissionFailedDialog(this, new Executable() {
                @Override
                public void execute() {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    intent.setData(uri);
                    // The return from the settings page is handled in onActivityResult, which
                    // checks the permissions again.
                    startActivityForResult(intent, REQUEST_CODE_SETTING);
                }

                @Override
                public void cancel() {
                    if (isFinish) {
                        finish();
                    }
                }
            });
        }
        mAlertDialog = mSettingDialog.show();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The "type" extra picks the starting mode, default 2 (parks). Checking a radio button
        // fires checkedChangeListener, but isFirstLoc is still true here, so that listener only
        // sets mapType and makes no request yet.
        mapType = getIntent().getIntExtra("type",2);
       switch (mapType){
           case 3:
               radioGroup.check(R.id.rd_charge);
               break;
           case 2:
               radioGroup.check(R.id.rd_park);
               break;
           case 1:
               radioGroup.check(R.id.rd_share);
               break;
       }
        //初始化百度地图
        initBaiDuMap();
        // 定位
        if (!requestPermission) {
            startLocation();
        }
        // The presenter gets the map after initBaiDuMap has assigned it, because it draws markers
        // on this map.
        presenter.setMap(mBaiDuMap);
        presenter.initNavi(this);
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        // Created here because responseChargePoint and refreshMapStatus read this list.
        mChargeData = new ArrayList<>();
    }

    @Override
    protected void initView() {
        super.initView();
        // 申请定位权限
        requestPermission = checkPermissions();
        radioGroup = (RadioGroup)findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener(checkedChangeListener);
        // Checking rd_park fires the listener and sets mapType to 2 before initData applies the
        // "type" extra.
        radioGroup.check(R.id.rd_park);
        mMapView = (MapView) findViewById(R.id.bmapView);
        // Stays hidden until onMapLoaded makes it visible.
        mMapView.setVisibility(View.INVISIBLE);
        mMapView.removeViewAt(1);
        mCenterView = (ImageView) findViewById(R.id.ic_act_around_map_center);
        mLocationIv = (ImageView) findViewById(R.id.iv_my_location);
        mLocationIv.setOnClickListener(this);
        llNetworkError = (LinearLayout) findViewById(R.id.ll_network_error);
        btnRefresh = (Button) findViewById(R.id.btn_refresh);
        llParkRoot = (SampleAroundParkLayout) findViewById(R.id.ll_park_root);
        llShareRoot = (SampleParkInfoLayout) findViewById(R.id.ll_share_root);
        llChargeRoot = (SampleChargePointLayout) findViewById(R.id.ll_charge_root);
        llParkRoot.setListener(parkListener);
        llChargeRoot.setListener(chargeListener);
        llShareRoot.setListener(shareListener);
        tvRoadCondition = (TextView) findViewById(R.id.tv_road_condition);
        tvRoadCondition.setOnClickListener(this);
        mMapOrientationListener = new OrientationSensor(this);
        // The sensor callback only stores the heading; it reaches the map on the next location
        // fix.
        mMapOrientationListener.setListener(new OrientationSensor.OrientationListener() {
            @Override
            public void onOrientationChanged(float orientation) {
                mCurrentX = orientation;
            }
        });
        btnRefresh.setOnClickListener(this);
        // When the charge panel reports new available AC/DC counts for a station, the cached list
        // is updated and the markers are redrawn.
        llChargeRoot.setOnChargePointStatusChanged(new SampleChargePointLayout.StatusChangeListener() {
            @Override
            public void onStatusChange(String station_id, int macable, int dcable) {
                refreshMapStatus(station_id,macable,dcable);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the user returns from the settings page, the permissions are checked again; if
        // some are still denied, a new request is issued.
        if(requestCode == REQUEST_CODE_SETTING){
            //进行权限申请方法的再次调用
            requestPermission = checkPermissions();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Moves the map back to the user's position at the default zoom and reloads the
            // current mode's data around that position. Any exception from the animation is
            // printed, and the request below still runs.
            case R.id.iv_my_location:
                try {
                    mBaiDuMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(mCurrentLL, MAP_ZOOM_DEFAULT));
                }catch (Exception e){
                    e.printStackTrace();
                }
                //获得停车场数据
                switch (mapType){
                    case 3:
                        llChargeRoot.hideInfoPanel();
                        // The charge request passes null as the center; onMapStatusChangeFinish
                        // passes the map center in that position instead.
                        presenter.requestChargePoints(mBaiDuMap.getMapStatus().zoom,mCurrentLL,null);
                        break;
                    case 2:
                        llParkRoot.hideInfoPanel();
                        // Each call site passes its own string as the last argument of
                        // requestAroundParks.
                        presenter.requestAroundParks(mCurrentLL, 2, mBaiDuMap.getMapStatus().zoom,"iv_my_location1");
                        break;
                    case 1:
                        llShareRoot.hideInfoPanel();
                        presenter.requestAroundParks(mCurrentLL,1,mBaiDuMap.getMapStatus().zoom,"iv_my_location2");
                        break;

                }
                break;
            // Retries the current mode's request around the user's position, not the current map
            // center.
            case R.id.btn_refresh:
                switch (mapType){
                    case 3:
                        presenter.requestChargePoints(mBaiDuMap.getMapStatus().zoom,mCurrentLL,null);
                        break;
                    case 2:
                        presenter.requestAroundParks(mCurrentLL, 2, mBaiDuMap.getMapStatus().zoom,"btn_refresh1");
                        break;
                    case 1:
                        presenter.requestAroundParks(mCurrentLL, 1, mBaiDuMap.getMapStatus().zoom,"btn_refresh2");
                        break;
                }
                break;
            // Toggles the traffic layer and the button's selected state.
            case R.id.tv_road_condition:
                trafficOpenOrClose();
                break;
                default:
        }
    }

    /**
     * Always records the mode for the checked button. Only after the first location fix does it
     * also hide the panel of the previous mode and request data for the new one around the user's
     * position. Because of the else-if chains, at most one other panel is hidden per switch.
     */
    RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if(checkedId == R.id.rd_share){
                mapType = 1;
            }else if(checkedId == R.id.rd_park){
                mapType = 2;
            }else if(checkedId == R.id.rd_charge){
                mapType = 3;
            }
            // 不是首次加载
            if(!isFirstLoc){
                switch(checkedId){
                    case R.id.rd_share:
                        //点击停车场列表切换时，如果停车场列表的状态是展开提示栏，这里要将其恢复
                        if(llParkRoot.getVisibility()==View.VISIBLE){
                            llParkRoot.hideInfoPanel();
                        }else if(llChargeRoot.getVisibility()==View.VISIBLE){
                            llChargeRoot.hideInfoPanel();
                        }
                        mapType = 1;
                        presenter.requestAroundParks(mCurrentLL, 1, mBaiDuMap.getMapStatus().zoom,"rd_share");
                        break;
                    case R.id.rd_park:
                        // 点击共享列表切换时，如果共享列表状态是展开提示栏，这里要将其恢复
                        if(llShareRoot.getVisibility()==View.VISIBLE){
                            llShareRoot.hideInfoPanel();
                        }else if(llChargeRoot.getVisibility() == View.VISIBLE){
                            llChargeRoot.hideInfoPanel();
                        }
                        mapType = 2;
                        presenter.requestAroundParks(mCurrentLL, 2, mBaiDuMap.getMapStatus().zoom,"rd_park");
                        break;
                    case R.id.rd_charge:
                        if(llParkRoot.getVisibility() == View.VISIBLE){
                            llParkRoot.hideInfoPanel();
                        }else if(llShareRoot.getVisibility() == View.VISIBLE){
                            llShareRoot.hideInfoPanel();
                        }
                        mapType = 3;
                        presenter.requestChargePoints(mBaiDuMap.getMapStatus().zoom,mCurrentLL,null);
                        break;
                }
            }
        }
    };
    /**
     *  监听停车场列表点击事件
     */
    SampleAroundParkLayout.OnParkItemClickListener parkListener = new SampleAroundParkLayout.OnParkItemClickListener() {
        @Override
        public void onItemClick(View view, ParkInfoBean parkInfoBean, int position) {
            switch (view.getId()){
                case R.id.fl_park_rule:
                    if(parkInfoBean!=null){
                        Intent intent = new Intent(SearchMapActivity.this,DescriptionActivity.class);
                        intent.putExtra("title","收费规则");
                        intent.putExtra("description",parkInfoBean.getExpenseStandard());
                        startActivity(intent);
                    }
                    break;
                case R.id.iv_detail_navigate:
                    presenter.routeToPark(SearchMapActivity.this,mCurrentLL,mCurrentTitle,parkInfoBean);
                    break;
                case R.id.iv_navigate:
                    presenter.routeToPark(SearchMapActivity.this,mCurrentLL,mCurrentTitle,parkInfoBean);
                    break;
                    default:
            }
        }
    };

    /**
     * Handles taps inside the charge panel: QR scan (only when the camera is available, otherwise
     * a toast asking for camera permission), price text, an AC/DC count description, and
     * navigation to the charge point.
     */
    SampleChargePointLayout.ChargeItemClickListener chargeListener = new SampleChargePointLayout.ChargeItemClickListener() {
        @Override
        public void onItemClick(View view, ChargePointInfo pointInfo, int position) {
            switch (view.getId()){
                case R.id.tv_qrcode:
                    if (CameraUtil.isCameraAvailable()) {
                        Intent cIntent = new Intent(SearchMapActivity.this, CaptureActivity.class);
                        startActivityForResult(cIntent, REQUEST_SCAN_QRCODE_CODE);
                    } else {
                        Toast.makeText(SearchMapActivity.this, "请打开此应用的摄像头权限！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    break;
                case R.id.tv_charge_price:
                    // The charge_price_desc resource is formatted with the electricity fee and the
                    // service fee, in that order.
                    String info = getString(R.string.charge_price_desc,pointInfo.getElectricity_fee(),pointInfo.getService_fee());
                    Intent intent = new Intent(SearchMapActivity.this,DescriptionActivity.class);
                    intent.putExtra("title","充电单价");
                    intent.putExtra("description",info);
                    startActivity(intent);
                    break;
                case R.id.tv_charge_description:
                    Intent intent1 = new Intent(SearchMapActivity.this,DescriptionActivity.class);
                    intent1.putExtra("title","充电说明");
                    // The AC/DC totals and available counts are passed as strings in the order ac,
                    // acable, dc, dcable to fill format_charge_info.
                    String content = getResources().getString(R.string.format_charge_info,
                            String.valueOf(pointInfo.getAc()),String.valueOf(pointInfo.getAcable()),
                            String.valueOf(pointInfo.getDc()),String.valueOf(pointInfo.getDcable()));
                    intent1.putExtra("description",content);
                    startActivity(intent1);
                    break;
                case R.id.iv_navigate:
                case R.id.iv_detail_navigate:
                    presenter.routeToChargePoint(SearchMapActivity.this,mCurrentLL,mCurrentTitle,pointInfo);
                    break;
                default:
            }
        }
    };

    /**
     * Handles taps inside the shared-parking panel: the fixed protocol text, navigation, and
     * launching the card purchase pages. YearCardActivity takes a numeric kind paired with a
     * price: 3 with the season price, 5 with the half-year price and 4 with the year price.
     */
    SampleParkInfoLayout.OnItemClickListener shareListener = new SampleParkInfoLayout.OnItemClickListener() {
        @Override
        public void onItemClick(View view, ParkInfoBean parkInfo, int position) {
            switch (view.getId()){
                //协议
                case R.id.tv_detail_protocol:
                    Intent intent = new Intent(SearchMapActivity.this,DescriptionActivity.class);
                    intent.putExtra("title", "共享车位协议");
                    // The protocol text is inline rather than a string resource.
                    intent.putExtra("description","1、购买共享车位套餐的车主，请在错峰时段内停车。\n2、超出错峰时段，请按照停车场临停收费标准缴纳超时停车费用。\n3、请遵守停车场停车规则，文明停车。");
                    SearchMapActivity.this.startActivity(intent);
                    break;
                //导航
                case R.id.iv_detail_navigate:
                case R.id.iv_navigate:
                    presenter.routeToPark(SearchMapActivity.this,mCurrentLL,mCurrentTitle,parkInfo);
                    break;
                //单日卡
                case R.id.tv_day_card:
                    if(parkInfo!=null){
                        DayCardActivity.launchActivity(SearchMapActivity.this,
                                parkInfo.getId(),
                                parkInfo.getDay_price(),
                                parkInfo.getName(),parkInfo.getSharedParkingProtocol(),parkInfo.getMonthlypay());
                    }
                    break;
                //单月卡
                case R.id.tv_month_card:
                    if(parkInfo!=null){
                        MonthCardActivity.launchActivity(SearchMapActivity.this,
                                parkInfo.getId(),
                                parkInfo.getMonth_price(),
                                parkInfo.getName(),parkInfo.getSharedParkingProtocol(),parkInfo.getMonthlypay());
                    }
                    break;
                //季度卡
                case R.id.tv_season_card:
                    if(parkInfo!=null){
                        YearCardActivity.launchActivity(SearchMapActivity.this,
                                parkInfo.getId(),
                                parkInfo.getSeason_price(),
                                parkInfo.getName(),3,parkInfo.getSharedParkingProtocol(),parkInfo.getMonthlypay());
                    }
                    break;
                case R.id.tv_half_year_card:
                    if(parkInfo!=null){
                        YearCardActivity.launchActivity(SearchMapActivity.this,
                                parkInfo.getId(),
                                parkInfo.getHalfYearPrice(),
                                parkInfo.getName(),5,parkInfo.getSharedParkingProtocol(),parkInfo.getMonthlypay());
                    }
                    break;
                case R.id.tv_year_card:
                    if(parkInfo!=null){
                        YearCardActivity.launchActivity(SearchMapActivity.this,
                                parkInfo.getId(),
                                parkInfo.getYear_price(),
                                parkInfo.getName(),4,parkInfo.getSharedParkingProtocol(),parkInfo.getMonthlypay());
                    }
                    break;
                    //购买车位
                case R.id.btn_buy:
                    // The buy button uses position to choose the card: 1 day, 2 month, 3 season, 4
                    // year, 5 half-year, with the same prices and kinds as the card buttons above.
                    // Any other position, or a null parkInfo, does nothing.
                    if(parkInfo!=null){
                        String parkInfobean = "parkInfo:"+parkInfo;
                        if(position==1){
                            DayCardActivity.launchActivity(SearchMapActivity.this,
                                    parkInfo.getId(),
                                    parkInfo.getDay_price(),
                                    parkInfo.getName(),parkInfo.getSharedParkingProtocol(),parkInfo.getMonthlypay());
                        }else if(position==2){
                            MonthCardActivity.launchActivity(SearchMapActivity.this,
                                    parkInfo.getId(),
                                    parkInfo.getMonth_price(),
                                    parkInfo.getName(),parkInfo.getSharedParkingProtocol(),parkInfo.getMonthlypay());
                        }else if(position==4){
                            YearCardActivity.launchActivity(SearchMapActivity.this,
                                    parkInfo.getId(),
                                    parkInfo.getYear_price(),
                                    parkInfo.getName(),4,parkInfo.getSharedParkingProtocol(),parkInfo.getMonthlypay());
                        }
                        else if(position==3){
                            YearCardActivity.launchActivity(SearchMapActivity.this,
                                    parkInfo.getId(),
                                    parkInfo.getSeason_price(),
                                    parkInfo.getName(),3,parkInfo.getSharedParkingProtocol(),parkInfo.getMonthlypay());
                        }
                        else if (position == 5){
                            YearCardActivity.launchActivity(SearchMapActivity.this,
                                    parkInfo.getId(),
                                    parkInfo.getHalfYearPrice(),
                                    parkInfo.getName(),5,parkInfo.getSharedParkingProtocol(),parkInfo.getMonthlypay());
                        }
                    }
                    break;
                default:
            }
        }
    };

    @Override
    protected void onClickToolBarNavigationIcon() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // The location layer is turned off before the MapView is destroyed. mMapView is then
        // nulled, so a location callback that arrives late returns early in responseData.
        mBaiDuMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        // Locating is stopped only here, so it keeps running while the activity is stopped; onStop
        // unregisters only the orientation sensor.
        presenter.stopLocating();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    protected void onMapLoadFinish(){
        if (isFinishing()) {
            return;
        }
        if(mMapView==null){

        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        switch (mapType){
            case 1:
                //恢复共享停车场列表
                llShareRoot.hideInfoPanel();
                break;
            case 2:
                llParkRoot.hideInfoPanel();
                break;
            case 3:
                llChargeRoot.hideInfoPanel();
                break;
        }

    }

    @Override
    public void onMapPoiClick(MapPoi mapPoi) {
    }

    @Override
    public void onMapLoaded() {
        // Reveals the MapView that initView hid, once the map has finished loading.
        mMapView.setVisibility(View.VISIBLE);
        onMapLoadFinish();
    }

    /**
     * 手动移动地图
     * @param mapStatus
     * @param i
     */
    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

    }

    /**
     * 改变地图状态，即映射视图发生变化时调用此方法。
     * @param mapStatus
     */
    @Override
    public void onMapStatusChange(MapStatus mapStatus) {
        // 判断，点击marker的时候只移动而不需要请求数据
        if (!clickMark) {
            //mCenterView为地图中心显示的停车标志
            if (mCenterView.getVisibility() == View.GONE) {

            }
        }
    }

    /**
     * 手动移动地图的结束重新定位回调方法，在这里发起请求获得周边停车场或充电点等信息
     * @param mapStatus
     */
    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        // Called when a pan or zoom ends. It either consumes a marker-tap flag or reloads the
        // current mode around the new map center.
        if(isFinishing()){
            return;
        }
        // The center icon is hidden on every finished move; responseParks and responseChargePoint
        // change its image but do not show it again.
        mCenterView.setVisibility(View.GONE);
        // 点击停车场图标时会先执行onMarkerClick方法，随后地图状态的变化也会回调到这里，
        // 当判断是来自点击停车场图标的事件后，就将clickMark标志位设为false，
        // 不进行请求周边停车场的操作
        if (clickMark) {
            clickMark = false;
        } else {
            // The new map center becomes the search origin, while mCurrentLL is still passed as
            // the user's own position.
            LatLng center = mapStatus.target;
          switch (mapType){
              case 2:
                  llParkRoot.hideInfoPanel();
                  presenter.requestAroundParks(mCurrentLL,center, 2, mBaiDuMap.getMapStatus().zoom,"onMapStatusChangeFinish1");
                  break;
              case 1:
                  llShareRoot.hideInfoPanel();
                  presenter.requestAroundParks(mCurrentLL,center, 1, mBaiDuMap.getMapStatus().zoom,"onMapStatusChangeFinish2");
                  break;
              case 3:
                  llChargeRoot.hideInfoPanel();
                  presenter.requestChargePoints(mBaiDuMap.getMapStatus().zoom,mCurrentLL,center);
                  break;
          }
        }
    }

    @Override
    public boolean onMyLocationClick() {
        return false;
    }

    /**
     * 拖动地图引起的地图状态的改变
     * @param mapStatus
     */
    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    /**
     * 当mark被点击时需要处理的事件
     * @param marker
     * @return
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // The flag is set before the null and "poi" checks, so even those taps make the next
        // onMapStatusChangeFinish skip its reload.
        clickMark = true;
        if(marker == null){
            return false;
        }
        // Markers titled "poi" are not handled here; returning false leaves the tap to the map's
        // default handling.
        if("poi".equals(marker.getTitle())){
            return false;
        }
        // The presenter's answer for this marker is what the method returns to the map. The switch
        // below fills the current mode's panel with the park or charge point the presenter
        // resolves from the marker.
        boolean handled = presenter.focusIfVisible(marker);
        switch (mapType){
            // 如果点击的是停车场图标弹出停车场信息面板
            case 2:
               ParkInfoBean parkInfoBean = presenter.selectPark(marker);
                llParkRoot.setParkInfo(presenter,parkInfoBean);
                llParkRoot.expand();
                break;
            case 1:
                ParkInfoBean shareParkInfoBean = presenter.selectPark(marker);
                llShareRoot.bindParkInfo(shareParkInfoBean);
                llShareRoot.collapse();
                break;
            case 3:
                ChargePointInfo pointInfo = presenter.selectChargePoint(marker);
                llChargeRoot.setChargePointInfo(pointInfo);
                llChargeRoot.collapseInfoPanel();
                break;
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the lifecycle to the MapView, as the Baidu map SDK expects.
        mMapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 开启定位图层
        mBaiDuMap.setMyLocationEnabled(true);
        mMapOrientationListener.register();
        // Locating resumes only when no permission answer is pending and the presenter is not
        // already locating.
        if (!requestPermission) {
            if (!presenter.isLocating()) {
                presenter.startLocating();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the sensor is released here; location updates continue until onDestroy.
        mMapOrientationListener.unregister();
    }

    /**
     * 交通路况开启或者关闭
     */
    private void trafficOpenOrClose() {
        // The button's selected state is the inverse of the traffic layer: selected means traffic
        // is off. Traffic starts on in initBaiDuMap, so the first tap turns it off.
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

    /**
     * Current mode: 1 shared parks, 2 parks, 3 charge points. It is 0 only until initView checks
     * rd_park.
     */
    private int mapType = 0;
    /**
     * True until the first valid location fix; it blocks radio-triggered requests and allows the
     * one-time centering in responseData.
     */
    private boolean isFirstLoc = true;
    /**
     * One toast is reused for the "nothing found" hints and is cancelled when a later response has
     * results.
     */
    private Toast mToast;
    private void startLocation() {
        // Does nothing before initBaiDuMap has assigned the map, for example if a permission
        // result arrives before initData.
        if (null == mBaiDuMap) {
            return;
        }
        mCurrentMarker = BitmapDescriptorFactory
                .fromResource(R.mipmap.ic_marker_remark_me);
        // Configures the location layer with NORMAL mode, the direction arrow enabled and the
        // custom marker icon, then asks the presenter to start locating.
        MyLocationConfiguration config = new MyLocationConfiguration(mCurrentMode,true,mCurrentMarker);
        mBaiDuMap.setMyLocationConfiguration(config);
        presenter.startLocating();
    }

    @Override
    public void responseData(BDLocation location) {
        // Null fixes and fixes after onDestroy has nulled the MapView are ignored.
        if (location == null || mMapView == null){
            return;
        }
        // A latitude or longitude equal to Double.MIN_VALUE counts as no usable fix. The settings
        // dialog, set to finish the activity on cancel, is shown at most once per activity through
        // showDialog.
        if(location.getLatitude() ==Double.MIN_VALUE || location.getLongitude() == Double.MIN_VALUE){
            if(!showDialog){
                showSettingDialog(this,true);
                showDialog = true;
            }
            return;
        }
        dismiss();
        MyLocationData locData = null;
        Logger.logDebug("Lat:" + location.getLatitude());
        // The location dot gets the fix's accuracy radius and the latest sensor heading in
        // mCurrentX.
        locData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                .direction(mCurrentX)
                .latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();
        mBaiDuMap.setMyLocationData(locData);
        mCurrentLL = new LatLng(location.getLatitude(),location.getLongitude());
        mCurrentTitle = location.getAddrStr();
        // Only the first valid fix moves the camera and requests data; later fixes update the dot,
        // mCurrentLL and the cached location but leave the map where the user has panned it.
        if(isFirstLoc){
            Logger.logVerbose("Latitude:" + location.getLatitude() + ",Longitude:" + location.getLongitude());
            isFirstLoc = false;
            //定位成功后，搜索该位置附近的停车场
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(mCurrentLL).zoom(MAP_ZOOM_DEFAULT);
            mBaiDuMap.animateMapStatus(MapStatusUpdateFactory
                    .newMapStatus(builder.build()));
            //获得停车场数据
            switch (mapType){
                case 3:
                    presenter.requestChargePoints(mBaiDuMap.getMapStatus().zoom,mCurrentLL,null);
                    break;
                case 2:
                    presenter.requestAroundParks(mCurrentLL, 2, mBaiDuMap.getMapStatus().zoom,"responseData1");
                    break;
                case 1:
                    presenter.requestAroundParks(mCurrentLL,1,mBaiDuMap.getMapStatus().zoom,"responseData2");
                    break;
            }
        }
        //获得当前的城市
        city = location.getCity();
        //保存位置数据
        ParkCache.getInstance().setCityName(mCurrentTitle);
        ParkCache.getInstance().setCityId(city);
        ParkCache.getInstance().setLocation(mCurrentLL);
    }

    /**
     * Finds the first cached charge point whose station id matches and sets its available AC and
     * DC counts, then redraws every cached point. Example: an update for station "S1" with 2 and 1
     * sets that entry's acable to 2 and dcable to 1 before the redraw. If no entry matches, the
     * list is redrawn unchanged.
     */
    private void refreshMapStatus(String station_id,int acable,int dcable){
        // 查看是否是当前的充电桩,如果是就更新在线数量
        if(mChargeData!=null&&mChargeData.size()>0){
            for(ChargePointInfo chargePointInfo:mChargeData){
                if(station_id.equals(chargePointInfo.getStation_id())){
                    chargePointInfo.setAcable(acable);
                    chargePointInfo.setDcable(dcable);
                    break;
                }
            }
        }
        presenter.showChargePoints(
                mChargeData, null, "charge_point",
                "title_charge_point", true);
    }

    @Override
    public void responseError(String msg) {
        // Only shows the error banner; the markers from the last successful response stay on the
        // map.
        if(llNetworkError!=null){
            llNetworkError.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 请求停车场信息成功时的回调
     * @param bean
     */
    @Override
    public void responseParks(AroundShareParksBean bean) {
        // Ignores results for a finishing activity and null beans.
        if(isFinishing()){
            return;
        }
        if(bean == null){
            return;
        }
        if(llNetworkError!=null){
            llNetworkError.setVisibility(View.GONE);
        }
        //清除地图上的停车场图标
        mBaiDuMap.clear();
        // 如果没有停车场
        if (bean.getData() == null || bean.getData().size() == 0) {
            // 当前屏幕附近无停车场时，显示附近无停车场的提示
            String hint = "";
            // The hint names the searched distance, formatted by FormatUtil; mode 2 and mode 1 use
            // different string resources.
            if(mapType == 2){
                hint = getResources()
                        .getString(R.string.not_find_around_park, FormatUtil.formatDistanceMeters(bean.getDistances()));
            }else{
            }
            if(mapType == 1){
                hint = getResources()
                        .getString(R.string.not_find_around_share_park, FormatUtil.formatDistanceMeters(bean.getDistances()));

            }
            if (null == mToast) {
                mToast = Toast.makeText(this, hint, Toast.LENGTH_SHORT);
            } else {
                mToast.setText(hint);
            }
            mToast.show();
            return;
        }else{
            if(mToast!=null){
                mToast.cancel();
            }
            // Non-empty results are stored in ParkCache along with the search distance, before the
            // markers are drawn.
            ParkCache.getInstance().setParkInfos(bean.getData());
            ParkCache.getInstance().setNearbyParks(bean.getDistances());
            // Parks and shared parks use different center images and marker arguments: mode 2
            // passes 0 where mode 1 passes the shared-park icon resource.
            if(mapType == 2){
                mCenterView.setImageResource(R.mipmap.ic_center_park);
                presenter.showParks(
                        bean.getData(), null, "around_park",
                        "title_around_park", 0,true);
            }
            if(mapType == 1){
                mCenterView.setImageResource(R.mipmap.ic_center_share);
                presenter.showParks(
                        bean.getData(), null, "share_park",
                        "title_share_park", R.mipmap.ic_around_share_parks,true);
            }
        }
    }

    @Override
    public void responseChargePoint(ChargePointInfoBean bean) {
        // Ignores results for a finishing activity and null beans; the flow below mirrors
        // responseParks.
        if (isFinishing()||bean==null) {
            return;
        }
        if(llNetworkError!=null){
            llNetworkError.setVisibility(View.GONE);
        }
        //清除地图上的充电点图标
        mBaiDuMap.clear();
        // 如果没有充电点
        if (bean.getData() == null || bean.getData().size() == 0) {
            // 当前屏幕附近无充电点时，显示附近无充电点的提示
            String hint = getResources()
                    .getString(R.string.not_find_charge_point, FormatUtil.formatDistanceMeters(bean.getDistances()));
            // The reused toast shows the "no charge point" hint with the formatted search
            // distance.
            if (null == mToast) {
                mToast = Toast.makeText(this, hint, Toast.LENGTH_SHORT);
            } else {
                mToast.setText(hint);
            }
            mToast.show();
            return;
        }else{
            if(mToast!=null){
                mToast.cancel();
            }
            mCenterView.setImageResource(R.mipmap.ic_center_charge);
            // The local list is replaced, not appended to, so refreshMapStatus always works on the
            // latest response.
            mChargeData.clear();
            mChargeData.addAll(bean.getData());
            // The bean's equip id is stored as the app's current city before the markers are
            // drawn.
            TransportationApp.setCurrentCity(bean.getEquipId());
            presenter.showChargePoints(
                    bean.getData(), null, "charge_point",
                    "title_charge_point", true);
            ParkCache.getInstance().setChargePoints(bean.getData());
            ParkCache.getInstance().setNearbyParks(bean.getDistances());

        }
    }


    /**
     * Opens BNavigateActivity with the planned route node, stored as a Serializable under
     * "routePlanNode".
     */
    public void responseRoutePlanNode(final BNRoutePlanNode node) {
        Intent intent = new Intent(SearchMapActivity.this,BNavigateActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("routePlanNode",node);
        intent.putExtras(bundle);
        startActivity(intent);
    }

}

/*
 * Shows the bus stops around the user on a map. The first valid location fix centers the map at
 * zoom 17 and requests stops near it. After that, each time the camera settles more than 100
 * meters from the last queried center, stops are requested again around the new center. The
 * presenter draws the results as markers. Tapping a marker binds that stop into the bottom layout,
 * whose icon asks the presenter to plan a route there. The clickMark flag, set by marker taps and
 * POI display, makes the next camera settle skip the re-query. Locating starts only while
 * requestPermission is false.
 */
package com.telvator.yixingqd.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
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
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.TransportationApp;
import com.telvator.yixingqd.cache.ParkCache;
import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.net.ApiRequest;
import com.telvator.yixingqd.net.ResponseCallback;
import com.telvator.yixingqd.net.UrlSigner;
import com.telvator.yixingqd.presenter.DataCallback;
import com.telvator.yixingqd.presenter.NaviManager;
import com.telvator.yixingqd.sensor.OrientationSensor;
import com.telvator.yixingqd.model.bean.AroundBusStopResponse;
import com.telvator.yixingqd.model.bean.AroundShareParksBean;
import com.telvator.yixingqd.model.bean.ChargePointInfoBean;
import com.telvator.yixingqd.model.bean.ParkInfoBean;
import com.telvator.yixingqd.ui.weight.SampleAroundBusStopLayout;
import com.telvator.yixingqd.util.FormatUtil;
import com.telvator.yixingqd.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the map, POI-search and location callbacks itself, so every listener registered in
 * initBaiduMap and the presenter created with this activity report back to this one instance.
 */
public class BusAroundMapActivity extends BaseMapSearchCompatActivity<NaviManager> implements
    BaiduMap.OnMarkerClickListener, BaiduMap.OnMapLoadedCallback, BaiduMap.OnMyLocationClickListener,
    BaiduMap.OnMapClickListener, BaiduMap.OnMapStatusChangeListener, DataCallback<BDLocation>,
    View.OnClickListener, OnGetPoiSearchResultListener {

  private static final String TAG = BusAroundMapActivity.class.getSimpleName();
  /**
   * Request code for the bus stop list screen; onActivityResult acts only on results carrying this
   * code together with RESULT_OK.
   */
  public static final int REQUEST_CODE_MAP_LIST = 1001;
  private MapView mMapView;
  private BaiduMap mBaiduMap;
  private String mSDCardPath;
  /**
   * 当前定位经纬度
   */
  private LatLng mCurrentLL;
  private String mCurrentTitle;
  private MyLocationConfiguration.LocationMode mCurrentMode;
  private BitmapDescriptor mCurrentMarker;

  /**
   * Cleared by the first usable fix, so only that fix recenters the camera and fetches stops;
   * later fixes just move the location dot.
   */
  private boolean isFirstLoc = true;// 是否首次定位

  /**
   * Latest heading from the orientation sensor, written into the direction of each location data
   * built in responseData.
   */
  private float mCurrentX;

  private OrientationSensor mMapOrientationListener;

  private ApiRequest mAroundRequest;
  //定位view
  private ImageView ivLocation;
  //公交站信息view
  private SampleAroundBusStopLayout llParkRoot;
  //实时路况view
  private TextView tvRoadCondition;
  //网络错误view
  private LinearLayout llNetworkError;
  private Button btnRefresh;
  private String city;
  /**
   * Last stop response, stored even when it is null or has no stops; handed to the list screen
   * from the menu button.
   */
  private AroundBusStopResponse mBusStopData;
  /**
   * Stop bound to the bottom layout by the last marker tap; while it is null, the layout's icon
   * does nothing.
   */
  private AroundBusStopResponse.BuslistBean clickData;
  private boolean isRotate;
  private float mapZoom;
  /**
   * Map center of the last camera-triggered query. It stays null until the first camera settle, so
   * that settle always queries.
   */
  private LatLng moveLatLng;

  @Override
  protected int getToolBarNavigationIcon() {
    return 0;
  }

  @Override
  protected String getTitleString() {
    return null;
  }

  @Override
  protected int getToolChildLayout() {
    return R.layout.tool_search_view;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_around_bus_stop_map;
  }

  @Override
  protected NaviManager providePresenter() {
    return new NaviManager(this, this);
  }

  @Override
  protected void initView() {
    super.initView();
    mMapView = findViewById(R.id.bmapView);
    // Kept invisible until onMapLoaded reveals it.
    mMapView.setVisibility(View.INVISIBLE);
    mMapView.removeViewAt(1);

    llParkRoot = findViewById(R.id.bsl_sample_around_bus_stop_layout);
    tvRoadCondition = findViewById(R.id.tv_road_condition);
    llNetworkError = findViewById(R.id.ll_network_error);
    btnRefresh = findViewById(R.id.btn_refresh);
    ivLocation = findViewById(R.id.iv_location);
  }

  @Override
  protected void setListener() {
    super.setListener();

    mRlSearch.setOnClickListener(this);
    tvRoadCondition.setOnClickListener(this);
    tvMenu.setOnClickListener(this);
    ivLocation.setOnClickListener(this);
    // The sensor only records the heading; it is registered in onStart and unregistered in onStop.
    mMapOrientationListener = new OrientationSensor(this);
    mMapOrientationListener.setListener(new OrientationSensor.OrientationListener() {

      @Override
      public void onOrientationChanged(float x) {
        mCurrentX = x;
      }
    });

    mRlSearch.setOnClickListener(this);

    llParkRoot.setOnIconClickListener(mIconClickListener);
    btnRefresh.setOnClickListener(this);
  }


  /**
   * Builds a ParkInfoBean from the selected stop and asks the presenter to route from the current
   * location to it. The stop's coordinates are parsed with Double.valueOf, which throws on
   * non-numeric text. mCurrentLL can still be null if no fix has arrived yet.
   */
  private SampleAroundBusStopLayout.OnIconClickListener mIconClickListener = new SampleAroundBusStopLayout.OnIconClickListener() {
    @Override
    public void onIconClick(View view) {
      if (clickData != null) {
        ParkInfoBean parkInfoBean = new ParkInfoBean();
        parkInfoBean.setLng(Double.valueOf(clickData.getLongitude()));
        parkInfoBean.setLat(Double.valueOf(clickData.getLatitude()));
        parkInfoBean.setName(clickData.getStationName());
        presenter.routeToPark(BusAroundMapActivity.this, mCurrentLL,
            TransportationApp.getLocationAddress(), parkInfoBean);
      }
    }
  };

  @Override
  protected void initData(Bundle savedInstanceState) {
    super.initData(savedInstanceState);

    // Must run before startLocation, which returns early while mBaiduMap is null; the presenter
    // also receives this map just below.
    initBaiduMap();

    // With a permission request pending, locating starts later, through onRequestPermissionsResult
    // and location().
    if (!requestPermission) {
      startLocation();
    }

    presenter.setMap(mBaiduMap);
    //初始化导航
    presenter.initNavi(this);
  }

  /**
   * 初始化地图
   */
  private void initBaiduMap() {
    // Normal location mode; the marker icon is attached later in startLocation.
    mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
    mBaiduMap = mMapView.getMap();
    mBaiduMap.setMyLocationEnabled(true);
    mBaiduMap.setIndoorEnable(false);
    mBaiduMap.setBuildingsEnabled(true);
    mBaiduMap.setOnMarkerClickListener(this);
    mBaiduMap.setOnMapLoadedCallback(this);
    mBaiduMap.setOnMyLocationClickListener(this);
    mBaiduMap.setOnMapClickListener(this);
    // Rotation and overlook gestures are off, so the camera only pans and zooms.
    mBaiduMap.getUiSettings().setRotateGesturesEnabled(false);
    mBaiduMap.getUiSettings().setCompassEnabled(true);
    mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
    // Traffic starts on, which matches the unselected state that trafficOpenOrClose uses for "on".
    mBaiduMap.setTrafficEnabled(true);
    mBaiduMap.setOnMapStatusChangeListener(this);
    mMapView.showZoomControls(false);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Turns the location layer back on (onDestroy turns it off) and restarts locating if the
    // presenter stopped, but only once no permission request is pending.
    mBaiduMap.setMyLocationEnabled(true);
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
  protected void onPause() {
    super.onPause();
    // The map view's pause and resume are forwarded here so it follows the activity lifecycle.
    mMapView.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    mMapView.onResume();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // Collects the denied permissions. Example: fine location denied and coarse granted gives a
    // list holding the fine permission, which leads to the settings-dialog branch.
    List<String> permissionList = new ArrayList<>();
    for (int i = 0; i < permissions.length; i++) {
      if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
        permissionList.add(permissions[i]);
      }
    }

    if (permissionList.contains(Manifest.permission.ACCESS_FINE_LOCATION) ||
        permissionList.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
      String[] premissions = new String[permissionList.size()];
      permissionList.toArray(premissions);
      // The settings dialog appears only when shouldShowRationalePermissions reports false for the
      // denied set; otherwise nothing happens here.
      if (!shouldShowRationalePermissions(premissions)) {
        showSettingDialog(BusAroundMapActivity.this);
      }
    } else {
      // Neither location permission was denied, so locating starts now.
      location();
    }
  }

  /**
   * Ignored while finishing. Clearing requestPermission also lets onStart restart locating later.
   */
  private void location() {
    if (!isFinishing()) {
      requestPermission = false;
      startLocation();
    }
  }

  /**
   * A null context is ignored and nothing is started.
   */
  public static void openActivity(Context context) {
    if (context != null) {
      Intent intent = new Intent(context, BusAroundMapActivity.class);
      context.startActivity(intent);
    }
  }


  /**
   * 开始定位
   */
  private void startLocation() {
    if (mBaiduMap == null) {
      return;
    }
    // The "me" marker and the location mode are reapplied on every start, before the presenter
    // begins locating.
    mCurrentMarker = BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_remark_me);
    mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker));
    presenter.startLocating();
  }

  @Override
  public void onClick(View v) {
    Intent intent;
    switch (v.getId()) {
      case R.id.tv_road_condition:
        trafficOpenOrClose();
        break;
      case R.id.rl_search:
        intent = new Intent(this, SearchActivity.class);
        // city stays null until the first fix, and page_type 1 is passed along to the search
        // screen.
        intent.putExtra("param_city", city);
        intent.putExtra("page_type", 1);
        startActivityForResult(intent, REQUEST_CODE_SUGGEST);
        break;
      case R.id.tv_menu:
        intent = new Intent(this, BusAroundListActivity.class);
        // Sends the last stop response to the list screen; its result comes back through
        // REQUEST_CODE_MAP_LIST.
        intent.putExtra("data", mBusStopData);
        startActivityForResult(intent, REQUEST_CODE_MAP_LIST);
        break;
      case R.id.iv_location:
        // mCurrentLL is null before the first fix. Any exception from the animation is printed and
        // the bottom layout is still hidden.
        try {
          mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(mCurrentLL, 17.0f));
        } catch (Exception e) {
          e.printStackTrace();
        }
        llParkRoot.hideLayout();
        break;
      case R.id.btn_refresh:
        // Queries around the current map center rather than around the user's location.
        getAroundBusStopData(mBaiduMap.getMapStatus().target, "onClick");
        break;
      default:
        break;
    }
  }


  @Override
  protected void onClickToolBarNavigationIcon() {
    // Matches the back-key logic in onKeyDown. A visible layout at translation 0 is expanded, and
    // a small layout is hidden. A visible layout in neither state is left as it is, and the
    // activity does not finish.
    if (llParkRoot.getVisibility() == View.VISIBLE) {
      if (llParkRoot.getTranslationY() == 0) {
        llParkRoot.showExpanded();
      } else if (llParkRoot.isSmallLayoutShown()) {
        llParkRoot.hideLayout();
      }
    } else {
      finish();
    }
  }

  /**
   * 打开或关闭实时路况
   */
  private void trafficOpenOrClose() {
    // The selected state of the text view marks traffic as off; the two branches keep the map and
    // the view in step.
    boolean open = mBaiduMap.isTrafficEnabled();
    if (open) {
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
  protected void onDestroy() {
    // The location layer is disabled and the map destroyed before super. Setting mMapView to null
    // makes later responseData and onMapLoaded calls return early.
    mBaiduMap.setMyLocationEnabled(false);
    mMapView.onDestroy();
    mMapView = null;
    presenter.stopLocating();
    super.onDestroy();
  }

  @Override
  public void onGetPoiResult(final PoiResult poiResult) {
    // Shows the first POI that has a location, then stops. size counts the POIs without a
    // location, so it equals pois.size() only when none has one. Example: three POIs with null
    // locations give size 3 and the "destination undefined" toast; an empty list gives 0 == 0 and
    // the same toast.
    if (poiResult == null) {
      Toast.makeText(this, R.string.poi_no_result, Toast.LENGTH_SHORT).show();
      return;
    }
    Logger.logDebug("error:" + poiResult.error);
    if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
      List<PoiInfo> pois = poiResult.getAllPoi();
      if (pois != null) {
        int size = 0;
        for (PoiInfo poi : pois) {
          LatLng poiLatLng = poi.location;
          Logger.logDebug("poiLatLng:" + poiLatLng);
          if (poiLatLng != null) {
            // Set before showPoi so that the camera move it triggers does not re-query stops.
            clickMark = true;
            presenter.showPoi(poi, true);
            break;
          }
          size++;
        }
        if (pois.size() == size) {
          Toast.makeText(this, R.string.destination_undefined, Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(this, R.string.poi_no_result, Toast.LENGTH_SHORT).show();
      }
    } else if (poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
      Toast.makeText(this, R.string.poi_no_result, Toast.LENGTH_SHORT).show();
    } else if (poiResult.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
      // 关键字有歧义时不提示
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
  }


  @Override
  public void responseData(BDLocation bdLocation) {
    // Fixes are dropped when absent or once the map view is destroyed.
    if (bdLocation == null || mMapView == null) {
      return;
    } else if (Double.MIN_VALUE == bdLocation.getLatitude() || Double.MIN_VALUE == bdLocation.getLongitude()) {
      // Coordinates equal to Double.MIN_VALUE count as a failed fix. The settings dialog is shown
      // once and guarded by showDialog.
      if (!showDialog) {
        showSettingDialog(BusAroundMapActivity.this, true);
        showDialog = true;
      }
      return;
    } else {
      dismiss();
      Logger.logDebug("Lat:" + bdLocation.getLatitude());
      MyLocationData locData = new MyLocationData.Builder()
          .accuracy(bdLocation.getRadius())
          .direction(mCurrentX)
          .latitude(bdLocation.getLatitude())
          .longitude(bdLocation.getLongitude()).build();

      //设置定位数据
      mBaiduMap.setMyLocationData(locData);
      //当前经纬度
      mCurrentLL = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
      city = bdLocation.getCity();
      //当前定位的地址
      mCurrentTitle = bdLocation.getAddrStr();
      // Only the first fix animates to zoom 17 and requests stops around the map's target.
      if (isFirstLoc) {
        Logger.logVerbose("Latitude:" + bdLocation.getLatitude() + ",Longitude:" + bdLocation.getLongitude());
        isFirstLoc = false;
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(mCurrentLL).zoom(17.0f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        getAroundBusStopData(mBaiduMap.getMapStatus().target, "responseData");
      }
    }
  }


  @Override
  public void responseParks(AroundShareParksBean result) {

  }


  @Override
  public void responseChargePoint(ChargePointInfoBean data) {

  }


  @Override
  public void responseError(String errMsg) {
    // Shows the network error view and empties the park cache, unless the activity is finishing.
    if (isFinishing()) {
      return;
    }
    if (llNetworkError != null) {
      llNetworkError.setVisibility(View.VISIBLE);
    }

    ParkCache.getInstance().clear();
  }


  /**
   * Sends both the user's position (lng/lat) and the queried center (move_lng/move_lat) with Range
   * 2000 in a signed URL. Returns silently before the first fix, because mCurrentLL is needed. The
   * previous request is cancelled before the new one replaces it.
   */
  private void getAroundBusStopData(LatLng moveLatLng, String from) {
    if (mCurrentLL == null || moveLatLng == null) {
      return;
    }
    Map<String, String> params = new HashMap<>();
    params.put("action", "getbusinfo");
    params.put("lng", String.valueOf(mCurrentLL.longitude));
    params.put("lat", String.valueOf(mCurrentLL.latitude));
    params.put("move_lng", String.valueOf(moveLatLng.longitude));
    params.put("move_lat", String.valueOf(moveLatLng.latitude));
    params.put("Range", String.valueOf(2000));
    String url = UrlSigner.buildSignedUrl(ApiUrls.carInterApiUrl, params);
    Logger.logInfo(url);
    if (mAroundRequest != null) {
      mAroundRequest.cancel();

    }
    mAroundRequest = new ApiRequest<>(this, url, AroundBusStopResponse.class,
        mAroundVolleyResponse);
    mAroundRequest.setTimeout(20000);
    mAroundRequest.setShowLoading(false);
    mAroundRequest.send();
  }


  /**
   * On a non-empty list, the abnormal view is refreshed and the presenter draws the stops. On a
   * null or empty result, every overlay is cleared and a toast shown. A response that arrives
   * while finishing is dropped before anything is stored.
   */
  private ResponseCallback<AroundBusStopResponse> mAroundVolleyResponse = new ResponseCallback<AroundBusStopResponse>(){

    @Override
    public void onErrorResponse(String error) {
      refreshAbnormalView(false, true);
    }

    @Override
    public void onResponse(AroundBusStopResponse baseResponse) {
      if (isFinishing()) {
        return;
      }
      mBusStopData = baseResponse;
      if (baseResponse != null && baseResponse.getBuslist() != null && baseResponse.getBuslist().size() > 0) {
        refreshAbnormalView(false, false);
        presenter.showBusStops(baseResponse.getBuslist(), "bus_stop", "title_bus_stop");
      } else {
        mBaiduMap.clear();
        Toast.makeText(BusAroundMapActivity.this, R.string.not_find_around_bus_stop, Toast.LENGTH_SHORT).show();
      }
    }
  };

  /**
   * Opens the navigation screen with the planned node as the serializable extra "routePlanNode".
   */
  public void responseRoutePlanNode(BNRoutePlanNode routePlanNode) {
    Intent intent = new Intent(this, BNavigateActivity.class);
    Bundle bundle = new Bundle();
    bundle.putSerializable("routePlanNode", routePlanNode);
    intent.putExtras(bundle);
    startActivity(intent);
  }

  @Override
  public void onMapLoaded() {
    if (!isFinishing() && mMapView != null) {
      // Reveals the map hidden in initView once its tiles are loaded.
      mMapView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onMapStatusChange(MapStatus mapStatus) {
  }

  @Override
  public void onMapStatusChangeStart(MapStatus mapStatus) {
  }

  @Override
  public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {
  }

  @Override
  public void onMapStatusChangeFinish(MapStatus mapStatus) {
    Logger.logError("onMapStatusChangeFinish");
    // Consumes clickMark, so exactly one settle is skipped after a marker tap or a POI display.
    if (clickMark) {
      clickMark = false;
      return;
    }
    if (isFinishing()) {
      return;
    }

    llParkRoot.hideLayout();
    LatLng latLng = mapStatus.target;
    float zoom = mBaiduMap.getMapStatus().zoom;
    // 地图中心移动超过100米才重新请求周边公交站
    if (moveLatLng != null) {
      // Distance is measured from the last queried center, not the previous settle. Example: two
      // 80 m moves in the same direction trigger no query on the first, then about 160 m on the
      // second, which queries and updates moveLatLng.
      int distance = FormatUtil.distanceMeters(moveLatLng, latLng);
      if (distance > 100) {
        getAroundBusStopData(latLng, "onMapStatusChangeFinish");
        moveLatLng = latLng;
      }
    } else {
      getAroundBusStopData(latLng, "onMapStatusChangeFinish");
      moveLatLng = latLng;
    }
  }

  @Override
  public void onMapPoiClick(MapPoi mapPoi) {

  }

  @Override
  public void onMapClick(LatLng geoPoint) {
    // A tap on empty map hides the stop layout.
    llParkRoot.hideLayout();
  }

  @Override
  public boolean onMyLocationClick() {
    return false;
  }

  @Override
  public boolean onMarkerClick(Marker marker) {
    // Set before the null and "poi" checks, so any marker tap skips the next re-query. The
    // returned value from focusIfVisible decides whether the map treats the click as handled.
    clickMark = true;
    if (marker == null) {
      return false;
    }
    if ("poi".equals(marker.getTitle())) {
      return false;
    }
    boolean result = presenter.focusIfVisible(marker);
    clickData = presenter.selectBusStop(marker);
    llParkRoot.bindBusStop(clickData);
    llParkRoot.showCollapsed();
    return result;
  }

  public void showLoading() {

  }

  public void hideLoading() {

  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back first collapses or hides a visible stop layout and consumes the key; otherwise default
    // handling runs.
    if (keyCode == KeyEvent.KEYCODE_BACK && llParkRoot.getVisibility() == View.VISIBLE) {
      if (llParkRoot.getTranslationY() == 0) {
        llParkRoot.showExpanded();
        return true;
      } else if (llParkRoot.isSmallLayoutShown()) {
        llParkRoot.hideLayout();
        return true;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // When nearby parks are cached, the map is cleared, those parks are drawn, and hasCloud turns
    // false to skip the stop fetch. Either way, the first located POI is shown. The stop query
    // runs only when nothing was cached.
    if (requestCode == REQUEST_CODE_MAP_LIST && resultCode == Activity.RESULT_OK) {
      if (data != null) {
        PoiResult poiResult = data.getParcelableExtra("poi_result");
        if (poiResult != null) {
          boolean hasCloud = true;
          List<ParkInfoBean> cacheParks = ParkCache.getInstance().getNearbyParks();
          if (cacheParks != null) {
            hasCloud = false;
            mBaiduMap.clear();
            presenter.showParks(cacheParks, null, "around_park", "title_around_park", 0, true);
          }
          List<PoiInfo> pois = poiResult.getAllPoi();
          if (pois != null) {
            for (PoiInfo poi : pois) {
              if (poi.location != null) {
                presenter.showPoi(poi, true);
                if(hasCloud) {
                  getAroundBusStopData(mBaiduMap.getMapStatus().target, "onActivityResult");
                }
                break;
              }
            }
          }
        }
      }
    }
  }
}

/*
 * Shows the user's position and nearby shared parking spots on a Baidu map, with a slide-up panel
 * for the chosen spot and routing into navigation. Location fixes from the presenter arrive in
 * responseData. The first fix centres the map, and a later fix asks for parks only once after each
 * onResume. Finished map pans ask for parks once the centre moves more than 100 m or the zoom
 * changes by more than one level. Keyword results from SearchActivity or ListMapActivity go
 * through PoiSearch, and onGetPoiResult asks for parks around the first POI that has coordinates.
 * responseParks caches each result, picks or reconciles the selected spot and hands the list to
 * presenter.showParks, while flags such as clickMark, isFirstMove, needRefresh and
 * helpSelectNearest keep one user action from firing duplicate requests.
 */
package com.telvator.yixingqd.ui.activity;

import android.Manifest;
import android.app.Activity;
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
import com.telvator.yixingqd.util.FormatUtil;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.util.NearestPointFinder;
import com.telvator.yixingqd.model.bean.AroundShareParksBean;
import com.telvator.yixingqd.model.bean.ChargePointInfoBean;
import com.telvator.yixingqd.model.bean.ParkInfoBean;
import com.telvator.yixingqd.presenter.DataCallback;
import com.telvator.yixingqd.presenter.NaviManager;
import com.telvator.yixingqd.sensor.OrientationSensor;
import com.telvator.yixingqd.ui.weight.SampleAroundParkLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 周边停车场地图页面
 */

public class ParkMapActivity extends BaseMapSearchCompatActivity<NaviManager>
		implements BaiduMap.OnMarkerClickListener, BaiduMap.OnMapLoadedCallback, BaiduMap.OnMyLocationClickListener,
		BaiduMap.OnMapClickListener, BaiduMap.OnMapStatusChangeListener, DataCallback<BDLocation>,
		View.OnClickListener, OnGetPoiSearchResultListener {
	private static final String TAG = "ParkMapActivity";

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private ImageView mCenterView;
	private PoiSearch mPoiSearch;
	private SampleAroundParkLayout llParkRoot;
	private LinearLayout llNetworkError;
	private Button btnRefresh;
	private TextView tvRoadCondition;


	/**
	 * Stays true until the first usable fix; until then responseData centres the map instead of
	 * requesting, and onMapStatusChangeFinish never requests.
	 */
	private boolean isFirstLocation = true;
	/**
	 * When true, the next park response auto-selects the spot nearest the searched POI or the
	 * user; responseParks resets it to false once it is used.
	 */
	private boolean helpSelectNearest = true;
	/**
	 * Spot whose details are bound to the park panel, or null when the panel shows nothing.
	 */
	private ParkInfoBean llParkRootData;
	/**
	 * POI from the last keyword search; while non-null, park responses redraw its marker and
	 * nearest-spot selection measures from it. The location button clears it.
	 */
	private PoiInfo mSearchPoiInfo;
	/**
	 * While true, the next onMapStatusChangeFinish returns without requesting, then resets it; set
	 * on activity results and by the location button.
	 */
	private boolean isFirstMove = true;

	// 定位
	private MyLocationConfiguration.LocationMode mCurrentMode;
	private BitmapDescriptor mCurrentMarker;

	// 定位数据
	private String mCurrentTitle;
	private String city;
	// 传感器监听
	private OrientationSensor mMapOrientationListener;
	/**
	 * Latest heading from the orientation sensor, fed as the direction of each MyLocationData.
	 */
	private float mCurrentX;

	private LatLng mCurrentLL; //当前位置
	private String mSDCardPath;
	private ParkInfoBean mCacheSelectInfo; // 缓存当前选择的车位，在刷新列表后判断当前刷新的列表中是否包含该车位
	/**
	 * onResume sets this true unless doNotRefresh is set; responseData then spends it on one
	 * request at the next fix, and the first fix clears it.
	 */
	private boolean needRefresh = true;// 无论以何种方式刷新，都设置为false，异步刷新避免重复掉
	/**
	 * Set when a keyword search starts in onActivityResult, which runs before onResume, so
	 * onResume skips the location-driven refresh exactly once.
	 */
	private boolean doNotRefresh = false; // 若已经搜索某地点周边的车位，不做刷新
	/**
	 * Passed to presenter.showParks and gates mBaiduMap.clear on an empty result; POI results and
	 * move-triggered requests set it true.
	 */
	private boolean isClean = true; // 是否需要清除当前地图上marker，ui做调整时刷新使用

	private Toast mToast;
	private ImageView ivLocation;
	/**
	 * Map centre used by the last move-triggered request; the 100 m threshold in
	 * onMapStatusChangeFinish is measured from it.
	 */
	private LatLng moveLatLng;

	/**
	 * Result from the list screen is handled like a search suggestion, except that a null Intent
	 * is tolerated.
	 */
	public static final int REQUEST_CODE_MAP_LIST = 1001;

	/**
	 * The map must exist before setListener and location start, because both use mBaiduMap; the
	 * presenter gets the same map, and the EventBus registration here is undone in onDestroy.
	 */
	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		initBaiduMap();
		setListener();

		// While a permission request is pending, location starts later from
		// onRequestPermissionsResult through location().
		if (!requestPermission) {
			startLocation();
		}

		presenter.setMap(mBaiduMap);
		presenter.initNavi(this);

		EventBus.getDefault().register(this);

	}

	@Override
	protected String getTitleString() {
		return null;
	}

	@Override
	protected void initView() {
		super.initView();
		mMapView = (MapView) findViewById(R.id.bmapView);
		// Kept invisible until onMapLoaded reveals it.
		mMapView.setVisibility(View.INVISIBLE);
		// 去掉缩放按钮
		mMapView.removeViewAt(1);
		mCenterView = (ImageView) findViewById(R.id.ic_act_park_map_center);
		llParkRoot = (SampleAroundParkLayout) findViewById(R.id.ll_park_root);
		tvRoadCondition = (TextView) findViewById(R.id.tv_road_condition);
		llNetworkError = (LinearLayout) findViewById(R.id.ll_network_error);
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		ivLocation = (ImageView) findViewById(R.id.iv_location);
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result usually comes with a map animation, so its finish callback is swallowed instead
		// of refetching parks.
		isFirstMove = true;
		switch (requestCode) {
		case REQUEST_CODE_SUGGEST:
			if (resultCode == Activity.RESULT_OK) {
				// A non-empty keyword starts a city POI search capped at two results;
				// onGetPoiResult continues the flow. The city comes from the district extra, minus
				// its first three characters when it contains the string_city resource, or else
				// from the last location fix.
				String keyword = data.getStringExtra("keyword");
				data.getStringExtra("pt");
				String city =data.getStringExtra("district");
				if (!TextUtils.isEmpty(keyword)) {
					tvSearchTitle.setText(keyword);
					tvSearchTitle.setCompoundDrawables(null, null, null, null);
					doNotRefresh = true;

					if (!TextUtils.isEmpty(city)){
						mPoiSearch.searchInCity(new PoiCitySearchOption()
								.city(city.contains(getResources().getString(R.string.string_city))?(city.substring(3)):city)
								.keyword(keyword)
								.pageCapacity(2));
					}else{
						mPoiSearch.searchInCity(new PoiCitySearchOption()
								.city(this.city)
								.keyword(keyword)
								.pageCapacity(2));
					}

					// The panel is folded away, so the location button and scale control go back
					// to their base offsets.
					llParkRoot.collapse();
					llParkRoot.hideInfoPanel();
					updateMapScaleAndUserLocationPosition(false);
				} else {
					// An empty keyword restores the placeholder search icon; setBounds is needed
					// because setCompoundDrawables does not size the drawable.
					tvSearchTitle.setText("");
					Drawable icSearch = getResources().getDrawable(R.mipmap.ic_search);
					// 这一步必须要做,否则不会显示.
					icSearch.setBounds(0, 0, icSearch.getMinimumWidth(), icSearch.getMinimumHeight());
					tvSearchTitle.setCompoundDrawables(icSearch, null, null, null);
				}
			}

			break;
			// Same flow as a search suggestion, but the empty-keyword branch is checked first.
			case REQUEST_CODE_MAP_LIST:
				if (resultCode ==Activity.RESULT_OK){
					if (data!=null){
						String keyword = data.getStringExtra("keyword");
						String city =data.getStringExtra("district");
						if (TextUtils.isEmpty(keyword)) {
							tvSearchTitle.setText("");
							Drawable icSearch = getResources().getDrawable(R.mipmap.ic_search);
							// 这一步必须要做,否则不会显示.
							icSearch.setBounds(0, 0, icSearch.getMinimumWidth(), icSearch.getMinimumHeight());
							tvSearchTitle.setCompoundDrawables(icSearch, null, null, null);
						} else {
							tvSearchTitle.setText(keyword);
							tvSearchTitle.setCompoundDrawables(null, null, null, null);
							doNotRefresh = true;

							if (!TextUtils.isEmpty(city)){
								mPoiSearch.searchInCity(new PoiCitySearchOption()
										.city(city.contains(getResources().getString(R.string.string_city))?(city.substring(3)):city)
										.keyword(keyword)
										.pageCapacity(2));
							}else{
								mPoiSearch.searchInCity(new PoiCitySearchOption()
										.city(this.city)
										.keyword(keyword)
										.pageCapacity(2));
							}
							llParkRoot.collapse();
							llParkRoot.hideInfoPanel();
							updateMapScaleAndUserLocationPosition(false);
						}
						TextUtils.isEmpty(keyword);
				}
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_search:
			// 搜索地点
			Intent toSearchIntent = new Intent(ParkMapActivity.this, SearchActivity.class);
			toSearchIntent.putExtra("param_city", city);
			startActivityForResult(toSearchIntent, REQUEST_CODE_SUGGEST);
			break;
		case R.id.tv_road_condition:
			trafficOpenOrClose();
			break;
		case R.id.tv_menu:
			// 列表形式展示所有车位
			Intent toListIntent = new Intent(ParkMapActivity.this, ListMapActivity.class);
			toListIntent.putExtra("key_park_type", 2);

			if (tvSearchTitle.getText() != null && tvSearchTitle.getText().length() > 0) {
				toListIntent.putExtra("search_title", tvSearchTitle.getText());
			}

			startActivityForResult(toListIntent, REQUEST_CODE_MAP_LIST);
			break;
		case R.id.iv_location:
			// The location button drops any searched POI and re-enables nearest selection, then
			// animates to the user at zoom 17 and requests parks around them. isFirstMove swallows
			// that animation's finish so the request is not sent twice.
			tvSearchTitle.setText("");
			Drawable icSearch = getResources().getDrawable(R.mipmap.ic_search);
			// 这一步必须要做,否则不会显示.
			icSearch.setBounds(0, 0, icSearch.getMinimumWidth(), icSearch.getMinimumHeight());
			tvSearchTitle.setCompoundDrawables(icSearch, null, null, null);
			mSearchPoiInfo=null;
			helpSelectNearest = true;
			isFirstMove = true;
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(mCurrentLL, 17.0f));
			presenter.requestAroundParks(mCurrentLL, mCurrentLL, 2, 17.0f, "user location");
			break;
		case R.id.btn_refresh:
			// The retry button in the error panel requests around the current map centre at the
			// current zoom.
			presenter.requestAroundParks(mCurrentLL, mBaiduMap.getMapStatus().target, 2,
					mBaiduMap.getMapStatus().zoom, "btn_refresh");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mMapView != null) {
			mMapView.onResume();
		}
		if (!requestPermission) {
			if (presenter != null) {
				presenter.startLocating();
			}
		}

		// Consumes the one-shot doNotRefresh from a keyword search; otherwise the next location
		// fix triggers a refresh.
		if (doNotRefresh) {
			doNotRefresh = false;
			needRefresh = false;
		} else {
			needRefresh = true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onStart() {
		// The location layer and heading sensor run only while started; onStop unregisters the
		// sensor and stops locating.
		super.onStart();
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 开启方向传感器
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
	protected void onDestroy() {
		// Tears down what initData and initBaiduMap set up: location layer, map view, presenter
		// location listener, POI search and the EventBus registration.
		super.onDestroy();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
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
	protected NaviManager providePresenter() {
		return new NaviManager(this, this);
	}

	/**
	 * Builds the POI search with this activity as listener, configures the map with no rotation,
	 * tilt, indoor view or traffic, and registers every map callback on this class.
	 */
	private void initBaiduMap() {
		// POI检索
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);

		// 定位模式:普通
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		// 初始化百度地图
		mBaiduMap = mMapView.getMap();
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.setIndoorEnable(false);
		mBaiduMap.setBuildingsEnabled(true);

		// marker点击事件处理
		mBaiduMap.setOnMarkerClickListener(this);
		// 当地图加载完成后调用
		mBaiduMap.setOnMapLoadedCallback(this);
		mBaiduMap.setOnMyLocationClickListener(this);
		mBaiduMap.setOnMapClickListener(this);

		// 不改变地图旋转
		mBaiduMap.getUiSettings().setRotateGesturesEnabled(false);
		// 显示指南针
		mBaiduMap.getUiSettings().setCompassEnabled(true);
		// 不允许倾斜
		mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
		// 关闭城市实时交通事件
		mBaiduMap.setTrafficEnabled(false);
		mBaiduMap.setOnMapStatusChangeListener(this);
		// 隐藏缩放
		mMapView.showZoomControls(false);

		// 设置地图状态，初步定位中心点
		MapStatus.Builder builder = new MapStatus.Builder();
		// Starts at the app's last known position when its location description matches the fixed
		// city name, otherwise at the app's default location, both at zoom 17.
		if (!TextUtils.isEmpty(TransportationApp.getLocationDesc()) && TransportationApp.getLocationDesc().equals("青岛市")) {
			builder.target(TransportationApp.getLatLng()).zoom(17.0f);
		}else{
			builder.target(TransportationApp.getDefaultLocation()).zoom(17.0f);
		}


		// The second argument is the animation duration in milliseconds, so the jump is
		// effectively immediate.
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()), 1);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		List<String> needPermissions = new ArrayList<>();
		for (int i = 0; i < permissions.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				needPermissions.add(permissions[i]);
			}
		}

		if (needPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION) || needPermissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
			if (!shouldShowRationalePermissions(needPermissions.toArray(new String[needPermissions.size()]))) {
				showSettingDialog(this);
			}
		} else {
			location();
		}
	}

	/**
	 * Clearing requestPermission also lets onResume start locating on later resumes.
	 */
	private void location() {
		if (isFinishing()) {
			return;
		}
		requestPermission = false;
		startLocation();
	}

	/**
	 * Installs the custom "me" marker in NORMAL mode with direction shown, then starts the
	 * presenter's locating; a null map means initBaiduMap has not run yet.
	 */
	private void startLocation() {
		if (mBaiduMap == null) {
			return;
		}
		mCurrentMarker = BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_remark_me);
		MyLocationConfiguration config = new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker);
		mBaiduMap.setMyLocationConfiguration(config);
		presenter.startLocating();
	}

	@Override
	public void responseData(BDLocation data) {
		// 定位数据不为空刷新地图显示
		if (data != null) {
			if (mMapView == null) {
				return;
			}
			// A coordinate equal to Double.MIN_VALUE is treated as no fix: the settings dialog is
			// shown once, guarded by showDialog, and the fix is ignored.
			if (Double.MIN_VALUE == data.getLatitude() || Double.MIN_VALUE == data.getLongitude()) {
				if (!showDialog) {
					showSettingDialog(this, true);
					showDialog = true;
				}
				return;
			}
			dismiss();

			// 设置定位数据
			MyLocationData locData = new MyLocationData.Builder().accuracy(data.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(mCurrentX).latitude(data.getLatitude()).longitude(data.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			mCurrentLL = new LatLng(data.getLatitude(), data.getLongitude());
			mCurrentTitle = data.getAddrStr();
			city = data.getCity();

			// The address, city and position are cached; responseParks reads the location back for
			// nearest-spot selection.
			ParkCache.getInstance().setCityName(mCurrentTitle);
			ParkCache.getInstance().setCityId(city);
			ParkCache.getInstance().setLocation(mCurrentLL);

			if (isFirstLocation) {
				isFirstLocation = false;
				// 已经回调了地图状态，无需调用refresh
				needRefresh = false;

				MapStatus.Builder builder = new MapStatus.Builder();


				// When the city is known and differs from the string_city resource, the map
				// centres on the default location; an empty city or a match centres on the user.
				if(!TextUtils.isEmpty(data.getCity()) &&  !getResources().getString(R.string.string_city).equals(data.getCity())){

					builder.target(TransportationApp.getDefaultLocation()).zoom(17.0f);
				}else{

					builder.target(mCurrentLL).zoom(17.0f);
				}



				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
			} else {
				// Later fixes request parks only when onResume armed needRefresh, around the
				// current map centre rather than the user. helpSelectNearest is turned off so the
				// existing selection is kept, and POI markers are cleared only when no search is
				// active.
				if (needRefresh) {
					needRefresh = false;
					helpSelectNearest = false;
					if (mSearchPoiInfo == null) {
						presenter.clearPoiMarker();
					}
					presenter.requestAroundParks(mCurrentLL, mBaiduMap.getMapStatus().target, 2,
							mBaiduMap.getMapStatus().zoom, "responseData");
				}
			}
		}
	}

	@Override
	public void responseParks(AroundShareParksBean response) {
		if (isFinishing()) {
			return;
		}
		if (response == null) {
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
		// An empty list drops the selection and top marker, and collapses a fully expanded panel
		// (translationY 0) or hides a brief one. It then shows the searched distance in a toast,
		// clears the map when isClean is set, and empties the cache.
		if (response.getData() == null || response.getData().size() == 0) {
			llParkRootData = null;
			mCacheSelectInfo = null;
			presenter.clearTopMarker();
			if (llParkRoot.getVisibility() == View.VISIBLE) {
				if (llParkRoot.getTranslationY() == 0) {
					llParkRoot.collapse();
					updateMapScaleAndUserLocationPosition(false);
				} else if (llParkRoot.isBriefShown()) {
					llParkRoot.hideInfoPanel();
					updateMapScaleAndUserLocationPosition(false);
				}
			}
			helpSelectNearest = false;

			// A single Toast is reused so repeated empty results replace its text rather than
			// queueing new toasts.
			if (mToast == null) {
				mToast = Toast.makeText(ParkMapActivity.this,
						getResources().getString(R.string.not_find_around_park,
								FormatUtil.formatDistanceMeters(response.getDistances())),
						Toast.LENGTH_SHORT);
			} else {
				mToast.setText(getResources().getString(R.string.not_find_around_park,
						FormatUtil.formatDistanceMeters(response.getDistances())));
			}
			mToast.show();
			if (isClean) {
				// 清除所有覆盖物
				mBaiduMap.clear();
			}
			ParkCache.getInstance().clear();
			return;
		}
		if (mToast != null) {
			mToast.cancel();
		}

		// 缓存周边车位
		ParkCache.getInstance().setParkInfos(response.getData());
		if (helpSelectNearest) {
			helpSelectNearest = false;
			presenter.clearTopMarker();
			// The reference point is the searched POI when there is one, else the cached user
			// location; the third argument tells the finder which of the two it got.
			mCacheSelectInfo = NearestPointFinder
					.nearestParkInfo(mSearchPoiInfo != null ? mSearchPoiInfo.location : ParkCache.getInstance().getLocation(),
							response.getData(), mSearchPoiInfo != null);
		}
		// Must run before showParks, because it may null mCacheSelectInfo when the selected spot
		// is no longer in the list, and showParks then highlights nothing.
		handleSelectedMarkerWithResponse(response);
		presenter.showParks(response.getData(), mCacheSelectInfo, "around_park",
				"title_around_park", 0,isClean);
	}

	@Override
	public void responseChargePoint(ChargePointInfoBean response) {
		// do nothing
	}

	@Override
	public void responseError(String name) {
		if (isFinishing()) {
			return;
		}
		if (llNetworkError != null) {
			llNetworkError.setVisibility(View.VISIBLE);
		}
		ParkCache.getInstance().clear();
	}

	@Override
	public void onGetPoiResult(PoiResult poiResult) {
		if (poiResult == null) {
			Toast.makeText(ParkMapActivity.this, R.string.poi_no_result, Toast.LENGTH_SHORT).show();
			return;
		}

		Logger.logDebug("error:" + poiResult.error);
		if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
			List<PoiInfo> poiInfoList = poiResult.getAllPoi();
			if (poiInfoList != null) {
				// 取第一个有坐标的poi，统计没有坐标的poi数量
				int errorNum = 0;
				for (PoiInfo poi : poiInfoList) {
					LatLng poiLatLng = poi.location;
					Logger.logDebug("poiLatLng:" + poiLatLng);
					if (poiLatLng == null) {
						errorNum += 1;
						continue;
					}
					// 跳过下一次地图状态变化时的刷新
					clickMark=true;
					isClean=true;
					mSearchPoiInfo = poi;
					presenter.showPoi(poi, true);
					helpSelectNearest = true;

					llParkRootData = null;
					presenter.clearTopMarker();
					presenter.requestAroundParks(mCurrentLL, poiLatLng, 2, mBaiduMap.getMapStatus().zoom,
							"onGetPoiResult");
					break;
				}

				if (poiInfoList.size() == errorNum) {
					Toast.makeText(ParkMapActivity.this, R.string.destination_undefined, Toast.LENGTH_LONG).show();
				}
				return;
			} else {
				Toast.makeText(ParkMapActivity.this, R.string.poi_no_result, Toast.LENGTH_SHORT).show();
			}
		} else if (poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			Toast.makeText(ParkMapActivity.this, "没有任何查询结果！", Toast.LENGTH_SHORT).show();
		} else if (poiResult.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
			// 搜索词有歧义
		} else {
			Toast.makeText(ParkMapActivity.this, "搜索出错了！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onMapStatusChangeStart(MapStatus status) {

	}

	@Override
	public void onMapStatusChangeStart(MapStatus status, int reason) {

	}

	@Override
	public void onMapStatusChange(MapStatus status) {

	}

	@Override
	public void onMapStatusChangeFinish(MapStatus status) {
		if (isFinishing()) {
			return;
		}
		mCenterView.setVisibility(View.GONE);

		// 点击marker
		if(clickMark){
			clickMark=false;
			return;
		}

		if (isFirstMove) {
			isFirstMove = false;
			return;
		}

		LatLng location = status.target;
		int zoom = (int) mBaiduMap.getMapStatus().zoom;
		if (!isFirstLocation) {
			if (moveLatLng == null || FormatUtil.distanceMeters(moveLatLng, location) > 100 || Math.abs(zoom - mapCurrentZoom) > 1) {
				// 地图移动距离超过100米刷新数据  或地图缩放级别改变时刷新数据
				isClean=true;
				mapCurrentZoom	= zoom;
				moveLatLng = location;
				presenter.requestAroundParks(mCurrentLL, location, 2, mapCurrentZoom, "onMapStatusChangeFinish");
			}
		}
	}

	/**
	 * Truncated zoom of the last move-triggered request; it starts at 0, so the first such move
	 * always passes the zoom test.
	 */
	private float mapCurrentZoom;
	/**
	 * The button's selected state marks traffic as off, matching setListener, which selects it
	 * while initBaiduMap leaves traffic disabled.
	 */
	private void trafficOpenOrClose() {
		// 交通添加开关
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
	public boolean onMyLocationClick() {
		// 点击当前位置
		return false;
	}

	@Override
	public void onMapClick(LatLng latLng) {
	}

	@Override
	public void onMapPoiClick(MapPoi mapPoi) {
	}

	@Override
	public void onMapLoaded() {
		if (isFinishing()) {
			return;
		}
		if (mMapView != null) {
			mMapView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		String message = "onMarkerClick onMarkerClick:" + marker.getTitle();
		clickMark=true;
		if (marker == null) {
			return false;
		}
		if ("poi".equals(marker.getTitle())) {
			return false;
		}

		boolean select = presenter.focusIfVisible(marker);
		mCacheSelectInfo = presenter.selectPark(marker);
		llParkRootData = mCacheSelectInfo;
		llParkRoot.setParkInfo(presenter, llParkRootData);
		llParkRoot.expand();
		updateMapScaleAndUserLocationPosition(true);
		return select;
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
		// do nothing
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {
		// do nothing
	}

	@Override
	public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
		// do nothing
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_park_map;
	}

	/**
	 * mCacheSelectInfo不为null时，在新的车位列表中查找该车位并更新详情面板
	 *
	 * @param response
	 */
	private void handleSelectedMarkerWithResponse(AroundShareParksBean response) {
		// With no cached selection, the panel is collapsed if fully expanded, hidden, and the
		// controls reset.
		if (mCacheSelectInfo == null) {
			llParkRootData = null;
			mCacheSelectInfo = null;
			if (llParkRoot.getVisibility() == View.VISIBLE) {
				if (llParkRoot.getTranslationY() == 0) {
					llParkRoot.collapse();
				}
				llParkRoot.hideInfoPanel();
				updateMapScaleAndUserLocationPosition(false);
			}
			return;
		}
		boolean selectedInCurrentParks = false;
		// Matches by id, so the panel rebinds to the fresh bean for the same spot even when its
		// details changed.
		for (ParkInfoBean parkInfo : response.getData()) {
			if (parkInfo.getId() == mCacheSelectInfo.getId()) {
				llParkRootData = parkInfo;
				selectedInCurrentParks = true;
				break;
			}
		}
		// A still-present spot is rebound. A fully expanded panel is left as is, a hidden panel is
		// expanded with controls raised, and a partly shown one only gets the new data.
		if (selectedInCurrentParks) {
			llParkRoot.setParkInfo(presenter, llParkRootData);
			if (llParkRoot.getVisibility() == View.VISIBLE) {
				if (llParkRoot.getTranslationY() == 0) {
					return;
				}
			} else {
				llParkRoot.expand();
				updateMapScaleAndUserLocationPosition(true);
			}
		} else {
			// A vanished spot clears the selection and folds the panel away.
			llParkRootData = null;
			mCacheSelectInfo = null;
			if (llParkRoot.getVisibility() == View.VISIBLE) {
				if (llParkRoot.getTranslationY() == 0) {
					llParkRoot.collapse();
				}
				llParkRoot.hideInfoPanel();
				updateMapScaleAndUserLocationPosition(false);
			}
		}
	}

	public void hideLoading() {
	}

	public void showLoading() {
	}

	@Override
	protected void setListener() {
		super.setListener();

		mRlSearch.setOnClickListener(this);
		tvRoadCondition.setOnClickListener(this);
		tvRoadCondition.setSelected(true);
		tvMenu.setOnClickListener(this);
		ivLocation.setOnClickListener(this);

		mMapOrientationListener = new OrientationSensor(this);
		mMapOrientationListener.setListener(new OrientationSensor.OrientationListener() {
			@Override
			public void onOrientationChanged(float x) {
				mCurrentX = x;
			}
		});
		mRlSearch.setOnClickListener(this);
		llParkRoot.setListener(new SampleAroundParkLayout.OnParkItemClickListener() {
			@Override
			public void onItemClick(View view, ParkInfoBean response, int type) {
				switch (view.getId()) {
				case R.id.iv_detail_navigate:
				case R.id.iv_navigate:
					presenter.routeToPark(ParkMapActivity.this, mCurrentLL, mCurrentTitle, response);
					break;
				case R.id.fl_park_rule:
					if (response != null) {
						Intent intent = new Intent(ParkMapActivity.this, DescriptionActivity.class);
						intent.putExtra("title", "收费规则");
						intent.putExtra("description", response.getExpenseStandard());
						ParkMapActivity.this.startActivity(intent);
					}
					break;
				}
			}
		});
		llParkRoot.setOnScreenShadowListener(new SampleAroundParkLayout.OnScreenShadowListener() {
			@Override
			public void onChangeShadow(boolean isShowShadow) {
				if (isShowShadow) {
					mBlackImage.setVisibility(View.VISIBLE);
				} else {
					mBlackImage.setVisibility(View.GONE);
				}
			}
		});
		btnRefresh.setOnClickListener(this);
	}

	/**
	 * 调整比例尺和定位按钮的位置
	 *
	 * @param flag 是否显示车位简介
	 */
	private void updateMapScaleAndUserLocationPosition(boolean flag) {
		// Margins are in pixels. With the brief shown and a brief height of 200, the location
		// button sits 360 above the bottom and the scale control at mapHeight - 300; without it,
		// 160 and mapHeight - 100.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ivLocation.getLayoutParams();
		Point point = new Point(0, mMapView.getHeight());

		if (flag) {
			lp.bottomMargin = 160 + llParkRoot.getBriefHeight();
			point.y = mMapView.getHeight() - (100 + llParkRoot.getBriefHeight());
		} else {
			lp.bottomMargin = 160;
			point.y = mMapView.getHeight() - 100;
		}
		ivLocation.setLayoutParams(lp);
		mMapView.setScaleControlPosition(point);
	}

	/**
	 * EventBus calls this on the main thread because of its method name. A network change triggers
	 * one request around the map centre and sets the auto-refresh flag, so further change events
	 * do not request until that flag is reset elsewhere.
	 */
	public void onEventMainThread(EventMessage eventMessage) {
		if (isFinishing()) {
			return;
		}
		if (eventMessage.type == EventMessage.EventType.NETWORK_CHANGE) {
			if (!TransportationApp.isAutoRefresh()) {
				Logger.logError("onNetWorkChange");
				TransportationApp.setAutoRefresh(true);
				presenter.requestAroundParks(mCurrentLL, mBaiduMap.getMapStatus().target, 2,
						mBaiduMap.getMapStatus().zoom, "onEventNetWorkChange");
			}
		}
	}

	/**
	 * Starts the navigation screen with the planned route node as the serializable extra
	 * "routePlanNode".
	 */
	public void responseRoutePlanNode(BNRoutePlanNode routePlanNode) {
		Intent intent = new Intent(this, BNavigateActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("routePlanNode", routePlanNode);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}

/*
 * Shows a Baidu map of nearby places in one of four modes held in mapType (shared parking,
 * parking, charging, monthly parking), with a NaviManager presenter doing the queries, locating
 * and marker drawing. Location fixes arrive in responseData, which centres the map on the first
 * fix and later re-queries only when onResume has armed needRefresh. The presenter hands results
 * to responseParks or responseChargePoint; these clear the map, redraw the markers and check
 * whether the selected item is still present, which decides whether the bottom info panel stays
 * open. Camera moves, the radio group, the refresh and my-location buttons and network-change
 * events all start new queries, and the flags isFirstMove, isFromClick and clickMark each swallow
 * one camera-finish event so a move the code made itself does not query twice. Leaving through
 * back, the toolbar icon or the list menu returns the current mode as the "type" extra.
 */
package com.telvator.yixingqd.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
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
import com.baidu.mapapi.model.LatLngBounds;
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
import com.telvator.yixingqd.model.bean.ParkInfoBean;
import com.telvator.yixingqd.ui.weight.SampleAroundParkLayout;
import com.telvator.yixingqd.ui.weight.SampleChargePointLayout;
import com.telvator.yixingqd.ui.weight.SampleParkInfoLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AroundMapActivity extends BaseTitleCompatActivity<NaviManager>
        implements View.OnClickListener, DataCallback<BDLocation>,
        BaiduMap.OnMarkerClickListener,
        BaiduMap.OnMyLocationClickListener,
        BaiduMap.OnMapLoadedCallback,
        BaiduMap.OnMapClickListener,
        BaiduMap.OnMapStatusChangeListener
{
    private static final String TAG = "AroundMapActivity";
    /**
     * Starts at 0 and is set in initData from the launch Intent's "type" extra, which defaults to
     * 2. The radio group changes it later. Every switch below uses it to pick the request, panel,
     * marker icon and selection fields, and it is handed back to the caller on exit.
     */
    private int mapType = 0;  //1 共享停车泊位预定, 2 停车, 3 充电, 4 包月车位
    /**
     * Request code used when the charge panel's QR-code button starts CaptureActivity for a
     * result.
     */
    private final static int REQUEST_SCAN_QRCODE_CODE = 1;
    /**
     * 比例尺距离（米）, 用于换算地图缩放级别
     */
    private static int[] zoom = {5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 25000, 50000, 100000,
            200000, 500000, 1000000};
    private MapView mMapView;
    private BaiduMap mBaiduMap;

    /**
     * 当前定位的模式
     */
    private MyLocationConfiguration.LocationMode mCurrentMode;
    /**
     * 当前地图view的定位图标
     */
    private BitmapDescriptor mCurrentMarker;
    /**
     * Stays true until the first usable fix reaches responseData. While it is true the radio-group
     * listener ignores changes and onMapStatusChangeFinish issues no query. This is why the
     * radioGroup.check calls in initView and initData do not start requests.
     */
    private boolean isFirstLocation = true;
    /**
     * Coordinates of the last usable fix, null until one arrives. Most requests, the my-location
     * button and route planning use it as the user's position.
     */
    private LatLng mCurrentLL;
    /**
     * mCurrentTitle holds the fix's address string and is passed as the start title when routing.
     * city holds the fix's city name; both are also written into ParkCache.
     */
    private String mCurrentTitle,city;



    private OrientationSensor mMapOrientationListener;
    /**
     * Latest heading in degrees from OrientationSensor. It is copied into every MyLocationData, so
     * the location icon turns with the device, but only when a new fix arrives.
     */
    private float mCurrentX;


    private LinearLayout llNetworkError;
    private Button btnRefresh;
    private SampleAroundParkLayout llParkRoot;
    /**
     * Park record bound to the parking panel (mode 2), kept in step with mCacheSelectParkInfo.
     */
    private ParkInfoBean llParkRootData;
    private SampleParkInfoLayout llShareRoot;
    private SampleChargePointLayout llChargeRoot;
    /**
     * Records bound to the shared panel. Mode 1 binds llShareRootData and mode 4 binds
     * llMonthlyRootData, because both modes use the same llShareRoot view.
     */
    private ParkInfoBean llShareRootData,llMonthlyRootData;
    private ChargePointInfo llChargePointInfo; //点击充电 的基站信息bean
    private ImageView  mCenterView;

    /**
     * When true, the next non-empty result in mode 1 or 4 zooms the map to fit every park, then
     * the flag is cleared. The my-location button and switching the radio group to those modes set
     * it again.
     */
    private boolean showAllParks = true;
    private RadioGroup radioGroup;
    /**
     * When true, the next result replaces the selection with the item nearest the cached location
     * instead of keeping the previous one. The first result that consumes it sets it back to
     * false, and so do an empty result and a later location refresh.
     */
    private boolean helpSelectNearest = true;
    /**
     * Set by the radio-group listener before it animates the map, so the camera-finish event that
     * follows skips its own query; the listener has already requested data.
     */
    private boolean isFromClick = false;
    /**
     * Set to true each time this screen starts another activity (description, navigation, scanner,
     * protocol page).
     */
    private boolean isNext = false;
    /**
     * Makes onMapStatusChangeFinish ignore one event after a move started by the code itself:
     * fit-all, the my-location button, or a return from another activity.
     */
    private boolean isFirstMove = true;
    /**
     * Set by onResume, unless doNotRefresh is set, and consumed by the next location fix that is
     * not the first. That fix re-queries modes 1, 2 or 4.
     */
    private boolean needRefresh = true;
    /**
     * When true at onResume, it cancels that one re-query and is then reset.
     */
    private boolean doNotRefresh = false;

    /**
     * Park the user picked, or the nearest park, in mode 2. Each new result is searched for its id
     * to decide whether the panel stays open.
     */
    private ParkInfoBean mCacheSelectParkInfo;
    /**
     * Same role as mCacheSelectParkInfo for mode 1 (shared) and mode 4 (monthly).
     */
    private ParkInfoBean mCacheSelectShareInfo,mCacheSelectMonthlyInfo;
    /**
     * Selected charge station in mode 3, matched against new results by station id rather than by
     * numeric id.
     */
    private ChargePointInfo mCacheSelectChargeInfo;

    private ImageView ivLocation;

    private TextView tvRoadCondition;



    public static final float MAP_ZOOM_DEFAULT = 17f;

    /**
     * A single reused Toast, so the "nothing found" messages for successive empty results replace
     * each other instead of queuing. It is cancelled as soon as a non-empty result arrives.
     */
    private Toast mToast;

    /**
     * Zoom level, cut to an int, at the last query triggered by a camera move.
     * onMapStatusChangeFinish compares the new zoom against it.
     */
    private float mapCurrentZoom;


    /**
     * 根据距离取地图缩放级别
     */
    private float getLevel(double distance) {
        // Walks the ascending scale distances, takes the first one strictly greater than the
        // distance, and returns 23 minus its index. For example, 300 m first beats 500 at index 6,
        // giving 17. Exactly 5 m fails at index 0 (5 - 5 is not greater than 0) and gives 22 at
        // index 1. Distances of 1,000,000 or more fall through to MAP_ZOOM_DEFAULT.
        for (int i = 0; i < zoom.length; i++) {
            if (zoom[i] - distance > 0) {
                return 18 - i + 5;
            }
        }
        return MAP_ZOOM_DEFAULT;
    }

    @Override
    protected String getTitleString() {
        return getString(R.string.my_nearby);
    }

    @Override
    protected int getToolBarNavigationIcon() {
        return 0;
    }


    public void showLoading() {
    }

    /**
     * Ends the screen with RESULT_OK and the current mode, the same as onBackPressed and the list
     * menu.
     */
    @Override
    protected void onClickToolBarNavigationIcon() {
        final Intent intent = new Intent();
        intent.putExtra("type", mapType);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Receives every location fix from the presenter. The mMapView null check drops fixes that
     * arrive after onDestroy has cleared the view.
     */
    @Override
    public void responseData(BDLocation location) {

        if (location == null || mMapView == null) {
            return;
        }

        // Coordinates equal to Double.MIN_VALUE are treated as "no position". The settings dialog
        // is shown only once, guarded by showDialog, and the method returns before any map state
        // changes.
        if ((Double.MIN_VALUE == location.getLatitude())
                || (Double.MIN_VALUE == location.getLongitude())) {
            if (!showDialog) {
                showSettingDialog(AroundMapActivity.this, true);
                showDialog = true;
            }
            return;
        }

        dismiss();

        Logger.logDebug("Lat:" + location.getLatitude());
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                .direction(mCurrentX)
                .latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();
        mBaiduMap.setMyLocationData(locData);


        mCurrentLL = new LatLng(location.getLatitude(),
                location.getLongitude());
        mCurrentTitle = location.getAddrStr();
        city = location.getCity();
        // ParkCache gets the address string through setCityName and the city name through
        // setCityId. Its location becomes the centre used by NearestPointFinder and
        // doShowAllParks.
        ParkCache.getInstance().setCityName(mCurrentTitle);
        ParkCache.getInstance().setCityId(city);
        ParkCache.getInstance().setLocation(mCurrentLL);
        // On the first fix the map jumps to the user at the default zoom. needRefresh is cleared
        // so the refresh armed by onResume does not fire on the next fix. Only charge mode
        // requests data here.
        if (isFirstLocation) {
            needRefresh = false;
            isFirstLocation = false;
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(mCurrentLL).zoom(MAP_ZOOM_DEFAULT);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            if(mapType==3){
                presenter.requestChargePoints(mBaiduMap.getMapStatus().zoom, mCurrentLL, null);
            }

        } else {
            // Later fixes query only when onResume armed needRefresh. Mode 2 searches around the
            // map centre, while modes 1 and 4 search around the user. Clearing helpSelectNearest
            // keeps the user's current selection, and mode 3 has no branch, so it is not refreshed
            // here.
            if (needRefresh) {
                needRefresh = false;
                switch (mapType) {
                    case 1:
                        helpSelectNearest = false;
                        presenter.requestAroundParks(mCurrentLL, 1, mBaiduMap.getMapStatus().zoom, "responseData2");
                        break;
                    case 2:
                        helpSelectNearest = false;
                        presenter.requestAroundParks(mBaiduMap.getMapStatus().target, 2, mBaiduMap.getMapStatus().zoom, "responseData1");
                        break;

                    case 4:
                        helpSelectNearest = false;
                        presenter.requestAroundParks(mCurrentLL, 4, mBaiduMap.getMapStatus().zoom, "responseData2");
                        break;
                    default:
                        break;

                }
            }
        }
    }

    /**
     * Result handler for parks in modes 1, 2 and 4. It runs in four steps: it drops results once
     * finishing or null, hides the error bar, clears the map, then either handles the empty case
     * or caches, reconciles the selection and redraws.
     */
    @Override
    public void responseParks(AroundShareParksBean info) {


        if (isFinishing()) return;
        if (info == null) {
            return;
        }
        if (llNetworkError != null) {
            llNetworkError.setVisibility(View.GONE);
        }
        // Clears every overlay before anything else, so an empty result also leaves the map with
        // no markers.
        mBaiduMap.clear();
        // Empty or missing data: nearest selection is disabled, the highlighted marker is cleared,
        // the current mode's panel is retracted and its selection dropped, and a toast reports the
        // distance that was searched.
        if (info.getData() == null || info.getData().size() == 0) {
            helpSelectNearest = false;
            presenter.clearTopMarker();

            String text = "";
            if (mapType == 2) {
                text = getResources().getString(R.string.not_find_around_park, FormatUtil.formatDistanceMeters(info.getDistances()));
                if (llParkRoot.getVisibility() == View.VISIBLE) {
                    // A panel at zero translation gets its collapse or expand step first; a moved
                    // panel is hidden only while its brief part shows. In both cases the location
                    // button and scale bar drop back down.
                    if (llParkRoot.getTranslationY() == 0) {
                        llParkRoot.collapse();
                        updateMapScaleAndUserLocationPosition(false);
                    } else {
                        if (llParkRoot.isBriefShown()) {
                            llParkRoot.hideInfoPanel();
                            updateMapScaleAndUserLocationPosition(false);
                        }
                    }
                }
                llParkRootData = null;
                mCacheSelectParkInfo = null;

            }
            if (mapType == 1) {
                text = getResources().getString(R.string.not_find_around_share_park, FormatUtil.formatDistanceMeters(info.getDistances()));
                if (llShareRoot.getVisibility() == View.VISIBLE) {
                    if (llShareRoot.getTranslationY() == 0) {
                        llShareRoot.expand();
                        updateMapScaleAndUserLocationPosition(false);
                    } else {
                        if (llShareRoot.isBriefVisible()) {
                            llShareRoot.hideInfoPanel();
                            updateMapScaleAndUserLocationPosition(false);
                        }
                    }
                }
                llShareRootData = null;
                mCacheSelectShareInfo = null;
            }

            if (mapType == 4) {
                text = getResources().getString(R.string.not_find_around_monthly_park, FormatUtil.formatDistanceMeters(info.getDistances()));
                if (llShareRoot.getVisibility() == View.VISIBLE) {
                    if (llShareRoot.getTranslationY() == 0) {
                        llShareRoot.expand();
                        updateMapScaleAndUserLocationPosition(false);
                    } else {
                        if (llShareRoot.isBriefVisible()) {
                            llShareRoot.hideInfoPanel();
                            updateMapScaleAndUserLocationPosition(false);
                        }
                    }
                }

                llMonthlyRootData = null;
                mCacheSelectMonthlyInfo = null;
            }

            // Reuses the single Toast: the first time it is created, afterwards only its text
            // changes.
            if (mToast == null) {
                mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
            } else {
                mToast.setText(text);
            }
            mToast.show();

            return;
        }
        if (mToast != null) {
            mToast.cancel();
        }
        // Caches the parks and the searched distance before the nearest-selection step, because
        // NearestPointFinder reads the list back from ParkCache.
        ParkCache.getInstance().setParkInfos(info.getData());
        ParkCache.getInstance().setNearbyParks(info.getDistances());
        switch (mapType) {
            case 1:
                // When nearest selection is armed, the park closest to the cached location becomes
                // the selection. handleSelectedMarkerWithResponse then looks it up in this same
                // result and binds it to the panel.
                if (helpSelectNearest) {
                    helpSelectNearest = false;
                    presenter.clearTopMarker();
                    mCacheSelectShareInfo = NearestPointFinder.nearestParkInfo(ParkCache.getInstance().getLocation(), ParkCache.getInstance().getParkInfos(), false);
                }
                handleSelectedMarkerWithResponse(info);
                mCenterView.setImageResource(R.mipmap.ic_center_share);
                // Draws the markers and highlights the selected park. The tag strings and icon
                // change by mode; mode 2 passes 0 as its icon.
                presenter.showParks(info.getData(), mCacheSelectShareInfo, "share_park", "title_share_park", R.mipmap.ic_around_share_parks, true);
                // Fit-all runs once each time showAllParks is armed, so later camera-driven
                // refreshes do not keep re-zooming the map.
                if (info.getData().size() > 0 && showAllParks) {
                    showAllParks = false;
                    doShowAllParks(info);
                }
                break;
            case 2:
                if (helpSelectNearest) {
                    helpSelectNearest = false;
                    presenter.clearTopMarker();
                    mCacheSelectParkInfo = NearestPointFinder.nearestParkInfo(ParkCache.getInstance().getLocation(), ParkCache.getInstance().getParkInfos(), false);
                }
                handleSelectedMarkerWithResponse(info);
                mCenterView.setImageResource(R.mipmap.ic_center_park);
                presenter.showParks(info.getData(), mCacheSelectParkInfo, "around_park", "title_around_park", 0, true);
                break;
            case 4:
                if (helpSelectNearest) {
                    helpSelectNearest = false;
                    presenter.clearTopMarker();
                    mCacheSelectMonthlyInfo = NearestPointFinder.nearestParkInfo(ParkCache.getInstance().getLocation(), ParkCache.getInstance().getParkInfos(), false);
                }
                handleSelectedMarkerWithResponse(info);
                mCenterView.setImageResource(R.mipmap.ic_monthly);
                presenter.showParks(info.getData(), mCacheSelectMonthlyInfo, "pay_monthly", "title_pay_monthly", R.mipmap.ic_monthly, true);
                if (info.getData().size() > 0 && showAllParks) {
                    showAllParks = false;
                    doShowAllParks(info);
                }
                break;

        }

    }
    /**
     * Charge-mode counterpart of responseParks. It follows the same order: guard, hide the error
     * bar, clear the map, then either handle the empty case or cache, select and redraw.
     */
    @Override
    public void responseChargePoint(ChargePointInfoBean infos) {
        if (isFinishing() || infos == null) {
            return;
        }
        if (llNetworkError != null) {
            llNetworkError.setVisibility(View.GONE);
        }
        mBaiduMap.clear();

        String text=null;
        if (infos.getData() == null || infos.getData().size() == 0) {
            helpSelectNearest = false;
            mCacheSelectChargeInfo=null;
            text=getResources().getString(R.string.not_find_charge_point, FormatUtil.formatDistanceMeters(infos.getDistances()));
            if (llChargeRoot.getVisibility() == View.VISIBLE) {
                if (llChargeRoot.getTranslationY() == 0) {
                    llChargeRoot.showInfoPanel();
                    updateMapScaleAndUserLocationPosition(false);
                } else if (llChargeRoot.isInfoVisible()) {
                    llChargeRoot.hideInfoPanel();
                    updateMapScaleAndUserLocationPosition(false);
                }
            }

            llChargePointInfo = null;

            presenter.clearTopMarker();

            if (mToast == null) {
                mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
            } else {
                mToast.setText(text);
            }
            mToast.show();

            return;
        }
        if (mToast != null) {
            mToast.cancel();
        }
        // Keeps its own list of the stations so refreshMapStatus can patch their free-connector
        // counts and redraw the markers without a new request.
        mChargeData.clear();
        mChargeData.addAll(infos.getData());
        ParkCache.getInstance().setChargePoints(infos.getData());
        ParkCache.getInstance().setNearbyParks(infos.getDistances());

        TransportationApp.setCurrentCity(infos.getEquipId());

        // Nearest selection for charge points works on the result list directly rather than on the
        // ParkCache park list.
        if (helpSelectNearest) {
            helpSelectNearest = false;
            presenter.clearTopMarker();
            mCacheSelectChargeInfo= NearestPointFinder.nearestChargePoint(ParkCache.getInstance()
                    .getLocation(), infos.getData(), false);
        }
        handleSelectedMarkerWithChargeResponse(infos);
        presenter.showChargePoints(infos.getData(), mCacheSelectChargeInfo, "charge_point", "title_charge_point", true);
    }

    /**
     * Called by the presenter once a route is planned. The node is passed to BNavigateActivity as
     * the serializable extra "routePlanNode".
     */
    public void responseRoutePlanNode(BNRoutePlanNode node) {

        isNext = true;
        Intent intent = new Intent(this, BNavigateActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("routePlanNode", node);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 处理充电图标 的请求响应 {@link #responseChargePoint}
     * @param info
     */
    private void handleSelectedMarkerWithChargeResponse(ChargePointInfoBean info){
          // Keeps the charge panel in step with a fresh charge result. The cached selection is
          // searched for by station id. If it is found, the panel is rebound with the new record,
          // which carries fresh counts. If it is missing, or nothing was selected, the selection
          // is dropped and a visible panel is retracted. Only mode 3 does anything here.
          switch (mapType){
            case 3://充电
                if(mCacheSelectChargeInfo!=null)
                {
                    // Uses String.equals on the station ids, so two records match only when both
                    // ids are the same text.
                    boolean found=false;
                    for (ChargePointInfo data : info.getData()) {
                        String stationId=data.getStation_id();
                        if(stationId.equals(mCacheSelectChargeInfo.getStation_id()))
                        {
                            found=true;
                            llChargePointInfo=data;
                            break;
                        }
                    }

                    // The selected station is missing from the new area, for example after panning
                    // away. A visible panel at zero translation first gets showInfoPanel, then it
                    // is hidden and the controls move down.
                    if(!found){
                        llChargePointInfo=null;
                        mCacheSelectChargeInfo=null;
                        //收费信息浮层显示 则收缩, 同时 浮层跟着向下移动
                        if(llChargeRoot.getVisibility()==View.VISIBLE)
                        {
                            if(llChargeRoot.getTranslationY()==0)
                            {
                                llChargeRoot.showInfoPanel();
                            }
                            //让其浮层向下移动并收回
                            llChargeRoot.hideInfoPanel();
                            updateMapScaleAndUserLocationPosition(false);
                        }
                    }else{
                        // Rebinds even when the panel is already showing, so the counts on screen
                        // match the latest response.
                        llChargeRoot.setChargePointInfo(llChargePointInfo);//设置充电站信息
                        //收费信息浮层未显示  则显示
                        if(llChargeRoot.getVisibility()==View.VISIBLE)
                        {
                            // A panel that is already visible keeps its position; only a hidden
                            // one is brought up and the controls raised above it.
                            if(llChargeRoot.getTranslationY()>0)
                            {

                            }else{

                            }
                        }else{
                            //显示浮层并向上移动
                            llChargeRoot.collapseInfoPanel();
                            updateMapScaleAndUserLocationPosition(true);
                        }

                    }
                }else{
                    llChargePointInfo=null;
                    mCacheSelectChargeInfo=null;
                    //收费信息浮层显示 则收缩, 同时 浮层跟着向下移动
                    if(llChargeRoot.getVisibility()==View.VISIBLE)
                    {
                        if(llChargeRoot.getTranslationY()==0)
                        {
                            llChargeRoot.showInfoPanel();
                        }
                        //让其浮层向下移动并收回
                        llChargeRoot.hideInfoPanel();
                        updateMapScaleAndUserLocationPosition(false);
                    }
                }
                break;
        }
    }

    /**
     * 处理点击停车,共享,包月 的请求响应{@link #responseParks}
     * @param info
     */
    private void handleSelectedMarkerWithResponse(AroundShareParksBean info) {
        // Keeps the panels in step for modes 2, 1 and 4. The cached selection is searched for by
        // its int id in the new result; a match rebinds the panel, and a miss drops the selection
        // and retracts the panel. Modes 1 and 4 both drive llShareRoot and differ only in which
        // pair of fields they use.
        switch (mapType) {
            case 2: //停车,刷新
                // Nothing is selected, so any visible park panel is retracted and the location
                // button and scale return to their lower position.
                if (mCacheSelectParkInfo == null) {
                    llParkRootData = null;
                    mCacheSelectParkInfo = null;

                    //收费信息浮层显示 则收缩, 同时 浮层跟着向下移动
                    if (llParkRoot.getVisibility() == View.VISIBLE) {
                        if (llParkRoot.getTranslationY() == 0) {
                            llParkRoot.collapse();
                        }
                        llParkRoot.hideInfoPanel();
                        updateMapScaleAndUserLocationPosition(false);
                    }
                } else {
                    /**查找点击的停车位置信息是否在新请求中，不在就隐藏概要信息*/
                    boolean found = false;
                    // Takes the record from the new result rather than the cached one, so the
                    // panel shows refreshed values for the same park.
                    for (ParkInfoBean data : info.getData()) {
                        int id = data.getId();
                        if (id == mCacheSelectParkInfo.getId()) {
                            found = true;
                            llParkRootData = data;
                            break;
                        }
                    }
                    //没有找到点击的停车位置信息。
                    if (!found) {
                        llParkRootData = null;
                        mCacheSelectParkInfo = null;
                        if (llParkRoot.getVisibility() == View.VISIBLE) {
                            if (llParkRoot.getTranslationY() == 0) {
                                llParkRoot.collapse();
                            }
                            llParkRoot.hideInfoPanel();
                            updateMapScaleAndUserLocationPosition(false);
                        }
                    } else {
                        // Rebinding needs the presenter as well as the park data. A hidden panel
                        // is then expanded and the controls moved above its brief height.
                        llParkRoot.setParkInfo(presenter, llParkRootData);
                        if (llParkRoot.getVisibility() == View.VISIBLE) {
                            if (llParkRoot.getTranslationY() > 0) {

                            } else {

                            }
                        } else {
                            llParkRoot.expand();
                            updateMapScaleAndUserLocationPosition(true);
                        }
                    }
                }
                break;
            case 1://共享,刷新
                // Same as the mode 2 branch, but for the shared panel.
                if (mCacheSelectShareInfo == null) {
                    llShareRootData = null;
                    mCacheSelectShareInfo = null;
                    //收费信息浮层显示 则收缩, 同时 浮层跟着向下移动
                    if (llShareRoot.getVisibility() == View.VISIBLE) {
                        if (llShareRoot.getTranslationY() == 0) {
                            llShareRoot.expand();
                        }
                        //让其浮层向下移动并收回
                        llShareRoot.hideInfoPanel();
                        updateMapScaleAndUserLocationPosition(false);
                    }
                } else {
                    /**
                     * 如果已经有选中的marker,但在后台刷新中未找到。设置为未找到，不使用最近。
                     */
                    boolean found = false;
                    // Compares by id with ==, which works because getId returns an int here.
                    for (ParkInfoBean data : info.getData()) {
                        int id = data.getId();
                        if (id == mCacheSelectShareInfo.getId()) {
                            found = true;
                            llShareRootData = data;
                            break;
                        }
                    }
                    if (!found) {
                        llShareRootData = null;
                        mCacheSelectShareInfo = null;
                        //收费信息浮层显示 则收缩, 同时 浮层跟着向下移动
                        if (llShareRoot.getVisibility() == View.VISIBLE) {
                            if (llShareRoot.getTranslationY() == 0) {
                                llShareRoot.expand();
                            }
                            //让其浮层向下移动并收回
                            llShareRoot.hideInfoPanel();
                            updateMapScaleAndUserLocationPosition(false);
                        }
                    } else {
                        llShareRoot.bindParkInfo(llShareRootData);
                        //收费信息浮层未显示  则显示
                        if (llShareRoot.getVisibility() == View.VISIBLE) {
                            if (llShareRoot.getTranslationY() > 0) {

                            } else {

                            }
                        } else {
                            //显示浮层并向上移动
                            llShareRoot.collapse();
                            updateMapScaleAndUserLocationPosition(true);
                        }
                    }
                }
                break;
            case 4://包月,刷新
                // Monthly mode uses the same llShareRoot panel as shared mode, with its own
                // selection fields.
                if (mCacheSelectMonthlyInfo == null) {
                    llMonthlyRootData = null;
                    mCacheSelectMonthlyInfo = null;
                    //收费信息浮层显示 则收缩, 同时 浮层跟着向下移动
                    if (llShareRoot.getVisibility() == View.VISIBLE) {
                        if (llShareRoot.getTranslationY() == 0) {
                            llShareRoot.expand();
                        }
                        //让其浮层向下移动并收回
                        llShareRoot.hideInfoPanel();
                        updateMapScaleAndUserLocationPosition(false);
                    }
                } else {
                    /**
                     * 如果已经有选中的marker,但在后台刷新中未找到。设置为未找到，不使用最近。
                     */
                    boolean found = false;
                    // Searches the monthly selection by id in the fresh data, the same way the
                    // shared branch does.
                    for (ParkInfoBean data : info.getData()) {
                        int id = data.getId();
                        if (id == mCacheSelectMonthlyInfo.getId()) {
                            found = true;
                            llMonthlyRootData = data;
                            break;
                        }
                    }
                    if (!found) {
                        llMonthlyRootData = null;
                        mCacheSelectMonthlyInfo = null;
                        //收费信息浮层显示 则收缩, 同时 浮层跟着向下移动
                        if (llShareRoot.getVisibility() == View.VISIBLE) {
                            if (llShareRoot.getTranslationY() == 0) {
                                llShareRoot.expand();
                            }
                            //让其浮层向下移动并收回
                            llShareRoot.hideInfoPanel();
                            updateMapScaleAndUserLocationPosition(false);
                        }
                    } else {
                        llShareRoot.bindParkInfo(llMonthlyRootData);
                        //收费信息浮层未显示  则显示
                        if (llShareRoot.getVisibility() == View.VISIBLE) {
                            if (llShareRoot.getTranslationY() > 0) {

                            } else {

                            }
                        } else {
                            //显示浮层并向上移动
                            llShareRoot.collapse();
                            updateMapScaleAndUserLocationPosition(true);
                        }
                    }
                }
                break;
        }


    }

    /**
     * 缩放地图, 使所有车位都在可见范围内
     */
    public void doShowAllParks(AroundShareParksBean info) {
        // Arming isFirstMove makes the camera-finish event caused by this zoom issue no query. The
        // largest latitude and longitude offsets of any park from the cached location are taken
        // separately and widened by 1.5 into a box centred on the user. For example, a furthest
        // park 0.01° north and 0.004° east gives bounds of ±0.015 latitude and ±0.006 longitude.
        isFirstMove = true;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        LatLng center = ParkCache.getInstance().getLocation();
        double maxLatDiff = 0;
        double maxLngDiff = 0;
        for (ParkInfoBean data : info.getData()) {
            double latDiff = Math.abs(data.getLat() - center.latitude);
            if (latDiff >= maxLatDiff) {
                maxLatDiff = latDiff;
            }
            double lngDiff = Math.abs(data.getLng() - center.longitude);
            if (lngDiff >= maxLngDiff) {
                maxLngDiff = lngDiff;
            }
        }
        double latSpan = maxLatDiff * 1.5;
        double lngSpan = maxLngDiff * 1.5;
        LatLng northEast = new LatLng(center.latitude + latSpan, center.longitude + lngSpan);
        LatLng southWest = new LatLng(center.latitude - latSpan, center.longitude - lngSpan);
        builder.include(northEast);
        builder.include(southWest);
        // Bottom padding equal to the park panel's brief height keeps markers from being framed
        // under that panel.
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build(), 0, 0, 0,
                llParkRoot.getBriefHeight()));
    }

    /**
     * Shows the network error bar. Each later successful park or charge response hides it again.
     */
    @Override
    public void responseError(String error) {
        if (llNetworkError != null) {
            llNetworkError.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_around_map;
    }


    /**
     * The order matters: initBaiDuMap must create mBaiduMap before startLocation and
     * presenter.setMap use it. radioGroup.check fires the listener, but it returns early because
     * isFirstLocation is still true. mChargeData is created here, before any charge result can
     * arrive.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        mapType = getIntent().getIntExtra("type", 2);
        switch (mapType) {
            case 1:
                radioGroup.check(R.id.rd_share);
                break;
            case 2:
                radioGroup.check(R.id.rd_park);
                break;
            case 3:
                radioGroup.check(R.id.rd_charge);
                break;
            case 4:
                radioGroup.check(R.id.rd_monthly);
                break;
        }


        initBaiDuMap();

        // When a permission request is pending, locating starts later from
        // onRequestPermissionsResult through location().
        if (!requestPermission) {
            startLocation();

        }
        presenter.setMap(mBaiduMap);
        presenter.initNavi(this);
        // Registers for EventBus delivery to onEventMainThread; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        mChargeData=new ArrayList<>();
    }

    /**
     * The menu button shows a list icon and text. Tapping it leaves the map and passes mapType
     * back, so the caller can open the list for the same mode.
     */
    @Override
    protected void initMenuView() {
        tvMenu.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_map_list, 0, 0);
        tvMenu.setText(R.string.str_list);
        tvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent();
                intent.putExtra("type", mapType);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Assigns every view and listener that initData and the callbacks depend on, including
     * radioGroup and mMapView, which initData uses straight away.
     */
    @Override
    protected void initView() {
        super.initView();
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener(checkedChangeListener);
        // Checks the parking tab by default. The resulting listener call is ignored because no fix
        // has arrived yet, and initData may check a different tab afterwards.
        radioGroup.check(R.id.rd_park);
        // 地图初始化
        mMapView = (MapView) findViewById(R.id.bmapView);

        // The map stays invisible until onMapLoaded shows it.
        mMapView.setVisibility(View.INVISIBLE);
        mMapView.removeViewAt(1);
        mCenterView=(ImageView)findViewById(R.id.ic_act_around_map_center);


        ivLocation = (ImageView) findViewById(R.id.iv_my_location);
        ivLocation.setOnClickListener(this);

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
        tvRoadCondition.setSelected(true);


        // Heading updates only change mCurrentX; the listener is registered in onStart and
        // unregistered in onStop.
        mMapOrientationListener = new OrientationSensor(this);
        mMapOrientationListener.setListener(new OrientationSensor.OrientationListener() {
            @Override
            public void onOrientationChanged(float degree) {
                mCurrentX = degree;
            }
        });

        btnRefresh.setOnClickListener(this);

        // When the charge panel reports new counts for a station, the same counts are written into
        // the marker data and the markers are redrawn.
        llChargeRoot.setOnChargePointStatusChanged(new SampleChargePointLayout.StatusChangeListener() {
            @Override
            public void onStatusChange(String station_id, int ac, int dc)
            {
                refreshMapStatus(station_id,ac,dc);
            }
        });
    }


    /**
     * Click handler for the refresh button, the my-location button and the traffic toggle.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Refresh repeats the current mode's query around the user's position, not around the
            // map centre.
            case R.id.btn_refresh:
                switch (mapType) {
                    case 1:
                        presenter.requestAroundParks(mCurrentLL, 1, mBaiduMap.getMapStatus().zoom, "btn_refresh2");
                        break;
                    case 2:
                        presenter.requestAroundParks(mCurrentLL, 2, mBaiduMap.getMapStatus().zoom, "btn_refresh1");
                        break;
                    case 3:
                        presenter.requestChargePoints(mBaiduMap.getMapStatus().zoom, mCurrentLL, null);
                        break;
                    case 4:
                        presenter.requestAroundParks(mCurrentLL, 4, mBaiduMap.getMapStatus().zoom, "btn_refresh2");
                        break;
                }

                break;
            // Re-arms nearest selection, and sets isFirstMove so the recentring animation does not
            // trigger a second query. Modes 2 and 3 reset the zoom to 17. Modes 1 and 4 keep the
            // current zoom and re-arm fit-all instead.
            case R.id.iv_my_location:
                helpSelectNearest = true;
                isFirstMove = true;
                switch (mapType) {
                    case 1:
                        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(mCurrentLL, mBaiduMap.getMapStatus().zoom));
                        showAllParks = true;
                        presenter.requestAroundParks(mCurrentLL, 1, mBaiduMap.getMapStatus().zoom, "iv_my_location2");
                        break;
                    case 2:
                        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(mCurrentLL, 17));
                        presenter.requestAroundParks(mCurrentLL, 2, mBaiduMap.getMapStatus().zoom, "iv_my_location1");
                        break;
                    case 3:
                        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(mCurrentLL, MAP_ZOOM_DEFAULT));
                        presenter.requestChargePoints(mBaiduMap.getMapStatus().zoom,mCurrentLL,null);
                        break;
                    case 4:
                        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(mCurrentLL, mBaiduMap.getMapStatus().zoom));
                        showAllParks = true;
                        presenter.requestAroundParks(mCurrentLL, 4, mBaiduMap.getMapStatus().zoom, "iv_my_location4");
                        break;
                }
                break;
            case R.id.tv_road_condition:
                trafficOpenOrClose();
                break;
            default:
                break;
        }
    }

    /**
     * 切换实时路况
     */
    private void trafficOpenOrClose() {
        // The button's selected state is the inverse of traffic: selected means traffic is off.
        // This matches initView selecting it while initBaiDuMap turns traffic off.
        if (mBaiduMap.isTrafficEnabled()) {
            mBaiduMap.setTrafficEnabled(false);
            tvRoadCondition.setSelected(true);
            ToastShort("实时路况关闭");
        } else {
            mBaiduMap.setTrafficEnabled(true);
            tvRoadCondition.setSelected(false);
            ToastShort("实时路况开启");
        }
    }

    /**
     * 根据浮层高度调整定位按钮和比例尺的位置
     */
    private void updateMapScaleAndUserLocationPosition(boolean showBrief) {
        // Moves the my-location button and the scale bar above the open panel. For example, with a
        // 300 px brief and an 1800 px map, the bottom margin is 460 and the scale y is 1400; with
        // no brief they are 160 and 1700. Modes 1 and 4 both measure llShareRoot, and any other
        // mode value gives a brief height of 0.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ivLocation.getLayoutParams();
        int briefHeight = 0;
        Point point = new Point(0, mMapView.getHeight());
        if (showBrief) {
            switch (mapType) {
                case 1:
                    briefHeight = llShareRoot.getBriefHeight();
                    break;
                case 2:
                    briefHeight = llParkRoot.getBriefHeight();
                    break;
                case 3:
                    briefHeight = llChargeRoot.getBriefHeight();
                    break;
                case 4:
                    briefHeight = llShareRoot.getBriefHeight();
                    break;
            }
            layoutParams.bottomMargin = briefHeight + 160;
            point.y = mMapView.getHeight() - 100 - briefHeight;
        } else {
            layoutParams.bottomMargin = 160;
            point.y = mMapView.getHeight() - 100;
        }
        ivLocation.setLayoutParams(layoutParams);
        mMapView.setScaleControlPosition(point);
    }

    /**
     * Runs after location permission is granted. Clearing requestPermission also lets onResume
     * start locating from then on.
     */
    private void location() {
        if(!isFinishing()) {
            requestPermission = false;
            startLocation();
        }
    }

    /**
     * Wires this activity up as the map's marker, load, my-location, click and status-change
     * listener. It turns off rotation and overlook gestures and starts with traffic off. The first
     * target is the app's stored LatLng only when the app's location description equals the given
     * city string; otherwise it is the app's default location. The 1 ms animation duration makes
     * the initial move effectively instant.
     */
    private void initBaiDuMap() {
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

        mMapView.showZoomControls(false);
        MapStatus.Builder builder = new MapStatus.Builder();
        if (!TextUtils.isEmpty(TransportationApp.getLocationDesc()) &&
                TransportationApp.getLocationDesc().equals("青岛市")) {
            builder.target(TransportationApp.getLatLng()).zoom(MAP_ZOOM_DEFAULT);
        } else {
            builder.target(TransportationApp.getDefaultLocation()).zoom(MAP_ZOOM_DEFAULT);
        }
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()), 1);
    }

    /**
     * 启动定位
     */
    private void startLocation() {
        // Returns without effect if called before initBaiDuMap. It installs the custom location
        // marker in NORMAL mode with direction shown, then starts locating.
        if (mBaiduMap == null) {
            return;
        }

        mCurrentMarker = BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_remark_me);

        mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker));

        presenter.startLocating();
    }

    /**
     * 刷新充电地图状态
     *
     * @param station_id
     * @param ac         当前基站的可充电数(交流)
     * @param dc
     */
    private void refreshMapStatus(String station_id, int ac, int dc) {
        // Finds the first station whose id matches and overwrites its AC and DC availability. The
        // markers are then redrawn from mChargeData with no highlighted station, even when no id
        // matched.
        if (mChargeData != null && mChargeData.size() > 0) {
            for (ChargePointInfo data : mChargeData) {
                String stationId = data.getStation_id();//获取集聚图层保存的基站数据
                if (station_id.equals(stationId)) {
                    /**
                     * 更新数据_acable dcable标识可充电数
                     */
                    data.setAcable(ac);
                    data.setDcable(dc);
                    break;
                }
            }
        }
        /**
         * 重新制作图标
         */
        presenter.showChargePoints(mChargeData, null, "charge_point", "title_charge_point", false);
    }

    /**
     * Follows the EventBus naming convention for delivery on the main thread. A
     * CHARGE_COUNT_REFRESH event carries the station id in message and the AC and DC counts in
     * arg2 and arg3; the panel and the markers both take these counts.
     */
    public void onEventMainThread(EventMessage event) {
        if (isFinishing()) {
            return;
        }
        // The app-wide autoRefresh flag makes one network change trigger only one re-query.
        if (event.type == EventMessage.EventType.NETWORK_CHANGE && !TransportationApp.isAutoRefresh()) {
            Logger.logInfo("onNetWorkChange");
            TransportationApp.setAutoRefresh(true);
            switch (mapType) {
                case 1:
                    // Each mode repeats the same query as the refresh button, around the user's
                    // position.
                    presenter.requestAroundParks(mCurrentLL, 1, mBaiduMap.getMapStatus().zoom, "btn_refresh2");
                    break;
                case 2:
                    presenter.requestAroundParks(mCurrentLL, 2, mBaiduMap.getMapStatus().zoom, "btn_refresh1");
                    break;
                case 3:
                    presenter.requestChargePoints(mBaiduMap.getMapStatus().zoom, mCurrentLL, null);
                    break;
                case 4:
                    presenter.requestAroundParks(mCurrentLL, 4, mBaiduMap.getMapStatus().zoom, "btn_refresh2");
                    break;
            }
        } else if (event.type == EventMessage.EventType.CHARGE_COUNT_REFRESH && !TextUtils.isEmpty(event.message)) {
            llChargeRoot.updateStationCounts(event.message, event.arg2, event.arg3);
            refreshMapStatus(event.message, event.arg2, event.arg3);
        }
    }

    /**
     * clickMark is set before anything else, so the camera move that follows focusing a marker
     * issues no query. Markers titled "poi" are left to the map's default handling. The item the
     * presenter returns becomes both the cached selection and the panel data for the current mode,
     * and the value returned is whatever focusIfVisible reported.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        clickMark=true;
        if (marker == null) {
            return false;
        }
        if ("poi".equals(marker.getTitle())) {
            return false;
        }
        boolean handled = presenter.focusIfVisible(marker);
        switch (mapType) {
            case 1:
                // Shared and monthly markers both open llShareRoot through collapse(), while the
                // parking panel opens through expand().
                mCacheSelectShareInfo = presenter.selectPark(marker);
                llShareRootData = mCacheSelectShareInfo;
                llShareRoot.bindParkInfo(llShareRootData);
                llShareRoot.collapse();
                updateMapScaleAndUserLocationPosition(true);

                break;
            case 2:
                mCacheSelectParkInfo = presenter.selectPark(marker);
                llParkRootData = mCacheSelectParkInfo;
                llParkRoot.setParkInfo(presenter, llParkRootData);
                llParkRoot.expand();
                updateMapScaleAndUserLocationPosition(true);


                break;
            case 3://充电
                // The charge panel is bound to the selected station and opened with
                // collapseInfoPanel. The controls are then raised above it.
                mCacheSelectChargeInfo = presenter.selectChargePoint(marker);
                llChargePointInfo = mCacheSelectChargeInfo;
                /**
                 * 基站详情信息浮层 编辑
                 */
                llChargeRoot.setChargePointInfo(llChargePointInfo);
                llChargeRoot.collapseInfoPanel();
                updateMapScaleAndUserLocationPosition(true);


                break;
            case 4: //包月
                mCacheSelectMonthlyInfo = presenter.selectPark(marker);
                llMonthlyRootData= mCacheSelectMonthlyInfo;
                llShareRoot.bindParkInfo(llMonthlyRootData);
                llShareRoot.collapse();
                updateMapScaleAndUserLocationPosition(true);

                break;
            default:
                break;
        }

        return handled;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (event.getKeyCode()) {
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        // startLocating runs only when no permission request is pending.
        if (!requestPermission) {
            if (presenter != null) {
                presenter.startLocating();
            }
        }
        // doNotRefresh cancels one resume refresh. Otherwise the next location fix re-queries the
        // current mode.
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

    /**
     * mMapView is nulled after onDestroy, so location callbacks that arrive late stop at
     * responseData's null check.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        if (presenter != null) {
            presenter.removeLocationListener();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // The sensor is registered only while the screen is visible; onStop unregisters it and
        // stops locating.
        mMapOrientationListener.register();

    }

    /**
     * Pairs with onStart and onResume: the sensor and locating are stopped while the screen is
     * hidden, and onResume starts locating again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mMapOrientationListener.unregister();
        presenter.stopLocating();
    }

    @Override
    public boolean onMyLocationClick() {
        return false;
    }

    /**
     * Shows the map view that initView hid, now that tiles have loaded.
     */
    @Override
    public void onMapLoaded() {
        mMapView.setVisibility(View.VISIBLE);
        onMapLoadFinish();
    }

    protected void onMapLoadFinish() {
       if(!isFinishing()) {
           if (mMapView == null) {
               return;
           }
       }
    }


    @Override
    protected NaviManager providePresenter() {
        return new NaviManager(this, this);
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
    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
    }

    /**
     * Set by onMarkerClick and consumed by the next onMapStatusChangeFinish, which then skips its
     * query.
     */
    private  boolean clickMark=false;
    @Override
    public void onMapStatusChange(MapStatus mapStatus) {
        if (!clickMark) {
            int visibility = mCenterView.getVisibility();

        }
    }

    /**
     * Map centre at the last camera-driven query, null until the first one. Later moves are
     * measured from it.
     */
    private LatLng moveLatLng;
    /**
     * Hides the centre image on every finish. clickMark, isFirstMove and isFromClick are then
     * checked in that order, and each one consumes the event. Otherwise a query runs only after
     * the first fix, and only when there was no earlier query, when the centre moved more than 100
     * m, or when the integer zoom changed by more than 1. For example, going from zoom 17 to 15
     * gives 2, which queries; going from 17 to 16 queries only if the centre also moved.
     */
    @Override
    public void onMapStatusChangeFinish(MapStatus arg0) {

        if(isFinishing()) return;
        mCenterView.setVisibility(View.GONE);

        if (clickMark) {
            clickMark = false;
        } else {
            if (isFirstMove) {
                isFirstMove = false;
                return;
            }
            if (isFromClick) {
                isFromClick = false;
                return;
            }
            LatLng ll = arg0.target;
            // The cast truncates, so a zoom of 16.8 counts as 16 in the zoom-change test.
            int zoom= (int) mBaiduMap.getMapStatus().zoom;
                if (!isFirstLocation && (moveLatLng==null||( FormatUtil.distanceMeters(moveLatLng, ll) > 100 || Math.abs((zoom-mapCurrentZoom)) > 1))) {
                    mapCurrentZoom=zoom;
                        moveLatLng = ll;
                        switch (mapType) {
                            case 1:
                                // Modes 1, 2 and 4 pass both the user's position and the new map
                                // centre. Mode 3 passes the float zoom and the centre.
                                presenter.requestAroundParks(mCurrentLL, ll, 1, mapCurrentZoom, "onMapStatusChangeFinish2");
                                break;
                            case 2:
                                presenter.requestAroundParks(mCurrentLL, ll, 2, mapCurrentZoom, "onMapStatusChangeFinish1");
                                break;
                            case 3:
                                presenter.requestChargePoints(mBaiduMap.getMapStatus().zoom, mCurrentLL, ll);
                                break;
                            case 4:
                                presenter.requestAroundParks(mCurrentLL, ll, 4, mapCurrentZoom, "onMapStatusChangeFinish2");
                                break;
                        }

                }
        }
    }
    /**
     * Parking panel actions. The rule button opens DescriptionActivity with the park's expense
     * standard. Either navigate button plans a route from the user's position and address to the
     * park.
     */
    SampleAroundParkLayout.OnParkItemClickListener parkListener = new SampleAroundParkLayout.OnParkItemClickListener() {
        @Override
        public void onItemClick(View v, ParkInfoBean info, int index) {
            switch (v.getId()) {
                case R.id.fl_park_rule:
                    if (info != null) {
                        isNext = true;
                        Intent intent = new Intent(AroundMapActivity.this, DescriptionActivity.class);
                        intent.putExtra("title", "收费规则");
                        intent.putExtra("description", info.getExpenseStandard());
                        startActivity(intent);
                    }
                    break;
                case R.id.iv_navigate:
                case R.id.iv_detail_navigate:
                    presenter.routeToPark(AroundMapActivity.this, mCurrentLL, mCurrentTitle, info);
                    break;
            }
        }
    };

    /**
     * Shared and monthly panel actions. Navigate plans a route. The card buttons open purchase
     * screens: day and month use their own activities, while season, half-year and year all use
     * YearCardActivity with type 3, 5 and 4. The protocol button opens HtmlActivity with a page
     * code chosen by getMonthlypay().
     */
    SampleParkInfoLayout.OnItemClickListener shareListener = new SampleParkInfoLayout.OnItemClickListener() {
        @Override
        public void onItemClick(View v, ParkInfoBean info, int cardType) {
            String parkInfoText = "parkInfo:" + info;
            switch (v.getId()) {
                case R.id.iv_navigate:
                case R.id.iv_detail_navigate:
                    presenter.routeToPark(AroundMapActivity.this, mCurrentLL, mCurrentTitle, info);
                    break;
                case R.id.tv_day_card: // 日卡
                    if (null != info){
                            DayCardActivity.launchActivity(AroundMapActivity.this, info.getId(), info.getDay_price(), info.getName(), info.getSharedParkingProtocol(), info.getMonthlypay());
                    }
                    break;
                case R.id.tv_month_card: // 月卡
                    if (null != info){
                            MonthCardActivity.launchActivity(AroundMapActivity.this, info.getId(), info.getMonth_price(), info.getName(), info.getSharedParkingProtocol(), info.getMonthlypay());
                    }
                    break;
                case R.id.tv_season_card: // 季卡
                    if (null != info) {
                            YearCardActivity.launchActivity(AroundMapActivity.this, info.getId(), info.getSeason_price(), info.getName(), 3, info.getSharedParkingProtocol(), info.getMonthlypay());
                    }
                    break;
                case R.id.tv_half_year_card: // 半年卡
                    if (null != info) {
                            YearCardActivity.launchActivity(AroundMapActivity.this, info.getId(), info.getHalfYearPrice(), info.getName(), 5, info.getSharedParkingProtocol(), info.getMonthlypay());
                    }
                    break;
                case R.id.tv_year_card: // 年卡
                    if (null != info) {
                            YearCardActivity.launchActivity(AroundMapActivity.this, info.getId(), info.getYear_price(), info.getName(), 4, info.getSharedParkingProtocol(), info.getMonthlypay());
                    }
                    break;
                // btn_buy takes the card type from the panel, using the same codes as the buttons
                // above: 1 day, 2 month, 3 season, 4 year, 5 half-year. Any other value does
                // nothing.
                case R.id.btn_buy:
                    if (null != info)
                    {
                    if (cardType == 1) { //日卡
                            DayCardActivity.launchActivity(AroundMapActivity.this, info.getId(), info.getDay_price(), info.getName(), info.getSharedParkingProtocol(), info.getMonthlypay());
                    }
                    else if (cardType == 2) { // 月卡
                            MonthCardActivity.launchActivity(AroundMapActivity.this, info.getId(), info.getMonth_price(), info.getName(), info.getSharedParkingProtocol(), info.getMonthlypay());
                    }
                    else if (cardType == 4) { // 年卡
                            YearCardActivity.launchActivity(AroundMapActivity.this, info.getId(), info.getYear_price(), info.getName(), cardType, info.getSharedParkingProtocol(), info.getMonthlypay());
                    }
                    else if (cardType == 3) { // 季卡
                            YearCardActivity.launchActivity(AroundMapActivity.this, info.getId(), info.getSeason_price(), info.getName(), cardType, info.getSharedParkingProtocol(), info.getMonthlypay());
                    }
                    else if (cardType == 5) { // 半年卡
                            YearCardActivity.launchActivity(AroundMapActivity.this, info.getId(), info.getHalfYearPrice(), info.getName(), cardType, info.getSharedParkingProtocol(), info.getMonthlypay());
                    }
                    }
                    break;
                case R.id.tv_detail_protocol:
                    isNext = true;
                    if (1 == info.getMonthlypay())
                    {//包月预定协议
                        HtmlActivity.launchActivity(AroundMapActivity.this, 109, info.getSharedParkingProtocol());
                    }
                    else
                    {
                        HtmlActivity.launchActivity(AroundMapActivity.this, 105, info.getSharedParkingProtocol());
                    }

                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Charge panel actions. The QR button opens the scanner only when the camera is available and
     * otherwise shows a toast. Navigate plans a route to the station. Price and description open
     * DescriptionActivity with text built from the station's fees and its AC/DC totals and free
     * counts.
     */
    SampleChargePointLayout.ChargeItemClickListener chargeListener = new SampleChargePointLayout.ChargeItemClickListener() {
        @Override
        public void onItemClick(View v, ChargePointInfo info, int index) {
            switch (v.getId())
            {
                case R.id.tv_qrcode:
                    if (CameraUtil.isCameraAvailable()) {
                        isNext = true;
                        Intent openCameraIntent = new Intent(AroundMapActivity.this, CaptureActivity.class);
                        startActivityForResult(openCameraIntent, REQUEST_SCAN_QRCODE_CODE);
                    }
                    else
                    {
                        Toast.makeText(AroundMapActivity.this,"请打开此应用的摄像头权限！",Toast.LENGTH_SHORT).show();
                    }

                    break;
                case R.id.iv_detail_navigate:
                case R.id.iv_navigate:
                    presenter.routeToChargePoint(AroundMapActivity.this, mCurrentLL, mCurrentTitle, info);
                    break;
                case R.id.tv_charge_price:{
                    isNext = true;
                    String text=getString(R.string.charge_price_desc,info.getElectricity_fee(),info.getService_fee());
                    Intent intent = new Intent(AroundMapActivity.this, DescriptionActivity.class);
                    intent.putExtra("title", "充电单价");
                    intent.putExtra("description", text);
                    startActivity(intent);
                }
                    break;
                case R.id.tv_charge_description:{
                    isNext = true;
                    String text=getResources().getString(R.string.format_charge_info,String.valueOf(info.getAc()),String.valueOf(info.getAcable()),String.valueOf(info.getDc()),String.valueOf(info.getDcable()));
                    Intent intent = new Intent(AroundMapActivity.this, DescriptionActivity.class);
                    intent.putExtra("title", "充电说明");
                    intent.putExtra("description", text);
                    startActivity(intent);
                }
                break;
            }
        }

    };


    /**
     * Mode switch, ignored until the first fix. It hides a panel left open by another mode, sets
     * mapType, moves the camera to the app's stored or default location, and sets isFromClick so
     * that move issues no query. It then arms nearest selection, clears the panel data and
     * requests directly around mCurrentLL.
     */
    RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if(isFirstLocation) return;
            MapStatus.Builder builder=new MapStatus.Builder();
            switch (checkedId){
                case R.id.rd_park://停车
                    // The else-if chain hides at most one panel, checked in the order the branch
                    // lists them.
                    if (llShareRoot.getVisibility() == View.VISIBLE) {
                        llShareRoot.hideInfoPanel();
                        updateMapScaleAndUserLocationPosition(false);
                    } else if (llChargeRoot.getVisibility() == View.VISIBLE) {
                        llChargeRoot.hideInfoPanel();
                        updateMapScaleAndUserLocationPosition(false);
                    }
                    mapType = 2;
                    if (!TextUtils.isEmpty(TransportationApp.getLocationDesc()) &&TransportationApp.getLocationDesc().equals("青岛市")) {
                        builder.target(TransportationApp.getLatLng()).zoom(MAP_ZOOM_DEFAULT);
                    } else {
                        builder.target(TransportationApp.getDefaultLocation()).zoom(MAP_ZOOM_DEFAULT);
                    }
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()), 1);
                    isFromClick = true;
                    helpSelectNearest = true;
                    llParkRootData = null;
                    // Parking and charging reset the zoom to the default and query at
                    // MAP_ZOOM_DEFAULT. Shared and monthly keep the current zoom and re-arm
                    // fit-all instead.
                    presenter.requestAroundParks(mCurrentLL, 2, MAP_ZOOM_DEFAULT, "rd_park");
                    break;
                case R.id.rd_charge://充电
                    if (llParkRoot.getVisibility() == View.VISIBLE) {
                        llParkRoot.hideInfoPanel();
                        updateMapScaleAndUserLocationPosition(false);
                    } else if (llShareRoot.getVisibility() == View.VISIBLE) {
                        llShareRoot.hideInfoPanel();
                        updateMapScaleAndUserLocationPosition(false);
                    }
                    mapType = 3;
                    if (!TextUtils.isEmpty(TransportationApp.getLocationDesc()) &&TransportationApp.getLocationDesc().equals("青岛市")) {
                        builder.target(TransportationApp.getLatLng()).zoom(MAP_ZOOM_DEFAULT);
                    } else {
                        builder.target(TransportationApp.getDefaultLocation()).zoom(MAP_ZOOM_DEFAULT);
                    }
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()), 1);
                    isFromClick = true;
                    helpSelectNearest=true;
                    llChargePointInfo=null;
                    presenter.requestChargePoints(MAP_ZOOM_DEFAULT,mCurrentLL, null);
                    break;
                case R.id.rd_share://共享停车
                    if (llParkRoot.getVisibility() == View.VISIBLE) {
                        llParkRoot.hideInfoPanel();
                        updateMapScaleAndUserLocationPosition(false);
                    } else if (llChargeRoot.getVisibility() == View.VISIBLE) {
                        llChargeRoot.hideInfoPanel();
                        updateMapScaleAndUserLocationPosition(false);
                    }
                    mapType = 1;
                    showAllParks = true;
                    if (!TextUtils.isEmpty(TransportationApp.getLocationDesc()) &&TransportationApp.getLocationDesc().equals("青岛市")) {
                        builder.target(TransportationApp.getLatLng());
                    } else {
                        builder.target(TransportationApp.getDefaultLocation());
                    }
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()), 1);
                    isFromClick = true;
                    helpSelectNearest = true;
                    llShareRootData = null;
                    presenter.requestAroundParks(mCurrentLL, 1, mBaiduMap.getMapStatus().zoom, "rd_share");
                    break;
                case R.id.rd_monthly://包月车位
                    if (llParkRoot.getVisibility() == View.VISIBLE) {
                        llParkRoot.hideInfoPanel();
                        updateMapScaleAndUserLocationPosition(false);
                    } else if (llChargeRoot.getVisibility() == View.VISIBLE) {
                        llChargeRoot.hideInfoPanel();
                        updateMapScaleAndUserLocationPosition(false);
                    }
                    mapType = 4;
                    showAllParks = true;
                    if (!TextUtils.isEmpty(TransportationApp.getLocationDesc()) &&TransportationApp.getLocationDesc().equals("青岛市")) {
                        builder.target(TransportationApp.getLatLng());
                    } else {
                        builder.target(TransportationApp.getDefaultLocation());
                    }
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()), 1);
                    isFromClick = true;
                    helpSelectNearest = true;
                    llMonthlyRootData = null;
                    presenter.requestAroundParks(mCurrentLL, 4, mBaiduMap.getMapStatus().zoom, "rd_monthly");
                    break;
            }
        }
    };

    /**
     * Every returning result arms isFirstMove, so the next camera-finish event is swallowed.
     * Request code 300 re-checks permissions and stores whether a request is still pending.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       super.onActivityResult(requestCode,resultCode,data);
        isFirstMove = true;
        switch (requestCode) {
            case 300:
                requestPermission = checkPermissions();
                break;
        }
    }

    /**
     * Returns the current mode to the caller with RESULT_OK, so the list screen can follow the
     * last mode chosen here.
     */
    @Override
    public void onBackPressed() {

        final Intent intent = new Intent();
        intent.putExtra("type", mapType);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Collects every permission that was not granted. If either location permission is among them,
     * the settings dialog appears only when no rationale is to be shown; otherwise nothing
     * happens. When both location permissions are granted, location() starts locating. For
     * example, fine granted but coarse denied still takes the denied path.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<String> denys=new ArrayList<String>();
        for(int i=0;i<permissions.length;i++){
            String permission = permissions[i];
            if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                denys.add(permission);
            }
        }

        if(denys.contains(Manifest.permission.ACCESS_FINE_LOCATION)||denys.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if(!shouldShowRationalePermissions(denys.toArray(new String[denys.size()]))) {
                showSettingDialog(this);
            }
        } else {
            location();
        }
    }


    /**
     * Created in initData, replaced in full by each non-empty charge result, and patched in place
     * by refreshMapStatus.
     */
    private List<ChargePointInfo> mChargeData;

}

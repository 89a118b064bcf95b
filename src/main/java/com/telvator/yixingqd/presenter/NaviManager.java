/*
 * Connects location updates, park and charge point searches, map markers and Baidu route
 * navigation for one map screen. The constructor registers an inner LocationListener with the
 * LocationManager instance; each fix goes to the callback when it is a DataCallback and, if not
 * null, into TransportationApp. Search requests go to ParkDataRequester with the constructor's
 * callback, while marker display and selection go to a MarkerManager that exists only after
 * setMap. The route methods do nothing until initNavi has set naviReady; after that they plan a
 * two-node route and open BNavigateActivity when the planner posts message 8000.
 */
package com.telvator.yixingqd.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.baidu.navisdk.adapter.IBaiduNaviManager;
import com.telvator.yixingqd.TransportationApp;
import com.telvator.yixingqd.account.MarkerManager;
import com.telvator.yixingqd.account.ParkDataRequester;
import com.telvator.yixingqd.location.LocationManager;
import com.telvator.yixingqd.util.FileUtil;
import com.telvator.yixingqd.util.FormatUtil;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.model.bean.AroundBusStopResponse;
import com.telvator.yixingqd.model.bean.ChargePointInfo;
import com.telvator.yixingqd.model.bean.ParkInfoBean;
import com.telvator.yixingqd.ui.activity.BNavigateActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 百度地图管理器，并定义了相应的接口
 */
public class NaviManager implements RequestHandler{
    /**
     * Both must be granted for hasPermissions to return true; initNavi asks for them on API 23 and
     * above.
     */
    private static final String[] PERMISSIONS = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Handles the park, park rule and charge point requests; replies go to the callback passed
     * with each call.
     */
    private ParkDataRequester routeService;
    /**
     * Held so that removeLocationListener can detach the same instance the constructor added.
     */
    private LocationListener locationListener;


    /**
     * Used for permission checks and to start BNavigateActivity. When permissions are missing,
     * initNavi casts it to Activity, so in that case it must be an Activity.
     */
    private Context context;
    /**
     * Every request method here passes this callback, except requestParkRules, which takes its
     * own. The location listener also reports to it.
     */
    private final BaseCallback callback;


    public NaviManager(Context context,BaseCallback callback){
        routeService = new ParkDataRequester(context);

        locationListener = new LocationListener();
        // Registration happens at construction, so fixes reach the callback as soon as the engine
        // is started. naviEngine is already set here because field initializers run before the
        // constructor body, even though the field is declared further down.
        naviEngine.addListener(locationListener);

        this.callback = callback;
        this.context = context;
    }

    /**
     * 定位结果监听
     */
    public class LocationListener extends BDAbstractLocationListener {

        /**
         * The callback sees the location before the null check, so a DataCallback can receive
         * null. Only a non-null fix is logged and then stored.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            //定位请求回调函数 location定位结果
            if (callback instanceof DataCallback){
                ((DataCallback)callback).responseData(location);
            }
            if(location != null) {
                Logger.logDebug("getAddrStr:" + location.getAddrStr() + "getLocType:" + location.getLocType());
            }
            if (location == null) {
                return;
            }

            // City, coordinates, radius and address are saved in TransportationApp. The route
            // methods read TransportationApp.getLatLng() when they are given no start point.
            String cityName = location.getCity();

            //将定位信息写入全局变量内 赋值
            TransportationApp.setLocation(location.getLatitude(),location.getLongitude(),location.getRadius(),location.getAddrStr(), cityName);
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {
            //wifi连接状态回调函数 s热点信息 i热点状态
        }
    }

    /**
     * Every NaviManager takes this instance from LocationManager.getInstance(). Start, stop, reset
     * and listener changes all act on it.
     */
    private LocationManager naviEngine = LocationManager.getInstance();

    /**
     * 导航引擎是否已初始化
     */
    private boolean naviReady;

    /**
     * Like every marker method below, this needs setMap first, since parkMarkerManager is null
     * until then.
     */
    public ParkInfoBean selectPark(Marker marker){
        return parkMarkerManager.selectPark(marker);
    }

    public void startLocating(){
        naviEngine.start();
    }
    /**
     * Stops and then resets the location engine. stopLocating only stops it, and isLocating
     * reports the engine's started state.
     */
    public void stopNavi(){
        naviEngine.stop();
        naviEngine.reset();
    }
    public void stopLocating(){
        naviEngine.stop();
    }
    /**
     * Undoes the constructor's registration. Afterwards, fixes no longer reach the callback or
     * TransportationApp through this instance.
     */
    public void removeLocationListener(){
        naviEngine.removeListener(locationListener);
    }
    public boolean isLocating(){
        return naviEngine.isStarted();
    }

    public void clearTopMarker(){
        parkMarkerManager.clearTopMarker();
    }

    public void clearPoiMarker(){
        parkMarkerManager.clearPoiMarker();
    }

    /**
     * Returns false at the first permission in PERMISSIONS not granted to this package, and true
     * only if all are granted.
     */
    private boolean hasPermissions() {
        PackageManager pm = context.getPackageManager();
        for (String perm : PERMISSIONS) {
            boolean hasPerm = (pm.checkPermission(perm, context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
            if (!hasPerm) {
                return false;
            }
        }
        return true;
    }

    /**
     * Created in setMap and replaced on each call; null before that.
     */
    private MarkerManager parkMarkerManager;







    /**
     * These overloads fill in the rest of ParkDataRequester's arguments: null for a missing around
     * point, an empty city name, and isbus false unless given.
     */
    public void requestAroundParks(LatLng currLatLng,int distance, float corner,String kw, boolean isbus){
        routeService.requestAroundParks(currLatLng, null,distance,corner,callback,kw, "",isbus);
    }

    public void requestAroundParks(LatLng currLatLng,int distance, float corner,String kw){
        routeService.requestAroundParks(currLatLng, null,distance,corner,callback,kw, "",false);
    }

    public void requestAroundParks(LatLng currLatLng,LatLng aroundLatLng,int distance, float corner,String kw){
        routeService.requestAroundParks(currLatLng, aroundLatLng,distance,corner,callback,kw, "",false);
    }

    /**
     * City search with no coordinates: both points are null and the corner value is fixed at
     * 15.0f.
     */
    public void requestAroundParks(int distance,String kw, String cityname){
        routeService.requestAroundParks(null, null ,distance,15.0f,callback,kw, cityname,false);
    }

    public void requestAroundParks(LatLng currLatLng,LatLng aroundLatLng,int distance, float corner,String kw, boolean isbus){
        routeService.requestAroundParks(currLatLng, aroundLatLng,distance,corner,callback,kw, "",isbus);
    }

    /**
     * The callback parameter shadows the field, so park rules reach the caller's listener rather
     * than the constructor's.
     */
    public void requestParkRules(String parkcode, boolean originpoicode, BaseCallback callback) {
        routeService.requestParkRules(parkcode,originpoicode,callback);
    }

    /**
     * Same as the overload below with isbus false.
     */
    public void requestChargePoints(float destdis, LatLng currLatLng, LatLng containsLatLng) {
        routeService.requestChargePoints(destdis,currLatLng,containsLatLng,callback,false);
    }

    public void requestChargePoints(float destdis, LatLng currLatLng, LatLng containsLatLng, boolean isbus) {
        routeService.requestChargePoints(destdis,currLatLng,containsLatLng,callback,isbus);
    }

    public AroundBusStopResponse.BuslistBean selectBusStop(Marker marker) {
        return parkMarkerManager.selectBusStop(marker);
    }

    public ChargePointInfo selectChargePoint(Marker marker) {
        return parkMarkerManager.selectChargePoint(marker);
    }


    /**
     * Called from initSuccess. It needs mounted external storage and a non-null download
     * directory; otherwise it returns without starting TTS. That directory and the folder name
     * yxyz are passed to initTTS along with the application context.
     */
    private void initTts() {
        String sdcardPath = "";
        //只有sd卡下面才建立navi文件夹
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            File f = FileUtil.getDownloadDir();
            if (f != null) {
                sdcardPath = f.getAbsolutePath();
            }
        }
        if (TextUtils.isEmpty(sdcardPath)) {
            return;
        }
        String mSampleDirPath = sdcardPath;
        String APP_FOLDER_NAME = "yxyz";
        String authinfo = "YOUR_TTS_APP_ID";
        BaiduNaviManagerFactory.getTTSManager().initTTS(TransportationApp.getContext(), mSampleDirPath,
                APP_FOLDER_NAME, authinfo);
    }

    /**
     * Order matters here. On API 23 and above, missing permissions trigger a request with code 1
     * and a return, so the caller must call again once they are granted. An SDK that is already
     * inited only marks naviReady. Otherwise the same storage checks as initTts apply before the
     * asynchronous init starts.
     */
    public void initNavi(Activity activity) {


        if (Build.VERSION.SDK_INT >= 23) {
            if (!hasPermissions()) {
                ((Activity) context).requestPermissions(PERMISSIONS,1);
                return;
            }
        }
        if(BaiduNaviManagerFactory.getBaiduNaviManager().isInited()){
            naviReady = true;
            return;
        }
        String sdcardPath = "";
        //只有sd卡下面才建立navi文件夹
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            File f = FileUtil.getDownloadDir();
            if (f != null) {
                sdcardPath = f.getAbsolutePath();
            }
        }
        // Without a storage path, init is skipped and naviReady stays false, so routing stays
        // disabled.
        if (TextUtils.isEmpty(sdcardPath)) {
            return;
        }
        String mSampleDirPath = sdcardPath;
        String APP_FOLDER_NAME = "yxyz";
        // init returns before the engine is ready. naviReady becomes true only in initSuccess, so
        // a route request made earlier is silently ignored.
        BaiduNaviManagerFactory.getBaiduNaviManager().init(activity, mSampleDirPath, APP_FOLDER_NAME, new IBaiduNaviManager.INaviInitListener() {
            @Override
            public void onAuthResult(int status, String msg) {

                // Status 0 counts as a passed key check; anything else is only logged with the
                // message.
                if (0 == status) {
                    Logger.logDebug("key校验成功!");
                } else {
                    Logger.logDebug("key校验失败, " + msg);
                }
            }
            @Override
            public void initStart() {
                Logger.logDebug("百度导航引擎初始化开始");
            }
            @Override
            public void initSuccess() {
                Logger.logDebug("百度导航引擎初始化成功");
                naviReady = true;
                initTts();
            }
            @Override
            public void initFailed(int code) {
                Logger.logDebug("百度导航引擎初始化失败");
            }
        });
    }

    /**
     * Needs naviReady and a non-null park. It plans a route from the start point to the park's
     * coordinates and, on message 8000, opens BNavigateActivity. Results arrive on the main thread
     * through the handler.
     */
    public void routeToPark(Activity activity,LatLng currtLatLng, String origin, ParkInfoBean mRouteplanNode) {
        if (!naviReady) {
            // 没有初始化成功，不让进行导航
            return;
        }

        if (mRouteplanNode== null) {
            return;
        }

        // A null start falls back to TransportationApp.getLatLng(), which must then be non-null
        // for the node below.
        LatLng sp = currtLatLng;
        if(sp== null) {
            sp = TransportationApp.getLatLng();
        }
        // BNRoutePlanNode takes longitude before latitude, so longitude is passed first here.
        BNRoutePlanNode sNode = new BNRoutePlanNode(sp.longitude, sp.latitude, origin,
                null, 3);
        BNRoutePlanNode eNode = new BNRoutePlanNode(mRouteplanNode.getLng(), mRouteplanNode.getLat(), mRouteplanNode.getName(),
                null, 3);

        FormatUtil.distanceMeters(sp,new LatLng(mRouteplanNode.getLat(),mRouteplanNode.getLng()));

        // The planner takes the nodes in order: start first, destination second.
        List<BNRoutePlanNode> list = new ArrayList<>();
        list.add(sNode);
        list.add(eNode);

        //算路
        BaiduNaviManagerFactory.getRoutePlanManager().routeplanToNavi(
                list,
                1,
                null,
                new Handler(Looper.getMainLooper()) {
                    // The handler uses the main looper, so these steps, including startActivity,
                    // run on the UI thread.
                    @Override
                    public void handleMessage(Message msg) {
                        int what = msg.what;
                        // Only 1003 and 8000 do more than log. Both remove the request tied to
                        // this handler, and 8000 also opens BNavigateActivity.
                        switch (what) {
                            case 1000: {
                                Logger.logDebug("算路开始");

                            }
                            break;
                            case 1002: {
                                Logger.logDebug("算路成功");
                                // 获取算路成功回调信息
                                Bundle bundle = (Bundle) msg.obj;
                                if(bundle!= null) {
                                    String strInfo = "info = " + bundle.getString("traffic_limit_info");
                                }
                            }
                            break;
                            case 1003: {
                                Logger.logDebug("算路失败");
                                // Drops the request registered with this handler, as 8000 does
                                // after success.
                                BaiduNaviManagerFactory.getRoutePlanManager().removeRequestByHandler(this);
                            }
                            break;
                            case 8000: {

                                Logger.logDebug("算路成功准备进入导航");
                                // The intent is built from the activity argument but started
                                // through the stored context. Only the start node is passed, under
                                // the key routePlanNode.
                                Intent intent = new Intent(activity, BNavigateActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("routePlanNode",sNode);
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                                BaiduNaviManagerFactory.getRoutePlanManager().removeRequestByHandler(this);

                            }
                            break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Same flow as routeToPark, but the destination uses the charge point's station longitude,
     * latitude and name.
     */
    public void routeToChargePoint(Activity activity, LatLng currlatlng, String origin, ChargePointInfo mRouteplanNode) {
        if (!naviReady) {
            // 没有初始化成功，不让进行导航
            return;
        }

        if (mRouteplanNode== null) {
            return;
        }


        // Same fallback as routeToPark: TransportationApp.getLatLng() must be non-null when
        // currlatlng is null.
        LatLng sp = currlatlng;
        if(sp== null) {
            sp = TransportationApp.getLatLng();
        }
        BNRoutePlanNode sNode = new BNRoutePlanNode(sp.longitude, sp.latitude, origin,
                null, 3);
        BNRoutePlanNode eNode = new BNRoutePlanNode(mRouteplanNode.getStation_lng(), mRouteplanNode.getStation_lat(), mRouteplanNode.getStation_name(),
                null, 3);

        List<BNRoutePlanNode> list = new ArrayList<>();
        list.add(sNode);
        list.add(eNode);

            //算路
            BaiduNaviManagerFactory.getRoutePlanManager().routeplanToNavi(
                    list,
                    1,
                    null,
                    new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            int what = msg.what;
                            switch (what) {
                                case 1000: {
                                    Logger.logDebug("算路开始");

                                }
                                break;
                                case 1002: {
                                    Logger.logDebug("算路成功");
                                    // 获取算路成功回调信息
                                    Bundle bundle = (Bundle) msg.obj;
                                    if(bundle!= null) {
                                        String strInfo = "info = " + bundle.getString("traffic_limit_info");
                                    }
                                }
                                break;
                                case 1003: {
                                    Logger.logDebug("算路失败");
                                    BaiduNaviManagerFactory.getRoutePlanManager().removeRequestByHandler(this);
                                }
                                break;
                                case 8000: {

                                    Logger.logDebug("算路成功准备进入导航");
                                    // As in routeToPark, BNavigateActivity gets only the start
                                    // node, under routePlanNode.
                                    Intent intent = new Intent(activity, BNavigateActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("routePlanNode",sNode);
                                    intent.putExtras(bundle);
                                    context.startActivity(intent);
                                    BaiduNaviManagerFactory.getRoutePlanManager().removeRequestByHandler(this);

                                }
                                break;
                                default:
                                    break;
                            }
                        }
                    });
    }



    /**
     * Must run before any show, select, clear or focus method. Each call builds a new
     * MarkerManager for the given map.
     */
    public void setMap(BaiduMap baidumap){
        parkMarkerManager = new MarkerManager(baidumap);
    }

    /**
     * Arguments go to MarkerManager.showParks unchanged and in the same order.
     */
    public void showParks(List<ParkInfoBean> parkInfoList, ParkInfoBean selectedPark, String kw, String ctp, int destdis, boolean isbus) {
        parkMarkerManager.showParks(parkInfoList, selectedPark,kw,ctp,destdis,isbus);
    }

    public void showChargePoints(List<ChargePointInfo> parkInfoList, ChargePointInfo selectedCp, String kw, String ctp, boolean isbus) {
        parkMarkerManager.showChargePoints(parkInfoList,selectedCp,kw,ctp,isbus);
    }



    public void showBusStops(List<AroundBusStopResponse.BuslistBean> parkInfoList, String kw, String ctp) {
        parkMarkerManager.showBusStops(parkInfoList, kw,ctp);
    }

    /**
     * Only the POI's location is passed on, so info must not be null.
     */
    public void showPoi(PoiInfo info,boolean focus){
        parkMarkerManager.showPoiMarker(info.location,focus);
    }

    public boolean focusIfVisible(Marker marker){
        return parkMarkerManager.focusIfVisible(marker);
    }
}

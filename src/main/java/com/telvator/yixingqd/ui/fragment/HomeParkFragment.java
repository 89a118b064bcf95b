/*
 * Runs the home tab: a banner carousel filled from the server, a pager of up to three status cards
 * for the signed-in user's cars, and shortcut tiles that open other screens. The lazy lifecycle
 * inflates the layout, registers with EventBus, finds the views, builds the park-state request and
 * wires the listeners, in that order. The request is rebuilt whenever the uid changes and is sent
 * by refreshParkStatus, with the isRequest flag allowing only one send in flight. Each result goes
 * through sortParkList into updateUserParkState and schedules the next poll as handler message
 * 10001 sixty seconds later. Resume and show start the card animations after 200 ms; pause stops
 * them after one second.
 */
package com.telvator.yixingqd.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.symetor.companybank.MainActivity;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.TransportationApp;
import com.telvator.yixingqd.adapter.BannerPagerAdapter;
import com.telvator.yixingqd.banner.BannerImageLoader;
import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.event.ToggleEvent;
import com.telvator.yixingqd.model.bean.BannerBean;
import com.telvator.yixingqd.model.bean.HomeParkStateBean;
import com.telvator.yixingqd.model.bean.PlateInfo;
import com.telvator.yixingqd.net.ApiRequest;
import com.telvator.yixingqd.net.BaseRequest;
import com.telvator.yixingqd.net.ResponseCallback;
import com.telvator.yixingqd.net.UrlSigner;
import com.telvator.yixingqd.session.TransportConfig;
import com.telvator.yixingqd.ui.activity.AroundActivity;
import com.telvator.yixingqd.ui.activity.ArrearageOrderActivity;
import com.telvator.yixingqd.ui.activity.CaptureActivity;
import com.telvator.yixingqd.ui.activity.ChargePointMapActivity;
import com.telvator.yixingqd.ui.activity.BusAroundMapActivity;
import com.telvator.yixingqd.ui.activity.HtmlActivity;
import com.telvator.yixingqd.ui.activity.LoginActivity;
import com.telvator.yixingqd.ui.activity.MyCarActivity;
import com.telvator.yixingqd.ui.activity.ParkMapActivity;
import com.telvator.yixingqd.ui.activity.ScanChargeActivity;
import com.telvator.yixingqd.ui.activity.ShareParkMapActivity;
import com.telvator.yixingqd.ui.activity.TopupActivity;
import com.telvator.yixingqd.ui.weight.HomeMenuSelectItem;
import com.telvator.yixingqd.ui.weight.ParkStateView;
import com.telvator.yixingqd.ui.weight.SwipeRefreshLayoutCompat;
import com.telvator.yixingqd.ui.weight.banner.Banner;
import com.telvator.yixingqd.ui.weight.banner.listener.BannerClickListener;
import com.telvator.yixingqd.util.CameraUtil;
import com.telvator.yixingqd.util.Logger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment is its own banner-click, pull-to-refresh, click and page-change listener; initView
 * and setListener attach it to the views.
 */
public class HomeParkFragment extends LazyFragment implements BannerClickListener,
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Banner image resources; onCreate adds one placeholder so the carousel has a page before the
     * server's pictures arrive through banner.update.
     */
    public List<Integer> images = new ArrayList<>();

    /**
     * Server picture entries in banner order; OnBannerClick indexes into this list, so it must
     * stay aligned with the images last passed to banner.update.
     */
    public List<BannerBean.PicInfoBean> bannerInfos = new ArrayList<>();
    private ViewPager mPlatePager;
    private BannerPagerAdapter mPlatePagerAdapter;
    private LinearLayout mIndicatorLayout;
    private View mIndicatorOne;
    private View mIndicatorTwo;
    private View mIndicatorThree;

    private HomeMenuSelectItem mMenuSharePark;
    private HomeMenuSelectItem mMenuAroundPark;
    private HomeMenuSelectItem mMenuChargingPile;
    private SwipeRefreshLayoutCompat swipeRefreshLayout;
    private Banner banner;

    private FrameLayout flScanSweep;
    private FrameLayout flRecharge;
    private FrameLayout flArrears;
    private FrameLayout flBus;
    private FrameLayout flReverseSeeking;
    private FrameLayout flNearby;
    private FrameLayout flMyCars;
    private FrameLayout flCCB;
    private FrameLayout flReservedPark;

    private LinearLayout llParent;

    private static final String TAG = "HomeParkFragment";

    /**
     * Request code for the QR scanner started in onClick and matched in onActivityResult.
     */
    private static final int REQUEST_SCAN_QRCODE_CODE = 1;
    /**
     * Pages of the plate pager. Card one is always present; updateUserParkState adds or removes
     * cards two and three and then notifies the adapter built from this list.
     */
    private List<ParkStateView> mPlateViewList;
    private ParkStateView parkStateViewOne;
    private ParkStateView parkStateViewTwo;
    private ParkStateView parkStateViewThree;

    public static final int REQUEST_BIND_CODE = 2;

    /**
     * The uid that mRequest was built for; refreshParkStatus compares it with the stored uid to
     * notice a login change.
     */
    private String uid;
    /**
     * Built by requestUserCarInfo only when a uid exists, and sent only by refreshParkStatus, so
     * one instance is re-sent for every poll.
     */
    private ApiRequest<HomeParkStateBean> mRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Arrays.asList(getResources().getStringArray(R.array.url));
        // Placeholder shown until requestImageInfos succeeds.
        images.add(R.mipmap.ic_banner_icon);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // The content view must exist before initView looks up views. initView must run before
        // requestUserCarInfo, because with no uid that method calls updateUserParkState, which
        // uses the pager, adapter and indicators that initView creates.
        setContentView(R.layout.fragment_home_park);
        EventBus.getDefault().register(this);
        initView();
        requestUserCarInfo();
        setListener();
    }

    /**
     * Creates all three status cards up front so updateUserParkState can bind them, but starts the
     * adapter with card one only.
     */
    private void initPlatePagerView() {
        mPlateViewList = new ArrayList<>();
        parkStateViewOne = new ParkStateView(getContext());
        parkStateViewOne.initLayoutParams();
        parkStateViewTwo = new ParkStateView(getContext());
        parkStateViewTwo.initLayoutParams();
        parkStateViewThree = new ParkStateView(getContext());
        parkStateViewThree.initLayoutParams();
        mPlatePager = (ViewPager) findViewById(R.id.vp_fm_home_park_pager);
        mIndicatorLayout = (LinearLayout) findViewById(R.id.ll_fm_home_indicator_layout);
        mIndicatorOne = findViewById(R.id.view_fm_home_indicator_one);
        mIndicatorTwo = findViewById(R.id.view_fm_home_indicator_two);
        mIndicatorThree = findViewById(R.id.view_fm_home_indicator_three);
        mPlateViewList.add(parkStateViewOne);
        mPlatePagerAdapter = new BannerPagerAdapter(mPlateViewList);
        mPlatePager.setAdapter(mPlatePagerAdapter);
        // Distinct ids for the three programmatically built cards.
        parkStateViewOne.setId(R.id.plate_view_one);
        parkStateViewTwo.setId(R.id.plate_view_two);
        parkStateViewThree.setId(R.id.plate_view_three);
    }

    private void initView() {
        banner = (Banner) findViewById(R.id.banner_content);
        mMenuSharePark = (HomeMenuSelectItem) findViewById(R.id.menu_share_park);
        mMenuAroundPark = (HomeMenuSelectItem) findViewById(R.id.menu_around_park);
        mMenuChargingPile = (HomeMenuSelectItem) findViewById(R.id.menu_charging_pile);
        flNearby = (FrameLayout) findViewById(R.id.fl_nearby);
        flBus = (FrameLayout) findViewById(R.id.fl_bus);
        flReservedPark = (FrameLayout) findViewById(R.id.fl_reserved_park);
        flReverseSeeking = (FrameLayout) findViewById(R.id.fl_reverse_seeking);
        flScanSweep = (FrameLayout) findViewById(R.id.fl_scan_sweep);
        flRecharge = (FrameLayout) findViewById(R.id.fl_recharge);
        flArrears = (FrameLayout) findViewById(R.id.fl_arrears);
        flCCB = (FrameLayout) findViewById(R.id.fl_ccb);
        flMyCars = (FrameLayout) findViewById(R.id.fl_mycars);
        swipeRefreshLayout = (SwipeRefreshLayoutCompat) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        swipeRefreshLayout.setEnabled(true);
        llParent = (LinearLayout) findViewById(R.id.ll_parent);

        initPlatePagerView();

        // Banner height is two thirds of the screen width, with the integer division done first: a
        // width of 1080 gives 360 × 2 = 720, and a width of 1000 gives 333 × 2 = 666.
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams linearParams = banner.getLayoutParams();
        linearParams.height = width / 3 * 2;
        banner.setLayoutParams(linearParams);
        // The picture request is asynchronous, so the carousel starts on the placeholder with a
        // 5000 ms page delay, and setBannerImage replaces its images when the response arrives.
        requestImageInfos();
        banner.setImages(images)
                .setImageLoader(new BannerImageLoader(R.mipmap.ic_banner_icon)).setOnBannerClickListener(this).setDelayTime(5000).start();
    }

    @Override
    public void OnBannerClick(int position) {
        // Before the server list loads, bannerInfos is empty and clicks on the placeholder page
        // are ignored.
        if (bannerInfos.size() > position) {
            HtmlActivity.launchActivity(getContext(), 106,
                    bannerInfos.get(position).getPicLink());
        }
    }

    private void refreshParkStatus(){
        // A login or logout since the request was built rebuilds it; the ToggleEvent that would
        // do so comes only from the Me tab, which may never have been opened.
        if (!TransportConfig.getInstance(getContext()).getUid().equals(uid)) {
            requestUserCarInfo();
        }
        // isRequest holds off a second send while one is in flight; both callbacks clear it. With
        // no uid nothing is sent, and the empty card set by requestUserCarInfo stays on screen.
        if(!isRequest){
            if(!TextUtils.isEmpty(uid)){
                mRequest.send();
                isRequest = true;
            }
        }
    }

    /**
     * Fetches the home pictures from a signed URL with action shouyepic. A response without a
     * picture list, or an error, leaves the current banner unchanged.
     */
    private void requestImageInfos() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("action", "shouyepic");
        String url = UrlSigner.buildSignedUrl(ApiUrls.parkPaymentUrl, param);
        Logger.logDebug("url:" + url);
        BaseRequest request = new ApiRequest<>(getActivity(), url, BannerBean.class,
                new ResponseCallback<BannerBean>() {
                    @Override
                    public void onErrorResponse(String error) {
                        String msg = "error:" + error;
                    }

                    @Override
                    public void onResponse(BannerBean response) {
                        // Drops responses that arrive after the host is finishing, so views are
                        // not touched.
                        if (isFinishing()) {
                            return;
                        }
                        // bannerInfos is replaced only when the server sends a list, so a bad
                        // reply keeps the previous pictures and their click links in step.
                        if (response != null && response.getPicInfos() != null) {
                            bannerInfos.clear();
                            bannerInfos.addAll(response.getPicInfos());
                            setBannerImage();
                        }
                    }
                });
        // 不弹ProgressDialog
        request.setShowLoading(false);
        request.send();
    }


    /**
     * Reached only from the tile in onClick after a login check. The signed parameters include the
     * user's mobile number and the current time in milliseconds as TIMESTAMP. A non-empty data
     * string in the reply is handed to MainActivity as its url extra; an empty reply or an error
     * shows the same toast.
     */
    private void requestLoadCCB() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("action", "ccbencryptor");
        param.put("MERCHANTID", "YOUR_CCB_MERCHANT_ID");
        param.put("POSID", "YOUR_CCB_POS_ID");
        param.put("BRANCHID", "371000000");
        param.put("APPID", "YOUR_CCB_APP_ID");
        param.put("APPNAME", getString(R.string.app_name));
        param.put("NUSERID", TransportConfig.getInstance(getContext()).getMobile());
        param.put("NAME", "");
        param.put("IDTYPE", "");
        param.put("USERID", "");
        param.put("TXCODE", "DS0000");
        param.put("TIMESTAMP", System.currentTimeMillis() + "");

        String url = UrlSigner.buildSignedUrl(ApiUrls.ccbEncryptorUrl, param);
        Logger.logDebug("url:" + url);
        BaseRequest request = new ApiRequest<>(getActivity(), url, HomeParkStateBean.class,
                new ResponseCallback<HomeParkStateBean>() {
                    @Override
                    public void onErrorResponse(String error) {
                        String msg = "服务端寻址失败，请重试！";
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(HomeParkStateBean response) {
                        String str = response.getData();
                        if (str != null && str.length() > 0) {
                            Intent intent = new Intent(getActivity(), MainActivity.class);
                            intent.putExtra("url", str);
                            startActivity(intent);

                        } else {
                            String msg = "服务端寻址失败，请重试！";
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        // Unlike the home requests, this one shows the loading dialog, because the user is waiting
        // to be sent to another screen.
        request.setShowLoading(true);
        request.send();
    }

    /**
     * Reads the uid fresh each time. With no uid it shows the empty card and returns without
     * rebuilding mRequest; any older request is then left unsent, because refreshParkStatus sends
     * only for a non-empty uid.
     */
    private void requestUserCarInfo() {
        uid = TransportConfig.getInstance(getContext()).getUid();
        if(TextUtils.isEmpty(uid)){
            updateUserParkState(null);
            return;
        }

        HashMap<String, String> param = new HashMap<>();
        param.put("action", "parkstate");
        param.put("uid", uid);
        String url = UrlSigner.buildSignedUrl(ApiUrls.parkPaymentUrl, param);
        Logger.logDebug("url:" + url);
        // Only builds the request. Sending is left to refreshParkStatus, so calling this from
        // setup or an event never starts a network call by itself.
        mRequest = new ApiRequest<>(getActivity(), url, HomeParkStateBean.class,
                new ResponseCallback<HomeParkStateBean>() {
                    @Override
                    public void onErrorResponse(String error) {
                        String msg = "error:" + error;
                        Logger.logError(msg);
                        // Cleared first so the next poll or a pull-to-refresh can send again after
                        // a failure.
                        isRequest = false;
                        if(swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()){
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        // Falls back to the last good state that onResponse cached app-wide; if
                        // nothing is cached yet, this null gives the empty card.
                        updateUserParkState(TransportationApp.getHomeParkState());
                        // Removing before sending keeps a single pending poll. Each response or
                        // error schedules the next refresh 60 seconds later, while the page is shown;
                        // a resume or show asks again.
                        handler.removeMessages(10001);
                        if (isResumed() && !isHidden()) {
                            handler.sendEmptyMessageDelayed(10001, 60*1000);
                        }
                    }

                    @Override
                    public void onResponse(HomeParkStateBean response) {
                        if (isFinishing()) {
                            return;
                        }
                        if(swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()){
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        isRequest = false;
                        updateUserParkState(response);
                        // Only non-null responses are cached, so the error path always shows the
                        // last real data.
                        if(response != null){
                            TransportationApp.setHomeParkState(response);
                        }
                        handler.removeMessages(10001);
                        if (isResumed() && !isHidden()) {
                            handler.sendEmptyMessageDelayed(10001, 60*1000);
                        }
                    }
                });
        // 不弹ProgressDialog
        mRequest.setShowLoading(false);
    }

    /**
     * True from a send in refreshParkStatus until either callback of mRequest runs.
     */
    private boolean isRequest = false;

    /**
     * Runs the poll tick (message 10001) and also the card-animation runnables posted on resume,
     * show and pause, so removeCallbacks on it can cancel a pending stop.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg!=null && msg.what == 10001){
                refreshParkStatus();
            }
        }
    };

    //根据服务器返回的数据，来显示对应状态的Banner
    private void updateUserParkState(HomeParkStateBean response) {
        // After sortParkList the bean and its car list are never null, so the size checks below
        // are safe to call.
        response = sortParkList(response);

        // The indicator is reset to visible on each call; the branches below hide it when at most
        // one card is shown.
        mIndicatorLayout.setVisibility(View.VISIBLE);
        List<PlateInfo> stateList = response.getCarInfo();
        if (stateList.size() > 0) {
            parkStateViewOne.setParkStatus(stateList.get(0).getState());
            parkStateViewOne.bindPlateInfo(stateList.get(0));
        } else {
            // State 3 is the card shown when the user has no cars, with no plate bound.
            parkStateViewOne.setParkStatus(3);
            if (!mPlateViewList.contains(parkStateViewOne)) {
                mPlateViewList.add(parkStateViewOne);
            }
            mIndicatorLayout.setVisibility(View.INVISIBLE);
        }

        if (!mPlateViewList.contains(parkStateViewOne)) {
            mPlateViewList.add(parkStateViewOne);
        }

        // Card two appears only when a second car exists and the first car's state is not 0; card
        // three needs a third car and a non-zero state on the second. Car states [1,1,0] give
        // three pages with the dots showing, while [0,1] gives card one only and hides the
        // indicator.
        if (stateList.size() > 1 && stateList.get(0).getState() != 0) {
            parkStateViewTwo.setParkStatus(stateList.get(1).getState());
            parkStateViewTwo.bindPlateInfo(stateList.get(1));
            if (!mPlateViewList.contains(parkStateViewTwo)) {
                mPlateViewList.add(parkStateViewTwo);
            }
            mIndicatorOne.setVisibility(View.VISIBLE);
            mIndicatorTwo.setVisibility(View.VISIBLE);
        } else {
            // Removing an absent card does nothing, so repeated updates with fewer cars are
            // harmless.
            mPlateViewList.remove(parkStateViewTwo);
            mIndicatorLayout.setVisibility(View.INVISIBLE);
        }

        if (stateList.size() > 2 && stateList.get(1).getState() != 0) {
            parkStateViewThree.setParkStatus(stateList.get(2).getState());
            parkStateViewThree.bindPlateInfo(stateList.get(2));
            if (!mPlateViewList.contains(parkStateViewThree)) {
                mPlateViewList.add(parkStateViewThree);
            }
            mIndicatorThree.setVisibility(View.VISIBLE);
        } else {
            mPlateViewList.remove(parkStateViewThree);
            mIndicatorThree.setVisibility(View.GONE);
        }
        // Needed after each change to mPlateViewList, or the pager keeps showing stale pages.
        mPlatePagerAdapter.notifyDataSetChanged();
    }

    /**
     * Always returns a non-null bean with a non-null list. Cars in state 1 come first, ordered by
     * park time; other states follow in input order, and null entries are dropped. With A(state
     * 0), B(state 1, time 500) and C(state 1, time 200), the result is C, B, A. Collections.sort
     * is stable, so equal park times keep their input order.
     */
    private HomeParkStateBean sortParkList(HomeParkStateBean response) {
        if(response == null){
            response = new HomeParkStateBean();
        }

        if (response.getCarInfo()!=null && response.getCarInfo().size() > 0) {
            List<PlateInfo> list = new ArrayList<>();
            for(PlateInfo item : response.getCarInfo()){
                if(item != null && item.getState() == 1){
                    list.add(item);
                }
            }
            if (list.size() > 1) {
                // 按照停车时间排序，最早的停车时间在最前面
                Collections.sort(list, new Comparator<PlateInfo>() {
                    @Override
                    public int compare(PlateInfo lhs, PlateInfo rhs) {
                        if (lhs.getPark_time() > rhs.getPark_time()) {
                            return 1;
                        } else if (lhs.getPark_time() == rhs.getPark_time()) {
                            return 0;
                        } else {
                            return -1;
                        }
                    }
                });
            }

            for(PlateInfo item : response.getCarInfo()){
                if(item != null && item.getState() != 1){
                    list.add(item);
                }
            }
            response.setCarInfo(list);
        }else{
            // A missing or empty list becomes an empty one, so updateUserParkState can take its
            // size without a null check.
            response.setCarInfo(new ArrayList<PlateInfo>());
        }
        return response;
    }

    /**
     * The local list shadows the images field and holds picture paths, not resource ids; an empty
     * bannerInfos leaves the carousel as it is.
     */
    private void setBannerImage() {
        if (bannerInfos.size() > 0) {
            List<String> images = new ArrayList<>();
            for (BannerBean.PicInfoBean info : bannerInfos) {
                images.add(info.getPicPath());
            }
            banner.update(images);
        }
    }

    private void setListener() {
        swipeRefreshLayout.setOnRefreshListener(this);
        flNearby.setOnClickListener(this);
        flReservedPark.setOnClickListener(this);
        flReverseSeeking.setOnClickListener(this);
        flScanSweep.setOnClickListener(this);
        flRecharge.setOnClickListener(this);
        flArrears.setOnClickListener(this);
        flBus.setOnClickListener(this);
        flCCB.setOnClickListener(this);
        flMyCars.setOnClickListener(this);

        mMenuSharePark.setOnClickListener(this);
        mMenuAroundPark.setOnClickListener(this);
        mMenuChargingPile.setOnClickListener(this);
        // Page changes drive the three indicator dots in onPageSelected.
        mPlatePager.addOnPageChangeListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SCAN_QRCODE_CODE:
                // Only this result code carries a scan result; its qr_scan_result extra is passed
                // on to ScanChargeActivity, and any other result is ignored.
                if (resultCode == 161) {
                    Bundle b = data.getExtras();
                    String qrResult = b.getString("qr_scan_result");
                    ScanChargeActivity.openActivity(getContext(), qrResult);
                }
                break;
            case REQUEST_BIND_CODE:
                // Returning with this request code re-polls park status whatever the result code
                // is; a changed uid rebuilds the request first.
                refreshParkStatus();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_share_park:
                gotoMapActivity(1);
                break;
            case R.id.menu_around_park:
                Intent intentPark = new Intent(getActivity(), ParkMapActivity.class);
                startActivity(intentPark);
                break;
            case R.id.menu_charging_pile:
                startActivity(new Intent(getActivity(), ChargePointMapActivity.class));
                break;
            // The scanner opens only when CameraUtil reports the camera usable; otherwise a toast
            // asks the user to grant camera permission.
            case R.id.fl_scan_sweep:
                if (CameraUtil.isCameraAvailable()) {
                    Intent intent = new Intent(getActivity(), CaptureActivity.class);
                    startActivityForResult(intent, REQUEST_SCAN_QRCODE_CODE);
                } else {
                    Toast.makeText(getActivity(), R.string.please_open_camera_permission, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.fl_recharge:
                // The recharge, arrears, bank and my-cars tiles each need a login; without one
                // they show a toast, open LoginActivity and return without opening their target.
                if (!TransportConfig.getInstance(getActivity()).isLoggedIn()) {
                    ToastShort(getString(R.string.please_frist_login));
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                startActivity(new Intent(getActivity(), TopupActivity.class));
                break;
            case R.id.fl_nearby:
                startActivity(new Intent(getActivity(), AroundActivity.class));
                break;
            case R.id.fl_bus:
                startActivity(new Intent(getActivity(), BusAroundMapActivity.class));
                break;
            case R.id.fl_arrears:
                if (!TransportConfig.getInstance(getActivity()).isLoggedIn()) {
                    ToastShort(getString(R.string.please_frist_login));
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                startActivity(new Intent(getActivity(), ArrearageOrderActivity.class));
                break;
            case R.id.fl_ccb:
                if (!TransportConfig.getInstance(getActivity()).isLoggedIn()) {
                    ToastShort(getString(R.string.please_frist_login));
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                requestLoadCCB();
                break;
            case R.id.fl_mycars:
                if (!TransportConfig.getInstance(getActivity()).isLoggedIn()) {
                    ToastShort(getString(R.string.please_frist_login));
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                startActivity(new Intent(getActivity(), MyCarActivity.class));

                break;
        }
    }

    /**
     * The type is passed under key_park_type; the share-park menu passes 1.
     */
    public void gotoMapActivity(int type) {
        Logger.logError("robin debug: go to ShareParkMapActivity");
        Intent intent = new Intent(getActivity(), ShareParkMapActivity.class);
        intent.putExtra("key_park_type", type);
        startActivity(intent);
    }

    /**
     * EventBus calls this on the main thread. An enabled toggle rebuilds the request for the
     * current uid, and the next refreshParkStatus sends it; a disabled toggle is ignored here, and
     * a logout is caught by the uid check in refreshParkStatus.
     */
    public void onEventMainThread(ToggleEvent event) {
        if (!isFinishing()) {
            if (event.getEnabled()) {
                requestUserCarInfo();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Position 0 highlights dot one, position 1 highlights dot two, and anything else
        // highlights dot three.
        if (position == 0) {
            mIndicatorOne.setBackgroundResource(R.drawable.white_radius);
            mIndicatorTwo.setBackgroundResource(R.drawable.gray_radius);
        } else if (position == 1) {
            mIndicatorOne.setBackgroundResource(R.drawable.gray_radius);
            mIndicatorTwo.setBackgroundResource(R.drawable.white_radius);
            mIndicatorThree.setBackgroundResource(R.drawable.gray_radius);
        } else {
            mIndicatorTwo.setBackgroundResource(R.drawable.gray_radius);
            mIndicatorThree.setBackgroundResource(R.drawable.white_radius);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onFragmentStartLazy() {
        super.onFragmentStartLazy();
        /**
         * 开始轮播
         */
        banner.startAutoPlay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending poll so refreshParkStatus cannot run after the fragment is destroyed.
        handler.removeMessages(10001);
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        handler.removeMessages(10001);
        // Balances the register in onCreateViewLazy, so events stop reaching a fragment whose
        // views are gone.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onFragmentStopLazy() {
        super.onFragmentStopLazy();
        /**
         * 结束轮播
         */
        banner.stopAutoPlay();
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        // Skipped while hidden; onHiddenChanged does the same work when the fragment is shown.
        if (!isHidden()) {
            refreshParkStatus();
            // Cancels a stop posted by onPauseLazy less than a second ago, so a quick pause and
            // resume doesn't stop the animation it is about to restart.
            handler.removeCallbacks(mHideRunnable);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    parkStateViewOne.startDiffuse();
                    parkStateViewTwo.startDiffuse();
                    parkStateViewThree.startDiffuse();
                }
            }, 200);

        }
    }

    @Override
    protected void onPauseLazy() {
        super.onPauseLazy();
        // Stops polling while paused; the animations stop one second later unless a resume cancels
        // mHideRunnable first.
        handler.removeMessages(10001);
        handler.postDelayed(mHideRunnable, 1000);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment mirrors onResumeLazy. Hiding it only cancels the poll and does not
        // post mHideRunnable.
        if (!hidden) {
            refreshParkStatus();
            handler.removeCallbacks(mHideRunnable);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    parkStateViewOne.startDiffuse();
                    parkStateViewTwo.startDiffuse();
                    parkStateViewThree.startDiffuse();
                }
            }, 200);
        } else{
            handler.removeMessages(10001);
        }
    }

    /**
     * Kept as one shared instance so that removeCallbacks in resume and show can cancel it.
     */
    private Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            parkStateViewOne.stopDiffuse();
            parkStateViewTwo.stopDiffuse();
            parkStateViewThree.stopDiffuse();
        }
    };


    @Override
    public void onRefresh() {
        // Pull-to-refresh re-sends the park-state and picture requests; the spinner is cleared
        // only in the park-state callbacks.
        refreshParkStatus();
        requestImageInfos();
    }
}

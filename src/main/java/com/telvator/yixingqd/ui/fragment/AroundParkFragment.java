/*
 * Shows one of four nearby lists, chosen by the "type" argument: car parks, shared spaces, charge
 * points or monthly spaces. On view creation the fragment reads type, binds the matching adapter
 * to a single ListView, and sends a signed request built from the location cached in ParkCache.
 * Each response callback stops the swipe spinner, refills only its own list and switches a shared
 * panel between the network-error and empty states. Pull-to-refresh, the retry button and a
 * network-change event all rerun the same request, and a charge-count event patches charge point
 * entries in place. EventBus registration lasts from view creation to view destruction.
 */
package com.telvator.yixingqd.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.TransportationApp;
import com.telvator.yixingqd.cache.ParkCache;
import com.telvator.yixingqd.event.EventMessage;
import com.telvator.yixingqd.util.FormatUtil;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.session.TransportConfig;
import com.telvator.yixingqd.model.bean.AroundShareParksBean;
import com.telvator.yixingqd.model.bean.ChargePointInfo;
import com.telvator.yixingqd.model.bean.ChargePointInfoBean;
import com.telvator.yixingqd.model.bean.ParkInfoBean;
import com.telvator.yixingqd.net.ApiRequest;
import com.telvator.yixingqd.net.ResponseCallback;
import com.telvator.yixingqd.net.UrlSigner;
import com.telvator.yixingqd.adapter.AroundParkAdapter;
import com.telvator.yixingqd.adapter.ChargePointAdapter;
import com.telvator.yixingqd.adapter.ShareParkAdapter;
import com.telvator.yixingqd.adapter.SharePointAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 周边停车场、共享车位、充电桩及月租车位列表的Fragment
 *
 */
public class AroundParkFragment extends LazyFragment implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
    /**
     * Single list view for all modes; initView sets on it only the adapter for the current type.
     */
    private ListView mAroundParkLv;
    /**
     * Selects the mode: 0 nearby parks, 1 shared spaces, 2 charge points, 3 monthly spaces; it
     * stays 0 when no arguments are supplied.
     */
    private int type;
    /**
     * Backing list of the type-0 adapter, filled by getAroundParks with parkType 2.
     */
    private ArrayList<ParkInfoBean> mParkList = new ArrayList<ParkInfoBean>();
    private AroundParkAdapter aroundAdapter;

    private SwipeRefreshLayout mRefreshLayout;
    private ShareParkAdapter shareAdapter;
    private SharePointAdapter monthlyAdapter;

    /**
     * Backing lists for types 1, 2 and 3; like mParkList they are never reassigned, only cleared
     * and refilled before the adapter is notified.
     */
    private ArrayList<ParkInfoBean> mShareList = new ArrayList<ParkInfoBean>();
    private ArrayList<ChargePointInfo> mChargeList = new ArrayList<ChargePointInfo>();
    private ArrayList<ParkInfoBean> mMonthList = new ArrayList<ParkInfoBean>();
    private ChargePointAdapter chargeAdapter;
    /**
     * One panel serves every mode for both the network-error and empty-data states; mErrorIv,
     * mErrorTv and btnRefresh are switched to suit each state.
     */
    private LinearLayout mErrorLt;
    private TextView mErrorTv;
    private ImageView mErrorIv;
    private Button btnRefresh;

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int
            visibleItemCount, int totalItemCount) {

    }

    /**
     * Enables pull-to-refresh only when the list is at its top. The first child's top offset turns
     * negative once it has scrolled partly out of view, which disables the swipe so scrolling back
     * up is not taken as a refresh; with no children the swipe stays enabled.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        View firstItemView = mAroundParkLv.getChildAt(0);
        if (firstItemView != null) {
            int top =
                    (mAroundParkLv == null || mAroundParkLv.getChildCount() == 0) ? 0 : firstItemView
                            .getTop();
            mRefreshLayout.setEnabled(top >= 0);
        } else {
            mRefreshLayout.setEnabled(true);
        }
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    /**
     * Looks views up in the inflated layout, so setContentView must run first; then starts the
     * first request for the current type and sets the matching adapter. Example: type 3 requests
     * parkType 4 and binds SharePointAdapter over mMonthList. A type outside 0-3 sets no adapter
     * and sends nothing.
     */
    private void initView() {
        mErrorLt = (LinearLayout) findViewById(R.id.lt_error);
        btnRefresh = (Button) findViewById(R.id.btn_refresh);
        btnRefresh.setOnClickListener(this);
        mErrorTv = (TextView) findViewById(R.id.tv_error);
        mErrorIv = (ImageView) findViewById(R.id.iv_error);
        mAroundParkLv = (ListView) findViewById(R.id.around_park_lv);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.sw_fm_around_park_layout);

        switch (type) {
            case 0:
                getAroundParks(ParkCache.getInstance().getLocation(), 2);
                aroundAdapter = new AroundParkAdapter(getActivity(), mParkList);
                mAroundParkLv.setAdapter(aroundAdapter);
                break;
            case 1:
                getAroundParks(ParkCache.getInstance().getLocation(), 1);
                shareAdapter = new ShareParkAdapter(getActivity(), mShareList);
                mAroundParkLv.setAdapter(shareAdapter);
                break;
            case 2:
                getAroundChargePoint(ParkCache.getInstance().getLocation());
                chargeAdapter = new ChargePointAdapter(getActivity(), mChargeList);
                mAroundParkLv.setAdapter(chargeAdapter);
                break;
            case 3:
                getAroundParks(ParkCache.getInstance().getLocation(), 4);
                monthlyAdapter = new SharePointAdapter(getActivity(), mMonthList);
                mAroundParkLv.setAdapter(monthlyAdapter);
                break;
        }

        // The scroll listener drives the swipe enablement in onScrollStateChanged.
        mAroundParkLv.setOnScrollListener(this);
        mRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Notifies the current adapter, then resends the request for the type; the request callbacks
     * clear and refill the list. Used by swipe refresh, the retry button and network-change
     * events.
     */
    private void refreshData() {
        switch (type) {
            case 0:
                aroundAdapter.notifyDataSetChanged();
                getAroundParks(ParkCache.getInstance().getLocation(), 2);
                break;
            case 1:
                shareAdapter.notifyDataSetChanged();
                getAroundParks(ParkCache.getInstance().getLocation(), 1);
                break;
            case 2:
                chargeAdapter.notifyDataSetChanged();
                getAroundChargePoint(ParkCache.getInstance().getLocation());
                break;
            case 3:
                monthlyAdapter.notifyDataSetChanged();
                getAroundParks(ParkCache.getInstance().getLocation(), 4);
                break;
        }
    }

    /**
     * Requests charge points around latLng and does nothing when no location is cached.
     * Coordinates are formatted through FormatUtil, and UrlSigner builds the URL from the
     * parameter map.
     */
    public void getAroundChargePoint(LatLng latLng) {
        if (null == latLng) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "chargeinfo");
        params.put("lat", FormatUtil.formatSixDecimals(latLng.latitude));
        params.put("lng", FormatUtil.formatSixDecimals(latLng.longitude));
        params.put("scale", String.valueOf(17));
        params.put("version", TransportationApp.getVersionCode());
        params.put("uin", TransportConfig.getInstance(getActivity()).getUid());

        String url = UrlSigner.buildSignedUrl(ApiUrls.chargeUrl, params);
        Logger.logDebug("url:" + url);
        ApiRequest<ChargePointInfoBean> shopRequest = new ApiRequest<ChargePointInfoBean>(getActivity(), url, ChargePointInfoBean.class, new ResponseCallback
                <ChargePointInfoBean>() {

            // On failure the charge list is emptied so stale entries disappear, and the panel
            // shows the network-error image with the retry button visible.
            @Override
            public void onErrorResponse(String errorMsg) {
                if (isFinishing()) {
                    return;
                }
                if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
                    mRefreshLayout.setRefreshing(false);
                }
                mChargeList.clear();
                chargeAdapter.notifyDataSetChanged();
                mErrorLt.setVisibility(View.VISIBLE);
                btnRefresh.setVisibility(View.VISIBLE);
                mErrorIv.setImageResource(R.mipmap.ic_network_error);
                mErrorTv.setText(R.string.str_network_error);
            }

            // Replaces the list with the response data; a null or empty data list leaves it empty
            // and shows the empty state with the retry button hidden.
            @Override
            public void onResponse(ChargePointInfoBean chargePointInfoBean) {
                if (isFinishing()) {
                    return;
                }
                if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
                    mRefreshLayout.setRefreshing(false);
                }

                mChargeList.clear();
                if (chargePointInfoBean.getData() != null && chargePointInfoBean.getData().size() > 0) {
                    mErrorLt.setVisibility(View.GONE);
                    mChargeList.addAll(chargePointInfoBean.getData());
                } else {
                    mErrorLt.setVisibility(View.VISIBLE);
                    mErrorIv.setImageResource(R.mipmap.ic_date_empty);
                    btnRefresh.setVisibility(View.GONE);
                    mErrorTv.setText(R.string.str_data_empty);
                }

                chargeAdapter.notifyDataSetChanged();
            }
        });
        shopRequest.setShowLoading(true);//显示加载框
        shopRequest.send();
    }

    /**
     * Requests parks of one kind around latLng. The caller's parkType selects the target list and
     * is also translated to the server's parktype: 1 sends 4, 4 sends 3, and any other value is
     * sent unchanged, so type 0's parkType 2 sends 2. The callbacks capture the final parkType to
     * route their results.
     */
    public void getAroundParks(LatLng latLng, final int parkType) {
        if (null == latLng) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "getpnrpark");
        int pType;
        switch (parkType) {
            case 1:
                pType = 4;
                break;
            case 4:
                pType = 3;
                break;
            default:
                pType = parkType;
                break;
        }
        params.put("parktype", String.valueOf(pType));
        // Fixed values sent with every park query; unlike the charge request, coordinates here go
        // through String.valueOf.
        params.put("payable", String.valueOf(1));
        params.put("lat", String.valueOf(latLng.latitude));
        params.put("lng", String.valueOf(latLng.longitude));
        params.put("p", "android");
        params.put("scale", String.valueOf(17));
        params.put("v", String.valueOf(2021022601));

        String url = UrlSigner.buildSignedUrl(ApiUrls.parkUrl, params);
        Logger.logDebug("url:" + url);
        ApiRequest<AroundShareParksBean> shopRequest = new ApiRequest<AroundShareParksBean>(getActivity(), url, AroundShareParksBean.class, new ResponseCallback
                <AroundShareParksBean>() {

            // A network failure shows the retry state and empties only the list matching parkType;
            // any parkType other than 1 or 4 clears the nearby park list.
            @Override
            public void onErrorResponse(String errorMsg) {
                if (isFinishing()) {
                    return;
                }
                if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
                    mRefreshLayout.setRefreshing(false);
                }
                mErrorLt.setVisibility(View.VISIBLE);
                btnRefresh.setVisibility(View.VISIBLE);
                mErrorIv.setImageResource(R.mipmap.ic_network_error);
                mErrorTv.setText(R.string.str_network_error);
                if (parkType == 1) {
                    mShareList.clear();
                    shareAdapter.notifyDataSetChanged();
                } else if (parkType == 4){
                    mMonthList.clear();
                    monthlyAdapter.notifyDataSetChanged();
                } else {
                    mParkList.clear();
                    aroundAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onResponse(AroundShareParksBean sharePointInfoBean) {
                if (isFinishing()) {
                    return;
                }
                if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
                    mRefreshLayout.setRefreshing(false);
                }
                if (parkType == 1) {
                    mShareList.clear();
                } else if (parkType == 4){
                    mMonthList.clear();
                } else {
                    mParkList.clear();
                }

                if (sharePointInfoBean != null && sharePointInfoBean.getData() != null && sharePointInfoBean.getData()
                        .size() > 0) {
                    mErrorLt.setVisibility(View.GONE);
                    // Only parkTypes 1, 4 and 2 copy data into a list.
                    switch (parkType) {
                        case 1:
                            mShareList.addAll(sharePointInfoBean.getData());
                            break;
                        case 4:
                            mMonthList.addAll(sharePointInfoBean.getData());
                            break;
                        case 2:
                            mParkList.addAll(sharePointInfoBean.getData());
                            break;
                    }
                } else {
                    mErrorLt.setVisibility(View.VISIBLE);
                    mErrorIv.setImageResource(R.mipmap.ic_date_empty);
                    btnRefresh.setVisibility(View.GONE);
                    mErrorTv.setText(R.string.str_data_empty);
                }

                // Notification mirrors the clearing branches, so the adapter whose list was
                // cleared is the one refreshed.
                if (parkType == 1) {
                    shareAdapter.notifyDataSetChanged();
                } else if (parkType == 4){
                    monthlyAdapter.notifyDataSetChanged();
                } else {
                    aroundAdapter.notifyDataSetChanged();
                }
            }
        });
        shopRequest.setShowLoading(true);//显示加载框
        shopRequest.send();
    }

    /**
     * Builds a new fragment with its arguments; location must be non-null because its fields are
     * read. Of the stored keys, this class reads back only "type", and requests use the ParkCache
     * location instead.
     */
    public AroundParkFragment newInstance(int type, LatLng location) {
        AroundParkFragment fragment = new AroundParkFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putDouble("latitude", location.latitude);
        bundle.putDouble("longitude", location.longitude);
        bundle.putParcelable("latLng", location);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The retry button reruns the request for the current type.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_refresh:
                refreshData();
                break;
        }
    }

    /**
     * The layout is set before anything else so view lookups succeed, and arguments are read
     * before initView because initView branches on type.
     */
    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_around_park);

        if(getArguments() !=null){
            type = getArguments().getInt("type");
        }

        initView();
        // Paired with the unregister in onDestroyViewLazy, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * EventBus calls this on the main thread for each posted EventMessage; it returns early when
     * isFinishing() reports true.
     */
    public void onEventMainThread(EventMessage event) {
        if (isFinishing()) {
            return;
        }
        if (event.type == EventMessage.EventType.NETWORK_CHANGE) {
            // Refreshes only while the app's auto-refresh flag is false and sets the flag to true
            // first, so further network changes cause no refresh while the flag stays true.
            if (!TransportationApp.isAutoRefresh()) {
                TransportationApp.setAutoRefresh(true);
                refreshData();
            }
        } else if (event.type == EventMessage.EventType.CHARGE_COUNT_REFRESH) {
            // Matches charge points whose station id equals event.message and writes arg3 through
            // setDcable and arg2 through setAcable; every match is updated, then the adapter is
            // notified once. In modes other than 2, chargeAdapter is null and nothing happens.
            if (!TextUtils.isEmpty(event.message)) {
                if (mChargeList != null && chargeAdapter != null) {
                    for (ChargePointInfo info : mChargeList) {
                        if (info != null) {
                            if (info.getStation_id().equals(event.message)) {
                                info.setDcable(event.arg3);
                                info.setAcable(event.arg2);
                            }
                        }
                    }
                    chargeAdapter.notifyDataSetChanged();
                }
            }
        }
    }


    @Override
    protected void onFragmentStartLazy() {
        super.onFragmentStartLazy();

    }

    @Override
    protected void onFragmentStopLazy() {
        super.onFragmentStopLazy();
    }

    @Override
    protected void onPauseLazy() {
        super.onPauseLazy();
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
    }

}

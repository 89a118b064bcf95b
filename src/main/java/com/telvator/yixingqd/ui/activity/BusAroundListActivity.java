/*
 * Shows a deduplicated list of bus stops and routes near a location, and lets the user open a
 * stop's details or start navigation to it. On start, initData either uses a bus list passed in
 * the launching intent or requests one from the server around the current position. A POI search
 * result can re-center that request on a found place, and the refresh button repeats the
 * current-position request. Each server list goes through screenData into the shared mData list,
 * and setData binds that list to a new RecyclerView adapter. One click listener serves the toolbar
 * menu, the search bar, the refresh button and each row's go-to button, while the NaviManager
 * presenter plans routes.
 */
package com.telvator.yixingqd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.TransportationApp;
import com.telvator.yixingqd.util.FormatUtil;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.model.bean.AroundBusStopResponse;
import com.telvator.yixingqd.model.bean.AroundShareParksBean;
import com.telvator.yixingqd.model.bean.ChargePointInfoBean;
import com.telvator.yixingqd.model.bean.ParkInfoBean;
import com.telvator.yixingqd.model.bean.RecyclerViewHolder;
import com.telvator.yixingqd.adapter.BaseRecyclerAdapter;
import com.telvator.yixingqd.presenter.DataCallback;
import com.telvator.yixingqd.presenter.NaviManager;
import com.telvator.yixingqd.net.ApiRequest;
import com.telvator.yixingqd.net.ResponseCallback;
import com.telvator.yixingqd.net.UrlSigner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Passes itself to the NaviManager it builds in providePresenter, which is why the
 * DataCallback<BDLocation> methods below are implemented here.
 */
public class BusAroundListActivity extends BaseSearchCompatActivity<NaviManager> implements DataCallback<BDLocation> {

    private RecyclerView mRecyclerView;

    private BaseRecyclerAdapter<AroundBusStopResponse.BuslistBean> mAdapter;

    /**
     * Bus data handed in through the launching intent under the key "data"; it is read only in
     * initData.
     */
    private AroundBusStopResponse mAroundBusStopData;
    //附近公交停车
    private ApiRequest mAroundRequest;
    //搜索目的地
    private PoiSearch mPoiSearch;

    /**
     * Deduplicated rows shown by the adapter. It is created once in initData and then cleared and
     * refilled in place by screenData, so any adapter built over it sees the same list object.
     */
    private List<AroundBusStopResponse.BuslistBean> mData;

    @Override
    protected void initData(Bundle savedInstanceState) {
        mData = new ArrayList<>();
        // Registers the POI listener and calls presenter.initNavi, so presenter must already have
        // been set by initView.
        initialize();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        tvMenu.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.ic_map), null, null);
        tvMenu.setText(R.string.str_map);
        Intent intent = getIntent();
        if (intent != null) {
            mAroundBusStopData = intent.getParcelableExtra("data");
            // A non-empty list passed in is shown directly and no request is sent. A missing
            // extra, a null list or an empty list falls through to a network load around the
            // current position.
            if (mAroundBusStopData != null && mAroundBusStopData.getBuslist() != null && mAroundBusStopData.getBuslist().size() > 0) {
                screenData(mAroundBusStopData.getBuslist());
                setData();
            } else {
                // Passes the current position as the move point too, so both coordinate pairs in
                // the request are the same.
                loadAroundBusStopData(String.valueOf(TransportationApp.getLongitude()), String.valueOf(TransportationApp.getLatitude()));
            }
        } else {
            loadAroundBusStopData(String.valueOf(TransportationApp.getLongitude()), String.valueOf(TransportationApp.getLatitude()));
        }
    }

    private void initialize() {
        //初始化PoiSearch
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(mPoiSearchResultListener);
        //初始化导航
        presenter.initNavi(this);
    }

    /**
     * 获取周边公交停车
     */
    private void loadAroundBusStopData(String moveLng, String moveLat) {
        // lng and lat always carry the current device position from TransportationApp. move_lng
        // and move_lat carry the point to search around, which is either the current position or a
        // POI location.
        Map<String, String> parameter = new HashMap<>();
        parameter.put("action", "getbusinfo");
        parameter.put("lng", String.valueOf(TransportationApp.getLongitude()));
        parameter.put("lat", String.valueOf(TransportationApp.getLatitude()));
        parameter.put("move_lng", moveLng);
        parameter.put("move_lat", moveLat);
        parameter.put("Range", String.valueOf(2000));

        String url = UrlSigner.buildSignedUrl(ApiUrls.carInterApiUrl, parameter);
        Logger.logInfo(url);
        // The result arrives in mAroundVolleyResponse. The field holds only the latest request,
        // and a new call replaces it without any cancel here.
        mAroundRequest = new ApiRequest<AroundBusStopResponse>(this, url, AroundBusStopResponse.class, mAroundVolleyResponse);
        mAroundRequest.setTimeout(20000);
        mAroundRequest.setShowLoading(true);
        mAroundRequest.send();
    }

    /**
     * 获取周边公交停车回调
     */
    private ResponseCallback<AroundBusStopResponse> mAroundVolleyResponse = new ResponseCallback<AroundBusStopResponse>() {
        @Override
        public void onResponse(AroundBusStopResponse aroundShareBikeResponse) {
            // A null response, a null list and an empty list are all treated alike. The abnormal
            // view is shown with (true, false), and mData and the adapter keep their old contents.
            if (aroundShareBikeResponse != null && aroundShareBikeResponse.getBuslist() != null && aroundShareBikeResponse.getBuslist().size() > 0) {
                screenData(aroundShareBikeResponse.getBuslist());
                setData();
            } else {
                refreshAbnormalView(true, false);
            }
        }

        @Override
        public void onErrorResponse(String error) {
            // Request failures use the other flag pair, (false, true), on the same abnormal view.
            refreshAbnormalView(false, true);
        }
    };

    /**
     * Keeps the first entry for each station-and-route pair, in input order. Example: input
     * [S1/R1, S1/R2, S1/R1, S2/R1] yields [S1/R1, S1/R2, S2/R1], because only the third entry
     * matches one already kept.
     */
    private void screenData(List<AroundBusStopResponse.BuslistBean> responseList) {
        mData.clear();
        for (AroundBusStopResponse.BuslistBean responseBean : responseList) {
            boolean isAddResponseBean = false;
            // The first entry is added without comparison. Each later entry starts as a candidate
            // and is dropped at the first kept entry with the same station and route.
            if (mData.size() > 0) {
                isAddResponseBean = true;
                for (AroundBusStopResponse.BuslistBean buslistBean : mData) {
                    try {
                        if (isSameRoute(responseBean, buslistBean)) {
                            isAddResponseBean = false;
                            break;
                        }
                    } catch (Exception e) {
                        Logger.logError(e.toString());
                        isAddResponseBean = false;
                    }
                }
            } else {
                mData.add(responseBean);
                continue;
            }
            if (isAddResponseBean) {
                mData.add(responseBean);
            }
        }
    }

    /**
     * Calls equals on a's names, so a null station or route name on a throws, which screenData
     * catches. A null name on b just gives false.
     */
    private boolean isSameRoute(AroundBusStopResponse.BuslistBean a, AroundBusStopResponse.BuslistBean b) {
        return a.getStationName().equals(b.getStationName()) && a.getRouteName().equals(b.getRouteName());
    }

    private void setData() {
        // Builds a fresh adapter on every call instead of updating the old one. It wraps mData
        // itself, so rows show whatever screenData last put there.
        mAdapter = new BaseRecyclerAdapter<AroundBusStopResponse.BuslistBean>(this, mData) {

            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_act_bus_list_recycler;
            }

            @Override
            public void convert(RecyclerViewHolder holder, int position, AroundBusStopResponse.BuslistBean buslistBean) {
                holder.setText(R.id.tv_item_bus_list_name, buslistBean.getStationName());
                holder.setText(R.id.tv_item_bus_list_distance, FormatUtil.formatDistance(buslistBean.getNewDistance()));
                holder.setText(R.id.tv_item_bus_list_address, buslistBean.getStationMemo());
                // Every row hides the no-bus label and shows the route view filled with the
                // entry's route name.
                holder.getView(R.id.tv_act_bus_list_no_bus).setVisibility(View.GONE);
                holder.getView(R.id.bsv_act_bus_list_bus_show_view).setVisibility(View.VISIBLE);
                holder.setBusShowText(mContext, R.id.bsv_act_bus_list_bus_show_view, buslistBean.getRouteName());
                // The entry is stored as the tag on both the go-to button and the whole row, so
                // the shared click listeners can read it back without looking up a position.
                holder.setTag(R.id.iv_item_bus_list_goto, buslistBean);
                holder.setOnClickListener(R.id.iv_item_bus_list_goto, mOnClickListener);
                holder.itemView.setTag(buslistBean);
                holder.itemView.setOnClickListener(mItemOnClickListener);
            }

        };
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * 搜索目的地结果监听
     */
    private OnGetPoiSearchResultListener mPoiSearchResultListener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult poiResult) {
            if (poiResult == null) {
                Toast.makeText(BusAroundListActivity.this, R.string.poi_no_result, Toast.LENGTH_SHORT).show();
                return;
            }
            Logger.logError("onGetPoiResult:" + poiResult.error);
            if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
                List<PoiInfo> allPoi = poiResult.getAllPoi();
                if (allPoi != null) {
                    // Counts the POIs skipped because they have no location. The request goes out
                    // for the first POI that has one, and the loop stops there.
                    int i = 0;
                    for (PoiInfo poi : allPoi) {
                        LatLng entryPointLatLng = poi.location;
                        if (entryPointLatLng != null) {
                            loadAroundBusStopData(String.valueOf(entryPointLatLng.longitude), String.valueOf(entryPointLatLng.latitude));
                            break;
                        }
                        i++;
                    }
                    // i equals the list size only when no POI had a location, including an empty
                    // list where both are 0, and only then is the destination-undefined message
                    // shown. Example: POIs with locations null, set, set send a request for the
                    // second, i stays 1 against a size of 3, and no message appears.
                    if (allPoi.size() == i) {
                        Toast.makeText(BusAroundListActivity.this, R.string.destination_undefined, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(BusAroundListActivity.this, R.string.poi_no_result, Toast.LENGTH_SHORT).show();
                }
            } else if (poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                Toast.makeText(BusAroundListActivity.this, "没有任何查询结果！", Toast.LENGTH_SHORT).show();
            } else if (poiResult.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
            } else {
                Toast.makeText(BusAroundListActivity.this, "搜索出错了！", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult result) {

        }

        @Override
        public void onGetPoiDetailResult(PoiDetailSearchResult result) {

        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult result) {

        }
    };

    private View.OnClickListener mItemOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the stop's detail screen with the entry that convert tagged on the row. A view
            // without a tag does nothing.
            AroundBusStopResponse.BuslistBean tag = (AroundBusStopResponse.BuslistBean) v.getTag();
            if (tag != null) {
                BusInfoListActivity.openActivity(BusAroundListActivity.this, tag);
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Returns RESULT_OK with an empty intent and closes, so the calling screen decides
                // what the map button leads to.
                case R.id.tv_menu:
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case R.id.rl_search:
                    Intent searchIntent = new Intent(BusAroundListActivity.this, SearchActivity.class);
                    searchIntent.putExtra("param_city", TransportationApp.getLocationDesc());
                    searchIntent.putExtra("page_type", 1);
                    // The chosen result comes back to onActivityResult, which here only passes it
                    // to the superclass.
                    BusAroundListActivity.this.startActivityForResult(searchIntent, REQUEST_CODE_SUGGEST);
                    break;
                case R.id.iv_item_bus_list_goto:
                    // Builds a ParkInfoBean from the tagged stop so that routeToPark can plan a
                    // route from the current position to it. Note that LatLng takes latitude
                    // first.
                    AroundBusStopResponse.BuslistBean buslistBean = (AroundBusStopResponse.BuslistBean) v.getTag();
                    if (buslistBean != null) {
                        ParkInfoBean bikeParkInfoData = new ParkInfoBean();
                        bikeParkInfoData.setLng(Double.valueOf(buslistBean.getLongitude()));
                        bikeParkInfoData.setLat(Double.valueOf(buslistBean.getLatitude()));
                        bikeParkInfoData.setName(buslistBean.getStationName());
                        presenter.routeToPark(BusAroundListActivity.this, new LatLng(TransportationApp.getLatitude(), TransportationApp.getLongitude()), TransportationApp.getLocationAddress(), bikeParkInfoData);
                    }
                    break;
                case R.id.btn_refresh:
                    // Refresh always searches around the current position and drops any POI
                    // location used earlier.
                    loadAroundBusStopData(String.valueOf(TransportationApp.getLongitude()), String.valueOf(TransportationApp.getLatitude()));
                    break;
            }
        }
    };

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
    protected int getLayoutId() {
        return R.layout.activity_bus_list;
    }

    @Override
    protected void initView() {
        super.initView();
        // BaseSearchCompatActivity does not make the presenter; initData uses it.
        presenter = providePresenter();
        // initData sets a layout manager on this view, so the view must be looked up here first.
        mRecyclerView = (RecyclerView) findViewById(R.id.rl_act_bus_list_recycler);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void setListener() {
        super.setListener();
        // All three views share mOnClickListener, which tells them apart by view id.
        tvMenu.setOnClickListener(mOnClickListener);
        mRlSearch.setOnClickListener(mOnClickListener);
        btnRefresh.setOnClickListener(mOnClickListener);
    }

    @Override
    protected NaviManager providePresenter() {
        return new NaviManager(this, this);
    }

    @Override
    public void responseChargePoint(ChargePointInfoBean chargePoint) {

    }

    @Override
    public void responseData(BDLocation bdLocation) {

    }

    @Override
    public void responseError(String msg) {

    }

    @Override
    public void responseParks(AroundShareParksBean shareParksBean) {

    }

    public void showLoading() {

    }

    public void hideLoading() {

    }

    /**
     * Packs the route start node as a Serializable under "routePlanNode" and opens the navigation
     * screen with it.
     */
    public void responseRoutePlanNode(BNRoutePlanNode sNode) {
        Intent intent = new Intent(this, BNavigateActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("routePlanNode", sNode);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_around, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Releases the POI search that initialize created, and nulls the field so that a repeated
        // call skips it.
        if (mPoiSearch != null) {
            mPoiSearch.destroy();
            mPoiSearch = null;
        }
        super.onDestroy();
    }
}

/*
 * Shows one direction of a bus route as a list of stops, with live bus markers and arrival counts
 * for a selected stop. initData reads the route from the intent, builds the adapter and requests
 * the stop list. onResponse keeps the first result and setListData picks the direction. setAllData
 * fills mData, picks the nearest and selected rows, and asks for bus positions; the first
 * positions reply per rebuild fetches arrivals for the selected stop and scrolls to it. Row taps
 * and the reverse icon change the shared index fields and refetch, and the adapter redraws from
 * mData, mRelBusList and those indices.
 */
package com.telvator.yixingqd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.TransportationApp;
import com.telvator.yixingqd.adapter.BaseRecyclerAdapter;
import com.telvator.yixingqd.presenter.NaviManager;
import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.model.bean.AroundBusStopResponse;
import com.telvator.yixingqd.model.bean.BusListResponse;
import com.telvator.yixingqd.model.bean.BusRealPlaceResponse;
import com.telvator.yixingqd.model.bean.RecyclerViewHolder;
import com.telvator.yixingqd.model.bean.RouteStopListResponse;
import com.telvator.yixingqd.net.ApiRequest;
import com.telvator.yixingqd.net.ResponseCallback;
import com.telvator.yixingqd.net.UrlSigner;
import com.telvator.yixingqd.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own ResponseCallback only for the stop-list request sent in getRouteStopInfoList;
 * the position and arrival requests use separate callbacks.
 */
public class RouteRealTimeActivity extends BaseTitleCompatActivity<NaviManager> implements View.OnClickListener, ResponseCallback<RouteStopListResponse> {

    private TextView mStartView;
    private TextView mArriveView;
    private TextView mInfoView;
    private ImageView mReverseView;
    private RecyclerView mRecyclerView;
    private BaseRecyclerAdapter mAdapter;
    /**
     * Route passed in through the intent; supplies the routeID for the stop-list request and the
     * station ID that picks the direction and the first selected row.
     */
    private BusListResponse.BusInfoBean mBusInfoData;
    /**
     * First entry of the stop-list response; the code reads segment 0 or segment 1 of its list
     * depending on isReverse.
     */
    private RouteStopListResponse.BusStopInfoBean mStopData;
    /**
     * Kept so a repeated stop-list request cancels the one still in flight.
     */
    private ApiRequest<RouteStopListResponse> mAroundRequest;
    /**
     * Backing list handed to the adapter in setData; it is refilled in place with clear and addAll
     * so the adapter keeps the same reference, and setBusPos writes showPlace on its entries.
     */
    private List<RouteStopListResponse.BusStopInfoBean.SegmentListBean.StationListBean> mData;
    /**
     * Static, so the value is shared by every instance and survives this activity; setInfoData
     * reads it only when mRelBusList is empty to choose which message to show.
     */
    private static int DATA_NULL_TYPE = 0; // (0 : 等待发车 ; 1 : 未获取到实时数据)

    /**
     * A null context is logged and ignored; the route goes under the "info" key that initData
     * reads back.
     */
    public static void openActivity(Context context, BusListResponse.BusInfoBean info) {
        if (context == null) {
            Logger.logVerbose("RouteRealTimeActivity openActivity context null");
            return;
        }
        Intent intent = new Intent(context, RouteRealTimeActivity.class);
        intent.putExtra("info", info);
        context.startActivity(intent);
    }

    @Override
    protected NaviManager providePresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_route_real_time;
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
     * These cached views are used later by setTitleData, setAllData and setListener.
     */
    @Override
    protected void initView() {
        super.initView();
        mStartView = (TextView) findViewById(R.id.tv_act_route_real_time_start);
        mArriveView = (TextView) findViewById(R.id.tv_act_route_real_time_end);
        mInfoView = (TextView) findViewById(R.id.tv_act_route_real_time_info);
        mReverseView = (ImageView) findViewById(R.id.iv_act_route_real_time_reverse);
        mRecyclerView = (RecyclerView) findViewById(R.id.rl_act_route_real_time_recycler);
    }

    /**
     * The layout manager and both lists must exist before setData wraps mData in the adapter and
     * before any response callback clears mRelBusList. An intent without a route closes the
     * screen.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mData = new ArrayList<>();
        mRelBusList = new ArrayList<>();
        Intent intent = getIntent();
        if (intent != null) {
            // Key must match the one written in openActivity.
            mBusInfoData = (BusListResponse.BusInfoBean) intent.getParcelableExtra("info");
            if (mBusInfoData != null) {
                setTitleData(); // 标题
                setData();
                getRouteStopInfoList(); // 获取站点信息
            } else {
                finish();
            }
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        mReverseView.setOnClickListener(this);
    }

    @Override
    protected void onClickToolBarNavigationIcon() {
        finish();
    }

    /**
     * Flipping isReverse makes setAllData load the other segment; the selected row is then found
     * again by station name through upName, falling back to row 0 when no stop has that name.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_act_route_real_time_reverse:
                // 显示反向的站点
                isReverse = !isReverse;
                setAllData();
                break;
        }
    }

    /**
     * Only logged, so the list stays empty if the stop list never loads.
     */
    @Override
    public void onErrorResponse(String error) {
        Logger.logError("onErrorResponse" + error);
    }

    @Override
    public void onResponse(RouteStopListResponse response) {
        // Only the first data entry is used; a null or empty response leaves the screen unchanged.
        if (response != null && response.getData() != null && response.getData().size() > 0) {
            mStopData = response.getData().get(0);
            setListData();
        }
    }

    /**
     * Sends action stationinfo with the route ID and the app's current longitude and latitude in a
     * signed URL; the reply goes to this activity's onResponse with a loading indicator shown.
     */
    private void getRouteStopInfoList() {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("action", "stationinfo");
        paramsMap.put("routeID", String.valueOf(mBusInfoData.getRouteID()));
        paramsMap.put("lng", String.valueOf(TransportationApp.getLongitude()));
        paramsMap.put("lat", String.valueOf(TransportationApp.getLatitude()));
        String url = UrlSigner.buildSignedUrl(ApiUrls.carInterApiUrl, paramsMap);
        Logger.logInfo(url);
        if (mAroundRequest != null) {
            mAroundRequest.cancel();
        }
        mAroundRequest = new ApiRequest<>(this, url, RouteStopListResponse.class,
                this);
        mAroundRequest.setShowLoading(true);
        mAroundRequest.send();
    }

    /**
     * Kept so each new position request cancels the previous one.
     */
    private ApiRequest<BusRealPlaceResponse> busRequest;

    /**
     * Reads the station bean stored as the tag of the same-stop view in convert, copies its
     * distance (as text), ID, name and coordinates into a BuslistBean and opens
     * BusInfoListActivity with it.
     */
    private View.OnClickListener mOnSameStopListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RouteStopListResponse.BusStopInfoBean.SegmentListBean.StationListBean bean = (RouteStopListResponse.BusStopInfoBean.SegmentListBean.StationListBean) v.getTag();
            AroundBusStopResponse.BuslistBean listBean = new AroundBusStopResponse.BuslistBean();
            listBean.setDistance(String.valueOf(bean.getDistance()));
            listBean.setStationID(bean.getStationID());
            listBean.setStationName(bean.getStationName());
            listBean.setLatitude(bean.getStationPostion().getLatitude());
            listBean.setLongitude(bean.getStationPostion().getLongitude());
            BusInfoListActivity.openActivity(RouteRealTimeActivity.this, listBean);
        }
    };

    /**
     * Row currently selected and expanded; upShowIndex keeps the previous one so
     * mBusListInfoResponse can tell which way to scroll, and nearestIndex is the row that shows
     * the nearest label.
     */
    private int showIndex = 0;
    private int upShowIndex = 0;
    private int nearestIndex = 0;
    /**
     * Holder last bound at showIndex, recorded in convert so a later row tap can undo its
     * highlight.
     */
    private RecyclerViewHolder upHolder;
    /**
     * Undoes the highlight on upHolder, highlights the tapped row, stores its station name in
     * upName so a direction switch keeps the same stop, then shifts the indices and requests new
     * bus positions and arrivals for the tapped stop.
     */
    private View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecyclerViewHolder holder = (RecyclerViewHolder) v.getTag(R.id.bus_list_holder);
            int index = (int) v.getTag(R.id.bus_list_position);
            // A tapped row with showPlace 1 swaps its down_bus icon for detail_up_bus, the same
            // swap showBusIcon makes for the selected row.
            if (mData.get(index).showPlace == 1) {
                holder.setVisibility(R.id.iv_item_act_route_real_time_down_bus, View.GONE);
                holder.setVisibility(R.id.iv_item_act_route_real_time_detail_up_bus, View.VISIBLE);
            }
            // If the old row showed detail_up_bus, its down_bus icon comes back before the details
            // area is hidden.
            if (upHolder.getView(R.id.iv_item_act_route_real_time_detail_up_bus).getVisibility() == View.VISIBLE)
                upHolder.setVisibility(R.id.iv_item_act_route_real_time_down_bus, View.VISIBLE);
            upHolder.setVisibility(R.id.ll_item_act_route_real_time_bus_list_info, View.GONE);
            upHolder.itemView.setBackgroundColor(getResources().getColor(R.color.white));
            upHolder.setVisibility(R.id.tv_item_act_route_real_time_same_stop, View.GONE);
            upHolder.setImageResource(R.id.iv_item_act_route_real_time_center, R.mipmap.ic_bus_stop_dot);

            holder.itemView.setBackgroundColor(getResources().getColor(R.color.gray_f0fafc));
            holder.setVisibility(R.id.tv_item_act_route_real_time_same_stop, View.VISIBLE);
            holder.setImageResource(R.id.iv_item_act_route_real_time_center, R.mipmap.bus_line_select_stop);

            upName = mData.get(index).getStationName();

            // The old index has to be saved before showIndex is overwritten, or the scroll
            // direction would be lost.
            upShowIndex = showIndex;
            showIndex = index;
            clickItemBusPlace();
            clickItemRealInfo(mData.get(index).getStationID());

            if (holder != null) {
                // The row shows the loading text with both count layouts hidden until a response
                // calls notifyDataSetChanged and convert runs setInfoData again.
                holder.setVisibility(R.id.ll_item_act_route_real_time_bus_list_info, View.VISIBLE);
                holder.setVisibility(R.id.tv_act_route_real_time_loading, View.VISIBLE);
                holder.setVisibility(R.id.ll_act_route_real_time_layout_one, View.GONE);
                holder.setVisibility(R.id.ll_item_act_route_real_time_bus_list_info_two, View.GONE);
            }

        }
    };

    /**
     * Asks for bus positions on the segment that setAllData shows, 1 when isReverse is true and 0
     * otherwise, without a loading indicator.
     */
    private void clickItemBusPlace() {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("action", "getBusPostion");
        if (isReverse) {
            paramsMap.put("SegmentID", mStopData.getSegmentList().get(1).getSegmentID());
        } else {
            paramsMap.put("SegmentID", mStopData.getSegmentList().get(0).getSegmentID());
        }
        paramsMap.put("routeID", mStopData.getRouteID());
        String url = UrlSigner.buildSignedUrl(ApiUrls.carInterApiUrl, paramsMap);
        Logger.logInfo(url);
        if (busRequest != null) {
            busRequest.cancel();
        }
        busRequest = new ApiRequest<>(this, url, BusRealPlaceResponse.class,
                new ResponseCallback<BusRealPlaceResponse>() {
                    @Override
                    public void onErrorResponse(String error) {
                        // Only the flag is set; no redraw happens, so markers and rows from before
                        // stay on screen.
                        DATA_NULL_TYPE = 1;
                    }

                    @Override
                    public void onResponse(BusRealPlaceResponse response) {
                        // An empty or missing position list skips setBusPos, so showPlace values
                        // from the last update stay on the beans.
                        if (response != null && response.getBusPosList() != null && response.getBusPosList().size() > 0) {
                            setBusPos(response.getBusPosList());
                        }
                        mAdapter.notifyDataSetChanged();
                        // isFirst is reset to true by every setAllData call, so the arrival
                        // request for the selected stop runs once per rebuild, after the first
                        // positions reply.
                        if (isFirst) {
                            getRelBusInfoList();
                            isFirst = false;
                        }
                    }
                });
        busRequest.setShowLoading(false);
        busRequest.send();
    }

    /**
     * Arrival entries for the selected stop; setInfoData reads getSpaceNum from the first two.
     */
    private List<BusListResponse.BusInfoBean.RealtimeInfoBean> mRelBusList;
    private ApiRequest<BusListResponse> realRequest;

    /**
     * Fetches arrivals for a tapped stop. An error clears the list and sets the flag to 1, which
     * selects the no-realtime-data message.
     */
    private void clickItemRealInfo(String id) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("action", "getstatbyid");
        paramsMap.put("stationID", id);
        paramsMap.put("routeID", mStopData.getRouteID());
        String url = UrlSigner.buildSignedUrl(ApiUrls.carInterApiUrl, paramsMap);
        Logger.logInfo(url);
        if (realRequest != null)
            realRequest.cancel();
        realRequest = new ApiRequest<>(this, url, BusListResponse.class,
                new ResponseCallback<BusListResponse>() {
                    @Override
                    public void onErrorResponse(String error) {
                        DATA_NULL_TYPE = 1;
                        mRelBusList.clear();
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onResponse(BusListResponse response) {
                        mRelBusList.clear();
                        // Unlike mBusListInfoResponse, an empty but non-null realtime list is
                        // copied in without touching DATA_NULL_TYPE, so the message then shown
                        // depends on the flag's earlier value.
                        if (response == null || response.getData() == null || response.getData().size() <= 0 || response.getData().get(0) == null || response.getData().get(0).getRealtimeInfoList() == null) {
                            DATA_NULL_TYPE = 0;
                        } else {
                            mRelBusList.addAll(response.getData().get(0).getRealtimeInfoList());
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                });
        realRequest.setShowLoading(false);
        realRequest.send();
    }

    /**
     * Uses stationId set by setAllData for the selected row. The request is not kept in a field,
     * so a newer one does not cancel it; its reply goes to mBusListInfoResponse.
     */
    private void getRelBusInfoList() {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("action", "getstatbyid");
        paramsMap.put("stationID", this.stationId);
        paramsMap.put("routeID", mStopData.getRouteID());
        String url = UrlSigner.buildSignedUrl(ApiUrls.carInterApiUrl, paramsMap);
        Logger.logInfo(url);
        ApiRequest request = new ApiRequest(this, url, BusListResponse.class, mBusListInfoResponse);
        request.setShowLoading(false);
        request.send();
    }

    private boolean isFirst = true;
    /**
     * Refills mRelBusList, setting DATA_NULL_TYPE to 0 when the reply holds no entries, redraws
     * the list and then scrolls toward the selected row.
     */
    private ResponseCallback<BusListResponse> mBusListInfoResponse = new ResponseCallback<BusListResponse>() {
        @Override
        public void onResponse(BusListResponse response) {
            mRelBusList.clear();
            if (response == null || response.getData() == null || response.getData().size() <= 0 || response.getData().get(0) == null || response.getData().get(0).getRealtimeInfoList() == null || response.getData().get(0).getRealtimeInfoList().size() <= 0) {
                DATA_NULL_TYPE = 0;
            } else {
                mRelBusList.addAll(response.getData().get(0).getRealtimeInfoList());
            }
            mAdapter.notifyDataSetChanged();
            // With upShowIndex 10 and showIndex 7 the target is 4; with upShowIndex 10 and
            // showIndex 2 it stays 2; with upShowIndex 0 and showIndex 5 it is 8, so rows next to
            // the selected one come into view.
            int index = showIndex;
            if (upShowIndex > showIndex) {
                if (showIndex > 3)
                    index = showIndex - 3;
            } else {
                index = showIndex + 3;
            }
            Logger.logError("showIndex:" + showIndex + ",index:" + index);
            mRecyclerView.smoothScrollToPosition(index);
        }

        @Override
        public void onErrorResponse(String error) {
            DATA_NULL_TYPE = 1;
        }
    };

    /**
     * An empty list hides both count layouts and shows the message chosen by DATA_NULL_TYPE.
     * Otherwise the loading text is hidden, the second count shows only with two or more entries,
     * and the first always shows. A count above 2 is drawn black and 2 or less yellow; for example
     * 3 is black and 2 is yellow.
     */
    private void setInfoData(RecyclerViewHolder holder, RouteStopListResponse.BusStopInfoBean.SegmentListBean.StationListBean data) {
        if (mRelBusList == null || mRelBusList.size() <= 0) {
            holder.setVisibility(R.id.ll_item_act_route_real_time_bus_list_info_two, View.GONE);
            holder.setVisibility(R.id.ll_act_route_real_time_layout_one, View.GONE);
            TextView one = (TextView) holder.getView(R.id.tv_act_route_real_time_loading);
            one.setTextColor(getResources().getColor(R.color.black_343434));
            if (DATA_NULL_TYPE == 0) {
                one.setText("等待发车");
            } else {
                one.setText("未获取到实时数据");
            }
            return;
        }
        holder.setVisibility(R.id.tv_act_route_real_time_loading, View.GONE);
        if (mRelBusList.size() > 1) {
            holder.setVisibility(R.id.ll_item_act_route_real_time_bus_list_info_two, View.VISIBLE);
            TextView two = (TextView) holder.getView(R.id.tv_item_act_route_real_time_stop_two);
            if (mRelBusList.get(1).getSpaceNum() > 2)
                two.setTextColor(getResources().getColor(R.color.black_343434));
            else
                two.setTextColor(getResources().getColor(R.color.yellow_ff9936));
            two.setText(mRelBusList.get(1).getSpaceNum() + "站");
            two.setVisibility(View.VISIBLE);
        } else {
            holder.setVisibility(R.id.ll_item_act_route_real_time_bus_list_info_two, View.GONE);
        }
        TextView one = (TextView) holder.getView(R.id.tv_item_act_route_real_time_stop_one);
        if (mRelBusList.get(0).getSpaceNum() > 2)
            one.setTextColor(getResources().getColor(R.color.black_343434));
        else
            one.setTextColor(getResources().getColor(R.color.yellow_ff9936));
        one.setText(mRelBusList.get(0).getSpaceNum() + "站");
        one.setVisibility(View.VISIBLE);
    }

    /**
     * Parses the time as yyyy-MM-dd HH:mm:ss in the default time zone and returns true when it
     * lies less than 60000 ms before now; a time at or after now also counts. For example, 45 s
     * before now is true and 90 s before now is false. A parse failure is printed and gives false.
     */
    private boolean isArriveStop(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            long startTime = sdf.parse(time).getTime();
            if ((new Date().getTime() - startTime) < 60 * 1000) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * isReverse starts true and is cleared only when the route's station ID appears in segment 0,
     * so the list falls back to segment 1.
     */
    private void setListData() {
        mData.clear();
        for (RouteStopListResponse.BusStopInfoBean.SegmentListBean.StationListBean station : mStopData.getSegmentList().get(0).getStationList()) {
            if (station.getStationID().equals(mBusInfoData.getStationID())) {
                isReverse = false;
                break;
            }
        }
        setAllData();
    }

    /**
     * true selects segment 1 and false segment 0, both here and in clickItemBusPlace.
     */
    private boolean isReverse = true;

    /**
     * Needs at least one stop in the chosen segment, since it reads mData.get(0). The rows are
     * redrawn only when the positions reply calls notifyDataSetChanged.
     */
    private void setAllData() {
        int index = isReverse ? 1 : 0;

        isFirst = true;
        mData.clear();
        mData.addAll(mStopData.getSegmentList().get(index).getStationList());
        // Nearest row: the smallest distance wins, with ties kept on the earliest, unless a stop's
        // name matches nearName; whichever rule fires at the highest index decides. For example,
        // distances 500, 200, 800 with nearName on the third stop give 2.
        int min = mData.get(0).getDistance();
        nearestIndex = 0;
        // Saved before the reset so the scroll after the arrival reply knows which way to move.
        upShowIndex = showIndex;
        showIndex = 0;
        for (int i = 0; i < mData.size(); i++) {
            if (min > mData.get(i).getDistance()) {
                min = mData.get(i).getDistance();
                nearestIndex = i;
            }
            if (!TextUtils.isEmpty(nearName)) {
                if (nearName.equals(mData.get(i).getStationName())) {
                    nearestIndex = i;
                }
            }
            // On the first build upName is empty, so the row comes from the route's station ID;
            // later builds match by name. With no match showIndex stays 0 and stationId keeps its
            // earlier value.
            if (TextUtils.isEmpty(upName)) {
                if (mBusInfoData.getStationID().equals(mData.get(i).getStationID())) {
                    showIndex = i;
                    stationId = mData.get(i).getStationID();
                }
            } else {
                if (upName.equals(mData.get(i).getStationName())) {
                    showIndex = i;
                    stationId = mData.get(i).getStationID();
                }
            }
        }
        // Remembered by name so that after a direction switch the same stops can be found in the
        // other segment.
        nearName = mData.get(nearestIndex).getStationName();
        upName = mData.get(showIndex).getStationName();
        clickItemBusPlace();
        // The header shows the first and last stops of the list, replacing the text set from the
        // route info in setTitleData.
        mStartView.setText(mData.get(0).getStationName());
        mArriveView.setText(mData.get(mData.size() - 1).getStationName());
    }

    private String upName = "";
    private String nearName = "";

    /**
     * Clears every showPlace to 0 and then, for each bus, scans stations in list order. A matching
     * station gets 4 if the bus arrived within the last minute (5 if it already had 2); otherwise
     * it gets 1 (3 if it had 2) and the next non-null station gets 2 (3 if it had 1). Bus order
     * matters: with stops A, B and a not-yet-arrived bus at A, a just-arrived bus at B listed
     * first turns B to 4 and then 2, while listed second it turns B from 2 to 5.
     */
    private void setBusPos(List<BusRealPlaceResponse.BusPosListBean> list) {
        for (RouteStopListResponse.BusStopInfoBean.SegmentListBean.StationListBean station : mData) {
            station.showPlace = 0;
        }
        boolean isFull = false;
        for (BusRealPlaceResponse.BusPosListBean place : list) {
            if (place == null) continue;
            // isFull is cleared per bus so a mark never spills onto the next bus's scan; a match
            // on the last station leaves nothing to mark.
            isFull = false;
            for (RouteStopListResponse.BusStopInfoBean.SegmentListBean.StationListBean station : mData) {
                if (station == null) continue;
                if (isFull) {
                    if (station.showPlace == 1) {
                        station.showPlace = 3;
                    } else {
                        station.showPlace = 2;
                    }
                    Logger.logInfo(station.getStationName() + "," + place.getArriveStaInfo());
                    isFull = false;
                    continue;
                }
                if (station.getStationID().equals(place.getStationID())) {
                    if (isArriveStop(place.getArriveTime())) {
                        if (station.showPlace == 2) {
                            station.showPlace = 5;
                        } else {
                            station.showPlace = 4;
                        }
                    } else {
                        if (station.showPlace == 2) {
                            station.showPlace = 3;
                        } else {
                            station.showPlace = 1;
                        }
                        isFull = true;
                    }
                    Logger.logInfo(station.getStationName() + "," + place.getArriveStaInfo());
                }
            }
        }
    }

    /**
     * convert sets the name and the nearest label, highlights the showIndex row (recording
     * upHolder and filling the counts), draws the connector lines, then the bus icons, and stores
     * the tags the click listeners read.
     */
    private void setData() {

        mAdapter = new BaseRecyclerAdapter<RouteStopListResponse.BusStopInfoBean.SegmentListBean.StationListBean>(this, mData) {

            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_act_route_real_time_bus_stop;
            }

            @Override
            public void convert(RecyclerViewHolder holder, int position, RouteStopListResponse.BusStopInfoBean.SegmentListBean.StationListBean data) {
                holder.setText(R.id.tv_item_act_route_real_time_name, data.getStationName());
                if (position == nearestIndex) {
                    holder.setVisibility(R.id.tv_item_act_route_real_time_lately, View.VISIBLE);
                } else {
                    holder.setVisibility(R.id.tv_item_act_route_real_time_lately, View.GONE);
                }

                // upHolder is updated whenever the selected row is bound, so it tracks the latest
                // holder for that row.
                if (position == showIndex) {
                    holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.gray_f0fafc));
                    upHolder = holder;
                    holder.setVisibility(R.id.ll_item_act_route_real_time_bus_list_info, View.VISIBLE);
                    holder.setVisibility(R.id.tv_item_act_route_real_time_same_stop, View.VISIBLE);
                    holder.setImageResource(R.id.iv_item_act_route_real_time_center, R.mipmap.bus_line_select_stop);
                    setInfoData(holder, data);

                } else {
                    holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                    holder.setVisibility(R.id.ll_item_act_route_real_time_bus_list_info, View.GONE);
                    holder.setImageResource(R.id.iv_item_act_route_real_time_center, R.mipmap.ic_bus_stop_dot);
                    holder.setVisibility(R.id.tv_item_act_route_real_time_same_stop, View.GONE);
                }
                // The first row hides the line above it and the last row the line below it, unless
                // the last row is selected and its details area is expanded.
                if (position == 0) {
                    holder.setVisibility(R.id.iv_item_act_route_real_time_down_line, View.VISIBLE);
                    holder.setVisibility(R.id.iv_item_act_route_real_time_up_line, View.INVISIBLE);
                } else if (position == mData.size() - 1) {
                    holder.setVisibility(R.id.iv_item_act_route_real_time_up_line, View.VISIBLE);
                    if (position == showIndex) {
                        holder.setVisibility(R.id.iv_item_act_route_real_time_down_line, View.VISIBLE);
                    } else {
                        holder.setVisibility(R.id.iv_item_act_route_real_time_down_line, View.INVISIBLE);
                    }
                } else {
                    holder.setVisibility(R.id.iv_item_act_route_real_time_up_line, View.VISIBLE);
                    holder.setVisibility(R.id.iv_item_act_route_real_time_down_line, View.VISIBLE);
                }
                // Runs after the center image is set, so showPlace 4 or 5 replaces the stop dot or
                // the selection image with the bus image.
                showBusIcon(data.showPlace, position, holder);

                // mItemClickListener reads these two tags; the station bean stored on the
                // same-stop view is what mOnSameStopListener reads.
                holder.itemView.setTag(R.id.bus_list_holder, holder);
                holder.itemView.setTag(R.id.bus_list_position, position);
                holder.itemView.setOnClickListener(mItemClickListener);

                holder.setTag(R.id.tv_item_act_route_real_time_same_stop, data);
                holder.setOnClickListener(R.id.tv_item_act_route_real_time_same_stop, mOnSameStopListener);
            }
        };
        mRecyclerView.setAdapter(mAdapter);
    }


    private String stationId;

    /**
     * Sets the route name as the title and splits the end-station info on "-->"; for example
     * "A-->B" puts A in the start view and B in the arrive view, and text without "-->" leaves
     * both untouched. The info line is the first-and-last-shift text followed by a fixed fare
     * string.
     */
    private void setTitleData() {
        setTitleString(mBusInfoData.getRouteName());
        String name = mBusInfoData.getEndStaInfo();
        if (!TextUtils.isEmpty(name) && name.contains("-->")) {
            String[] names = name.split("-->");
            if (names.length > 1) {
                mArriveView.setText(names[1]);
            }
            mStartView.setText(names[0]);
        }
        mInfoView.setText(mBusInfoData.getFirtLastShiftInfo() + "  票 1.00元");
    }

    /**
     * Maps the showPlace codes from setBusPos to icons. Codes 1 and 3 on the selected row show
     * detail_up_bus instead of down_bus, except on the last row. Codes 0 and 2 leave detail_up_bus
     * as it was, and any other value changes nothing.
     */
    private void showBusIcon(int showPlace, int position, RecyclerViewHolder holder) {
        switch (showPlace) {
            case 0: // 都不显示
                holder.setVisibility(R.id.iv_item_act_route_real_time_up_bus, View.GONE);
                holder.setVisibility(R.id.iv_item_act_route_real_time_down_bus, View.GONE);
                break;
            case 1:
                holder.setVisibility(R.id.iv_item_act_route_real_time_up_bus, View.GONE);
                if (position == showIndex) {
                    holder.setVisibility(R.id.iv_item_act_route_real_time_down_bus, View.GONE);
                    if (position != mData.size() - 1)
                        holder.setVisibility(R.id.iv_item_act_route_real_time_detail_up_bus, View.VISIBLE);
                } else {
                    holder.setVisibility(R.id.iv_item_act_route_real_time_down_bus, View.VISIBLE);
                    holder.setVisibility(R.id.iv_item_act_route_real_time_detail_up_bus, View.GONE);
                }
                break;
            case 2:
                holder.setVisibility(R.id.iv_item_act_route_real_time_down_bus, View.GONE);
                holder.setVisibility(R.id.iv_item_act_route_real_time_up_bus, View.VISIBLE);
                break;
            case 3:
                holder.setVisibility(R.id.iv_item_act_route_real_time_up_bus, View.VISIBLE);
                if (position == showIndex) {
                    holder.setVisibility(R.id.iv_item_act_route_real_time_down_bus, View.GONE);
                    if (position != mData.size() - 1)
                        holder.setVisibility(R.id.iv_item_act_route_real_time_detail_up_bus, View.VISIBLE);
                } else {
                    holder.setVisibility(R.id.iv_item_act_route_real_time_down_bus, View.VISIBLE);
                    holder.setVisibility(R.id.iv_item_act_route_real_time_detail_up_bus, View.GONE);
                }
                break;
            case 4: // 到站
                holder.setVisibility(R.id.iv_item_act_route_real_time_up_bus, View.GONE);
                holder.setVisibility(R.id.iv_item_act_route_real_time_down_bus, View.GONE);
                holder.setVisibility(R.id.iv_item_act_route_real_time_detail_up_bus, View.GONE);
                holder.setImageResource(R.id.iv_item_act_route_real_time_center, R.mipmap.bus_line_bus_all);
                break;
            case 5:
                holder.setVisibility(R.id.iv_item_act_route_real_time_up_bus, View.VISIBLE);
                holder.setVisibility(R.id.iv_item_act_route_real_time_down_bus, View.GONE);
                holder.setVisibility(R.id.iv_item_act_route_real_time_detail_up_bus, View.GONE);
                holder.setImageResource(R.id.iv_item_act_route_real_time_center, R.mipmap.bus_line_bus_all);
                break;
        }
    }
}

/*
 * Lists the bus routes that stop at one station. openActivity puts the stop into the intent as a
 * Parcelable. initData reads it back, fills the header with the stop's memo or name and its
 * distance, then loadRoutes sends the signed getstatbyid request with this activity as its
 * callback. Each reply replaces the whole route list that the adapter holds and shows the no-bus
 * text when nothing came back.
 */
package com.telvator.yixingqd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.adapter.BusStopAdapter;
import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.model.bean.AroundBusStopResponse;
import com.telvator.yixingqd.model.bean.BusListResponse;
import com.telvator.yixingqd.net.ApiRequest;
import com.telvator.yixingqd.net.ResponseCallback;
import com.telvator.yixingqd.net.UrlSigner;
import com.telvator.yixingqd.presenter.RequestHandler;
import com.telvator.yixingqd.util.FormatUtil;
import com.telvator.yixingqd.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The routes that serve one bus stop, each with its next bus; a route opens its real-time screen.
 */
public class BusInfoListActivity extends BaseTitleCompatActivity<RequestHandler> implements ResponseCallback<BusListResponse> {

    private AroundBusStopResponse.BuslistBean mBusStop;
    /**
     * The adapter is built on this very list, so it is only cleared and refilled, never replaced,
     * and notifyDataSetChanged() follows each change.
     */
    private final List<BusListResponse.BusInfoBean> mRoutes = new ArrayList<>();
    private BusStopAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private TextView mAddressText;
    private TextView mDistanceText;
    private TextView mNoBusText;

    public static void openActivity(Context context, AroundBusStopResponse.BuslistBean busStop) {
        Intent intent = new Intent(context, BusInfoListActivity.class);
        intent.putExtra("bus_stop", busStop);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bus_info_list;
    }

    @Override
    protected String getTitleString() {
        // The title is the station name; it is null while no stop has been read.
        return mBusStop != null ? mBusStop.getStationName() : null;
    }

    @Override
    protected int getToolBarNavigationIcon() {
        return 0;
    }

    @Override
    protected void onClickToolBarNavigationIcon() {
        finish();
    }

    /**
     * No presenter: the only request is sent straight from this activity.
     */
    @Override
    protected RequestHandler providePresenter() {
        return null;
    }

    @Override
    protected void initView() {
        // initData writes into the views found here, so they must exist by the time it runs.
        super.initView();
        mAddressText = (TextView) findViewById(R.id.tv_bus_info_address);
        mDistanceText = (TextView) findViewById(R.id.tv_bus_info_distance);
        mNoBusText = (TextView) findViewById(R.id.tv_bus_info_no_bus);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_bus_info_routes);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BusStopAdapter(this, mRoutes);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A missing extra closes the screen before any view is filled or any request is sent.
        mBusStop = getIntent().getParcelableExtra("bus_stop");
        if (mBusStop == null) {
            finish();
            return;
        }
        // The memo describes where the stop is; without one the station name stands in.
        mAddressText.setText(TextUtils.isEmpty(mBusStop.getStationMemo()) ? mBusStop.getStationName() : mBusStop.getStationMemo());
        mDistanceText.setText(FormatUtil.formatDistance(mBusStop.getNewDistance()));
        loadRoutes();
    }

    /**
     * The routes of the stop with their real-time buses, the same call the map's stop card makes.
     */
    private void loadRoutes() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "getstatbyid");
        params.put("stationID", mBusStop.getStationID());
        params.put("routeID", "");
        String url = UrlSigner.buildSignedUrl(ApiUrls.carInterApiUrl, params);
        Logger.logInfo(url);
        ApiRequest<BusListResponse> request = new ApiRequest<>(this, url, BusListResponse.class, this);
        request.setShowLoading(true);
        request.send();
    }

    @Override
    public void onResponse(BusListResponse response) {
        // The reply can arrive after the user has left; then the views are left alone.
        if (isFinishing()) {
            return;
        }
        // The list is cleared before the null checks, so a null reply or one without data leaves
        // an empty list with the no-bus text shown.
        mRoutes.clear();
        if (response != null && response.getData() != null) {
            mRoutes.addAll(response.getData());
        }
        mNoBusText.setVisibility(mRoutes.isEmpty() ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onErrorResponse(String error) {
        // A failed request keeps whatever routes are already listed and shows the no-bus text only
        // if there are none.
        if (isFinishing()) {
            return;
        }
        // The request itself has already shown the error toast.
        mNoBusText.setVisibility(mRoutes.isEmpty() ? View.VISIBLE : View.GONE);
    }
}

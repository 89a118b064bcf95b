/*
 * Shows one paged list of the user's orders, picked by an integer type from the fragment
 * arguments: 0 is park orders, 2 is charge orders, and 1 and 3 are parking-place orders fetched by
 * the same request with a different ordertype. onCreateViewLazy reads the type, registers on
 * EventBus and calls initView. initView binds the matching adapter and, if a mobile number is
 * stored, asks for page 1; otherwise it shows a login prompt. Each get method sends a signed
 * request, and its callback appends rows and updates hasMore and isLoading. Swipe refresh, the
 * refresh button and an ORDER_REFRESH event reload page 1, and an idle scroll to the last row
 * loads the next page.
 */
package com.telvator.yixingqd.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.event.EventMessage;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.session.TransportConfig;
import com.telvator.yixingqd.model.bean.ChargeOrder;
import com.telvator.yixingqd.model.bean.ChargeOrderResponse;
import com.telvator.yixingqd.model.bean.ParkOrderBean;
import com.telvator.yixingqd.model.bean.ParkOrderResponse;
import com.telvator.yixingqd.model.bean.ParkingPlace;
import com.telvator.yixingqd.model.bean.ParkingPlaceBean;
import com.telvator.yixingqd.net.ApiRequest;
import com.telvator.yixingqd.net.BaseRequest;
import com.telvator.yixingqd.net.ResponseCallback;
import com.telvator.yixingqd.net.UrlSigner;
import com.telvator.yixingqd.ui.activity.ChargeOrderDetailActivity;
import com.telvator.yixingqd.ui.activity.LoginActivity;
import com.telvator.yixingqd.ui.activity.ParkOrderDetailActivity;
import com.telvator.yixingqd.ui.activity.ShareParkOrderDetailActivity;
import com.telvator.yixingqd.adapter.ChargeOrderAdapter;
import com.telvator.yixingqd.adapter.ParkOrderAdapter;
import com.telvator.yixingqd.adapter.ParkingPlaceAdapter;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 停车订单Fragment
 */
public class ParkOrderFragment extends LazyFragment implements View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * Panel shown in place of the list for three cases: a first-page network error, an empty first
     * page, or no stored mobile number.
     */
    private LinearLayout mNoDataLt;  //无数据面板
    private TextView mNoDataTv; //无数据提示语
    private ImageView mNoDataIv;  //无数据提示图
    private ListView mOrderLv; //订单列表
    private Button btnRefresh; //刷新按钮
    /**
     * Used only when type is 0; it is cleared before each page-1 load and grows by one page on
     * each non-empty reply.
     */
    private ArrayList<ParkOrderBean> parkOrders = new ArrayList<>(); //停车订单
    private ArrayList<ChargeOrder> chargeOrders = new ArrayList<>(); //充电订单
    /**
     * Shared by types 1 and 3, because both show parking-place rows through the same adapter
     * class.
     */
    private ArrayList<ParkingPlace> shareOrders = new ArrayList<>(); //共享停车订单
    /**
     * initView creates only the adapter for the current type, so the other two stay null; the
     * event handler checks for null before using one.
     */
    private ChargeOrderAdapter chargeOrderAdapter;
    private ParkOrderAdapter parkOrderAdapter;
    private ParkingPlaceAdapter shareOrderAdapter;
    /**
     * Read from the "type" argument and 0 when there are no arguments; values other than 0 to 3
     * match no switch case, so nothing is loaded or bound.
     */
    private int type; //页面类型
    /**
     * One-based page number sent to the server, in pages of 10 rows; it is reset to 1 on every
     * reload and increased just before each load-more.
     */
    private int page;
    /**
     * Gate for load-more. It is set false as soon as a load-more starts, so further idle scrolls
     * cannot send a second request while one is pending. Any non-empty reply sets it true again,
     * and an empty load-more reply leaves it false.
     */
    private boolean hasMore = false;
    /**
     * True means the request in flight is a load-more, not a first page. An empty reply then marks
     * the end of the list instead of showing the no-data panel, and an error only toasts so the
     * rows already shown stay. It is cleared by an empty load-more reply and when page 1 is reloaded.
     */
    private boolean isLoading = false;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Id of the last tapped row, sent to the detail screen under the "orderId" extra.
     */
    private String orderId;

    /**
     * Asks for one page of charge orders with action "charge"; the signed URL carries page, size
     * 10 and the stored mobile number. The reply is handled here and its rows go into
     * chargeOrders.
     */
    private void getChargeOrder(int page) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("action", "charge");
        hashMap.put("page", String.valueOf(page));
        hashMap.put("size", "10");
        hashMap.put("mobile", TransportConfig.getInstance(getActivity()).getMobile());
        String guestOrderUrl = UrlSigner.buildSignedUrl(ApiUrls.orderInfoUrl, hashMap);
        Logger.logDebug("url:" + guestOrderUrl);
        BaseRequest chargeOrderRequest = new ApiRequest<ChargeOrderResponse>(getActivity(), guestOrderUrl,
                ChargeOrderResponse.class, new ResponseCallback<ChargeOrderResponse>() {
            @Override
            public void onErrorResponse(String content) {
                // The reply can arrive after the host has gone, so the callback returns before
                // touching any view.
                if (isFinishing())
                    return;
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(false);
                // During a load-more, an error only shows a toast and keeps the rows already
                // listed. hasMore stays false here, so no further load-more starts until a
                // non-empty reply or a swipe refresh sets it true.
                if (isLoading) {
                    ToastShort(R.string.str_network_error);
                    return;
                }

                // A first-page error shows the network-error panel with the refresh button, which
                // reloads page 1 through onClick.
                mNoDataLt.setVisibility(View.VISIBLE);
                mNoDataIv.setImageResource(R.mipmap.ic_network_error);
                mNoDataTv.setText(R.string.str_network_error);
                btnRefresh.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(ChargeOrderResponse response) {
                if (isFinishing())
                    return;

                // A non-empty page is appended and hasMore is set true, even if it held fewer than
                // 10 rows, so the end is only found by an empty reply. Example: with 23 orders,
                // pages 1 and 2 give 10 rows each, page 3 gives 3, and page 4 comes back empty and
                // sets hasMore false.
                if (response != null && response.getData() != null && response.getData().size() > 0) {
                    String msg = "" + response.getMsg();
                    mNoDataLt.setVisibility(View.GONE);
                    chargeOrders.addAll(response.getData());
                    chargeOrderAdapter.notifyDataSetChanged();
                    hasMore = true;
                } else {
                    // An empty first page shows the no-order panel without a button. An empty
                    // load-more reply instead marks the end of the list and leaves the panel
                    // hidden.
                    if (!isLoading) {
                        mNoDataLt.setVisibility(View.VISIBLE);
                        mNoDataIv.setImageResource(R.mipmap.ic_no_order);
                        mNoDataTv.setText(R.string.no_data_error);
                        btnRefresh.setVisibility(View.GONE);
                    } else {
                        hasMore = false;
                        isLoading = false;
                    }

                }

                // The spinner is stopped on success as well as on error, so a swipe refresh never
                // keeps spinning after its reply.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        // The request's own loading indicator is turned on only when the swipe spinner is not
        // already running. A pull-to-refresh therefore shows only the spinner, while other loads
        // show the request indicator.
        chargeOrderRequest.setShowLoading(!swipeRefreshLayout.isRefreshing());
        chargeOrderRequest.send();
    }

    /**
     * 获取停车订单
     */
    private void getParkOrder(int page) {
        // Same flow as getChargeOrder, with action "stopCar"; the reply's rows go into parkOrders.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("action", "stopCar");
        hashMap.put("page", String.valueOf(page));
        hashMap.put("size", "10");
        hashMap.put("mobile", TransportConfig.getInstance(getActivity()).getMobile());
        String guestOrderUrl = UrlSigner.buildSignedUrl(ApiUrls.orderInfoUrl, hashMap);
        Logger.logDebug("url:" + guestOrderUrl);
        BaseRequest parkOrderRequest = new ApiRequest<ParkOrderResponse>(getActivity(), guestOrderUrl, ParkOrderResponse.class,
                new ResponseCallback<ParkOrderResponse>() {
                    @Override
                    public void onErrorResponse(String content) {
                        if (isFinishing())
                            return;
                        if (swipeRefreshLayout != null)
                            swipeRefreshLayout.setRefreshing(false);
                        if (isLoading) {
                            ToastShort(R.string.str_network_error);
                            return;
                        }
                        mNoDataLt.setVisibility(View.VISIBLE);
                        mNoDataIv.setImageResource(R.mipmap.ic_network_error);
                        mNoDataTv.setText(R.string.str_network_error);
                        btnRefresh.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onResponse(ParkOrderResponse response) {
                        if (isFinishing())
                            return;

                        if (response != null && response.data != null && response.data.size() > 0) {
                            mNoDataLt.setVisibility(View.GONE);
                            parkOrders.addAll(response.data);
                            parkOrderAdapter.notifyDataSetChanged();
                            hasMore = true;
                        } else {
                            if (!isLoading) {
                                mNoDataLt.setVisibility(View.VISIBLE);
                                mNoDataIv.setImageResource(R.mipmap.ic_no_order);
                                mNoDataTv.setText(R.string.no_data_error);
                                btnRefresh.setVisibility(View.GONE);
                            } else {
                                hasMore = false;
                                isLoading = false;
                            }


                        }

                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
        parkOrderRequest.setShowLoading(!swipeRefreshLayout.isRefreshing());
        parkOrderRequest.send();
    }

    /**
     * 获取停车位
     */
    private void getShareOrder(int page) {
        // Same flow as getChargeOrder, with action "parkingPlace" and an extra ordertype
        // parameter; the reply's rows go into shareOrders, which types 1 and 3 share.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("action", "parkingPlace");
        hashMap.put("page", String.valueOf(page));
        // Type 1 sends ordertype "0" and every other type sends "1", so type 3 gets "1".
        hashMap.put("ordertype", type == 1 ? "0" : "1");
        hashMap.put("size", "10");
        hashMap.put("mobile", TransportConfig.getInstance(getActivity()).getMobile());
        String guestOrderUrl = UrlSigner.buildSignedUrl(ApiUrls.orderInfoUrl, hashMap);
        Logger.logDebug("url:" + guestOrderUrl);
        BaseRequest parkOrderRequest = new ApiRequest<ParkingPlaceBean>(getActivity(), guestOrderUrl, ParkingPlaceBean.class,
                new ResponseCallback<ParkingPlaceBean>() {
                    @Override
                    public void onErrorResponse(String content) {
                        if (isFinishing())
                            return;
                        if (swipeRefreshLayout != null)
                            swipeRefreshLayout.setRefreshing(false);
                        if (isLoading) {
                            ToastShort(R.string.str_network_error);
                            return;
                        }
                        mNoDataLt.setVisibility(View.VISIBLE);
                        mNoDataIv.setImageResource(R.mipmap.ic_network_error);
                        mNoDataTv.setText(R.string.str_network_error);
                        btnRefresh.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onResponse(ParkingPlaceBean response) {
                        String s = "" + response;

                        // The guard comes after the line above, so that line still runs when the
                        // host is finishing.
                        if (isFinishing())
                            return;
                        if (response != null && response.data != null && response.data.size() > 0) {
                            mNoDataLt.setVisibility(View.GONE);
                            shareOrders.addAll(response.data);
                            shareOrderAdapter.notifyDataSetChanged();
                            hasMore = true;
                        } else {
                            if (!isLoading) {
                                mNoDataLt.setVisibility(View.VISIBLE);
                                mNoDataIv.setImageResource(R.mipmap.ic_no_order);
                                mNoDataTv.setText(R.string.no_data_error);
                                btnRefresh.setVisibility(View.GONE);
                            } else {
                                hasMore = false;
                                isLoading = false;
                            }

                        }

                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
        parkOrderRequest.setShowLoading(!swipeRefreshLayout.isRefreshing());
        parkOrderRequest.send();
    }

    private void initView() {
        // Views are looked up in the layout set by setContentView, so initView must run after it.
        mNoDataLt = (LinearLayout) findViewById(R.id.lt_no_data);
        mNoDataTv = (TextView) findViewById(R.id.no_data_tv);
        mNoDataIv = (ImageView) findViewById(R.id.no_data_iv);
        btnRefresh = (Button) findViewById(R.id.btn_refresh);
        btnRefresh.setOnClickListener(this);

        mOrderLv = (ListView) findViewById(R.id.order_lv);
        // The fragment is the list's scroll listener, and onScrollStateChanged uses it both to
        // gate swipe refresh and to trigger load-more.
        mOrderLv.setOnScrollListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setEnabled(true);
        // The list for the type is cleared before its adapter is built, so a view rebuilt for the
        // same fragment starts empty before page 1 is requested again.
        switch (type) {
            case 0:
                parkOrders.clear();
                parkOrderAdapter = new ParkOrderAdapter(getActivity(), parkOrders);
                mOrderLv.setAdapter(parkOrderAdapter);
                break;
            case 1:
                shareOrders.clear();
                shareOrderAdapter = new ParkingPlaceAdapter(getActivity(), shareOrders);
                mOrderLv.setAdapter(shareOrderAdapter);
                break;
            case 2:
                chargeOrders.clear();
                chargeOrderAdapter = new ChargeOrderAdapter(getActivity(), chargeOrders);
                mOrderLv.setAdapter(chargeOrderAdapter);
                break;
            case 3:
                shareOrders.clear();
                shareOrderAdapter = new ParkingPlaceAdapter(getActivity(), shareOrders);
                mOrderLv.setAdapter(shareOrderAdapter);
                break;
        }
        // A stored mobile number counts as logged in. Without one, no request is sent, swipe
        // refresh is turned off and the refresh button becomes a login button; onClick sends it to
        // LoginActivity.
        if (!TextUtils.isEmpty(TransportConfig.getInstance(getActivity()).getMobile())) {
            switch (type) {
                case 0:
                    getParkOrder(page);
                    break;
                case 1:
                    getShareOrder(page);
                    break;
                case 2:
                    getChargeOrder(page);
                    break;
                case 3:
                    getShareOrder(page);
                    break;
            }
        } else {
            swipeRefreshLayout.setEnabled(false);
            mNoDataLt.setVisibility(View.VISIBLE);
            mNoDataIv.setImageResource(R.mipmap.ic_no_order);
            mNoDataTv.setText(R.string.str_no_login);
            btnRefresh.setText(R.string.login);
            btnRefresh.setVisibility(View.VISIBLE);
        }
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.white);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        // A pull-to-refresh fully resets paging: page 1, not loading, hasMore true. It then clears
        // the rows and requests page 1 for the current type.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                page = 1;
                isLoading = false;
                hasMore = true;
                switch (type) {
                    case 0:
                        parkOrders.clear();
                        parkOrderAdapter.notifyDataSetChanged();
                        getParkOrder(page);
                        break;
                    case 1:
                        shareOrders.clear();
                        shareOrderAdapter.notifyDataSetChanged();
                        getShareOrder(page);
                        break;
                    case 2:
                        chargeOrders.clear();
                        chargeOrderAdapter.notifyDataSetChanged();
                        getChargeOrder(page);
                        break;
                    case 3:
                        shareOrders.clear();
                        shareOrderAdapter.notifyDataSetChanged();
                        getShareOrder(page);
                        break;
                }
            }
        });
        // The tapped position is used directly as an index into the current type's list. Types 1
        // and 3 open the same detail screen and pass pageType equal to the type, so that screen
        // can tell them apart.
        mOrderLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                switch (type) {
                    case 0:
                        orderId = parkOrders.get(position).orderId;
                        intent.setClass(getActivity(), ParkOrderDetailActivity.class);
                        // Park and charge orders are passed whole as Serializable extras.
                        // Parking-place rows pass only the car number and card payment.
                        intent.putExtra("parkOrder", (Serializable) parkOrders.get(position));
                        break;
                    case 1:
                        orderId = String.valueOf(shareOrders.get(position).id);
                        intent.putExtra("carNum", shareOrders.get(position).car_number);
                        intent.putExtra("payment_amount", shareOrders.get(position).card_payment);
                        intent.putExtra("pageType", 1);
                        intent.setClass(getActivity(), ShareParkOrderDetailActivity.class);
                        break;
                    case 2:
                        orderId = chargeOrders.get(position).order_id;
                        intent.putExtra("chargeOrder", (Serializable) chargeOrders.get(position));
                        intent.setClass(getActivity(), ChargeOrderDetailActivity.class);
                        break;
                    case 3:
                        orderId = String.valueOf(shareOrders.get(position).id);
                        intent.putExtra("carNum", shareOrders.get(position).car_number);
                        intent.putExtra("payment_amount", shareOrders.get(position).card_payment);
                        intent.putExtra("pageType", 3);
                        intent.setClass(getActivity(), ShareParkOrderDetailActivity.class);
                        break;
                }
                // The orderId extra is added after the switch, so it is set for every type the
                // switch handles.
                intent.putExtra("orderId", orderId);
                startActivity(intent);
            }
        });

    }

    /**
     * 获取实例
     */
    public ParkOrderFragment newInstance(int type) {
        // Builds and returns a new fragment instead of changing this one. The type goes into the
        // arguments bundle under "type", the key onCreateViewLazy reads.
        ParkOrderFragment fragment = new ParkOrderFragment();
        // 把参数放入bundle
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        // 把bundle设置给fragment
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // With a stored mobile number, the refresh button clears the rows and reloads page 1,
        // leaving isLoading and hasMore as they are. Without one, the same button opens
        // LoginActivity.
        switch (v.getId()) {
            case R.id.btn_refresh:
                if (!TextUtils.isEmpty(TransportConfig.getInstance(getActivity()).getMobile())) {
                    page = 1;
                    switch (type) {
                        case 0:
                            parkOrders.clear();
                            parkOrderAdapter.notifyDataSetChanged();
                            getParkOrder(page);
                            break;
                        case 1:
                            shareOrders.clear();
                            shareOrderAdapter.notifyDataSetChanged();
                            getShareOrder(page);
                            break;
                        case 2:
                            chargeOrders.clear();
                            chargeOrderAdapter.notifyDataSetChanged();
                            getChargeOrder(page);
                            break;
                        case 3:
                            shareOrders.clear();
                            shareOrderAdapter.notifyDataSetChanged();
                            getShareOrder(page);
                            break;
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }

                break;
        }
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        // Order matters here: the layout must be set before initView looks up views, and type must
        // be read before initView picks the adapter and request.
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_park_order);
        // The isRegistered check avoids a second registration when the lazy view is created again.
        // The subscriber priority of 100 is set here.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this, 100);

        if (getArguments() != null) {
            type = getArguments().getInt("type");
        }
        // Paging starts at page 1 with hasMore true, so the first idle scroll to the end after
        // page 1 loads page 2.
        page = 1;
        hasMore = true;
        initData();
        initView();
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreateViewLazy; it happens in onDestroy, not when the
        // view is destroyed, so events still arrive while the view is torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
    }

    /**
     * ORDER_REFRESH clears the current type's list and reloads page 1; isLoading is cleared and
     * hasMore is left as it is.
     */
    public void onEventMainThread(EventMessage msg) {
        switch (msg.type) {
            case ORDER_REFRESH:
                isLoading = false;
                switch (type) {
                    case 0:
                        page = 1;
                        parkOrders.clear();
                        // A null adapter means initView has not yet run for this fragment. The
                        // rows are cleared, but no request is sent until the view exists.
                        if (parkOrderAdapter != null) {
                            parkOrderAdapter.notifyDataSetChanged();
                            getParkOrder(page);
                        }
                        break;
                    case 1:
                        page = 1;
                        shareOrders.clear();
                        if (shareOrderAdapter != null) {
                            shareOrderAdapter.notifyDataSetChanged();
                            getShareOrder(page);
                        }
                        break;
                    case 2:
                        page = 1;
                        chargeOrders.clear();
                        if (chargeOrderAdapter != null) {
                            chargeOrderAdapter.notifyDataSetChanged();
                            getChargeOrder(page);
                        }
                        break;
                    case 3:
                        page = 1;
                        shareOrders.clear();
                        if (shareOrderAdapter != null) {
                            shareOrderAdapter.notifyDataSetChanged();
                            getShareOrder(page);
                        }
                        break;
                }
                break;
        }

    }

    /**
     * These lifecycle hooks only delegate to LazyFragment; onResumeLazy also writes a log line.
     */
    @Override
    protected void onFragmentStartLazy() {
        super.onFragmentStartLazy();
    }

    @Override
    protected void onFragmentStopLazy() {
        super.onFragmentStopLazy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    protected void onPauseLazy() {
        super.onPauseLazy();
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        Logger.logError("onResumeLazy onResumeLazy");
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The first child is the first visible row; swipe refresh is enabled only when its top
        // edge is at 0 or when the list has no children, so a pull gesture higher up the list
        // scrolls it instead of refreshing.
        View viewChild = this.mOrderLv.getChildAt(0);
        int top = 0;
        if (viewChild != null) {
            if (mOrderLv != null && mOrderLv.getChildCount() != 0) {
                top = viewChild.getTop();
            }
            swipeRefreshLayout.setEnabled((top == 0));
        } else {
            swipeRefreshLayout.setEnabled(true);
        }
        // Load-more runs when scrolling stops with the last row in view. Example: with 10 rows,
        // getCount() is 10, so a last visible position of 9 triggers it.
        if (scrollState == SCROLL_STATE_IDLE && mOrderLv.getLastVisiblePosition() == mOrderLv
                .getCount() - 1) {
            if (hasMore) {
                // hasMore is cleared before the request so repeated idle events cannot start
                // another load. isLoading switches the callbacks into load-more mode, and page is
                // increased first, so after page 1 the request asks for page 2.
                hasMore = false;
                isLoading = true;
                page++;
                switch (type) {
                    case 0:
                        getParkOrder(page);
                        break;
                    case 1:
                        getShareOrder(page);
                        break;
                    case 2:
                        getChargeOrder(page);
                        break;
                    case 3:
                        getShareOrder(page);
                        break;
                }

            }
        }
    }

    private void initData() {

    }

    /**
     * Required by OnScrollListener; the load-more decision is made in onScrollStateChanged
     * instead.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

    }
}

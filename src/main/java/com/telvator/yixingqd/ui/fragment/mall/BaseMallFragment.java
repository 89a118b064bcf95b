/*
 * Base for paged mall lists in a SwipeRefreshLayout and RecyclerView. Subclasses call
 * requestMallByType or requestMallOrderByType, which build a signed URL and pass it to loadData.
 * loadData keeps one ApiRequest in flight and sends the reply, tagged REFRESH or LOADING_NEXT, to
 * responseMallInfo or responseError. Pull-to-refresh calls refreshData. An idle scroll at the
 * bottom calls requestNextPage, unless isEnd is set or a request is still running. Subclasses also
 * toggle the empty and network-error views through refreshAbnormalView.
 */
package com.telvator.yixingqd.ui.fragment.mall;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.session.TransportConfig;
import com.telvator.yixingqd.net.ApiRequest;
import com.telvator.yixingqd.net.ResponseCallback;
import com.telvator.yixingqd.net.UrlSigner;
import com.telvator.yixingqd.ui.fragment.LazyFragment;
import com.telvator.yixingqd.ui.weight.DividerItemDecoration;

import java.util.HashMap;
import java.util.Map;

/**
 * 商城列表fragment的基类
 */

public abstract class BaseMallFragment<T> extends LazyFragment implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener {

    /**
     * Tag given back with each reply, so a subclass can replace its list on REFRESH and append on
     * LOADING_NEXT.
     */
    protected static final int REFRESH = 0;
    protected static final int LOADING_NEXT = 1;

    protected SwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView recyclerView;
    //  异常状态控件
    protected LinearLayout llNetworkError;
    protected LinearLayout llEmptyView;
    protected Button btnRefresh;
    protected ImageView mEmptyImage;
    protected TextView mEmptyText;
    private ApiRequest<T> mRequest;
    /**
     * Set while a request is in flight. The scroll listener checks it so the same next page is not
     * asked for twice.
     */
    private boolean isRequesting = false;
    /**
     * Set by subclasses once a page comes back empty. It stops bottom-scroll loading until a
     * refresh clears it.
     */
    protected boolean isEnd = false;
    private void initView() {

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        initAbnormalView();
    }


    /**
     * Cancels the previous request first, so only the latest reply should reach the subclass. Both
     * callbacks stop the refresh spinner, unless the fragment is finishing, then hand the result
     * on and clear isRequesting.
     */
    private void loadData(String url, Class<T> tClass, final int requestType) {
        Logger.logDebug("url:" + url);
        cancelReq();
        mRequest = new ApiRequest<>(getActivity(), url, tClass, new ResponseCallback<T>() {
            @Override
            public void onErrorResponse(String error) {
                if (!isFinishing()) {
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
                responseError(error, requestType);
                isRequesting = false;
            }

            @Override
            public void onResponse(T response) {
                if (!isFinishing()) {
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
                responseMallInfo(response, requestType);
                isRequesting = false;
            }
        });

        // No loading dialog; the swipe spinner or nothing shows progress instead.
        mRequest.setShowLoading(false);
        mRequest.send();
        isRequesting = true;
    }

    private void setListener() {
        swipeRefreshLayout.setOnRefreshListener(this);
        btnRefresh.setOnClickListener(this);
        recyclerView.addOnScrollListener(mOnScrollListener);
    }

    public void cancelReq() {
        if (mRequest != null) {
            mRequest.cancel();
        }
    }

    /**
     * 初始化异常状态控件，可重写
     */
    protected void initAbnormalView() {
        llNetworkError = (LinearLayout) findViewById(R.id.ll_network_error);
        btnRefresh = (Button) findViewById(R.id.btn_refresh);
        llEmptyView = (LinearLayout) findViewById(R.id.ll_empty_view);

        mEmptyText = (TextView) llEmptyView.findViewById(R.id.tv_data_null);
        mEmptyImage = (ImageView) llEmptyView.findViewById(R.id.iv_data_null);
    }

    /**
     * 判断是否滑动到底部
     * @param recyclerView 容器
     * @return 是否滑动到底部
     */
    public boolean isSlideToBottom(RecyclerView recyclerView) {
        // At the bottom means the visible extent plus the offset reaches the full range. An offset
        // of 0 is excluded, so a list short enough to fit without scrolling never triggers a next
        // page.
        if (recyclerView == null) return false;
        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange())
        {
            if (recyclerView.computeVerticalScrollOffset() != 0) {
                return true;
            }
        }
        return false ;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_refresh) {
            resetReq();
        }
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // The layout must be set before initView looks up the views inside it.
        setContentView(R.layout.fragment_coupon_unused);
        initView();
       LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL,
                getResources().getDrawable(R.drawable.recycler_white_divider));
        // Adds 14 of vertical spacing between items, using the white divider drawable.
        decoration.setHeight(14);
        recyclerView.addItemDecoration(decoration);
        setListener();
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        // Cancels any running request when the view goes away, so no callback works on removed
        // views.
        cancelReq();
    }

    @Override
    public void onRefresh() {
        refreshData();
        Logger.logInfo("refreshData");
    }

    /**
     * 刷新数据
     */
    protected abstract void refreshData();
    /**
     * 加载更多
     */
    protected abstract void requestNextPage();

    /**
     * 刷新异常状态的view
     *
     * @param isEmpty 是否显示空试图
     * @param showNetworkError 是否显示无网络试图
     */
    protected void refreshAbnormalView(boolean isEmpty, boolean showNetworkError) {
        // The views may already be gone while finishing, so nothing is changed then.
        if (isFinishing()) {
            return;
        }
        // The empty view takes priority: when both flags are true, only the empty view is shown.
        if (isEmpty) {
            llEmptyView.setVisibility(View.VISIBLE);
            llNetworkError.setVisibility(View.GONE);
        } else if (showNetworkError) {
            llEmptyView.setVisibility(View.GONE);
            llNetworkError.setVisibility(View.VISIBLE);
        } else {
            llEmptyView.setVisibility(View.GONE);
            llNetworkError.setVisibility(View.GONE);
        }
    }

    /**
     * Fixed coordinates are always sent. The uid is only added when it is non-empty, and pages
     * hold 10 items each.
     */
    protected void requestMallByType(int type,int page,int requestType, Class<T> tClass) {

        Map<String, String> params = new HashMap<>();
        params.put("action", "getMall");
        params.put("type", String.valueOf(type));
        params.put("lat", "36.1356770000");
        params.put("lng", "120.4253650000");
        String uid = TransportConfig.getInstance(getContext()).getUid();
        if (!TextUtils.isEmpty(uid)) {
            params.put("uid", uid);
        }
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(10));
        loadData(UrlSigner.buildSignedUrl(ApiUrls.discountMallUrl, params), tClass, requestType);
    }
    protected void requestMallOrderByType(int page,int requestType, Class<T> tClass) {

        Map<String, String> params = new HashMap<>();
        params.put("action", "getMallOrder");
        // This request always carries a uid parameter, unlike requestMallByType.
        params.put("uid", String.valueOf(TransportConfig.getInstance(getContext()).getUid()));
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(10));
        loadData(UrlSigner.buildSignedUrl(ApiUrls.discountMallUrl, params), tClass, requestType);
    }
    /**
     * 重新请求数据，网络异常可执行，可重写
     */
    public void resetReq(){
        if(mRequest != null){
            mRequest.send();
        }
    }

    /**
     * 请求失败
     */
    protected abstract void responseError(String error, int requestType);

    protected abstract void responseMallInfo(T response, int requestType);
   private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // 当不滚动时
            if (!isEnd && newState == RecyclerView.SCROLL_STATE_IDLE) {
                //判断是否滚动到底部
                if(isSlideToBottom(recyclerView) && !isRequesting){
                    requestNextPage();
                    Logger.logInfo("requestNextPage");
                }
            }
        }
    };
}

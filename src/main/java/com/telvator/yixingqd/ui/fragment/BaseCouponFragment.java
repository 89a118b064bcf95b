/*
 * Base for coupon list fragments. It inflates a shared layout that holds a swipe-refresh
 * RecyclerView plus empty and network-error panels, and it sends a signed "tickets" request whose
 * results subclasses handle in responseCoupon and responseError. A subclass calls
 * requestCouponByType; the request is kept so that swipe refresh and the retry button can resend
 * it, and it is cancelled when the view is destroyed. refreshAbnormalView lets subclasses choose
 * which panel shows.
 */
package com.telvator.yixingqd.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.net.ApiRequest;
import com.telvator.yixingqd.net.ResponseCallback;
import com.telvator.yixingqd.net.UrlSigner;

import java.util.HashMap;
import java.util.Map;

/**
 * 优惠券基础Fragment
 */
public abstract class BaseCouponFragment<T> extends LazyFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {
    protected SwipeRefreshLayout  swipeRefreshLayout;
    protected RecyclerView        recyclerView;
    /**
     * Last request built by requestCouponByType; it is null until the first call, and each call
     * replaces it, so only the latest one can be resent or cancelled.
     */
    private   ApiRequest<T>       mRequest;
    protected LinearLayout        llNetworkError;
    protected Button              btnRefresh;
    protected LinearLayout        llEmptyView;

    /**
     * Retry resends the stored request rather than building a new one, so it repeats the same type
     * and mobile.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_refresh:
                resetReq();
                break;
        }
    }


    @Override
    public void onRefresh() {
        resetReq();
    }

    /**
     * The layout is set before initView so the views exist; a LinearLayoutManager, vertical by
     * default, is then attached and the listeners wired.
     */
    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_coupon_unused);
        initView();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        setListener();
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        cancelReq();
    }

    private void initView() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        initAbnormalView();
    }

    protected void initAbnormalView() {
        llNetworkError = (LinearLayout) findViewById(R.id.ll_network_error);
        btnRefresh = (Button) findViewById(R.id.btn_refresh);
        llEmptyView = (LinearLayout) findViewById(R.id.ll_empty_view);
    }

    private void setListener() {
        swipeRefreshLayout.setOnRefreshListener(this);
        btnRefresh.setOnClickListener(this);
    }

    /**
     * The empty panel takes precedence: when both flags are true only it shows, and when both are
     * false both panels are hidden.
     */
    protected void refreshAbnormalView(boolean isShowEmptyView, boolean isShowNetworkErrorView) {
        if (isFinishing()) {
            return;
        }
        if (isShowEmptyView) {
            llEmptyView.setVisibility(View.VISIBLE);
            llNetworkError.setVisibility(View.GONE);
        } else if (isShowNetworkErrorView) {
            llEmptyView.setVisibility(View.GONE);
            llNetworkError.setVisibility(View.VISIBLE);
        } else {
            llEmptyView.setVisibility(View.GONE);
            llNetworkError.setVisibility(View.GONE);
        }
    }

    /**
     * type is sent as the "state" filter. Both callbacks stop the swipe spinner first, then hand
     * the result or error message to the subclass.
     */
    protected void requestCouponByType(int type, String mobile, Class<T> clazz) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "tickets");
        params.put("mobile", mobile);
        params.put("state", String.valueOf(type));

        String url = UrlSigner.buildSignedUrl(ApiUrls.carOwnerInfoUrl, params);
        Logger.logDebug("url:" + url);
        mRequest = new ApiRequest<T>(getActivity(), url, clazz, new ResponseCallback<T>() {
            @Override
            public void onErrorResponse(String errorMsg) {
                if (null != swipeRefreshLayout && swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                responseError(errorMsg);
            }

            @Override
            public void onResponse(T t) {
                if (null != swipeRefreshLayout && swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                responseCoupon(t);
            }
        });
        mRequest.setShowLoading(true);//显示加载框
        mRequest.send();
    }

    /**
     * 取消请求
     */
    public void cancelReq() {
        if (null != mRequest) {
            mRequest.cancel();
        }
    }

    /**
     * 重新请求
     */
    public void resetReq() {
        // Does nothing before requestCouponByType has run.
        if (null != mRequest) {
            mRequest.send();
        }
    }

    protected abstract void responseCoupon(T t);

    protected abstract void responseError(String errorMsg);
}

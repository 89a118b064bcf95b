/*
 * Lists the user's coupons of request type 1 with a CouponAdapter of the same type. It shows the
 * empty view or the network-error view as needed. After each reply it posts a CouponCountEvent.
 * Replies that arrive once the fragment is finishing are ignored.
 */
package com.telvator.yixingqd.ui.fragment.coupon;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import com.telvator.yixingqd.event.CouponCountEvent;
import com.telvator.yixingqd.session.TransportConfig;
import com.telvator.yixingqd.model.bean.CouponInfoBean;
import com.telvator.yixingqd.adapter.CouponAdapter;
import com.telvator.yixingqd.ui.fragment.BaseCouponFragment;

import de.greenrobot.event.EventBus;

public class UsedCouponFragment extends BaseCouponFragment<CouponInfoBean> {

    private CouponAdapter mCouponAdapter;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // Type 1 selects used coupons both in the request and in how the adapter shows them.
        requestCouponByType(1, TransportConfig.getInstance(getContext()).getMobile(), CouponInfoBean.class);
        mCouponAdapter = new CouponAdapter(getActivity(), 1);
        recyclerView.setAdapter(mCouponAdapter);
    }

    @Override
    protected void responseError(String error) {
        if (isFinishing()) {
            return;
        }
        refreshAbnormalView(false, true);
        CouponCountEvent event = new CouponCountEvent("", "", "");
        EventBus.getDefault().post(event);
        // On failure the pull-to-refresh spinner is stopped here, so it does not keep spinning.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void responseCoupon(CouponInfoBean response) {

        if (isFinishing()) {
            return;
        }
        // This call runs before the null check, so a null reply still shows the empty view and
        // then returns without touching the adapter or the counts.
        refreshAbnormalView(response == null || response.getTickets() == null || response.getTickets().size() == 0, false);
        if (response == null) {
            return;
        }
        // A null ticket list is passed to the adapter as is.
        mCouponAdapter.setData(response.getTickets());
        CouponCountEvent event = new CouponCountEvent(response.getUsedCount(), response.getNotUsedCount(), response.getOverdueCount());
        EventBus.getDefault().post(event);
    }
}

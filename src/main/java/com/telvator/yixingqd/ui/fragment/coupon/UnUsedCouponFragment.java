/*
 * Lists unused coupons in one of two modes, read from the arguments. With "isShowAll" true it
 * shows them plainly. With it false it works as a picker: at most one coupon is selected at a
 * time. The coupon whose id matches the "id" argument is preselected, and each change is reported
 * through CallBack. Each reply also posts a CouponCountEvent with the three counts.
 */
package com.telvator.yixingqd.ui.fragment.coupon;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;

import com.telvator.yixingqd.event.CouponCountEvent;
import com.telvator.yixingqd.session.TransportConfig;
import com.telvator.yixingqd.model.bean.CouponInfoBean;
import com.telvator.yixingqd.model.bean.TicketsBean;
import com.telvator.yixingqd.adapter.CouponAdapter;
import com.telvator.yixingqd.ui.fragment.BaseCouponFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UnUsedCouponFragment extends BaseCouponFragment<CouponInfoBean> implements CouponAdapter.OnItemClickListener {

    private CouponAdapter mCouponAdapter;
    /**
     * Defaults to true when there are no arguments or the key is absent.
     */
    private boolean isShowAll = true;
    private CallBack mCallback;
    /**
     * Id of the coupon to preselect once the list loads. It may be null, which matches nothing.
     */
    private String id;
    // -1 表示没有选中的卡券
    private int upIndex = -1;
    /**
     * Only created in picker mode. The adapter holds this same list, so changes show after
     * notifyDataSetChanged.
     */
    private List<TicketsBean> mData;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        Bundle args = getArguments();
        if (args != null){
            isShowAll = args.getBoolean("isShowAll", true);
            id = args.getString("id");
        }
        // Request type 0 lists all unused coupons; type 3 is used in picker mode.
        requestCouponByType(isShowAll?0:3, TransportConfig.getInstance(getContext()).getMobile(), CouponInfoBean.class);
        if (isShowAll) {
            mCouponAdapter = new CouponAdapter(getActivity(), 0);
        } else {
            mData = new ArrayList<>();
            mCouponAdapter = new CouponAdapter(getActivity(), mData, 0);
            mCouponAdapter.setOnItemClickListener(this);
        }
        recyclerView.setAdapter(mCouponAdapter);
    }

    /**
     * Clicks are only registered in picker mode, so mData exists here. Clicking the selected item
     * clears the selection. Clicking another item moves the selection, so at most one item is
     * selected. For example, with upIndex 2, a click on 5 clears item 2 and selects item 5.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (upIndex == position){
            mData.get(position).setSelect(false);
            upIndex = -1;
            if (mCallback != null){
                // A cleared selection is reported as an empty id with amount 0.
                mCallback.onSelectChanged("", 0);
            }
        } else {
            if (upIndex >= 0){
                mData.get(upIndex).setSelect(false);
            }
            mData.get(position).setSelect(true);
            upIndex = position;
            if (mCallback != null){
                mCallback.onSelectChanged(mData.get(position).getId(), mData.get(position).getMoney());
            }
        }
        mCouponAdapter.notifyDataSetChanged();

    }

    @Override
    protected void responseError(String error) {
        if (isFinishing()) {
            return;
        }
        refreshAbnormalView(false, true);
        CouponCountEvent event = new CouponCountEvent("", "", "");
        EventBus.getDefault().post(event);
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }
    public void setCallBack(CallBack callback){
        this.mCallback = callback;
    }
    @Override
    protected void responseCoupon(CouponInfoBean response) {

        if (isFinishing()) {
            return;
        }
        refreshAbnormalView(response == null || response.getTickets() == null || response.getTickets().size() == 0, false);
        if (response == null) {
            return;
        }
        // A null ticket list is treated as empty, so the code below never needs a null check.
        List<TicketsBean> tickets = response.getTickets() != null ? response.getTickets() : new ArrayList<TicketsBean>();
        if (!isShowAll){
            //如果不是显示所有，需要选择选中的卡券，checkChanged
            mData.clear();
            // Reset before refilling: an old index could point past the new list or at a different
            // coupon.
            upIndex = -1;
            mData.addAll(tickets);
            for (int i = 0; i < mData.size(); i++){
                // Only the first coupon with a non-empty id equal to id is selected, and the loop
                // stops there.
                if (mData.get(i) != null && !TextUtils.isEmpty(mData.get(i).getId()) && mData.get(i).getId().equals(id)){
                    mData.get(i).setSelect(true);
                    upIndex = i;
                    if (mCallback != null){
                        mCallback.onSelectChanged(mData.get(i).getId(), mData.get(i).getMoney());
                    }
                    break;
                }
            }
            mCouponAdapter.notifyDataSetChanged();
        } else {
            // In show-all mode the adapter receives the list directly instead of the shared mData.
            mCouponAdapter.setData(tickets);
        }

        CouponCountEvent event = new CouponCountEvent(response.getUsedCount(), response.getNotUsedCount(), response.getOverdueCount());
        EventBus.getDefault().post(event);
    }

    public interface CallBack{
        public void onSelectChanged(String id, double money);
    }
}

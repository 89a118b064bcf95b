/*
 * Shows one mall category, chosen by the "type" argument, as a paged list. Pages start at 1. A
 * refresh reloads page 1 and replaces the list. Bottom-scroll loading appends the next page, until
 * an empty page sets isEnd. mData is shared with the MallAdapter, so each change is followed by
 * notifyDataSetChanged.
 */
package com.telvator.yixingqd.ui.fragment.mall;

import android.os.Bundle;
import android.view.View;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.model.bean.MallInfoBean;
import com.telvator.yixingqd.model.bean.MallResponse;
import com.telvator.yixingqd.adapter.MallAdapter;

import java.util.ArrayList;
import java.util.List;

public class CarWashFragment extends BaseMallFragment<MallResponse> {

    /**
     * Read from the "type" argument and used for both the request and the adapter. It stays 0 when
     * there are no arguments.
     */
    private int mPageType = 0;
    private MallAdapter mMallAdapter;
    protected List<MallInfoBean> mData;
    /**
     * One-based page number. It is moved forward before a next-page request and moved back if that
     * request fails.
     */
    private int pageIndex = 1;
    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        Bundle args = getArguments();
        mData = new ArrayList<>();
        if (args != null) {
            mPageType = args.getInt("type");
        }
        pageIndex = 1;
        requestMallByType(mPageType,pageIndex, REFRESH, MallResponse.class);
        // The adapter is created after the first request is sent, but it shares the mData list
        // that the reply fills.
        mMallAdapter = new MallAdapter(getActivity(), mData, mPageType);

        recyclerView.setAdapter(mMallAdapter);
    }


    @Override
    protected void refreshData() {
        pageIndex = 1;
        // Clears isEnd so that scrolling can load more pages again after a refresh.
        isEnd = false;
        requestMallByType(mPageType,pageIndex,REFRESH, MallResponse.class);
    }

    @Override
    protected void requestNextPage() {
        // Moves forward before the request. responseError moves it back on failure, so the same
        // page is asked for again, for example 3 goes back to 2.
        pageIndex++;
        requestMallByType(mPageType,pageIndex,LOADING_NEXT, MallResponse.class);
    }
    @Override
    protected void responseError(String error, int type) {

        // A failed refresh hides the list and shows the network error. A failed next page only
        // rolls back pageIndex and keeps the list shown.
        if (type == REFRESH) {
            recyclerView.setVisibility(View.GONE);
            refreshAbnormalView(false, true);
        } else if (type == LOADING_NEXT && pageIndex > 1) {
            pageIndex--;
        }
        Logger.logError("responseError");
    }

    @Override
    protected void responseMallInfo(MallResponse response, int type) {

        // An empty refresh shows the empty view with its own image and text. An empty later page
        // marks the end, so no more pages are asked for.
        if (response == null || response.data == null || response.data.size() <= 0){
            if (type == REFRESH) {
                recyclerView.setVisibility(View.GONE);
                mEmptyImage.setImageResource(R.mipmap.ic_no_order);
                mEmptyText.setText("暂无商城数据");
                refreshAbnormalView(true, false);
            }else{
                isEnd = true;
            }
            Logger.logError("MallInfo response is null");
            return;
        }
        refreshAbnormalView(false, false);
        if (type == REFRESH) {
            // The old items are cleared only on refresh; pages from LOADING_NEXT are appended
            // after them.
            mData.clear();
        }
        mData.addAll(response.data);
        mMallAdapter.notifyDataSetChanged();
        recyclerView.setVisibility(View.VISIBLE);
    }
}

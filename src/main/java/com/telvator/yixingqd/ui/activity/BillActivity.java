/*
 * Shows the user's bill history as an expandable list with every group kept open. initView,
 * onRefresh and the retry button each ask the SingleRequest presenter to query account details for
 * the stored mobile, and the presenter answers through the BillCallback methods. responseBill
 * sorts groups and their records in descending order and refills mList, which the adapter shares.
 * onErrorResponse empties the list and shows the error panel. Swipe-to-refresh is enabled only
 * while the list is at its top.
 */
package com.telvator.yixingqd.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.session.TransportConfig;
import com.telvator.yixingqd.model.bean.BillBean;
import com.telvator.yixingqd.model.bean.BillInfo;
import com.telvator.yixingqd.model.bean.BillResponse;
import com.telvator.yixingqd.adapter.BillAdapter;
import com.telvator.yixingqd.presenter.BillCallback;
import com.telvator.yixingqd.presenter.SingleRequest;
import com.telvator.yixingqd.ui.weight.ExpandableView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BillActivity extends BaseTitleCompatActivity<SingleRequest>
        implements  View.OnClickListener,BillCallback,SwipeRefreshLayout.OnRefreshListener{

    private BillAdapter mBillAdapter;
    private LinearLayout llNetworkError;
    private Button btnRefresh;
    private TextView mNoDataTv;
    private ArrayList<BillBean> mList=new ArrayList<BillBean>();
    private SwipeRefreshLayout mRefreshLayout;
    private ExpandableView mBillListView;
    private  TextView mLoadingView;
    //用于对每一项的 张单
    Comparator<BillInfo> comparator=new Comparator<BillInfo>() {
        @Override
        public int compare(BillInfo o1, BillInfo o2) {
            return o2.create_time.compareTo(o1.create_time);
        }
    };

    //用于对整个列表的排序
    Comparator<BillBean> comparator1=new Comparator<BillBean>() {
        @Override
        public int compare(BillBean o1, BillBean o2) {
            return o2.date.compareTo(o1.date);
        }
    };
    @Override
    protected int getLayoutId() {
        return R.layout.activity_bill;
    }

    @Override
    protected int getToolBarNavigationIcon() {
        return 0;
    }

    @Override
    protected void initView() {
        super.initView();
        llNetworkError = (LinearLayout) findViewById(R.id.ll_network_error);
        btnRefresh = (Button) findViewById(R.id.btn_refresh);
        btnRefresh.setOnClickListener(this);
        mNoDataTv= (TextView) findViewById(R.id.no_data_tv);
        mBillListView= (ExpandableView) findViewById(R.id.bill_list);
        mRefreshLayout= (SwipeRefreshLayout) findViewById(R.id.srl_act_bill_refresh);
        mLoadingView= (TextView) findViewById(R.id.loading_data_tv);
        // The adapter is handed this list object, and later updates change it in place and then
        // call notifyDataSetChanged.
        mList.clear();
        getBill();
        mBillAdapter = new BillAdapter(this, mList);
        mBillListView.setAdapter(mBillAdapter);
        mBillListView.setGroupIndicator(null);
        // Consuming every group click keeps groups from collapsing, so the expansion done in
        // responseBill stays.
        mBillListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
    }

    private void getBill() {
        // The presenter replies through responseBill or onErrorResponse.
        presenter.queryAccountDetail(TransportConfig.getInstance(this).getMobile());
    }

    @Override
    protected String getTitleString() {
        return getString(R.string.bill);
    }



    @Override
    protected void initData(Bundle savedInstanceState) {}

    public void showLoading() {}

    public void hideLoading() {}

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_refresh:
                // Empties the list before retrying; the error panel stays visible until a
                // successful response hides it.
                mList.clear();
                mBillAdapter.notifyDataSetChanged();
                getBill();
                break;
            default:
                break;
        }
    }

    @Override
    public void onErrorResponse(String msg) {
        // Callbacks that arrive after finish are ignored.
        if(isFinishing()) return;
        if(mRefreshLayout!=null && mRefreshLayout.isRefreshing()){
            mRefreshLayout.setRefreshing(false);
        }
        // Shows the error panel over an empty list and leaves the no-data text as it was.
        mList.clear();
        mBillAdapter.notifyDataSetChanged();
        llNetworkError.setVisibility(View.VISIBLE);
    }

    @Override
    public void responseBill(BillResponse billResponse) {
        if (isFinishing()) return;
        if(mRefreshLayout!=null && mRefreshLayout.isRefreshing()){
            mRefreshLayout.setRefreshing(false);
        }
        mLoadingView.setVisibility(View.GONE);
        llNetworkError.setVisibility(View.GONE);
        mList.clear();
        // A null or empty result shows the no-data text instead of rows.
        if (billResponse.result!=null && billResponse.result.size()>0){
            mNoDataTv.setVisibility(View.GONE);
            // Groups, and then each group's records, are sorted in place before being copied into
            // mList.
            Collections.sort(billResponse.result,comparator1);
            for(BillBean billBean:billResponse.result){
                Collections.sort(billBean.recordList,comparator);
            }
            mList.addAll(billResponse.result);
            // Every group is expanded. Any exception from expanding is printed and ignored, so the
            // adapter is still notified below.
            try{
                for(int i=0;i<mList.size();i++){
                    mBillListView.expandGroup(i);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            mNoDataTv.setVisibility(View.VISIBLE);
        }
        mBillAdapter.notifyDataSetChanged();
    }

    @Override
    protected void setListener() {
        super.setListener();
        mRefreshLayout.setOnRefreshListener(this);
        // Enables pull-to-refresh only when the first row's top edge is visible or the list has no
        // rows. The check runs only when the scroll state changes.
        mBillListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                boolean enable = true;
                if (mBillListView != null && mBillListView.getChildCount() != 0) {
                    // check if the top of the first item is visible
                    boolean firstItemVisible = mBillListView.getFirstVisiblePosition() == 0 && mBillListView.getChildAt(0).getTop() >= 0;
                    enable= firstItemVisible;
                }
                mRefreshLayout.setEnabled(enable);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void onRefresh() {
        // The swipe indicator is cleared by whichever callback answers.
        getBill();
    }

    @Override
    protected void onClickToolBarNavigationIcon() {
        finish();
    }

    @Override
    protected SingleRequest providePresenter() {
        return new SingleRequest(this,this);
    }
}

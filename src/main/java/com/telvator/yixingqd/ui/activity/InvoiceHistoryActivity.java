/*
 * Lists the current user's invoice history and opens a detail screen for the invoice tapped.
 * InvoiceRequest queries by the user id from TransportConfig. Results come back through
 * responseResult or onErrorResponse, which rewrite mList, the list the adapter also reads, and
 * then switch between the list and a no-data panel. A new query starts on first load, on swipe
 * refresh, or from the refresh button shown after a network error.
 */
package com.telvator.yixingqd.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.session.TransportConfig;
import com.telvator.yixingqd.model.bean.Invoice;
import com.telvator.yixingqd.model.bean.InvoiceHistoryBean;
import com.telvator.yixingqd.adapter.InvoiceHistoryAdapter;
import com.telvator.yixingqd.presenter.InvoiceRequest;
import com.telvator.yixingqd.presenter.ResultCallback;

import java.util.ArrayList;

public class InvoiceHistoryActivity extends BaseTitleCompatActivity<InvoiceRequest> implements View.OnClickListener,ResultCallback<InvoiceHistoryBean>,SwipeRefreshLayout.OnRefreshListener{

    private ListView mHistoryLv;
    private InvoiceHistoryAdapter mAdapter;
    /**
     * The adapter holds this same list instance, so it is only changed in place and followed by
     * notifyDataSetChanged.
     */
    private ArrayList<Invoice> mList = new ArrayList<>();

    private LinearLayout mNoDataLt;
    private TextView mNoDataTv;
    private Button mRefreshBtn;
    private SwipeRefreshLayout mRefreshLayout;


    @Override
    protected InvoiceRequest providePresenter() {
        return new InvoiceRequest(this,this);
    }

    @Override
    protected int getToolBarNavigationIcon() {
        return 0;
    }

    @Override
    protected String getTitleString() {
        return getString(R.string.invoice_history);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_invoice_history;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        presenter.queryInvoiceHistory(TransportConfig.getInstance(this).getUid());
    }

    @Override
    protected void initView() {
        super.initView();
        mNoDataLt = (LinearLayout) findViewById(R.id.lt_no_data);
        mNoDataTv = (TextView) findViewById(R.id.no_data_tv);
        mRefreshBtn = (Button) findViewById(R.id.btn_refresh);
        mRefreshBtn.setOnClickListener(this);
        mHistoryLv = (ListView) findViewById(R.id.lv_invoice);
        mAdapter = new InvoiceHistoryAdapter(this,mList);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_act_invoice_history_refresh);
        mHistoryLv.setAdapter(mAdapter);
        mHistoryLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The Invoice is sent as a Serializable extra, matching the getSerializableExtra
                // cast in InvoiceDetailActivity.
                intent.putExtra("invoice", mList.get(position));
                intent.setClass(InvoiceHistoryActivity.this, InvoiceDetailActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_refresh){
            // The list is cleared before querying again; the view is redrawn when the response
            // arrives.
            mList.clear();
            presenter.queryInvoiceHistory(TransportConfig.getInstance(this).getUid());
        }
    }

    @Override
    public void onErrorResponse(String error) {
        if (isFinishing()){
            return;
        }

        // Stops the swipe spinner when the query came from a pull-down, on both the error and the
        // success path.
        if (mRefreshLayout != null && mRefreshLayout.isRefreshing()){
            mRefreshLayout.setRefreshing(false);
        }

        // A failed load empties the list, so stale rows are not shown behind the error panel.
        mList.clear();
        mAdapter.notifyDataSetChanged();

        mNoDataLt.setVisibility(View.VISIBLE);
        // The refresh button appears only in the network-error state; the empty-data state hides
        // it.
        mRefreshBtn.setVisibility(View.VISIBLE);
        mNoDataTv.setText("网络走丢，请重新加载...");
        Drawable drawable = getResources().getDrawable(R.mipmap.ic_network_error);
        // setCompoundDrawables draws a drawable using only the bounds it already has, so bounds
        // are set to its minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mNoDataTv.setCompoundDrawables(null,drawable,null,null);
    }

    @Override
    public void responseResult(InvoiceHistoryBean invoiceHistoryBean) {
        if (mRefreshLayout != null && mRefreshLayout.isRefreshing()){
            mRefreshLayout.setRefreshing(false);
        }
        mList.clear();

        // Null data and an empty list both lead to the "no history" panel.
        if (null != invoiceHistoryBean.getData() && invoiceHistoryBean.getData().size() > 0){
            mNoDataLt.setVisibility(View.GONE);
            mList.addAll(invoiceHistoryBean.getData());
        }else {
            mNoDataLt.setVisibility(View.VISIBLE);
            mRefreshBtn.setVisibility(View.GONE);
            mNoDataTv.setText("暂无历史数据...");
            Drawable drawable = getResources().getDrawable(R.mipmap.ic_no_history);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mNoDataTv.setCompoundDrawables(null,drawable,null,null);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void setListener() {
        super.setListener();
        mRefreshLayout.setOnRefreshListener(this);
        mHistoryLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Pull-to-refresh is enabled only when the list is at its very top. If the first
                // visible position is 3, the value is -1 and refresh is disabled. At position 0
                // with the first row's top at -20, refresh is also disabled, and at top 0 it is
                // enabled. An empty list counts as being at the top.
                int topPosition = 0;

                if (mHistoryLv == null || mHistoryLv.getChildCount() == 0) {
                    topPosition = 0;
                } else {
                    //获取listView第一个可见的item
                    View mFirstView = mHistoryLv.getChildAt(0);
                    //取出该条目距离控件顶端的距离
                    topPosition = mHistoryLv.getFirstVisiblePosition() > 0 ? -1 : mFirstView.getTop();
                }
                //只有列表在顶部时才允许下拉刷新
                mRefreshLayout.setEnabled(topPosition >= 0);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void onRefresh() {
        // The list is not cleared here; responseResult clears and refills it when the result
        // arrives.
        presenter.queryInvoiceHistory(TransportConfig.getInstance(this).getUid());
    }

    public void showLoading() {

    }

    public void hideLoading() {

    }

    @Override
    protected void onClickToolBarNavigationIcon() {
        finish();
    }
}

/*
 * Lists unpaid orders either for the signed-in user, using the uid from TransportConfig, or for a
 * plate picked in OtherArrearageActivity, and loads them page by page through ParamRequest. Every
 * load passes the same guard: isRequest blocks a second request while one is outstanding, and each
 * response callback clears it. pageIndex holds the next page to ask for. First-page responses
 * replace the rows and set pageIndex to 2, next-page responses append rows and advance it, and an
 * empty next page sets isEnd to stop further paging. onResume triggers a refresh, so returning
 * from other screens reloads from page 1.
 */
package com.telvator.yixingqd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.util.FormatUtil;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.session.TransportConfig;
import com.telvator.yixingqd.model.bean.ArrearageBean;
import com.telvator.yixingqd.model.bean.ArrearageResponse;
import com.telvator.yixingqd.adapter.ArrearageAdapter;
import com.telvator.yixingqd.presenter.ListCallback;
import com.telvator.yixingqd.presenter.ParamRequest;

import java.util.ArrayList;

public class ArrearageOrderActivity extends BaseTitleCompatActivity<ParamRequest> implements View.OnClickListener,ListCallback<ArrearageResponse>, SwipeRefreshLayout.OnRefreshListener {
    private LinearLayout llNetworkError;
    private Button btnRefresh;
    private TextView mNoDataTv;
    private TextView mOtherTv;
    private ListView mOrderLv;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Backing list shared with ArrearageAdapter; it is changed in place with clear and addAll,
     * followed by notifyDataSetChanged, so reassigning it would detach the adapter.
     */
    private ArrayList<ArrearageBean> orders = new ArrayList<>();
    private ArrearageAdapter arrearageAdapter;
    /**
     * When empty, queries use the user's uid; it is set from OtherArrearageActivity's result.
     */
    private String plate;
    private static final int OTHER_REQUEST_CODE = 1;
    private boolean isRequest = false;
    /**
     * Next page to request: 1 for a fresh load, 2 after a non-empty first page, then one more for
     * each non-empty next page.
     */
    private int pageIndex = 1;
    /**
     * True while the last row is visible, set in onScroll.
     */
    private boolean isLoadNext;
    /**
     * Set when a next page comes back empty; every refresh and first-page response resets it.
     */
    private boolean isEnd = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_arrearage;
    }

    @Override
    protected String getTitleString() {
        return "欠费列表";
    }

    @Override
    protected int getToolBarNavigationIcon() {
        return 0;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        tvTitle.setMaxEms(10);
        orders.clear();
    }

    @Override
    protected void initMenuView() {
        tvMenu.setText("");
        tvMenu.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_select, 0, 0, 0);
        tvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens SelectOrderActivity with only the rows loaded so far; with none loaded it
                // shows a toast instead.
                if (orders != null && orders.size() > 0) {
                    Intent intent = new Intent();
                    intent.setClass(ArrearageOrderActivity.this, SelectOrderActivity.class);
                    intent.putExtra("orders", orders);
                    startActivity(intent);
                } else
                    ToastShort("暂无欠费订单");
            }
        });
    }

    @Override
    protected void onClickToolBarNavigationIcon() {
        finish();
    }

    @Override
    protected void initView() {
        super.initView();
        llNetworkError = (LinearLayout) findViewById(R.id.ll_network_error);
        btnRefresh = (Button) findViewById(R.id.btn_refresh);
        btnRefresh.setOnClickListener(this);
        mNoDataTv = (TextView) findViewById(R.id.no_data_tv);
        mOtherTv = (TextView) findViewById(R.id.tv_other);
        mOrderLv = (ListView) findViewById(R.id.lv_order);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_act_arrearage);
        mOtherTv.setOnClickListener(this);
        arrearageAdapter = new ArrearageAdapter(this, orders);
        mOrderLv.setAdapter(arrearageAdapter);
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads page 1 on every resume, including right after onActivityResult has switched the
        // plate.
        onRefresh();
    }

    @Override
    protected void setListener() {
        super.setListener();
        mOrderLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int firstVisibleItemTop = 0;
                if (mOrderLv != null && mOrderLv.getChildCount() != 0) {
                    // top offset of the first visible row; refresh is only enabled at the top
                    firstVisibleItemTop = mOrderLv.getFirstVisiblePosition() > 0 ? -1 : mOrderLv.getChildAt(0).getTop();
                }
                // Pull-to-refresh is enabled only when the list is at its very top; an empty list
                // also counts as being at the top.
                mSwipeRefreshLayout.setEnabled(firstVisibleItemTop >= 0);
                // Loads the next page when scrolling stops with the last row visible, for example
                // firstVisibleItem 5 plus visibleItemCount 6 equals totalItemCount 11. The
                // isRequest and isEnd checks stop duplicate requests and requests past the end.
                if (isLoadNext && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (!isRequest && !isEnd) {
                        isRequest = true;
                        if (!TextUtils.isEmpty(plate))
                            presenter.queryArrearsByCarNumber(plate, pageIndex);
                        else
                            presenter.queryArrears(TransportConfig.getInstance(ArrearageOrderActivity.this).getUid(), pageIndex);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                isLoadNext = (firstVisibleItem + visibleItemCount == totalItemCount) ? true : false;
            }
        });
    }

    @Override
    protected ParamRequest providePresenter() {
        return new ParamRequest(this, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 0 is RESULT_CANCELED; a cancelled pick keeps the current plate.
        if (resultCode == 0)
            return;
        switch (requestCode) {
            case OTHER_REQUEST_CODE:
                plate = "";
                plate = intent.getExtras().getString("plate");
                setTitleString(FormatUtil.addMiddleDot(plate) + "欠费列表");
                // Only resets paging; the reload itself comes from onRefresh in onResume.
                pageIndex = 1;
                break;
        }
    }


    public void showLoading() {
    }

    public void hideLoading() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The retry button is ignored while a request is outstanding, and unlike onRefresh it
            // does not show the refresh spinner.
            case R.id.btn_refresh:
                // Clears the rows and reloads from page 1.
                if (isRequest)
                    break;
                orders.clear();
                pageIndex = 1;
                if (!TextUtils.isEmpty(plate))
                    presenter.queryArrearsByCarNumber(plate, pageIndex);
                else
                    presenter.queryArrears(TransportConfig.getInstance(ArrearageOrderActivity.this).getUid(), pageIndex);
                isRequest = true;
                break;
            case R.id.tv_other:
                Intent intent = new Intent();
                intent.setClass(this, OtherArrearageActivity.class);
                startActivityForResult(intent, OTHER_REQUEST_CODE);
                break;
        }
    }

    @Override
    public void onErrorResponse(String errorMsg) {
        // Clears isRequest even when finishing, so the guard cannot stay set. On failure the rows
        // are dropped and the network error view is shown in their place.
        isRequest = false;
        if (isFinishing()) {
            return;
        }
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        orders.clear();
        arrearageAdapter.notifyDataSetChanged();
        llNetworkError.setVisibility(View.VISIBLE);
    }

    @Override
    public void responseResult(ArrearageResponse data) {
        isRequest = false;
        isEnd = false;
        if (isFinishing()) {
            return;
        }
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        llNetworkError.setVisibility(View.GONE);
        orders.clear();
        if (data.data != null && data.data.size() > 0) {
            mNoDataTv.setVisibility(View.GONE);
            orders.addAll(data.data);
            pageIndex = 2;
        } else {
            mNoDataTv.setVisibility(View.VISIBLE);
        }
        arrearageAdapter.notifyDataSetChanged();

    }

    @Override
    public void responsePlateFirstPage(ArrearageResponse data) {
        isRequest = false;
        isEnd = false;
        if (isFinishing())
            return;
        if (data != null) {
            if (mSwipeRefreshLayout.isRefreshing())
                mSwipeRefreshLayout.setRefreshing(false);
            orders.clear();
            llNetworkError.setVisibility(View.GONE);
            if (data.data != null && data.data.size() > 0) {
                mNoDataTv.setVisibility(View.GONE);
                orders.addAll(data.data);
                pageIndex = 2;
                mOrderLv.setVisibility(View.VISIBLE);
            } else
                mNoDataTv.setVisibility(View.VISIBLE);
            arrearageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void responseNextPage(ArrearageResponse data) {
        isRequest = false;
        if (isFinishing()) return;
        if (data != null) {
            if (mSwipeRefreshLayout.isRefreshing())
                mSwipeRefreshLayout.setRefreshing(false);
            if (data.data != null && data.data.size() > 0) {
                orders.addAll(data.data);
                arrearageAdapter.notifyDataSetChanged();
                pageIndex++;
            } else {
                isEnd = true;
            }
        }
    }

    @Override
    public void onRefresh() {
        Logger.logInfo("onRefresh" + mSwipeRefreshLayout.isRefreshing());
        isEnd = false;
        if (!isRequest) {
            pageIndex = 1;
            mSwipeRefreshLayout.setRefreshing(true);
            if (!TextUtils.isEmpty(plate))
                presenter.queryArrearsByCarNumber(plate, pageIndex);
            else
                presenter.queryArrears(TransportConfig.getInstance(this).getUid(), pageIndex);
            isRequest = true;
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

}

/*
 * Shows the trips that belong to a set of orders. The two order-id extras from the launching
 * intent are passed to the InvoiceRequest presenter, and its answer comes back through the
 * ResultCallback methods. A non-empty answer is appended to mList, which the TripAdapter shares.
 * An error or an empty answer shows the error layout instead. The refresh button is visible only
 * after a network error; it empties the list and repeats the same query.
 */
package com.telvator.yixingqd.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.adapter.TripAdapter;
import com.telvator.yixingqd.model.bean.TripBean;
import com.telvator.yixingqd.presenter.InvoiceRequest;
import com.telvator.yixingqd.presenter.ResultCallback;

import java.util.ArrayList;

public class InvoiceTripActivity extends BaseTitleCompatActivity<InvoiceRequest> implements ResultCallback<TripBean>, View.OnClickListener {

    private TextView mErrorTv;
    private ImageView mErrorIv;
    private LinearLayout mErrorLt;
    private Button btnRefresh;
    /**
     * Both ids are read once from the intent and reused unchanged by every refresh.
     */
    private String orderIds;
    private String c_orderids;

    private ListView mTripLv;
    private TripAdapter mAdapter;
    /**
     * The adapter is given this same list instance, so any change to it must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<TripBean.Trip> mList = new ArrayList<TripBean.Trip>();

    @Override
    protected void initData(Bundle savedInstanceState) {
        orderIds = getIntent().getStringExtra("orderIds");
        c_orderids = getIntent().getStringExtra("c_orderids");

        presenter.queryItinerary(orderIds, c_orderids);

        // mTripLv must already be bound by initView, otherwise setAdapter fails with a null
        // pointer.
        mAdapter = new TripAdapter(this, mList);
        mTripLv.setAdapter(mAdapter);
    }

    @Override
    protected void initView() {
        super.initView();
        mErrorLt = findViewById(R.id.lt_error);
        btnRefresh =findViewById(R.id.btn_refresh);
        btnRefresh.setOnClickListener(this);
        mErrorTv = findViewById(R.id.tv_error);
        mErrorIv = findViewById(R.id.iv_error);
        mTripLv = findViewById(R.id.iv_trip);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invoice_trip;
    }

    @Override
    protected String getTitleString() {
        return "所含订单";
    }

    @Override
    protected int getToolBarNavigationIcon() {
        return 0;
    }

    @Override
    protected void onClickToolBarNavigationIcon() {
        finish();
    }

    public void showLoading() {

    }

    public void hideLoading() {

    }

    @Override
    protected InvoiceRequest providePresenter() {
        // The activity is passed both as context and as the callback that receives responses and
        // errors.
        return new InvoiceRequest(this, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_refresh:
                // Clearing before re-querying is needed because responseResult appends rather than
                // replaces; without it, a retry would duplicate trips already shown.
                mList.clear();
                mAdapter.notifyDataSetChanged();
                presenter.queryItinerary(orderIds, c_orderids);
                break;
        }
    }

    @Override
    public void onErrorResponse(String errorMsg) {
        // Skips view updates once the activity is closing, since the response can arrive after
        // finish.
        if (isFinishing())
            return;
        mErrorLt.setVisibility(View.VISIBLE);
        mErrorIv.setImageResource(R.mipmap.ic_network_error);
        mErrorTv.setText(R.string.str_network_error);
        // Refresh is offered only for network errors; an empty result hides the button.
        btnRefresh.setVisibility(View.VISIBLE);

    }

    @Override
    public void responseResult(TripBean response) {
        // Null data and an empty list are both treated as "no trips".
        if (response.data != null && response.data.size() > 0) {
            mErrorLt.setVisibility(View.GONE);
            mList.addAll(response.data);
            mAdapter.notifyDataSetChanged();
        } else {
            mErrorLt.setVisibility(View.VISIBLE);
            mErrorIv.setImageResource(R.mipmap.ic_no_order);
            mErrorTv.setText(R.string.no_trip_error);
            btnRefresh.setVisibility(View.GONE);
        }

    }
}

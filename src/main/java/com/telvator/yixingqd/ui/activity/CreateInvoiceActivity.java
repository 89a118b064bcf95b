/*
 * Loads the user's open orders through the presenter into one list that the row adapter shares,
 * and recomputes the selected total and count whenever that list reloads or a selection event
 * arrives. initData subscribes to the default EventBus before the first load, and onDestroy
 * unsubscribes. The "下一步" handler splits the selected ids by order type into two comma-separated
 * lists and passes them on with the last computed total.
 */
package com.telvator.yixingqd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.adapter.ParkRecordAdapter;
import com.telvator.yixingqd.event.EventMessage;
import com.telvator.yixingqd.model.bean.ParkRecordBean;
import com.telvator.yixingqd.presenter.InvoiceRequest;
import com.telvator.yixingqd.presenter.ResultCallback;
import com.telvator.yixingqd.session.TransportConfig;
import com.telvator.yixingqd.util.FormatUtil;

import java.math.BigDecimal;
import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * 开发票: the paid orders that can still be invoiced. Tapping a row selects it; the selected
 * amounts are summed and "下一步" goes on to EditInvoiceDetailActivity with the sum and the ids,
 * plain park orders (type "0") in "orderIds" and the other orders in "c_orderids". The title bar
 * button opens the invoice history.
 */
public class CreateInvoiceActivity extends BaseTitleCompatActivity<InvoiceRequest> implements ResultCallback<ParkRecordBean>, View.OnClickListener {

    private RecyclerView mOrderRecycler;
    private TextView mAmountText;
    private TextView mCountText;
    private Button mNextBtn;
    /**
     * The adapter flips isSelect on these same objects.
     */
    private final ArrayList<ParkRecordBean.Order> mOrders = new ArrayList<>();
    private ParkRecordAdapter mAdapter;
    /**
     * Holds the sum from the latest refreshSelection, and onClick passes it on as it is, so it is
     * current only if refreshSelection ran after the last selection change.
     */
    private BigDecimal mAmount = BigDecimal.ZERO;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_invoice;
    }

    @Override
    protected String getTitleString() {
        return "开发票";
    }

    @Override
    protected int getToolBarNavigationIcon() {
        return 0;
    }

    @Override
    protected void onClickToolBarNavigationIcon() {
        finish();
    }

    @Override
    protected InvoiceRequest providePresenter() {
        // The activity implements ResultCallback<ParkRecordBean>, and responseResult and
        // onErrorResponse below take the outcome of the query.
        return new InvoiceRequest(this, this);
    }

    @Override
    protected void initMenuView() {
        tvMenu.setVisibility(View.VISIBLE);
        tvMenu.setText(R.string.invoice_history);
        tvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CreateInvoiceActivity.this, InvoiceHistoryActivity.class));
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        mOrderRecycler = (RecyclerView) findViewById(R.id.rv_create_invoice_orders);
        mAmountText = (TextView) findViewById(R.id.tv_create_invoice_amount);
        mCountText = (TextView) findViewById(R.id.tv_create_invoice_count);
        mNextBtn = (Button) findViewById(R.id.btn_create_invoice_next);
        mOrderRecycler.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets mOrders itself, so clearing and refilling the list and then calling
        // notifyDataSetChanged updates the rows without building a new adapter.
        mAdapter = new ParkRecordAdapter(mOrders, this);
        mOrderRecycler.setAdapter(mAdapter);
        mNextBtn.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The subscription lasts until onDestroy; onEventMainThread below is the handler this
        // EventBus calls on the main thread.
        EventBus.getDefault().register(this);
        // Runs before any data arrives, so the total and count start at zero and "下一步" is disabled
        // until an order is selected.
        refreshSelection();
        loadOrders();
    }

    private void loadOrders() {
        presenter.queryOpenInvoice(TransportConfig.getInstance(this).getUid(), true);
    }

    @Override
    public void responseResult(ParkRecordBean response) {
        // A response that arrives after the activity began finishing leaves the views alone.
        if (isFinishing()) {
            return;
        }
        // Clearing first means that a reload replaces the orders instead of adding to them.
        mOrders.clear();
        // Both a null list and an empty list show the empty-state message.
        if (response.data != null && response.data.size() > 0) {
            mOrders.addAll(response.data);
            mLoadingLayout.setVisibility(View.GONE);
        } else {
            setNoDataShow("暂无可开发票的订单");
        }
        mAdapter.notifyDataSetChanged();
        // The list has changed, so the total is summed again; an order counts only if the newly
        // loaded object has isSelect set.
        refreshSelection();
    }

    @Override
    public void onErrorResponse(String errorInfo) {
        if (isFinishing()) {
            return;
        }
        // On failure the list is emptied, so orders from an earlier load cannot be submitted, and
        // refreshSelection then disables "下一步".
        mOrders.clear();
        mAdapter.notifyDataSetChanged();
        refreshSelection();
        setFailShow("网络走丢，请重新加载...");
    }

    /**
     * Sums what was paid for each selected order, its total less its coupon, and enables "下一步"
     * once one order is selected.
     */
    private void refreshSelection() {
        // BigDecimal keeps the sum exact; it becomes a double only for display and for the intent.
        // Example: total "20" with coupon "5" and total "12.5" with no coupon give 20 − 5 + 12.5 =
        // 27.5, with a count of 2.
        BigDecimal amount = BigDecimal.ZERO;
        int count = 0;
        for (ParkRecordBean.Order order : mOrders) {
            if (order.isSelect) {
                amount = amount.add(new BigDecimal(order.total));
                // A null or empty coupon means nothing is subtracted.
                if (!TextUtils.isEmpty(order.coupon_amount)) {
                    amount = amount.subtract(new BigDecimal(order.coupon_amount));
                }
                count++;
            }
        }
        mAmount = amount;
        mAmountText.setText(Html.fromHtml("<font color=#01a7e1><b>" + FormatUtil.formatTwoDecimals(amount.doubleValue()) + "</b></font>元"));
        mCountText.setText(getString(R.string.invoice_num, count));
        mNextBtn.setEnabled(count > 0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_create_invoice_next) {
            StringBuilder orderIds = new StringBuilder();
            StringBuilder cOrderIds = new StringBuilder();
            for (ParkRecordBean.Order order : mOrders) {
                if (!order.isSelect) {
                    continue;
                }
                // Rows the adapter has bound carry "0" for an empty type.
                StringBuilder ids = TextUtils.isEmpty(order.type) || "0".equals(order.type) ? orderIds : cOrderIds;
                // The comma goes only between ids, so the list never starts with one.
                if (ids.length() > 0) {
                    ids.append(",");
                }
                // Example: selected id 11 with type "0", id 12 with type null and id 13 with type
                // "2" give orderIds "11,12" and c_orderids "13".
                ids.append(order.id);
            }
            Intent intent = new Intent(this, EditInvoiceDetailActivity.class);
            intent.putExtra("amount", mAmount.doubleValue());
            intent.putExtra("orderIds", orderIds.toString());
            intent.putExtra("c_orderids", cOrderIds.toString());
            startActivity(intent);
        }
    }

    public void onEventMainThread(EventMessage event) {
        if (event.type == EventMessage.EventType.INVOICE_SELECT_REFRESH) {
            // A selection changed, so the total and count are summed again from the shared list.
            refreshSelection();
        } else if (event.type == EventMessage.EventType.INVOICE_REFRESH) {
            // An invoice was issued: its orders are no longer open.
            loadOrders();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy means no events are delivered to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

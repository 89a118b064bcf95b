/*
 * Shows a text passed in the starting intent, under a title taken from the same intent. When the
 * title matches the charging-price title, initAdapter parses the text into rows of time period,
 * electricity price and service price, and shows them in a RecyclerView. Any other title shows the
 * text as plain text. An empty text, or a parse failure, shows only the no-data view. initData
 * uses the views looked up in initView, so initView must run first.
 */
package com.telvator.yixingqd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.util.FormatUtil;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.model.bean.RecyclerViewHolder;
import com.telvator.yixingqd.adapter.BaseRecyclerAdapter;
import com.telvator.yixingqd.presenter.RequestHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 充电单价Activity
 */
public class DescriptionActivity extends BaseTitleCompatActivity {

    private RecyclerView mRecyclerView;
    private BaseRecyclerAdapter<PriceBean> mAdapter;
    private String title;
    private String description;

    private TextView tvDescription;
    private TextView tvNoData;
    /**
     * Created in initData only on the price-table path; initAdapter fills it and the adapter binds
     * from it.
     */
    private List<PriceBean> mData;//价格

    /**
     * eleInfo and serviceInfo hold the two halves of the description, split at the full-width
     * comma; each half is then split at ASCII commas into periods.
     */
    private String eleInfo;//电费
    private String serviceInfo;//服务费

    @Override
    protected int getLayoutId() {
        return R.layout.activity_description;
    }

    @Override
    protected String getTitleString() {
        return null;
    }

    @Override
    protected int getToolBarNavigationIcon() {
        return 0;
    }

    @Override
    protected RequestHandler providePresenter() {
        // With no presenter, this screen sends no requests; all content comes from the intent
        // extras.
        return null;
    }

    @Override
    protected void onClickToolBarNavigationIcon() {
        finish();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Missing extras leave title and description null, which leads to the no-data branch
        // below.
        if (intent != null) {
            title = intent.getStringExtra("title");
            description = intent.getStringExtra("description");
        }

        setTitleString(title);
        if (!TextUtils.isEmpty(description)) {
            // Only a title equal to the one in the class comment gets the parsed table; any other
            // non-empty description is shown as plain text.
            if (!TextUtils.isEmpty(title) && title.equals("充电单价")) {
                mRecyclerView.setVisibility(View.VISIBLE);
                tvDescription.setVisibility(View.GONE);
                mData = new ArrayList<>();
                initAdapter();
            } else {
                mRecyclerView.setVisibility(View.GONE);
                tvDescription.setVisibility(View.VISIBLE);
                tvDescription.setText(description);
            }
        } else {
            mRecyclerView.setVisibility(View.GONE);
            tvDescription.setVisibility(View.GONE);
            tvNoData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        tvDescription = (TextView) findViewById(R.id.tv_description);
        tvNoData = (TextView) findViewById(R.id.tv_no_data);
        mRecyclerView = (RecyclerView) findViewById(R.id.rl_act_description_list);
    }

    /**
     * Builds one PriceBean per period. Example:
     * "电费:00:00~08:00:0.5000,08:00~24:00:1.0000，服务费:00:00~24:00:0.8000" gives two electricity
     * periods and one service period. The result is two rows: ("00:00~08:00", "0.5000", "0.8000")
     * and ("08:00~24:00", "1.0000", "0").
     */
    private void initAdapter() {
        try {
            String[] ss = description.split("，");
            if (ss.length > 0) {
                eleInfo = ss[0];
            } else {
                eleInfo = "电费:00:00~24:00:0.0000";
            }
            if (ss.length > 1) {
                serviceInfo = description.split("，")[1];
            }
            // A missing second part, or one without the service label, falls back to one all-day
            // period priced at zero.
            if (TextUtils.isEmpty(serviceInfo) || !serviceInfo.contains("服务费")) {
                serviceInfo = "服务费:00:00~24:00:0.0000";
            }

            String[] stringsele = null, stringservice = null;
            // substring(3) and substring(4) drop the two- and three-character labels plus their
            // colon. A shorter string throws and ends in the catch below.
            if (eleInfo.contains(",")) {
                stringsele = eleInfo.substring(3).split(",");
            } else {
                stringsele = new String[]{eleInfo.substring(3)};
            }
            if (serviceInfo.contains(",")) {
                stringservice = serviceInfo.substring(4).split(",");
            } else {
                stringservice = new String[]{serviceInfo.substring(4)};
            }
            // The row count and all time ranges come from whichever list has more periods. The
            // shorter list is padded with "0", so its prices only line up when both lists share
            // the same leading periods.
            String[] stringlonger = (stringsele.length >= stringservice.length) ? stringsele : stringservice;
            PriceBean bean;
            for (int i = 0; i < stringlonger.length; i++) {
                bean = new PriceBean();
                // Each period is expected as "HH:MM~HH:MM:price". The first 11 characters are the
                // time range, index 11 is the colon and the price starts at index 12.
                bean.time = stringlonger[i].substring(0, 11);
                if (i <= stringsele.length - 1 && stringsele[i].length() > 12) {
                    bean.elePrice = stringsele[i].substring(12);
                } else {
                    bean.elePrice = "0";
                }
                if (i <= stringservice.length - 1 && stringservice[i].length() > 12) {
                    bean.servicePrice = stringservice[i].substring(12);
                } else {
                    bean.servicePrice = "0";
                }
                mData.add(bean);
            }
        } catch (Exception e) {
            // Any exception while parsing, such as a period shorter than 11 characters, abandons
            // the table. It switches to the no-data view and returns before an adapter is set.
            Logger.logError(e.toString());
            mRecyclerView.setVisibility(View.GONE);
            tvDescription.setVisibility(View.GONE);
            tvNoData.setVisibility(View.VISIBLE);
            return;
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new BaseRecyclerAdapter<PriceBean>(this, mData) {

            @Override
            public void convert(RecyclerViewHolder holder, int position, PriceBean data) {
                holder.setText(R.id.tv_item_act_description_time, data.time);
                // Empty prices become "0" so Double.valueOf gets a number. The replacement is
                // written back into the bean.
                if (TextUtils.isEmpty(data.elePrice)) {
                    data.elePrice = "0";
                }
                if (TextUtils.isEmpty(data.servicePrice)) {
                    data.servicePrice = "0";
                }
                holder.setText(R.id.tv_item_act_description_ele, FormatUtil.formatTwoDecimals(Double.valueOf(data.elePrice)));
                holder.setText(R.id.tv_item_act_description_service, FormatUtil.formatTwoDecimals(Double.valueOf(data.servicePrice)));
            }

            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_act_description_list_layout;
            }
        };
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * One table row: the time range and the raw price strings, which are parsed to numbers only
     * when bound.
     */
    class PriceBean {
        public String time;
        public String elePrice;
        public String servicePrice;
    }
}

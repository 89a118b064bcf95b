/*
 * Intermediate step of the invoice application: it keeps the amount and the two order id lists
 * from its intent and forwards them to EditInvoiceDetailActivity when next is pressed, then
 * finishes itself so that back from the edit screen skips this one.
 */
package com.telvator.yixingqd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.presenter.RequestHandler;

public class InvoiceNextActivity extends BaseTitleCompatActivity implements View.OnClickListener{

    private Button mNextBtn;
    private double amount;
    private String orderIds,c_orderids;


    @Override
    protected int getToolBarNavigationIcon() {
        return 0;
    }

    @Override
    protected RequestHandler providePresenter() {
        return null;
    }

    @Override
    protected String getTitleString() {
        return "开电子发票";
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_invoice_next;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A missing amount falls back to 0.00; missing id extras stay null and are forwarded as
        // null.
        amount = getIntent().getDoubleExtra("amount",0.00);
        orderIds = getIntent().getStringExtra("orderIds");
        c_orderids = getIntent().getStringExtra("c_orderids");
    }

    @Override
    protected void initView() {
        super.initView();
        mNextBtn = (Button) findViewById(R.id.btn_next);
        mNextBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.btn_next:
                intent.putExtra("orderIds",orderIds);
                intent.putExtra("amount",amount);
                intent.putExtra("c_orderids",c_orderids);
                intent.setClass(this, EditInvoiceDetailActivity.class);
                startActivity(intent);
                // Finishing here removes this screen from the back stack once the edit screen is
                // open.
                finish();
                break;
        }
    }

    @Override
    protected void onClickToolBarNavigationIcon() {
        finish();
    }
}

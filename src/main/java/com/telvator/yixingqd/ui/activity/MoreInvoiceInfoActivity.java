/*
 * Lets the user edit the extra details of an electronic invoice and hands them back to the calling
 * screen. initData fills five text fields from the Invoice passed in the "invoice" extra. On
 * confirm, onClick builds an Invoice from those fields and counts how many are non-empty. It
 * returns both as the RESULT_OK result; leaving by the toolbar sets no result.
 */
package com.telvator.yixingqd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.presenter.RequestHandler;
import com.telvator.yixingqd.model.bean.Invoice;

public class MoreInvoiceInfoActivity extends BaseTitleCompatActivity implements View.OnClickListener{

    private EditText mRemarkEdit;
    private EditText mPhoneEdit;
    private EditText mAddrEdit;
    private EditText mAccountEdit;
    private EditText mAccountNameEdit;
    private Button mConfirmBtn;
    /**
     * Replaced in initData by the Invoice from the intent, so the form is prefilled from what the
     * caller sent.
     */
    private Invoice invoice = new Invoice();

    @Override
    protected RequestHandler providePresenter() {
        return null;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The caller must put a Serializable Invoice under "invoice"; each of its five getters
        // feeds one text field below.
        invoice = (Invoice) getIntent().getSerializableExtra("invoice");
        mRemarkEdit.setText(invoice.getRemark());
        mPhoneEdit.setText(invoice.getAccountPhone());
        mAddrEdit.setText(invoice.getAccountAddr());
        mAccountEdit.setText(invoice.getAccountNo());
        mAccountNameEdit.setText(invoice.getAccountName());
    }

    @Override
    protected void initView() {
        super.initView();
        mConfirmBtn = (Button) findViewById(R.id.btn_confirm);
        mConfirmBtn.setOnClickListener(this);
        mRemarkEdit = (EditText) findViewById(R.id.edt_remark);
        mPhoneEdit = (EditText) findViewById(R.id.edit_phone);
        mAddrEdit = (EditText) findViewById(R.id.edit_address);
        mAccountEdit = (EditText) findViewById(R.id.edit_account);
        mAccountNameEdit = (EditText) findViewById(R.id.edit_account_name);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_more_invoice_info;
    }

    @Override
    protected String getTitleString() {
        return "开电子发票";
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
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            Intent data = new Intent();
            // Counts filled-in fields from 0 to 5, so the caller can tell how much extra detail
            // was entered. For example, a remark and a phone only give num = 2.
            int num = 0;
            // A new Invoice is built from the form rather than editing the one passed in, so only
            // these five values go back to the caller.
            Invoice invoice = new Invoice();
            invoice.setRemark(mRemarkEdit.getText().toString());
            invoice.setAccountPhone(mPhoneEdit.getText().toString());
            invoice.setAccountAddr(mAddrEdit.getText().toString());
            invoice.setAccountNo(mAccountEdit.getText().toString());
            invoice.setAccountName(mAccountNameEdit.getText().toString());

            // TextUtils.isEmpty treats only an empty string as empty, so a field holding just
            // spaces still counts.
            if(!TextUtils.isEmpty(invoice.getRemark())){
                num++;
            }
            if(!TextUtils.isEmpty(invoice.getAccountAddr())){
                num++;
            }
            if(!TextUtils.isEmpty(invoice.getAccountPhone())){
                num++;
            }
            if(!TextUtils.isEmpty(invoice.getAccountName())){
                num++;
            }
            if(!TextUtils.isEmpty(invoice.getAccountNo())){
                num++;
            }
            data.putExtra("invoice",invoice);
            data.putExtra("num",num);


            // The caller reads "invoice" and "num" from this Intent in its onActivityResult.
            setResult(RESULT_OK,data);
            finish();
        }
    }
}

/*
 * Collects an electronic invoice's company title, taxpayer number and email for the amount and
 * order ids passed in the intent, then submits them through the InvoiceRequest presenter. When an
 * invoice name was saved earlier, the fields are prefilled. Typing in the title then filters the
 * saved companies into a suggestion list, and picking one also fills the tax number. The tax field
 * is regrouped into blocks of four as the user types, and the spaces are stripped again before
 * validation and submission. Extra fields come back from MoreInvoiceInfoActivity in the shared
 * invoice object. A successful response stores the entered data, adds the company to the saved
 * list, posts a refresh event and closes the screen.
 */
package com.telvator.yixingqd.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.event.EventMessage;
import com.telvator.yixingqd.util.EmailValidator;
import com.telvator.yixingqd.util.FormatUtil;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.session.TransportConfig;
import com.telvator.yixingqd.model.bean.CompanyBean;
import com.telvator.yixingqd.model.bean.Invoice;
import com.telvator.yixingqd.model.bean.Response;
import com.telvator.yixingqd.adapter.CompanyAdapter;
import com.telvator.yixingqd.presenter.InvoiceRequest;
import com.telvator.yixingqd.presenter.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 编辑发票界面
 */

public class EditInvoiceDetailActivity extends BaseTitleCompatActivity<InvoiceRequest> implements View.OnClickListener, ResultCallback<Response>, CompoundButton.OnCheckedChangeListener {

    private LinearLayout mMoreLt;
    private TextView moreTv;//更多信息
    private EditText mCompanyEdt;//抬头
    private EditText mTaxEdit;//纳税人识别号
    private TextView mContentTv;//内容
    private TextView mAmountTv;//发票金额
    private EditText mEmailEdt;//邮箱
    private Button mConfirmBtn;

    private TextView mStatementTv;//声明

    /**
     * Request code that onActivityResult matches to recognise the result of the more-info screen.
     */
    private static final int MORE_CODE = 1;
    private RadioButton mRadioButton;

    /**
     * Kept as the formatted string shown on screen, then parsed back into a double on submit.
     */
    private String amount;
    private String orderIds;
    private String c_orderids;
    /**
     * Starts empty and is handed to the more-info screen, then replaced by the object that screen
     * returns. Submit writes the main form fields into it.
     */
    private Invoice invoice = new Invoice();

    private ListView mListView;
    /**
     * mData is the filtered suggestion list bound to mAdapter, and mAllData is the full saved
     * list. mData and mAdapter are created only when a saved invoice name exists, so otherwise
     * they stay null.
     */
    private List<CompanyBean> mData;
    private List<CompanyBean> mAllData;
    private CompanyAdapter mAdapter;

    private int screenHeight;
    /**
     * Set false around the programmatic setText of the title, so the filtering watcher ignores
     * that change.
     */
    private boolean isChange = true;// 是否输入监听编号

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_invoice_detail;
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
    protected void initData(Bundle savedInstanceState) {
        // A missing amount extra defaults to 0.
        amount = FormatUtil.formatTwoDecimals(getIntent().getDoubleExtra("amount", 0));
        orderIds = getIntent().getStringExtra("orderIds");
        c_orderids = getIntent().getStringExtra("c_orderids");
        String html = "<font color=#01a7e1><b>" + amount + "</b></font>元";
        mAmountTv.setText(Html.fromHtml(html));

        mAllData = new ArrayList<>();
        mAllData.addAll(TransportConfig.getInstance(this).getInvoiceCompanies());

        // Attached before the saved tax number is set below, so the prefilled number is regrouped
        // too.
        mTaxEdit.addTextChangedListener(watcher);
        String name = TransportConfig.getInstance(this).getInvoiceName();
        if(!TextUtils.isEmpty(name)){
            mData = new ArrayList<>();
            // This setText does no filtering, because the filtering watcher is only added further
            // down.
            mCompanyEdt.setText(name);
            mAdapter = new CompanyAdapter(this, mData);
            mListView.setAdapter(mAdapter);

            mTaxEdit.setText(TransportConfig.getInstance(this).getInvoiceNum());
            mEmailEdt.setText(TransportConfig.getInstance(this).getInvoiceEmail());
            mCompanyEdt.setSelection(name.length());
            mCompanyEdt.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.search_clear_pressed), null);
            mCompanyEdt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Returns while an item pick is writing the title, so the list is not
                    // refiltered or reopened.
                    if (!isChange) {
                        return;
                    }
                    if (mListView != null && mListView.getVisibility() != View.VISIBLE) {
                        mListView.setVisibility(View.VISIBLE);
                    }
                    // Rebuilds mData from scratch on each change. Empty text lists every saved
                    // company; otherwise only names containing the typed text stay. For example,
                    // "AB" keeps "ABC" and "XABY" but drops "ACB".
                    mData.clear();
                    if (TextUtils.isEmpty(s)) {
                        mCompanyEdt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        mData.addAll(mAllData);
                    } else {
                        mCompanyEdt.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.search_clear_pressed), null);
                        for (CompanyBean bean : mAllData) {
                            if (bean != null && !TextUtils.isEmpty(bean.getName()) && bean.getName().contains(s.toString())) {
                                mData.add(bean);
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }else {
            // Without saved data there is no suggestion list, so this watcher only toggles the
            // clear icon.
            mCompanyEdt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (TextUtils.isEmpty(s)) {
                        mCompanyEdt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    } else {
                        mCompanyEdt.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.search_clear_pressed), null);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against mData never having been created, and against a position beyond a
                // list shrunk by refiltering.
                if (isFinishing() || mData == null || mData.size() <= position) {
                    return;
                }
                // Without clearing isChange, this setText would rerun the filter and reopen the
                // list that is hidden below.
                isChange = false;
                mCompanyEdt.setText(mData.get(position).getName());
                isChange = true;

                // The tax number set here passes through the grouping watcher.
                mTaxEdit.setText(mData.get(position).getNum());

                mCompanyEdt.setSelection(mData.get(position).getName().length());
                mListView.setVisibility(View.GONE);
            }
        });
    }

    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Spaces are removed first so regrouping starts from the raw characters. Text under 4
            // characters is left unchanged.
            String str = editable.toString().trim().replace(" ", "");
            if (str.length() >= 4) {
                // The watcher is detached while its own setText runs; otherwise setText would call
                // afterTextChanged again recursively.
                mTaxEdit.removeTextChangedListener(watcher);
                String result = "";
                // Example: "91110000ABCD" becomes "9111 0000 ABCD". The trailing space that a
                // length divisible by four leaves is trimmed below.
                for (int index = 0; index < str.length(); index++) {
                    result += str.charAt(index);
                    if ((index + 1) % 4 == 0) {
                        result += " ";
                    }
                }
                if (result.endsWith(" ")) {
                    result = result.substring(0, result.length() - 1);
                }
                mTaxEdit.setText(result);
                mTaxEdit.addTextChangedListener(watcher);
                // Moves the cursor to the end, after the text was replaced wholesale.
                mTaxEdit.setSelection(result.length());
            }
        }

    };


    @Override
    protected void initView() {
        super.initView();
        mMoreLt = (LinearLayout) findViewById(R.id.lt_more);
        moreTv = (TextView) findViewById(R.id.tv_more);
        mCompanyEdt = (EditText) findViewById(R.id.invoice_title);
        mTaxEdit = (EditText) findViewById(R.id.edit_tax);
        mContentTv = (TextView) findViewById(R.id.tv_content);
        mAmountTv = (TextView) findViewById(R.id.tv_amount);
        mEmailEdt = (EditText) findViewById(R.id.edt_email);
        mListView = (ListView) findViewById(R.id.lv_act_edit_invoice_prompt);
        mConfirmBtn = (Button) findViewById(R.id.btn_confirm);
        mStatementTv = (TextView) findViewById(R.id.tv_statement);
        mRadioButton = (RadioButton) findViewById(R.id.rb_edit_invoice_ticket_type_company);

        mStatementTv.setOnClickListener(this);
        mMoreLt.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
        // AllCaps uppercases letters. The limit of 24 fits 20 characters plus the 4 spaces that
        // grouping five blocks of four adds.
        mTaxEdit.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(24)});
    }

    //显示开票声明对话框
    private void showStatementDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_rules, null);
        ImageView ivClose = (ImageView) layout.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(layout);
        dialog.setCancelable(true);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes every key: back closes the dialog and other keys do
                // nothing.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return true;
            }
        });
        dialog.show();
    }

    //验证信息
    private boolean verifyInfo() {
        // Shows a toast only for the first failing check, in this order: title, tax number, email
        // present, email format.
        String company = mCompanyEdt.getText().toString().trim();
        String email = mEmailEdt.getText().toString().trim();
        // Grouping spaces are stripped, so the length counts only the real characters.
        String number = mTaxEdit.getText().toString().trim().replace(" ", "");
        Logger.logError("tax:" + number);
        if (TextUtils.isEmpty(company)) {
            ToastShort("请填写公司抬头");
            return false;
        }
        // A non-empty number must be 15, 18 or 20 characters long. An empty one passes unless the
        // company radio button is checked.
        if (!TextUtils.isEmpty(number)) {
            if (number.length() != 15 && number.length() != 18 && number.length() != 20) {
                ToastShort("纳税人识别号需为15、18、20位数字或大写字母");
                return false;
            }
        } else {
            if (mRadioButton.isChecked()) {
                ToastShort("请填写纳税人识别号");
                return false;
            }
        }
        if (TextUtils.isEmpty(email)) {
            ToastShort("请填写电子邮箱地址");
            return false;
        }
        if (!EmailValidator.isValidEmail(email)) {
            ToastShort("邮箱格式不正确");
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than cancel is handled. The returned invoice replaces the current one
        // and carries the more-info fields into submit.
        if (resultCode != Activity.RESULT_CANCELED) {
            if (requestCode == MORE_CODE) {
                invoice = (Invoice) data.getSerializableExtra("invoice");

                int num = data.getIntExtra("num", 0);
                // A positive count is shown in the more-info label in blue; zero or less restores
                // the gray hint.
                if (num > 0) {
                    moreTv.setText(String.format(getResources().getString(R.string.more_info), num));
                    moreTv.setTextColor(getResources().getColor(R.color.blue_01a7e1));
                } else {
                    moreTv.setText(R.string.hint_more);
                    moreTv.setTextColor(getResources().getColor(R.color.gray_bfbebe));
                }

            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The hint marks the tax number as required while the company type is checked, matching
        // the rule in verifyInfo.
        if (isChecked) {
            mTaxEdit.setHint("请填写纳税人识别号(必填)");
        } else {
            mTaxEdit.setHint("请填写纳税人识别号");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_statement:
                showStatementDialog();
                break;
            case R.id.lt_more:
                Intent intent = new Intent();
                intent.setClass(this, MoreInvoiceInfoActivity.class);
                intent.putExtra("invoice", invoice);
                startActivityForResult(intent, MORE_CODE);
                break;
            case R.id.btn_confirm:
                // Nothing is sent if a check fails; the toast from verifyInfo gives the reason.
                if (!verifyInfo()) {
                    return;
                }
                invoice.setTaxpayer(mTaxEdit.getText().toString().trim().replace(" ", ""));
                invoice.setCompany(mCompanyEdt.getText().toString().trim());
                invoice.setEmail(mEmailEdt.getText().toString().trim());
                invoice.setTotal(Double.parseDouble(amount));
                // A checked company radio button sends type "0", otherwise "1".
                String type = mRadioButton.isChecked() ? "0" : "1";
                // The outcome arrives in responseResult or onErrorResponse.
                presenter.submitInvoice(invoice, type, orderIds, c_orderids, TransportConfig.getInstance(this).getUid());
                break;
        }
    }

    @Override
    protected void onClickToolBarNavigationIcon() {
        finish();
    }

    public void showLoading() {

    }

    public void hideLoading() {

    }

    /**
     * Every error shows the same fixed message. The form stays open with its input, so the user
     * can submit again.
     */
    @Override
    public void onErrorResponse(String message) {
        ToastShort("发票开具失败，请稍后重试");
    }

    /**
     * 保存发票抬头信息
     *
     * @param company 公司抬头
     * @param tex     纳税人识别号
     */
    protected void savePlateArray(String company, String tex) {
        // Empty titles are not stored. A title that exactly matches a saved one returns early, so
        // that entry's tax number is not updated.
        if (TextUtils.isEmpty(company)) {
            return;
        }
        //判断公司抬头是否已保存
        for (CompanyBean bean : mAllData) {
            if (company.equals(bean.getName())) {
                return;
            }
        }
        // The full list, including the new entry, is written back as the string returned by Gson.
        mAllData.add(new CompanyBean(company, tex));
        Gson gson = new Gson();
        String list = gson.toJson(mAllData);
        Logger.logError("array:" + list);
        TransportConfig.getInstance(this).setInvoiceCompany(list);
    }

    @Override
    public void responseResult(Response response) {
        // Ignores responses that arrive after the screen has started finishing.
        if (response == null || isFinishing()) {
            return;
        }
        // The server message is shown on both success and failure; only ret 0 is treated as
        // success.
        ToastShort(response.msg);
        if (response.ret == 0) {
            // Runs before finish while the fields still hold the submitted values. These stored
            // values prefill the form next time through getInvoiceName, getInvoiceNum and
            // getInvoiceEmail.
            TransportConfig.getInstance(this).setInvoiceInfo(mCompanyEdt.getText().toString().trim(), mTaxEdit.getText().toString().trim().replace(" ", ""), mEmailEdt.getText().toString().trim());
            savePlateArray(mCompanyEdt.getText().toString().trim(), mTaxEdit.getText().toString().trim().replace(" ", ""));
            EventMessage eventMessage = new EventMessage();
            eventMessage.type = EventMessage.EventType.INVOICE_REFRESH;
            // Subscribers on the default EventBus receive INVOICE_REFRESH, so their invoice data
            // can update.
            EventBus.getDefault().post(eventMessage);
            finish();
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        mRadioButton.setOnCheckedChangeListener(this);
        screenHeight = this.getWindow().getDecorView().getHeight();
        // Requiring both bottoms to be non-zero skips layout passes where the decor view had no
        // size yet.
        this.getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Rect r = new Rect();
                // DecorView即为activity的顶层view
                EditInvoiceDetailActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                // 可见区域延伸到底部时（键盘收起）隐藏提示列表
                if (bottom != 0 && oldBottom != 0 && (bottom - r.bottom) <= 0) {
                    if (mListView != null && mListView.getVisibility() == View.VISIBLE) {
                        mListView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    protected InvoiceRequest providePresenter() {
        // The activity implements ResultCallback, so its responseResult and onErrorResponse are
        // the callbacks given to the presenter.
        return new InvoiceRequest(this, this);
    }
}

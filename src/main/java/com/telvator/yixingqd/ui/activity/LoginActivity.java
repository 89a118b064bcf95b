/*
 * Shows the login screen, checks the phone number and password locally, and then hands them to the
 * PairRequest presenter, which answers through responseLoginInfo or onErrorResponse. A successful
 * login stores the user info in TransportConfig and posts USER_REFRESH and SET_ALIAS events on
 * EventBus, plus MALL_REFRESH when the screen was opened with a "type" extra. The register and
 * reset-password screens are started for a result, and onActivityResult acts on what they return.
 * A hidden panel can rewrite the API base address in ApiUrls and TransportConfig. initView must
 * run before initData and setListener, because only initView looks up the views they use.
 */
package com.telvator.yixingqd.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.event.EventMessage;
import com.telvator.yixingqd.event.EventMessage.EventType;
import com.telvator.yixingqd.presenter.LoginCallback;
import com.telvator.yixingqd.presenter.PairRequest;
import com.telvator.yixingqd.session.TransportConfig;
import com.telvator.yixingqd.util.EmailValidator;
import com.telvator.yixingqd.model.bean.CommonBean;
import com.telvator.yixingqd.model.bean.UserInfo;

import de.greenrobot.event.EventBus;

public class LoginActivity extends BaseTitleCompatActivity<PairRequest> implements View.OnClickListener, LoginCallback<CommonBean>, CompoundButton.OnCheckedChangeListener {
    private Button mLoginButton;
    private String mobile;
    private TextView mRegisterBtn;
    private TextView mResetBtn;
    private String password;
    private EditText mMobileEdt;
    private EditText mPasswordEdt;
    /**
     * Request codes for the register and reset-password screens; onActivityResult switches on
     * these values to tell the two results apart.
     */
    private static final int REGISTER_CODE = 2;
    private static final int RESET_PASSWORD_CODE = 1;
    private boolean isMall = false; //从商城跳转登录

    private RadioButton mRadioButton1;
    private RadioButton mRadioButton2;
    private RadioButton mRadioButton3;
    private RadioButton mRadioButton4;
    private EditText mEditText;
    private Button mOKButton;
    private RadioGroup mRadioGroup; //隐藏布局
    private RadioGroup mHttpRadioGroup;
    private RelativeLayout mRelativeLayout; //隐藏布局
    private RadioButton mRBHttp;
    private RadioButton mRBHttps;
    private TextView mProtocol;

    /**
     * Validation runs first; the presenter is only called with the raw, untrimmed text of both
     * fields when verifyLogin returns true.
     */
    private void login() {
        if (!verifyLogin()) {
            return;
        }
        String name = this.mMobileEdt.getText().toString();
        String password = this.mPasswordEdt.getText().toString();
        this.presenter.login(name, password);
    }

    /**
     * Also stores the space-stripped phone number and the raw password in the mobile and password
     * fields. The checks run in a fixed order and stop at the first failure, which puts the error
     * on that field and moves focus to it.
     */
    private boolean verifyLogin() {
        mobile = mMobileEdt.getText().toString().trim().replace(" ", "");
        password = mPasswordEdt.getText().toString();
        if (TextUtils.isEmpty(this.mMobileEdt.getText().toString().replace(" ", ""))) {
            this.mMobileEdt.setError("请正确输入手机号码");
            this.mMobileEdt.requestFocus();
            this.mPasswordEdt.clearFocus();
            return false;
        } else if (this.mMobileEdt.getText().toString().length() != 11) {
            this.mMobileEdt.setError("请正确输入手机号码");
            this.mMobileEdt.requestFocus();
            this.mPasswordEdt.clearFocus();
            return false;
        } else if (TextUtils.isEmpty(this.mPasswordEdt.getText().toString().replace(" ", ""))) {
            this.mPasswordEdt.setError("密码不能为空");
            this.mPasswordEdt.requestFocus();
            this.mMobileEdt.clearFocus();
            return false;
        } else if (!EmailValidator.isValidPassword(this.mPasswordEdt.getText().toString().replace(" ", ""))) {
            this.mPasswordEdt.setError("密码为6-15位");
            this.mPasswordEdt.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected int getToolBarNavigationIcon() {
        return 0;
    }

    @Override
    protected String getTitleString() {
        return getString(R.string.login);
    }

    @Override
    protected void onClickToolBarNavigationIcon() {
        finish();
    }

    /**
     * Keeps the server-switch panel hidden on every start. These fields are only set in initView,
     * so that method must already have run.
     */
    @Override
    protected void initData(Bundle inState) {
        mRadioGroup.setVisibility(View.GONE);
        mRelativeLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Any non-empty "type" extra marks the login as coming from the mall; MallDetailActivity
        // passes "mall" here.
        if (intent != null)
            if (!TextUtils.isEmpty(intent.getStringExtra("type"))) {
                isMall = true;
            }
    }

    @Override
    protected void initView() {
        super.initView();

        this.mRegisterBtn = (TextView) findViewById(R.id.btn_register);
        this.mResetBtn = (TextView) findViewById(R.id.btn_reset_password);
        this.mRegisterBtn.setOnClickListener(this);
        this.mResetBtn.setOnClickListener(this);

        this.mLoginButton = (Button) findViewById(R.id.btn_login);
        this.mLoginButton.setOnClickListener(this);

        this.mPasswordEdt = (EditText) findViewById(R.id.et_password);
        this.mMobileEdt = (EditText) findViewById(R.id.et_login_mobile);
        mMobileEdt.setCursorVisible(true);
        //初始化发票协议
        mProtocol = (TextView) findViewById(R.id.tv_act_login_protocol);
        SpannableStringBuilder spannable = new SpannableStringBuilder(getResources().getString(R.string.invoice_login_protocol));
        // Only the title between "《" and "》" is clickable, both brackets included. The string
        // resource must contain both characters: otherwise indexOf returns -1 and setSpan rejects
        // the range.
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // A click can arrive while the activity is closing; no page is launched then.
                if (isFinishing()) {
                    return;
                }
                HtmlActivity.launchActivity(LoginActivity.this, 103, "", "");
            }

            @Override
            public void updateDrawState(TextPaint ds) {//重写此函数，去掉下划线并设置颜色
                ds.setColor(getResources().getColor(R.color.blue_029ae1));
                ds.setUnderlineText(false);
            }
        }, getResources().getString(R.string.invoice_login_protocol).indexOf("《"), getResources().getString(R.string.invoice_login_protocol).indexOf("》") + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mProtocol.setText(spannable);
        // Without LinkMovementMethod the TextView never sends touches to the ClickableSpan. The
        // transparent highlight stops a coloured box from appearing over the link when it is
        // tapped.
        mProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        mProtocol.setHighlightColor(Color.TRANSPARENT);

        //隐藏内容
        mRadioGroup = (RadioGroup) findViewById(R.id.rg_act_login_layout);
        // Views of the hidden server-switch panel; setListener wires them and onClick reads them.
        mHttpRadioGroup = (RadioGroup) findViewById(R.id.rg_radio_http);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.rl_login_update_layout);
        mRadioButton1 = (RadioButton) findViewById(R.id.rb_1);
        mRadioButton2 = (RadioButton) findViewById(R.id.rb_2);
        mRadioButton3 = (RadioButton) findViewById(R.id.rb_3);
        mRadioButton4 = (RadioButton) findViewById(R.id.rb_4);
        mEditText = (EditText) findViewById(R.id.edt_login_input);
        mOKButton = (Button) findViewById(R.id.btn_login_ok);
        mRBHttp = (RadioButton) findViewById(R.id.rb_http);
        mRBHttps = (RadioButton) findViewById(R.id.rb_https);

    }

    @Override
    public void responseLoginInfo(UserInfo data) {
        // The server's errmsg is shown for every non-null reply, on success and on failure alike;
        // only a result of 1 counts as a successful login.
        if (!isFinishing()) {
            if (data != null) {
                Toast.makeText(this, data.getErrmsg(), Toast.LENGTH_SHORT).show();
                if (data.getResult() == 1) {
                    savePlateArray(data.getCarInfo()); //保存车牌
                    // Stores the phone number from the input box, so the reset-password flow can
                    // later read it back through getMobile.
                    TransportConfig.getInstance(this).setMobile(mMobileEdt.getText().toString());
                    TransportConfig.getInstance(this).saveUserInfo(data);
                    EventMessage message = new EventMessage();
                    message.type = EventType.USER_REFRESH;

                    EventBus.getDefault().post(message);
                    // MallDetailActivity listens for MALL_REFRESH and reloads its data, so the
                    // mall page is up to date when this screen closes.
                    if (isMall) {
                        message.type = EventType.MALL_REFRESH; //通知商城刷新
                        EventBus.getDefault().post(message);
                    }
                    message.type = EventType.SET_ALIAS;//每次登陆设置别名
                    EventBus.getDefault().post(message);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }
    }

    public void showLoading() {

    }

    public void hideLoading() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A resultCode of 0 is RESULT_CANCELED, so a screen that was backed out of changes nothing
        // here.
        if (resultCode == 0) {
            return;
        }
        switch (requestCode) {
            // After a password reset, the phone number is read back from TransportConfig and put
            // into the input box.
            case RESET_PASSWORD_CODE: {
                String mobile = TransportConfig.getInstance(this).getMobile();
                mMobileEdt.setText(mobile);
                break;
            }
            // Registration counts as a login: listeners are told to refresh, and this screen
            // closes with RESULT_OK just as it does after a normal login.
            case REGISTER_CODE: {
                EventMessage message = new EventMessage();
                message.type = EventType.USER_REFRESH;
                EventBus.getDefault().post(message);

                setResult(RESULT_OK);
                finish();
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        mRadioButton1.setOnCheckedChangeListener(this);
        mRadioButton2.setOnCheckedChangeListener(this);
        mRadioButton3.setOnCheckedChangeListener(this);
        mRadioButton4.setOnCheckedChangeListener(this);
        mOKButton.setOnClickListener(this);
        mRBHttp.setOnCheckedChangeListener(this);
        mRBHttps.setOnCheckedChangeListener(this);

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking one radio button also unchecks the one before it, which calls this method with
        // false; only the newly checked button changes the hint.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.rb_1:
                    mEditText.setHint("203.0.113.10:8088");
                    break;
                case R.id.rb_2:
                    mEditText.setHint("192.168.168.100:8025");
                    break;
                case R.id.rb_3:
                    mEditText.setHint("test.service.example:8091");
                    break;
                case R.id.rb_4:
                    mEditText.setHint("www.service.example");
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_login: //登录
                login();
                break;

            case R.id.btn_login_ok:
                // If both the input and the hint are empty, the current ApiUrls.hostUrl is saved
                // again unchanged.
                String netbaseAddress = ApiUrls.hostUrl;

                if (!TextUtils.isEmpty(mEditText.getText())) {
                    RadioButton radioButton = (RadioButton) findViewById(mHttpRadioGroup.getCheckedRadioButtonId());
                    netbaseAddress = radioButton.getText().toString() + mEditText.getText() + '/';
                } else {
                    // With nothing typed, the hint set by the server radio buttons is used as the
                    // address instead.
                    if (!TextUtils.isEmpty(mEditText.getHint())) {
                        RadioButton radioButton = (RadioButton) findViewById(mHttpRadioGroup.getCheckedRadioButtonId());
                        netbaseAddress = radioButton.getText().toString() + mEditText.getHint() + '/';
                    }
                }
                mEditText.clearFocus();
                ToastShort(netbaseAddress);
                // The address is set in ApiUrls for the running process and also saved in
                // TransportConfig.
                ApiUrls.setHostUrl(netbaseAddress);
                TransportConfig.getInstance(this).setServerBaseAddress(netbaseAddress);
                break;

            case R.id.btn_register: //注册
                intent.setClass(this, RegisterActivity.class);
                startActivityForResult(intent, REGISTER_CODE);
                break;

            case R.id.btn_reset_password: //重置密码
                intent.setClass(this, ResetPasswordActivity.class);
                startActivityForResult(intent, RESET_PASSWORD_CODE);
                break;
        }
    }

    @Override
    protected PairRequest providePresenter() {
        return new PairRequest(this, this);
    }

    /**
     * The reason text is ignored; the user always sees the same generic network error.
     */
    @Override
    public void onErrorResponse(String reason) {
        ToastShort("网络错误，请稍后再试...");
    }
}

/*
 * Registers a new account from a phone number, a verification code and a password entered twice.
 * The "get code" button asks the presenter for a code. A successful reply records which phone
 * number the code was issued to and starts a 60-second countdown that locks the button. On submit,
 * register() checks the fields in a fixed order, stops at the first failure, and requires the
 * phone to match the one the code was sent to. On a successful registration reply, the plate list,
 * the submitted mobile and the user info are stored. A SET_ALIAS event is then posted and the
 * screen closes with RESULT_OK.
 */
package com.telvator.yixingqd.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.event.EventMessage;
import com.telvator.yixingqd.util.EmailValidator;
import com.telvator.yixingqd.session.TransportConfig;
import com.telvator.yixingqd.model.bean.CommonBean;
import com.telvator.yixingqd.model.bean.UserInfo;
import com.telvator.yixingqd.presenter.FormDataPresenter;
import com.telvator.yixingqd.presenter.RegisterCallback;
import com.telvator.yixingqd.ui.weight.ClearEditText;

import de.greenrobot.event.EventBus;

public class RegisterActivity extends BaseTitleCompatActivity<FormDataPresenter> implements View.OnClickListener, RegisterCallback {
    private Button mGetVerCodeBtn;
    private Button mRegisterBtn;
    private TextView mLoginBtn, mProtocol;
    private ClearEditText mPhoneNumberEdt;
    private ClearEditText mVerCodeEdt;
    private ClearEditText mPasswordEdt;
    private ClearEditText mConfirmEdt;
    /**
     * Phone number from the last successful code request. While null, register() skips the
     * number-match check.
     */
    private String phoneNum;
    /**
     * Taken when the form is submitted, so later edits to the phone field do not change the mobile
     * saved on success.
     */
    private String submittedPhone;
    /**
     * Countdown currently locking the code button. onDestroy cancels it.
     */
    TimeCount time;

    @Override
    protected FormDataPresenter providePresenter() {
        return new FormDataPresenter(this, this);
    }

    @Override
    protected String getTitleString() {
        return getString(R.string.register);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected int getToolBarNavigationIcon() {
        return 0;
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView() {
        super.initView();

        mGetVerCodeBtn = (Button) findViewById(R.id.btn_vercode);
        mRegisterBtn = (Button) findViewById(R.id.btn_register);
        mPhoneNumberEdt = (ClearEditText) findViewById(R.id.et_mobile);
        mVerCodeEdt = (ClearEditText) findViewById(R.id.et_vercode);
        mPasswordEdt = (ClearEditText) findViewById(R.id.et_password);
        mConfirmEdt = (ClearEditText) findViewById(R.id.et_confirm);
        mLoginBtn = (TextView) findViewById(R.id.btn_login);
        mProtocol = (TextView) findViewById(R.id.tv_act_register_protocol);
        // Only the text from the first "《" through the matching "》" is clickable. Both characters
        // must be in the string, because indexOf returns -1 otherwise and setSpan rejects a
        // negative start.
        SpannableStringBuilder style = new SpannableStringBuilder(getResources().getString(R.string.invoice_register_protocol));
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (isFinishing()) {
                    return;
                }
                HtmlActivity.launchActivity(RegisterActivity.this, 103, "", "");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.blue_029ae1));    //设置文件颜色
                ds.setUnderlineText(false);      //设置下划线
            }
        }, getResources().getString(R.string.invoice_register_protocol).indexOf("《"), getResources().getString(R.string.invoice_register_protocol).indexOf("》") + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mProtocol.setText(style);
        mProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        // Transparent highlight hides the default background flash when the link is tapped.
        mProtocol.setHighlightColor(Color.TRANSPARENT);

        mGetVerCodeBtn.setOnClickListener(this);
        mRegisterBtn.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                register();
                break;
            case R.id.btn_vercode:
                getVerCode();
                break;
            case R.id.btn_login:
                finish();
                break;
        }
    }

    @Override
    protected void onClickToolBarNavigationIcon() {
        finish();
    }

    /**
     * 注册
     */
    private void register() {
        // Each check sets an error on the failing field, focuses it, clears focus on the other
        // three and returns. Only the first failing rule is shown.
        if (TextUtils.isEmpty(mPhoneNumberEdt.getText().toString())) {
            mPhoneNumberEdt.setError("请正确输入手机号码");
            mPhoneNumberEdt.requestFocus();
            mVerCodeEdt.clearFocus();
            mPasswordEdt.clearFocus();
            mConfirmEdt.clearFocus();
            return;
        }
        // Only the length is checked here: exactly 11 characters. Digits are not checked.
        if (mPhoneNumberEdt.getText().toString().length() != 11) {
            mPhoneNumberEdt.setError("请正确输入手机号码");
            mPhoneNumberEdt.requestFocus();
            mVerCodeEdt.clearFocus();
            mPasswordEdt.clearFocus();
            mConfirmEdt.clearFocus();
            return;
        }
        // Blocks submitting with a number other than the one the code was sent to. For example, a
        // code requested for one number cannot be used with an edited number.
        if (phoneNum != null && !phoneNum.equals(mPhoneNumberEdt.getText().toString())) {
            mPhoneNumberEdt.setError("请正确输入手机号码");
            mPhoneNumberEdt.requestFocus();
            mVerCodeEdt.clearFocus();
            mPasswordEdt.clearFocus();
            mConfirmEdt.clearFocus();
            return;
        }
        if (TextUtils.isEmpty(mVerCodeEdt.getText().toString())) {
            mVerCodeEdt.setError("验证码不能为空");
            mVerCodeEdt.requestFocus();
            mPhoneNumberEdt.clearFocus();
            mPasswordEdt.clearFocus();
            mConfirmEdt.clearFocus();
            return;
        }
        // Codes shorter than 4 characters are rejected. Longer ones pass this check.
        if (mVerCodeEdt.getText().toString().length() < 4) {
            mVerCodeEdt.setError("请输入4位验证码");
            mVerCodeEdt.requestFocus();
            mPhoneNumberEdt.clearFocus();
            mPasswordEdt.clearFocus();
            mConfirmEdt.clearFocus();
            return;
        }
        if (TextUtils.isEmpty(mPasswordEdt.getText().toString())) {
            mPasswordEdt.setError("密码不能为空");
            mPasswordEdt.requestFocus();
            mPhoneNumberEdt.clearFocus();
            mVerCodeEdt.clearFocus();
            mConfirmEdt.clearFocus();
            return;
        }
        if (!EmailValidator.isValidPassword(mPasswordEdt.getText().toString())) {
            mPasswordEdt.setError("密码为6-15位");
            mPasswordEdt.requestFocus();
            mPhoneNumberEdt.clearFocus();
            mVerCodeEdt.clearFocus();
            mConfirmEdt.clearFocus();
            return;
        }
        if (TextUtils.isEmpty(mConfirmEdt.getText().toString())) {
            mConfirmEdt.setError("请再次输入密码");
            mConfirmEdt.requestFocus();
            mPhoneNumberEdt.clearFocus();
            mVerCodeEdt.clearFocus();
            mPasswordEdt.clearFocus();
            return;
        }
        if (!mConfirmEdt.getText().toString().equals(mPasswordEdt.getText().toString())) {
            mConfirmEdt.setError("两次输入的密码不一致");
            mConfirmEdt.requestFocus();
            mPhoneNumberEdt.clearFocus();
            mVerCodeEdt.clearFocus();
            mPasswordEdt.clearFocus();
            return;
        }
        String phone = mPhoneNumberEdt.getText().toString();
        String vercode = mVerCodeEdt.getText().toString();
        String password = mPasswordEdt.getText().toString();
        submittedPhone = phone;
        // The registration request goes through presenter.login with phone, code and password. The
        // reply arrives in responseRegisterInfo.
        presenter.login(phone, vercode, password);
    }

    /**
     * 获取验证码
     */
    private void getVerCode() {
        // Uses the same empty and 11-character rules as register(), but leaves focus on the other
        // fields unchanged.
        if (TextUtils.isEmpty(mPhoneNumberEdt.getText().toString())) {
            mPhoneNumberEdt.setError("请正确输入手机号码");
            mPhoneNumberEdt.requestFocus();
            return;
        }

        if (mPhoneNumberEdt.getText().toString().length() != 11) {
            mPhoneNumberEdt.setError("请正确输入手机号码");
            mPhoneNumberEdt.requestFocus();
            return;
        }

        presenter.requestVerCode(mPhoneNumberEdt.getText().toString(), "0");

    }

    @Override
    public void responseRegisterInfo(UserInfo registerBean) {
        if (!this.isFinishing() && registerBean != null) {
            Toast.makeText(this, registerBean.getErrmsg(), Toast.LENGTH_SHORT).show();
            // Only result 1 stores the session and closes. Other results just show the server
            // message.
            if (registerBean.getResult() == 1) {
                savePlateArray(registerBean.getCarInfo());
                // The mobile number is the one that was submitted with the registration.
                TransportConfig.getInstance(this).setMobile(submittedPhone);
                TransportConfig.getInstance(this).saveUserInfo(registerBean);
                setResult(RESULT_OK);
                EventMessage message = new EventMessage();
                message.type = EventMessage.EventType.SET_ALIAS;
                EventBus.getDefault().post(message);
                finish();
            }

        }
    }

    @Override
    public void onErrorResponse(String error) {
        ToastShort("网络错误，请稍后再试...");
    }

    public void showLoading() {

    }

    public void hideLoading() {

    }

    @Override
    public void responseVerCode(CommonBean registerBean) {
        ToastShort(registerBean.getErrmsg());
        if (registerBean.getResult() == 0) {
            // Records the field's text when the reply arrives, which is the number register() will
            // then require.
            phoneNum = mPhoneNumberEdt.getText().toString();
            // 60 000 ms with a tick every 1 000 ms. The label comes from integer division, so 59
            // 400 ms left shows "59".
            time = new TimeCount(60 * 1000, 1000);
            time.start();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so no tick or finish callback touches the button after the activity
        // is destroyed.
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button is unlocked and relabelled so a new code can be
            // requested.
            mGetVerCodeBtn.setText("重新获取");
            mGetVerCodeBtn.setClickable(true);
            mGetVerCodeBtn.setSelected(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mGetVerCodeBtn.setText(millisUntilFinished / 1000 + "S后重发");
            mGetVerCodeBtn.setClickable(false);
            mGetVerCodeBtn.setSelected(true);
        }
    }

}

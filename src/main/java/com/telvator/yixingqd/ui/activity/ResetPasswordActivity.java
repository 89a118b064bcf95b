/*
 * Lets the user reset a password by entering a phone number, a verification code and the new
 * password twice. The activity passes itself to FormDataPresenter, and the RegisterCallback
 * methods handle the replies. getVerCode sends a code request, and responseVerCode then records
 * the number in phoneNum and starts a 60-second countdown on the button. register validates every
 * field, remembers the number in submittedPhone and calls forgetPassword. responseRegisterInfo
 * saves that number and closes the screen with RESULT_OK only when the result code is 5.
 */
package com.telvator.yixingqd.ui.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.util.EmailValidator;
import com.telvator.yixingqd.session.TransportConfig;
import com.telvator.yixingqd.model.bean.CommonBean;
import com.telvator.yixingqd.model.bean.UserInfo;
import com.telvator.yixingqd.presenter.FormDataPresenter;
import com.telvator.yixingqd.presenter.RegisterCallback;
import com.telvator.yixingqd.ui.weight.ClearEditText;

public class ResetPasswordActivity extends BaseTitleCompatActivity<FormDataPresenter> implements View.OnClickListener,RegisterCallback {

    private Button mGetVerCodeBtn,mConfirmBtn;
    private ClearEditText mPhoneNumberEdt,mVerCodeEdt, mPasswordEdt,mConfirmEdt;
    /**
     * Countdown started after a successful code request; it is cancelled in onDestroy so it stops
     * updating the button once the activity is gone.
     */
    TimeCount time;
    /**
     * Number for which the last code request succeeded; it stays null until then, and register
     * rejects any other number once it is set.
     */
    private String  phoneNum;
    /** The number sent with the last reset request. */
    private String  submittedPhone;

    @Override
    protected String getTitleString() {
        return getString(R.string.reset_password);
    }

    @Override
    protected void initView() {
        super.initView();
        mGetVerCodeBtn= (Button) findViewById(R.id.btn_vercode);
        mConfirmBtn = (Button)findViewById(R.id.btn_confirm);
        mPhoneNumberEdt = (ClearEditText) findViewById(R.id.et_mobile);
        mVerCodeEdt = (ClearEditText) findViewById(R.id.et_vercode);
        mPasswordEdt = (ClearEditText) findViewById(R.id.et_password);
        mConfirmEdt = (ClearEditText) findViewById(R.id.et_confirm);
        mGetVerCodeBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_vercode:
                getVerCode();
                break;
            case R.id.btn_confirm:
                register();
                break;
        }
    }

    @Override
    protected void onClickToolBarNavigationIcon() {
        finish();
    }


    /**
     * Checks only that the field is non-empty and exactly 11 characters long, so a 10-character
     * entry is rejected here; the EmailValidator.isValidPhone pattern check happens only in
     * register.
     */
    private void getVerCode() {
        if (TextUtils.isEmpty(mPhoneNumberEdt.getText().toString())) {
            mPhoneNumberEdt.setError("请正确输入手机号码");
            mPhoneNumberEdt.requestFocus();
            mVerCodeEdt.clearFocus();
            mPasswordEdt.clearFocus();
            return;
        }

        if (!(mPhoneNumberEdt.getText().toString().length() == 11)) {
            mPhoneNumberEdt.setError("请正确输入手机号码");
            mPhoneNumberEdt.requestFocus();
            mVerCodeEdt.clearFocus();
            mPasswordEdt.clearFocus();
            return;
        }

        presenter.requestVerCode(mPhoneNumberEdt.getText().toString(),"1");
    }


    /**
     * Runs the checks in a fixed order and stops at the first failure, putting the error and the
     * focus on the field at fault; the presenter is called only after every check passes.
     */
    private void register(){
        if (TextUtils.isEmpty(mPhoneNumberEdt.getText().toString())) {
            mPhoneNumberEdt.setError("请正确输入手机号码");
            mPhoneNumberEdt.requestFocus();
            mVerCodeEdt.clearFocus();
            mPasswordEdt.clearFocus();
            return;
        }

        if (!(mPhoneNumberEdt.getText().toString().length() == 11)) {
            mPhoneNumberEdt.setError("请正确输入手机号码");
            mPhoneNumberEdt.requestFocus();
            mVerCodeEdt.clearFocus();
            mPasswordEdt.clearFocus();
            return;
        }

        if (!EmailValidator.isValidPhone(mPhoneNumberEdt.getText().toString())) {
            mPhoneNumberEdt.setError("请正确输入手机号码");
            mPhoneNumberEdt.requestFocus();
            mVerCodeEdt.clearFocus();
            mPasswordEdt.clearFocus();
            return;
        }

        // Ties the code to the number it was sent to: if a code arrived for 13800000000 and the
        // field now reads 13900000000, the submit is refused. Before any successful code request,
        // phoneNum is null and this check is skipped.
        if (phoneNum != null&&!phoneNum.equals(mPhoneNumberEdt.getText().toString())) {
            mPhoneNumberEdt.setError("请正确输入手机号码");
            mPhoneNumberEdt.requestFocus();
            mVerCodeEdt.clearFocus();
            mPasswordEdt.clearFocus();
            return;
        }

        if (TextUtils.isEmpty(mVerCodeEdt.getText().toString())) {
            mVerCodeEdt.setError("验证码不能为空");
            mVerCodeEdt.requestFocus();
            mPhoneNumberEdt.clearFocus();
            mPasswordEdt.clearFocus();
            return;
        }

        // Accepts four or more characters, so "123" fails while "12345" passes even though the
        // message asks for four digits.
        if (!(mVerCodeEdt.getText().toString().length() >=4)) {
            mVerCodeEdt.setError("请输入4位验证码");
            mVerCodeEdt.requestFocus();
            mPhoneNumberEdt.clearFocus();
            mPasswordEdt.clearFocus();
            return;
        }

        if (TextUtils.isEmpty(mPasswordEdt.getText().toString())) {
            mPasswordEdt.setError("密码不能为空");
            mPasswordEdt.requestFocus();
            mPhoneNumberEdt.clearFocus();
            mVerCodeEdt.clearFocus();
            return;
        }

        if (!EmailValidator.isValidPassword(mPasswordEdt.getText().toString())) {
            mPasswordEdt.setError("密码为6-15位");
            mPasswordEdt.requestFocus();
            mPhoneNumberEdt.clearFocus();
            mVerCodeEdt.clearFocus();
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

        // Plain string equality, so a difference in case or a trailing space counts as a mismatch.
        if (!mConfirmEdt.getText().toString().equals(mPasswordEdt.getText().toString())) {
            mConfirmEdt.setError("两次输入的密码不一致");
            mConfirmEdt.requestFocus();
            mPhoneNumberEdt.clearFocus();
            mVerCodeEdt.clearFocus();
            mPasswordEdt.clearFocus();
            return;
        }

        String phone = mPhoneNumberEdt.getText().toString();
        String  verCode= mVerCodeEdt.getText().toString();
        String  password =  mPasswordEdt.getText().toString();

        // Saved before the request so that responseRegisterInfo stores the number actually sent,
        // even if the field is edited while the request is pending.
        submittedPhone = phone;
        presenter.forgetPassword(phone, verCode, password);
    }


    public void showLoading() {


    }

    public void hideLoading() {

    }

    @Override
    public void onErrorResponse(String errMsg) {

        // The server's errMsg is ignored and the same network-error toast is always shown.
        ToastShort("网络错误，请稍后再试...");
    }

    @Override
    public void responseRegisterInfo(UserInfo bean) {
        // The server message is shown whatever the result; only result 5 is treated as success.
        ToastShort(bean.getErrmsg());

        if (bean.getResult() == 5) {
            // Stores the number that was submitted, not the field's value at response time.
            TransportConfig.getInstance(this).setMobile(submittedPhone);
            setResult(RESULT_OK);
            finish();
        }

    }

    @Override
    protected FormDataPresenter providePresenter() {
        return new FormDataPresenter(this,this);
    }

    @Override
    public void responseVerCode(CommonBean commBean) {

        ToastShort(commBean.getErrmsg());
        // A result of 0 means the code was sent; only then is the number locked in and the
        // countdown started.
        if (commBean.getResult() == 0) {
            phoneNum = mPhoneNumberEdt.getText().toString();
            // Sixty seconds in one-second ticks, during which the button shows the remaining
            // seconds and cannot be clicked.
            time = new TimeCount(60000, 1000);
            time.start();
        }
    }


    @Override
    protected void onDestroy() {
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reset_password;
    }

    @Override
    protected int getToolBarNavigationIcon() {
        return 0;
    }

    /**
     * While running, it disables the code button and marks it selected so its appearance can
     * change; onFinish restores both states and shows the retry label.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            mGetVerCodeBtn.setText("重新获取");
            mGetVerCodeBtn.setClickable(true);
            mGetVerCodeBtn.setSelected(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 45300 ms remaining is shown as 45.
            mGetVerCodeBtn.setText(millisUntilFinished / 1000 + "S后重发");
            mGetVerCodeBtn.setClickable(false);
            mGetVerCodeBtn.setSelected(true);

        }
    }
}

/*
 * Lets a logged-in user top up a balance: a preset radio choice or a typed yuan value is kept in
 * step with the amount field, and the pay button converts that text to cents and hands it to
 * PayManager for WeChat or Alipay. A payment the SDK reports as successful is then confirmed by
 * querying the order through OrderPaymentPresenter. The payment callbacks and the order callbacks
 * share startPayMillis, so empty or failed queries are retried until 30 seconds after the pay-info
 * request started, after which success is assumed. Result dialogs use codes 1, 2 and 3, and only
 * code 1 closes the screen.
 */
package com.telvator.yixingqd.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.session.TransportConfig;
import com.telvator.yixingqd.event.BalanceChangedEvent;
import com.telvator.yixingqd.filter.DecimalInputFilter;
import com.telvator.yixingqd.pay.HostActivity;
import com.telvator.yixingqd.pay.PayManager;
import com.telvator.yixingqd.pay.listener.PayInfoListener;
import com.telvator.yixingqd.pay.listener.PayResultListener;
import com.telvator.yixingqd.pay.type.BusinessType;
import com.telvator.yixingqd.pay.type.HttpLibrary;
import com.telvator.yixingqd.pay.type.PayChannel;
import com.telvator.yixingqd.pay.type.RequestMethod;
import com.telvator.yixingqd.h.dialog.LoadingDialog;
import com.telvator.yixingqd.h.dialog.PayResultDialog;
import com.telvator.yixingqd.presenter.OrderCallback;
import com.telvator.yixingqd.presenter.OrderPaymentPresenter;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.model.bean.PayResult;

import de.greenrobot.event.EventBus;

public class TopupActivity extends BaseTitleCompatActivity<OrderPaymentPresenter> implements View.OnClickListener,
    OrderCallback<PayResult>, PayResultDialog.PayResultListener {
	private LoadingDialog mLoading;
	private Button mPayBtn;
	private EditText mAmountEdt;
	private LinearLayout mAlipayLt;
	private LinearLayout mWeChatLt;
	private CheckBox mAlipayCheck;
	private CheckBox mWeChatCheck;
	private RadioGroup radioGroup;
	/**
	 * Amount in cents (5000 is 50 yuan); the radio presets set it, and each pay click recomputes
	 * it from the field text.
	 */
	private int amount = 5000;
	private int MIN_MARK = 0;

	private int MAX_MARK = amount;
	/**
	 * True while the amount comes from a preset radio button; touching the field or clearing the
	 * radio selection sets it to false.
	 */
	private boolean isChecked = true;

	/**
	 * Writes amount as whole yuan into the field and moves the cursor to the end; integer division
	 * drops cents, so 5050 would show as 50. Setting the text also fires textWatcher, which
	 * re-selects the matching radio button.
	 */
	private void moveEditCursor() {
		mAmountEdt.setText(String.valueOf(amount / 100));
		Editable etable = mAmountEdt.getText();
		Selection.setSelection(etable, etable.length());
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_topup;
	}

	@Override
	protected String getTitleString() {
		return "充值";
	}

	/**
	 * Builds a pay request for the current amount in cents and the user's mobile, creates a
	 * PayManager and attaches both listeners; onPayInfoRequetStart records startPayMillis, which
	 * later bounds the order polling.
	 */
	private void startPay(PayChannel payChannel) {
		HostActivity.PayRequestBuilder builder = new HostActivity.PayRequestBuilder(this);
		builder.setAppId("YOUR_WECHAT_APP_ID");
		builder.setPayChannel(payChannel);
		builder.setBusinessType(BusinessType.Balance);
		builder.setAmount(this.amount);
		builder.setGoodsName("name");
		builder.setMobile(TransportConfig.getInstance(this).getMobile());
		builder.setGoodsDescription("Introduction");
		builder.setRequestMethod(RequestMethod.Get);
		builder.setHttpLibrary(HttpLibrary.Volley);
		builder.setPayInfoUrl(ApiUrls.parkCardOrderUrl);
		final PayManager payManager = PayManager.create(builder.build());
		payManager.setPayInfoListener(new PayInfoListener() {

			@Override
			public void onPayInfoRequestFailure() {
				Logger.logDebug("onPayInfoRequestFailure");
				// Callbacks can arrive after the activity has begun finishing; this guard and the
				// ones below skip UI work in that case.
				if (isFinishing()) return;

				hideLoading();

				if (mPopupWindow != null) mPopupWindow.dismiss();
			}

			@Override
			public void onPayInfoRequetStart() {
				showLoading();
				startPayMillis = System.currentTimeMillis();
			}

			@Override
			public void onPayInfoRequstSuccess(String orderInfo) {
				Logger.logDebug("onPayInfoRequstSuccess");
				if (isFinishing()) return;

			}

		});

		payManager.setPayResultListener(new PayResultListener() {

			@Override
			public void onPaySuccess(PayChannel payChannel, String orderInfo) {
				Logger.logDebug("onPaySuccess payWay:" + payChannel);
				if (isFinishing()) return;

				// SDK success is confirmed by asking the server for the order; the answer arrives
				// in responseOrderResult or responseOrderError.
				presenter.queryOrder(TransportConfig.getInstance(TopupActivity.this).getMobile(), TopupActivity.this, PayResult.class);

			}

			@Override
			public void onPayFailure(PayChannel payChannel, int errCode) {
				if (isFinishing()) return;
				String failText = payFailReason(errCode);
				hideLoading();
				// When the reason maps to the generic failure text, a top-up specific message
				// replaces it; code 2 marks failure, so onConfirm keeps the screen open.
				if (TextUtils.equals(getString(R.string.pay_dialog_message_fail), failText)) {
					showPayResultDialog(getString(R.string.pay_dialog_topup_fail_title),
					    getString(R.string.pay_dialog_message_topup_fail), 2, TopupActivity.this);
				} else {
					showPayResultDialog(getString(R.string.pay_dialog_topup_fail_title), failText, 2, TopupActivity.this);
				}

			}

			@Override
			public void onPayCancel(PayChannel payChannel) {
				if (isFinishing()) return;
				hideLoading();
				showPayResultDialog(getString(R.string.pay_dialog_topup_fail_title),
				    getString(R.string.pay_dialog_message_cancel), 3, TopupActivity.this);
			}

		});

	}

	@Override
	public void onCancel() {
	}

	/**
	 * Both helpers check the dialog's state first, so they do nothing when it is already shown or
	 * already hidden.
	 */
	public void showLoading() {
		if (mLoading != null && !mLoading.isShowing()) mLoading.show();
	}

	public void hideLoading() {
		if (mLoading != null && mLoading.isShowing()) mLoading.dismiss();
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// finish() does not return from this method, so the rest of the setup still runs before
		// the screen closes.
		if (TextUtils.isEmpty(TransportConfig.getInstance(this).getMobile())) {
			ToastShort(R.string.str_no_login);
			finish();
		}
		mLoading = new LoadingDialog(this);
		// WeChat (2) is the default channel; the two layout click handlers switch payWay between 2
		// and 3.
		payWay = 2;
		// Needs mAmountEdt from initView; shows the default 5000 cents as 50.
		moveEditCursor();
	}

	/**
	 * Radio id handled by the previous onCheckedChanged call; it becomes -1 after the selection is
	 * cleared.
	 */
	private int checkId;

	@Override
	protected void initView() {
		super.initView();
		mAmountEdt = (EditText) findViewById(R.id.edit_amount);
		radioGroup = (RadioGroup) findViewById(R.id.amount_grp);
		radioGroup.setOnCheckedChangeListener(checkedChangeListener);
		// check() runs checkedChangeListener at once, which fills the field with 50 because
		// checkId still holds its default of 0.
		radioGroup.check(R.id.radio1);
		checkId = R.id.radio1;

		mWeChatLt = (LinearLayout) findViewById(R.id.wechat_lt);
		mAlipayLt = (LinearLayout) findViewById(R.id.alipay_lt);
		mAlipayCheck = (CheckBox) findViewById(R.id.checkbox_alipay);
		mWeChatCheck = (CheckBox) findViewById(R.id.checkbox_wechat);
		mPayBtn = (Button) findViewById(R.id.btn_pay);

		mPayBtn.setOnClickListener(this);
		mAlipayLt.setOnClickListener(this);
		mWeChatLt.setOnClickListener(this);
		InputFilter[] filters = { new DecimalInputFilter(true) };
		mAmountEdt.setFilters(filters);

		// The hint gets its own size over its full length, so it does not depend on the size of
		// typed text.
		SpannableString spannableString = new SpannableString(getString(R.string.recharge_hint));
		// 设置字号，第二个参数为true表示单位是dp
		AbsoluteSizeSpan str = new AbsoluteSizeSpan(16, true);
		spannableString.setSpan(str, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mAmountEdt.setHint(new SpannedString(spannableString));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_pay:
				// 调对应的支付宝和微信充值
				Logger.logVerbose("isChecked:" + isChecked);

				if (TextUtils.isEmpty(TransportConfig.getInstance(this).getMobile())) {
					ToastShort(R.string.str_no_login);
					return;
				}

				if (mAmountEdt.getText() == null) return;
				String amountStr = mAmountEdt.getText().toString();

				if (TextUtils.isEmpty(amountStr)) {
					ToastShort("先选择金额");
					return;
				}
				try {
					// Text that cannot be parsed lands in the catch below and stops the payment
					// with a toast.
					float amountFloat = Float.parseFloat(amountStr);
					// Converts yuan to cents, rounded to the nearest cent: "12.5" gives 1250 and
					// "0.53" gives 53, while "0.004" gives 0 and is rejected below.
					amount = Math.round(amountFloat * 100);
					if (amount <= 0) {
						ToastShort("请输入正确金额");
						return;
					}
				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
					ToastShort("选择的金额格式不正确");
					return;
				}

				// payWay values other than 2 and 3 start no payment.
				if (payWay == 2) {
					startPay(PayChannel.WechatPay);
				} else if (payWay == 3) {
					startPay(PayChannel.ALiPay);
				}

				break;
			case R.id.wechat_lt:
				// The two checkboxes act as one exclusive choice: each layout click unchecks the
				// other box and records the channel code.
				mAlipayCheck.setChecked(false);
				mWeChatCheck.setChecked(true);
				payWay = 2;
				break;
			case R.id.alipay_lt:
				mWeChatCheck.setChecked(false);
				mAlipayCheck.setChecked(true);
				payWay = 3;
				break;
		}
	}

	/**
	 * Maps each preset to cents (radio1 to radio4 give 50, 100, 200 and 500 yuan); any other id,
	 * including -1 after clearCheck, marks the amount as typed and leaves amount unchanged.
	 */
	RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			Logger.logDebug("selected:" + group.getCheckedRadioButtonId());
			switch (checkedId) {
				case R.id.radio1:
					amount = 5000;
					isChecked = true;
					break;
				case R.id.radio2:
					amount = 10000;
					isChecked = true;
					break;
				case R.id.radio3:
					amount = 20000;
					isChecked = true;
					break;
				case R.id.radio4:
					amount = 50000;
					isChecked = true;
					break;
				default:
					isChecked = false;
					break;
			}
			Logger.logVerbose("isChecked:" + isChecked + ",Checkid：" + checkedId + ",::" + R.id.radio2);
			// Rewrites the field only when the selected id differs from the last one handled, so a
			// repeated notification for the same button leaves the user's text and cursor alone;
			// checkId is updated only after this comparison.
			if (isChecked && checkId != checkedId) {
				moveEditCursor();
			}
			checkId = checkedId;
		}
	};

	@Override
	protected void setListener() {
		super.setListener();
		mAmountEdt.addTextChangedListener(textWatcher);
		mAmountEdt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Marks the amount as typed; returning false lets the EditText still handle the
				// touch for focus and cursor placement.
				isChecked = false;
				return false;
			}
		});
	}

	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			Logger.logError("s:" + s + ",:isChecked:" + isChecked);
			// Mirrors typed whole-yuan text back onto the presets: "100" checks radio2, while
			// "100.0" or "75" clears the group, which reaches checkedChangeListener with -1.
			if (TextUtils.isEmpty(s)) return;
			switch (s.toString()) {
				case "50":
					radioGroup.check(R.id.radio1);
					break;
				case "100":
					radioGroup.check(R.id.radio2);
					break;
				case "200":
					radioGroup.check(R.id.radio3);
					break;
				case "500":
					radioGroup.check(R.id.radio4);
					break;
				default:
					radioGroup.clearCheck();
					break;
			}
		}
	};

	@Override
	protected void onClickToolBarNavigationIcon() {
		finish();
	}

	@Override
	protected OrderPaymentPresenter providePresenter() {
		return new OrderPaymentPresenter(this);
	}

	@Override
	protected int getToolBarNavigationIcon() {
		return 0;
	}

	@Override
	protected void onDestroy() {
		Logger.logError("onDestroy");
		hideLoading();
		// Hides the dialog before the window goes away and asks the presenter to cancel its
		// pending order request.
		if (presenter != null) presenter.cancelRequest();
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.logError("onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.logError("onStop");
	}

	@Override
	public void responseOrderError(String response) {
		if (isFinishing()) return;
		Logger.logVerbose("error:" + response);
		// Before 30 seconds a failed query is retried through resumeRequest; an error arriving
		// 31000 ms after startPayMillis instead shows the success dialog.
		if (System.currentTimeMillis() - startPayMillis > 30000L) {
			// 长时间还没返回结果,那么看做成功
			hideLoading();
			showPayResultDialog(getString(R.string.pay_dialog_topup_success_title),
			    getString(R.string.pay_dialog_message_topup_success), 1, this);
			return;
		}
		presenter.resumeRequest();

	}

	@Override
	public void responseOrderResult(PayResult order) {
		if (isFinishing()) return;
		Logger.logVerbose("responseOrderResult:" + order);
		// A null order is handled like an error: retry inside the 30-second window, otherwise
		// report success.
		if (order == null) {
			if (System.currentTimeMillis() - startPayMillis < 30000L) {
				presenter.resumeRequest();
			} else {
				hideLoading();
				showPayResultDialog(getString(R.string.pay_dialog_topup_success_title),
				    getString(R.string.pay_dialog_message_topup_success), 1, this);
			}
		} else {
			// A real result is stored and broadcast as a BalanceChangedEvent carrying the balance,
			// tickets and consumption counts before the success dialog is shown.
			TransportConfig.getInstance(this).savePayResult(order);
			EventBus.getDefault().post(new BalanceChangedEvent(order.getBalance(), order.getTickets(), order.getConsumeerDetailCounts()));
			hideLoading();
			showPayResultDialog(getString(R.string.pay_dialog_topup_success_title),
			    getString(R.string.pay_dialog_message_topup_success), 1, this);
		}

	}

	@Override
	public void onConfirm(int result) {
		// Only the success code 1 closes the screen; failure (2) and cancel (3) leave it open for
		// another attempt.
		if (result == 1) finish();
	}
}

/*
 * Base activity with a toolbar title that adds shared payment, permission and network helpers for
 * its subclasses. The payment flow needs initPayView to inflate the popup and bind its views
 * first. showPopWindow then fills in the amount, shows the popup and calls requestBalance, whose
 * callback decides whether the balance option may pay that amount. Other helpers build signed URLs
 * through UrlSigner, using the mobile or uid from TransportConfig, and send them as ApiRequest
 * calls for tickets, balance and stopping a charge. initView checks and requests runtime
 * permissions, and the settings dialog that may follow is kept in mAlertDialog so dismiss can
 * close it.
 */
package com.telvator.yixingqd.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.util.DateFormatter;
import com.telvator.yixingqd.util.FormatUtil;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.util.ParkFeeCalculator;
import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.session.TransportConfig;
import com.telvator.yixingqd.model.bean.AccountBalanceBean;
import com.telvator.yixingqd.model.bean.ChargeSwitchResponse;
import com.telvator.yixingqd.model.bean.ParkRulesBean;
import com.telvator.yixingqd.model.bean.PlateInfo;
import com.telvator.yixingqd.model.bean.TicketsBean;
import com.telvator.yixingqd.task.Executable;
import com.telvator.yixingqd.h.dialog.PayResultDialog;
import com.telvator.yixingqd.h.dialog.PermissionFailedDialog;
import com.telvator.yixingqd.presenter.RequestHandler;
import com.telvator.yixingqd.net.ApiRequest;
import com.telvator.yixingqd.net.BaseRequest;
import com.telvator.yixingqd.net.ResponseCallback;
import com.telvator.yixingqd.net.UrlSigner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseTitleCompatActivity<P extends RequestHandler> extends BaseCompatActivity<P> {

    //带有标题的基类
    protected ImageView ivCancel;
    /**
     * Created in initView; null until then.
     */
    protected Gson mGson;
    /**
     * Rebuilt on every showPopWindow call and null until the first one. The balance callbacks
     * check it before touching the popup's views.
     */
    protected PopupWindow mPopupWindow;
    protected View popUpView;
    protected TextView tvMoney;
    protected RadioButton radioBtnBalance, radioBtnWxpay, radioBtnAlipay;
    protected Button btnEnsurePay;
    /**
     * 记录处于付款界面时的时间
     */
    protected long startPayMillis;
    /**
     * 记录最终的付款方式，也就是用户 最后点击的付款方式
     */
    protected int payWay = 1;
    protected PayResultDialog mPayResultDialog;
    /**
     * Spinner in the popup, shown while requestBalance runs and hidden in both of its callbacks.
     */
    private ProgressBar mBalanceLoading;
    protected String mTicketId;
    protected ArrayList<Long> mSelectedTime = new ArrayList<>();

    /**
     * 优惠券区域域
     */
    protected RelativeLayout mParkTicketLayout;
    protected RadioGroup mRadioGroup;
    /**
     * 选中优惠券后显示的金额
     */
    protected TextView mTicketDisView;
    /**
     * 优惠券优惠的金额
     */
    protected double mDisAmount = 0.00;
    /**
     * 原来的金额
     */
    protected TextView mOldAmountView;

    /**
     * 是否请求过权限
     */
    protected boolean requestPermission;
    /**
     * 是否显示提示框
     */
    protected boolean showDialog;

    /**
     * Replaced as a whole by checkPermissions with the permissions still missing at that call.
     */
    private List<String> mDeniedPermissions = new ArrayList<>();


    /**
     * 计算停车费用：从 startMillis 所在时刻起，停 hours 小时加 halfHours 个半小时，最多算到当天结束
     */
    public static double calculateParkRule(long millis, int hours, int halfHours, Calendar calendar, long startMillis, ParkRulesBean parkRules) {
        // No parking time means no fee, and the calendar is left untouched.
        if (halfHours == 0 && hours == 0) {
            return 0.0;
        }
        calendar.setTimeInMillis(startMillis);
        Logger.logDebug("########" + DateFormatter.format(calendar));
        // Start as time of day in milliseconds since midnight, with seconds and milliseconds
        // dropped. Example: 22:30 gives 22*3600000 + 30*60000 = 81000000.
        long curMillis = calendar.get(Calendar.HOUR_OF_DAY) * 3600000 + calendar.get(Calendar.MINUTE) * 60000;
        // Advances the caller's calendar by the whole stay, so it holds the end time when the
        // method returns; only the log line reads it here.
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        calendar.add(Calendar.MINUTE, halfHours * 30);
        Logger.logDebug(DateFormatter.format(calendar));
        // End as time of day, capped at 86400000 (midnight) so a stay is never billed past the end
        // of its day. Example: a start of 81000000 with hours 2 and halfHours 1 gives 81000000 +
        // 7200000 + 1800000 = 90000000. That is capped to 86400000, so only 90 minutes are priced.
        long endMillis = Math.min(hours * 3600000 + curMillis + halfHours * 60000 * 30, 86400000L);
        Logger.logInfo("millis" + endMillis + ",curMillis:" + curMillis + ",unitMills:" + (endMillis - curMillis) / 60000L);
        // ParkFeeCalculator prices the span between the two times of day under the given rules,
        // and the sum is rounded by FormatUtil before it is returned.
        double sumAmount = ParkFeeCalculator.calculateFee(curMillis, endMillis, parkRules);
        Logger.logError("sumAmount:" + sumAmount);
        return FormatUtil.roundDouble(sumAmount);
    }

    /**
     * Inflates the payment popup and binds its views into the fields used by showPopWindow and
     * requestBalance. It must run before either of them, since both dereference these views.
     */
    protected void initPayView() {

        popUpView = View.inflate(this, R.layout.pay_popwin_layout, null);
        ivCancel = (ImageView) popUpView.findViewById(R.id.iv_cancel);
        tvMoney = (TextView) popUpView.findViewById(R.id.tv_money);
        radioBtnBalance = (RadioButton) popUpView.findViewById(R.id.radio_btn_balance);
        radioBtnWxpay = (RadioButton) popUpView.findViewById(R.id.radio_btn_wxpay);
        radioBtnAlipay = (RadioButton) popUpView.findViewById(R.id.radio_btn_alipay);
        btnEnsurePay = (Button) popUpView.findViewById(R.id.btn_ensure_pay);
        mRadioGroup = (RadioGroup) popUpView.findViewById(R.id.radio_group);
        mTicketDisView = popUpView.findViewById(R.id.tv_pay_pop_layout_ticket_amount);
        mParkTicketLayout = popUpView.findViewById(R.id.btn_pay_pop_layout_ticket);


        mOldAmountView = popUpView.findViewById(R.id.tv_old_money);
        mOldAmountView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        mBalanceLoading = (ProgressBar) popUpView.findViewById(R.id.pb_layout_refresh);
        // Picking radioBtnWxpay or radioBtnAlipay enables the confirm button at once. The balance
        // option has no such listener, so for it the button is enabled by the requestBalance
        // callbacks.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnEnsurePay.setEnabled(true);
            }
        };
        radioBtnWxpay.setOnClickListener(onClickListener);
        radioBtnAlipay.setOnClickListener(onClickListener);


    }


    @Override
    public void dismiss() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }


    /**
     * Maps the three listed result codes to their own messages, and any other code to the generic
     * payment-failure string.
     */
    protected String payFailReason(int reason) {
        switch (reason) {
            case -7:
                return getString(R.string.wx_pay_fail_unstall);
            case -5:
                return getString(R.string.wx_pay_unsupport);
            case -4:
                return getString(R.string.wx_pay_auth_fail);
            default:
                return getString(R.string.pay_dialog_message_fail);
        }
    }

    /**
     * Sets the opacity of the whole activity window, from 0.0 to 1.0. The popup's dismiss listener
     * calls it with 1 to restore full opacity.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }


    /**
     * Fetches the account info for the current mobile, then decides whether the balance option can
     * pay recievableAmount. Both callbacks act only while the activity is not finishing and the
     * popup is still showing.
     */
    protected void requestBalance(final double recievableAmount) {

        HashMap<String, String> params = new HashMap<>();
        params.put("action", "getMyInfo");
        params.put("mobile", TransportConfig.getInstance(this).getMobile());
        String url = UrlSigner.buildSignedUrl(ApiUrls.carOwnerUrl, params);
        Logger.logDebug("url:" + url);
        ApiRequest<AccountBalanceBean> payRequest = new ApiRequest<>(
                this, url,
                AccountBalanceBean.class, new ResponseCallback<AccountBalanceBean>() {
            @Override
            public void onResponse(AccountBalanceBean response) {
                String message = "" + response;
                if (!isFinishing()) {
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        if (response != null) {
                            // Caches the new balance, so the comparison below and later popups
                            // read the fresh value.
                            TransportConfig.getInstance(BaseTitleCompatActivity.this).saveAccountBalance(response);
                            radioBtnBalance.setText(getString(R.string.format_account_balance, FormatUtil.formatTwoDecimals(response.getBalance())));
                        }
                        mBalanceLoading.setVisibility(View.GONE);
                        btnEnsurePay.setEnabled(true);
                        // Compares in whole cents via Math.round to avoid floating-point noise.
                        // Example: an amount of 10.01 against a balance of 10.00 gives 1001 >
                        // 1000, so the balance option is disabled and radioBtnWxpay is checked
                        // instead. An amount of 10.00 against 10.00 keeps the balance option
                        // enabled.
                        if (Math.round(recievableAmount * 100) > Math.round(TransportConfig.getInstance(BaseTitleCompatActivity.this).getBalance() * 100)) {
                            radioBtnBalance.setEnabled(false);
                            radioBtnWxpay.setChecked(true);
                        } else {
                            radioBtnBalance.setEnabled(true);
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse(String code) {
                // On failure the same check runs against the balance last cached in
                // TransportConfig.
                if (!isFinishing()) {
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {

                        mBalanceLoading.setVisibility(View.GONE);
                        btnEnsurePay.setEnabled(true);
                        if (Math.round(recievableAmount * 100) > Math.round(TransportConfig.getInstance(BaseTitleCompatActivity.this).getBalance() * 100)) {
                            radioBtnBalance.setEnabled(false);
                            radioBtnWxpay.setChecked(true);
                        } else {
                            radioBtnBalance.setEnabled(true);
                        }
                    }
                }
            }
        });
        payRequest.send();
    }


    @Override
    protected void initToolBarTitle() {
        super.initToolBarTitle();
        String title = getTitleString();
        if (TextUtils.isEmpty(title)) {
            return;
        }
        if (tvTitle != null) {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // Permissions are checked on every initView, and requestPermission records whether a
        // system request was started.
        requestPermission = checkPermissions();
        mGson = new Gson();

    }

    public void setTitleString(String title) {
        if (tvTitle != null) {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * res is a dimension resource, applied in pixels. Ellipsizing is turned off and the width is
     * limited to 20 ems.
     */
    public void setTitleSize(int res) {
        if (tvTitle != null) {
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX
                    , getResources().getDimensionPixelOffset(res));
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setEllipsize(null);
            tvTitle.setMaxEms(20);
        }
    }

    /**
     * Lets the title use up to l lines at the fixed tx_12 size, with the same no-ellipsis, 20-em
     * setup as setTitleSize.
     */
    public void setTitleLine(int l) {
        if (tvTitle != null) {
            tvTitle.setMaxLines(l);
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX
                    , getResources().getDimensionPixelOffset(R.dimen.tx_12));
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setEllipsize(null);
            tvTitle.setMaxEms(20);
        }
    }


    /**
     * Requests the user's tickets with a loading indicator; the parsed TicketsBean goes straight
     * to the caller's callback.
     */
    public void requestTickets(ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "toptickets");
        params.put("mobile", TransportConfig.getInstance(this).getMobile());

        String url = UrlSigner.buildSignedUrl(ApiUrls.carOwnerUrl, params);
        Logger.logDebug("url:" + url);
        BaseRequest payRequest = new ApiRequest<>(
                this, url,
                TicketsBean.class, callback);

        payRequest.setShowLoading(true);
        payRequest.send();
    }

    /**
     * 将绑定车辆的 id，车牌 信息以 数组的形式存在配置文件中
     */
    protected void savePlateArray(List<PlateInfo> carInfoList) {
        JSONArray array = new JSONArray();
        // A null or empty list stores an empty array, replacing any plates saved before.
        if (carInfoList == null || carInfoList.size() == 0) {
            TransportConfig.getInstance(this).setBindedCarNums(array);
        } else {
            // Each plate becomes its own one-key object that maps the id to the number, with a
            // middle dot after the first two characters. Example: id 7 with number AB12345 gives
            // {"7":"AB·12345"}. Order follows the list, and plates with empty numbers are skipped.
            // A non-empty number needs at least two characters for substring(0, 2).
            for (PlateInfo carinfo : carInfoList) {
                StringBuffer sb = new StringBuffer();
                JSONObject object = new JSONObject();
                String carNum, key, value;
                int carId;
                carId = carinfo.getId();
                carNum = carinfo.getCar_number();
                if (TextUtils.isEmpty(carNum)) {
                    continue;
                }
                String prefix = carNum.substring(0, 2);
                String substring = carNum.substring(2, carNum.length());
                sb.append(prefix).append("·").append(substring);
                key = String.valueOf(carId);
                value = sb.toString();
                try {
                    object.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                array.put(object);
            }
            Logger.logError("array:" + array);
            TransportConfig.getInstance(this).setBindedCarNums(array);
        }
    }


    /**
     * 获取未被授予的权限
     */
    private List<String> getDeniedPermissions(String... permissions) {
        List<String> denied = new ArrayList<>();
        // Below API 23 runtime permissions do not exist, so the list stays empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
        }
        return denied;
    }


    /**
     * Return {@code true} if should show a rationale for requesting permission.
     *
     * @param permissions The permissions.
     * @return {@code true}, yes.{@code false}, no.
     */
    protected boolean shouldShowRationalePermissions(String... permissions) {
        // Before API 23 there is no runtime prompt and so no rationale.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        // True as soon as any one permission needs a rationale.
        for (String permission : permissions) {
            if (shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }


    /**
     * checking permissions
     *
     * @return true : apply permission
     */
    protected boolean checkPermissions() {
        boolean requestPermission = false;
        mDeniedPermissions.clear();
        // Asks for location, storage-write and phone-state access in one system request under code
        // 127, covering only the permissions not yet granted. The answer arrives asynchronously,
        // so true means a request was started, not that access was granted.
        if (Build.VERSION.SDK_INT >= 23) {
            mDeniedPermissions = getDeniedPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE);

            if (mDeniedPermissions.size() > 0) {
                requestPermission = true;
                requestPermissions(mDeniedPermissions.toArray(new String[mDeniedPermissions.size()]), 127);
            }
        }

        return requestPermission;
    }

    /**
     * 检测单个权限，未授予且无需解释时加入列表
     */
    @TargetApi(23)
    private boolean addPermission(List<String> permissionsList, String permission) {
        // Returns true when the permission is already granted or a rationale should be shown. Only
        // a denied permission needing no rationale is added to permissionsList, and then false is
        // returned.
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(permission))
                return true;
            permissionsList.add(permission);
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void showSettingDialog(Context context) {
        // Keeps the activity open when the user cancels.
        showSettingDialog(context, false);
    }

    /**
     * 弹出提示框
     */
    protected void showSettingDialog(final Context context, boolean isFinish) {
        // The dialog is built only once and later calls reuse it, so the context and isFinish
        // captured by the first call stay in effect.
        if (mSettingDialog == null) {
            mSettingDialog = new PermissionFailedDialog(this, new Executable() {
                @Override
                public void execute() {
                    // Opens this app's system details screen, where denied permissions can be
                    // granted; the result comes back under REQUEST_CODE_SETTING.
                    Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    i.setData(uri);
                    startActivityForResult(i, REQUEST_CODE_SETTING);
                }

                @Override
                public void cancel() {
                    if (isFinish) {
                        finish();
                    }
                }
            });
        }
        // Stored so dismiss can close it.
        mAlertDialog = mSettingDialog.show();
    }

    protected void showPopWindow(View rootView, double recievableCashierDeskn) {
        // A second call while the popup is up is ignored, so a shown popup gets only one balance
        // request.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            return;
        }
        // Negative amounts are shown and checked as 0.
        if (recievableCashierDeskn < 0) {
            recievableCashierDeskn = 0;
        }

        tvMoney.setText(getString(R.string.str_format_pay_money, FormatUtil.formatTwoDecimals(recievableCashierDeskn)));
        radioBtnBalance.setText(getString(R.string.format_account_balance,
                FormatUtil.formatTwoDecimals(TransportConfig.getInstance(this).getBalance())));
        // The balance option starts checked but disabled, and confirm starts disabled, until the
        // requestBalance callback decides whether the balance covers the amount.
        radioBtnBalance.setEnabled(false);
        radioBtnBalance.setChecked(true);
        btnEnsurePay.setEnabled(false);
        // With nothing to pay, the two external options are disabled. Otherwise they are enabled
        // again, since an earlier zero-amount popup may have disabled these shared views.
        if (recievableCashierDeskn == 0) {
            radioBtnAlipay.setEnabled(false);
            radioBtnWxpay.setEnabled(false);
        } else {
            /* 重置
             */
            radioBtnAlipay.setEnabled(true);
            radioBtnWxpay.setEnabled(true);
        }

        // Each call builds a new window around the same popUpView.
        mPopupWindow = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true); // 设置PopupWindow可获得焦点
        ColorDrawable dw = new ColorDrawable(Color.WHITE);
        mPopupWindow.setBackgroundDrawable(dw);

        //设置popWindow的显示和消失动画
        mPopupWindow.setAnimationStyle(R.style.popwindow_anim_style);
        mPopupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        // Sent after showAtLocation, so the callback's isShowing check can pass.
        requestBalance(recievableCashierDeskn);
        mBalanceLoading.setVisibility(View.VISIBLE);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override

            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });


    }

    protected void showPayResultDialog(String message, int result, PayResultDialog.PayResultListener associate) {
        showPayResultDialog(null, message, result, associate);
    }


    /**
     * Reuses one dialog fragment. If it is already added, the call returns and its message and
     * listener are dropped. The title goes into the arguments only when non-empty, and
     * setCancelable(false) keeps back press and outside touches from closing the dialog.
     */
    protected void showPayResultDialog(String title, String message, int result, PayResultDialog.PayResultListener associate) {
        if (mPayResultDialog == null) {
            mPayResultDialog = new PayResultDialog();
        } else {
            if (mPayResultDialog.isAdded()) {
                return;
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("dialog_message", message);
        if (!TextUtils.isEmpty(title))
            bundle.putString("dialog_title", title);
        bundle.putInt("pay_result", result);
        mPayResultDialog.setArguments(bundle);
        mPayResultDialog.setCancelable(false);
        mPayResultDialog.show(getSupportFragmentManager());

        mPayResultDialog.setListener(associate);
    }


    /**
     * Asks the charging endpoint to stop equipId for the current uid, with a loading indicator and
     * a timeout of 50000.
     */
    protected void stopCharge(String equipId, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "stopcharge");
        params.put("equipId", equipId);
        params.put("uin", TransportConfig.getInstance(this).getUid());
        // Current time in milliseconds, so each call produces a different signed URL.
        params.put("r", String.valueOf(new Date().getTime()));
        String url = UrlSigner.buildSignedUrl(ApiUrls.chargeUrl, params);
        Logger.logDebug("url:" + url);
        ApiRequest<ChargeSwitchResponse> closeRequest = new ApiRequest<>(
                this, url,
                ChargeSwitchResponse.class, callback);
        closeRequest.setTimeout(50000);
        closeRequest.setShowLoading(true);
        closeRequest.send();

    }

}

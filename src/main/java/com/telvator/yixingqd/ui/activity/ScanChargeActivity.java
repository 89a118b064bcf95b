/*
 * Shows the charging state of one piece of equipment, identified by the id passed in the launching
 * intent, and lets a logged-in user start or stop charging on it. Each resume requests the
 * equipment info, onResponse stores it in mData, and setData renders one of three status groups.
 * When the status is charging and TransportationApp's stored value equals equipmentId, mRunnable
 * polls the charging endpoint through mHandler every 30 seconds while mResumed is true; onPause
 * clears the flag and removes pending posts. A successful stop, or a non-"0" poll reply, opens
 * ChargeOrderDetailActivity with an order id.
 */
package com.telvator.yixingqd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.TransportationApp;
import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.session.TransportConfig;
import com.telvator.yixingqd.model.bean.ChargeOrder;
import com.telvator.yixingqd.model.bean.ChargePileResponse;
import com.telvator.yixingqd.model.bean.ChargeSwitchResponse;
import com.telvator.yixingqd.model.bean.ChargeingResponse;
import com.telvator.yixingqd.net.ApiRequest;
import com.telvator.yixingqd.net.ResponseCallback;
import com.telvator.yixingqd.net.UrlSigner;
import com.telvator.yixingqd.presenter.RequestHandler;
import com.telvator.yixingqd.ui.weight.ChargingDialog;
import com.telvator.yixingqd.util.FormatUtil;
import com.telvator.yixingqd.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Replies to the equipment-info request come back through this class's own onResponse; the
 * polling, start and stop requests each use their own callback field.
 */
public class ScanChargeActivity extends BaseTitleCompatActivity implements ResponseCallback<ChargePileResponse>, View.OnClickListener {

    /**
     * Set only from the launch intent; sent as "equipmentId" or "equipId" in every request and
     * compared with TransportationApp.getCurrentCity() to decide whether a charging session here
     * is the user's own.
     */
    private String equipmentId;

    /**
     * A null context starts nothing; the id is stored under the same extra key that initData
     * reads.
     */
    public static void openActivity(Context context, String equipmentId) {
        if (context != null) {
            Intent intent = new Intent(context, ScanChargeActivity.class);
            intent.putExtra("equipmentId", equipmentId);
            context.startActivity(intent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_charge;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            equipmentId = intent.getStringExtra("equipmentId");
        }
    }

    private ImageView mChargeStatusView;
    private TextView mTimeTextView;
    private TextView mElectricTextView;
    private TextView mServiceTextView;
    private TextView mOtherTextView;
    private TextView mRefreshTextView;
    /**
     * Captured once in initView so setData can restore the refresh text and colour after statuses
     * 2 and 3 have changed them.
     */
    private CharSequence mRefreshDefaultText;
    private ColorStateList mRefreshDefaultColors;
    /**
     * True only between onResume and onPause; a poll reply that arrives after pausing can still
     * post mRunnable, and this flag makes that run a no-op.
     */
    private boolean mResumed;
    private TextView mStatusTextView;
    private ImageView mImageView;
    private Button mChatgeVutton;
    /**
     * Constructed with the activity, so on the main looper; every posted mRunnable runs on the UI
     * thread.
     */
    private Handler mHandler = new Handler();
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mResumed) {
                requestChargeStatus();
            }
        }
    };

    @Override
    protected void initView() {
        super.initView();
        mTimeTextView = (TextView) findViewById(R.id.tv_act_scan_charge_time);
        mElectricTextView = (TextView) findViewById(R.id.tv_act_scan_charge_electric);
        mServiceTextView = (TextView) findViewById(R.id.tv_act_scan_charge_service);
        mStatusTextView = (TextView) findViewById(R.id.tv_act_scan_charge_status);
        mRefreshTextView = (TextView) findViewById(R.id.tv_act_scan_charge_refresh_text);
        mRefreshDefaultText = mRefreshTextView.getText();
        mRefreshDefaultColors = mRefreshTextView.getTextColors();
        mOtherTextView = (TextView) findViewById(R.id.tv_act_scan_charge_other);
        mImageView = (ImageView) findViewById(R.id.iv_act_scan_charge_image);
        mChargeStatusView = (ImageView) findViewById(R.id.ic_act_scan_charge_status);
        mChatgeVutton = (Button) findViewById(R.id.btn_act_scan_charge_btn);
        // setListener attaches the timeout listener to this dialog, so it must exist by then.
        mStartDialog = new ChargingDialog(this);
    }

    @Override
    protected RequestHandler providePresenter() {
        return null;
    }

    @Override
    protected void setListener() {
        super.setListener();
        mRefreshTextView.setOnClickListener(this);
        mChatgeVutton.setOnClickListener(this);
        mStartDialog.setTimeOutListener(new ChargingDialog.TimeOutListener() {
            @Override
            public void onTimeOut() {
                // Shown when the start dialog times out before mStartCharge dismisses it.
                ToastShort("开启充电失败，请求超时！");
            }
        });
    }

    @Override
    public void onErrorResponse(String errorMsg) {
    }

    @Override
    public void onResponse(ChargePileResponse response) {

        // A reply that arrives while the activity is closing is dropped; a null reply keeps the
        // previous display.
        if (isFinishing())
            return;

        if (response != null) {
            mData = response;
            setData();
        }
    }

    @Override
    protected String getTitleString() {
        return getString(R.string.scan_sweep);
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
    protected void initMenuView() {
        // The menu item becomes a refresh icon with no text; clicking it reloads equipment info
        // with the loading indicator shown.
        tvMenu.setText("");
        tvMenu.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_refresh, 0, 0, 0);
        tvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestChargeDetailInfo(true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        // Reloading on every resume picks up status changes made while the screen was hidden, and
        // setData restarts polling if charging.
        requestChargeDetailInfo(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mResumed = false;
        // Without this a queued poll could fire after the activity stops being visible.
        mHandler.removeCallbacks(mRunnable);
    }

    /**
     * isShow only controls whether the request shows its loading indicator; the reply always goes
     * to onResponse.
     */
    private void requestChargeDetailInfo(boolean isShow) {

        HashMap<String, String> params = new HashMap<>();
        params.put("action", "equipinfo");
        params.put("equipmentId", equipmentId);
        String url = UrlSigner.buildSignedUrl(ApiUrls.chargeUrl, params);
        Logger.logDebug("url:" + url);
        ApiRequest request = new ApiRequest(this, url, ChargePileResponse.class, this);
        // A 50000 ms timeout; the same value is used by every request in this class.
        request.setTimeout(50000);
        request.setShowLoading(isShow);
        request.send();
    }

    private ChargePileResponse mData;
    private String mOrderId;

    private void setData() {
        Logger.logError("" + mData.getStatus());
        // Statuses 0, 1 and 255 share the not-plugged-in view, 2 means plugged in and ready, 3
        // means charging; any other value leaves every view as it was.
        switch (mData.getStatus()) {
            case 0:
            case 1:
            case 255:
                // These statuses share the not-plugged-in display
                mChatgeVutton.setEnabled(false);
                mStatusTextView.setText(R.string.charge_charge_not_insert);
                mImageView.setImageResource(R.mipmap.ic_not_charge);
                // Needs mData.getPrice() to hold at least one entry; only the first entry's start
                // time and prices are shown.
                mTimeTextView.setText(getResources().getString(R.string.charge_charge_time, mData.getPrice().get(0).getStart_time()));
                mElectricTextView.setText(getResources().getString(R.string.charge_ele_price, FormatUtil.formatTwoDecimals(mData.getPrice().get(0).getElec_price())));
                mServiceTextView.setText(getResources().getString(R.string.charge_service_price, FormatUtil.formatTwoDecimals(mData.getPrice().get(0).getService_price())));
                // Undoes the gray, disabled "device in use" state that the other-user branch of
                // status 3 may have left.
                mRefreshTextView.setText(mRefreshDefaultText);
                mRefreshTextView.setTextColor(mRefreshDefaultColors);
                mRefreshTextView.setEnabled(true);
                mTimeTextView.setVisibility(View.VISIBLE);
                mElectricTextView.setVisibility(View.VISIBLE);
                mServiceTextView.setVisibility(View.VISIBLE);
                mRefreshTextView.setVisibility(View.VISIBLE);
                mChargeStatusView.setVisibility(View.GONE);
                break;
            case 2:
                mChatgeVutton.setEnabled(true);
                mChatgeVutton.setText(R.string.charge_start_charged);
                mStatusTextView.setText(R.string.str_inserted);
                mImageView.setImageResource(R.mipmap.ic_can_charge);
                // The refresh text becomes a non-clickable label naming the connector, and the
                // price lines are hidden while keeping their layout space.
                mRefreshTextView.setText(getResources().getString(R.string.charge_ready_charged, mData.getConnector_name()));
                mRefreshTextView.setEnabled(false);
                mTimeTextView.setVisibility(View.INVISIBLE);
                mElectricTextView.setVisibility(View.INVISIBLE);
                mServiceTextView.setVisibility(View.INVISIBLE);
                mChargeStatusView.setVisibility(View.INVISIBLE);
                mRefreshTextView.setVisibility(View.VISIBLE);
                break;
            case 3:
                // The stored value is written with equipmentId only after a successful start (see
                // mStartCharge), so a match means this user began the session here.
                String equip = TransportationApp.getCurrentCity();
                Logger.logError("equipId:" + equip);
                if (!TextUtils.isEmpty(equip) && equip.equals(equipmentId)) {
                    mChatgeVutton.setEnabled(true);
                    mChatgeVutton.setText(R.string.charge_stop_charged);
                    mRefreshTextView.setVisibility(View.INVISIBLE);
                    // Removing before posting keeps a single polling chain when setData runs
                    // again, such as after a menu refresh during charging.
                    mHandler.removeCallbacks(mRunnable);
                    // Posted without delay, so the first poll runs right after rendering.
                    mHandler.post(mRunnable);
                } else {
                    mChatgeVutton.setEnabled(false);
                    mChatgeVutton.setText(R.string.charge_start_charged);
                    mRefreshTextView.setText(R.string.charge_used_device);
                    mRefreshTextView.setEnabled(false);
                    mRefreshTextView.setTextColor(getResources().getColor(R.color.gray_949393));
                    mRefreshTextView.setVisibility(View.VISIBLE);
                }
                mStatusTextView.setText(R.string.charge_charging);
                mImageView.setImageResource(R.drawable.anim_charge);
                // The cast needs anim_charge to be an animation-list drawable; setOneShot(false)
                // makes it loop.
                AnimationDrawable anim = (AnimationDrawable) mImageView.getDrawable();
                anim.setOneShot(false);
                anim.start();
                mTimeTextView.setVisibility(View.INVISIBLE);
                mChargeStatusView.setVisibility(View.VISIBLE);
                mElectricTextView.setVisibility(View.INVISIBLE);
                mServiceTextView.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Handles each poll reply; every path that keeps polling reschedules mRunnable 30 seconds out.
     */
    private ResponseCallback<ChargeingResponse> mChargeRequest = new ResponseCallback<ChargeingResponse>() {

        @Override
        public void onErrorResponse(String errorMsg) {
            // A failed poll is retried after 30 seconds rather than being dropped.
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, 30000);
        }

        @Override
        public void onResponse(ChargeingResponse response) {

            if (isFinishing())
                return;

            if (response != null && !TextUtils.isEmpty(response.getRet())) {
                if (response.getRet().equals("0")) {

                    String time = "";
                    if (!TextUtils.isEmpty(response.getData().getStartTime()) && !TextUtils.isEmpty(response.getData().getEndTime())) {
                        // Both times are in seconds and converted to milliseconds; for start 100
                        // and end 1000 the result is 900000 ms, which formats as 00小时15分钟00秒.
                        long start = (Long.valueOf(response.getData().getEndTime()) * 1000) - (Long.valueOf(response.getData().getStartTime()) * 1000);
                        if (start > 0) {
                            SimpleDateFormat sdf = new SimpleDateFormat("HH小时mm分钟ss秒");
                            // Formatting in GMT makes the millisecond count read as elapsed time
                            // instead of a local clock time shifted by the device's zone offset.
                            sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
                            time = sdf.format(start);
                        }
                    }
                    // Stays unknown when either time is empty or the end is not after the start.
                    if (TextUtils.isEmpty(time)) {
                        mTimeTextView.setText("已充时间:未知");
                    } else {
                        mTimeTextView.setText("已充时间:" + time);
                    }
                    // mElectricTextView is reused here to show the total cost instead of the
                    // electricity price.
                    mElectricTextView.setText("总费用:" + FormatUtil.formatTwoDecimals(response.getData().getTotalMoney()));
                    mTimeTextView.setVisibility(View.VISIBLE);
                    mElectricTextView.setVisibility(View.VISIBLE);
                    // Poll the charging status again in 30 seconds
                    mHandler.removeCallbacks(mRunnable);
                    mHandler.postDelayed(mRunnable, 30000);
                } else {
                    // Any ret other than "0" is treated as the session having ended: polling is
                    // not rescheduled and the order screen opens with mOrderId, which only a
                    // successful start in this instance sets, so it is null otherwise.
                    Intent intent = new Intent(ScanChargeActivity.this, ChargeOrderDetailActivity.class);
                    ChargeOrder chargeOrder = new ChargeOrder();
                    chargeOrder.order_id = mOrderId;
                    intent.putExtra("chargeOrder", chargeOrder);
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * The "r" parameter is the current time in milliseconds, so each signed URL differs; "uin" is
     * the logged-in user's id.
     */
    private void requestChargeStatus() {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "charging");
        params.put("equipId", equipmentId);
        params.put("uin", TransportConfig.getInstance(this).getUid());
        params.put("r", String.valueOf(new Date().getTime()));
        String url = UrlSigner.buildSignedUrl(ApiUrls.chargeUrl, params);
        Logger.logDebug("url:" + url);
        ApiRequest request = new ApiRequest(this, url, ChargeingResponse.class, mChargeRequest);
        request.setTimeout(50000);
        request.setShowLoading(false);
        request.send();
    }

    private ChargingDialog mStartDialog;
    /**
     * Start replies: the dialog is dismissed on both error and reply, but the error path shows no
     * toast.
     */
    private ResponseCallback<ChargeSwitchResponse> mStartCharge = new ResponseCallback<ChargeSwitchResponse>() {
        @Override
        public void onErrorResponse(String errorMsg) {
            Logger.logError("mStartCharge:" + errorMsg);
            mStartDialog.dismiss();
        }

        @Override
        public void onResponse(ChargeSwitchResponse response) {

            if (isFinishing())
                return;

            mStartDialog.dismiss();

            if (response != null && !TextUtils.isEmpty(response.getRet())) {
                if (response.getRet().equals("0")) {
                    // Marks the status charging locally without refetching and stores equipmentId,
                    // so setData's comparison matches and polling starts at once.
                    mData.setStatus(3);
                    mOrderId = response.getOrderId();
                    TransportationApp.setCurrentCity(equipmentId);
                    setData();
                } else if (response.getRet().equals("-3")) {

                }
                // The server message is shown for every reply with a non-empty ret, success
                // included.
                ToastShort(response.getMsg());
            }
        }
    };

    /**
     * Stop replies: a network error resumes polling in 30 seconds, since the session may still be
     * running.
     */
    private ResponseCallback<ChargeSwitchResponse> mStopCharge = new ResponseCallback<ChargeSwitchResponse>() {
        @Override
        public void onErrorResponse(String errorMsg) {
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, 30000);
        }

        @Override
        public void onResponse(ChargeSwitchResponse response) {

            if (isFinishing())
                return;

            if (response != null && !TextUtils.isEmpty(response.getRet())) {
                // Pending polls are cancelled first; on success the order screen opens with the
                // returned charge code as the order id, otherwise polling resumes in 30 seconds.
                mHandler.removeCallbacks(mRunnable);
                if (response.getRet().equals("0")) {
                    Intent intent = new Intent(ScanChargeActivity.this, ChargeOrderDetailActivity.class);
                    ChargeOrder chargeOrder = new ChargeOrder();
                    chargeOrder.order_id = response.getChargecode();
                    intent.putExtra("chargeOrder", chargeOrder);
                    startActivity(intent);
                } else {
                    mHandler.removeCallbacks(mRunnable);
                    mHandler.postDelayed(mRunnable, 30000);
                }
                ToastShort(response.getMsg());
            }
        }
    };

    /**
     * The dialog is shown after sending and stays up until mStartCharge dismisses it or its own
     * timeout fires.
     */
    private void startCharge() {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "startcharge");
        params.put("equipId", equipmentId);
        params.put("uin", TransportConfig.getInstance(this).getUid());
        params.put("r", String.valueOf(new Date().getTime()));
        String url = UrlSigner.buildSignedUrl(ApiUrls.chargeUrl, params);
        Logger.logDebug("url:" + url);
        ApiRequest request = new ApiRequest(this, url, ChargeSwitchResponse.class, mStartCharge);
        request.setTimeout(50000);
        request.setShowLoading(false);
        request.send();
        mStartDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_act_scan_charge_refresh_text:
                requestChargeDetailInfo(true);
                break;
            case R.id.btn_act_scan_charge_btn:
                // Not logged in: the user is sent to LoginActivity and no request is made.
                if (!TransportConfig.getInstance(this).isLoggedIn()) {
                    ToastShort(getString(R.string.please_frist_login));
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                // Cancels any queued poll so it cannot run while a start or stop request is
                // pending.
                mHandler.removeCallbacks(mRunnable);
                // Status 3 comes either from the last equipment-info reply or from mStartCharge
                // forcing it after a successful start.
                if (mData.getStatus() == 3) {
                    stopCharge(equipmentId, mStopCharge);
                } else {
                    startCharge();
                }
                break;
        }
    }

}

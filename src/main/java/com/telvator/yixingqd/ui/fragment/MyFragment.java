/*
 * Renders the "My" tab: the account balance, coupon count, record count and the signed-in mobile
 * number, with entry points to account screens and a social share panel. The stored mobile number
 * and user info live in the TransportConfig singleton. getUserInfo fetches fresh figures from the
 * server, saves them there, and initData reads the stored user info back into the views. EventBus
 * registration opens in onCreateViewLazy and closes in onDestroyViewLazy, so EventMessage and
 * BalanceChangedEvent reach the views only while the fragment's view exists. Clicks other than
 * share and settings need a non-empty stored mobile number and otherwise send the user to login.
 */
package com.telvator.yixingqd.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.PlatActionListener;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.api.ShareParams;
import cn.jiguang.share.qqmodel.QQ;
import cn.jiguang.share.qqmodel.QZone;
import cn.jiguang.share.wechat.Wechat;
import cn.jiguang.share.wechat.WechatFavorite;
import cn.jiguang.share.wechat.WechatMoments;
import cn.jiguang.share.weibo.SinaWeibo;
import cn.jiguang.share.weibo.SinaWeiboMessage;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.TransportationApp;
import com.telvator.yixingqd.event.BalanceChangedEvent;
import com.telvator.yixingqd.event.EventMessage;
import com.telvator.yixingqd.event.ToggleEvent;
import com.telvator.yixingqd.util.FormatUtil;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.session.TransportConfig;
import com.telvator.yixingqd.model.bean.AccountBalanceBean;
import com.telvator.yixingqd.model.bean.UserInfo;
import com.telvator.yixingqd.net.ApiRequest;
import com.telvator.yixingqd.net.ResponseCallback;
import com.telvator.yixingqd.net.UrlSigner;
import com.telvator.yixingqd.ui.activity.BillActivity;
import com.telvator.yixingqd.ui.activity.CouponActivity;
import com.telvator.yixingqd.ui.activity.CreateInvoiceActivity;
import com.telvator.yixingqd.ui.activity.FeedBackActivity;
import com.telvator.yixingqd.ui.activity.LoginActivity;
import com.telvator.yixingqd.ui.activity.MessageListActivity;
import com.telvator.yixingqd.ui.activity.MyCarActivity;
import com.telvator.yixingqd.ui.activity.SettingActivity;
import com.telvator.yixingqd.ui.activity.TopupActivity;
import com.telvator.yixingqd.ui.uitool.ShareBoard;
import com.telvator.yixingqd.ui.uitool.ShareBoardListener;
import com.telvator.yixingqd.ui.uitool.SharePlatform;
import com.telvator.yixingqd.ui.weight.RoundImageView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

public class MyFragment extends LazyFragment implements View.OnClickListener {

    private final static String TAG = MyFragment.class.getSimpleName();
    private static final int LOGIN_REQUEST_CODE = 0x01;
    private ImageView mSettingBtn;
    private RoundImageView mPortrait;
    private TextView mUserNameTv;//登录
    private TextView mAccountTv;//账户余额
    private LinearLayout mBalanceLayout;
    private TextView mCouponsTv;//优惠卷
    private TextView mRecordTv;//账单
    private TextView mCarTv;//车辆信息
    private TextView mInvoiceTv;
    private TextView mFeedBackTv;// 意见反馈
    private LinearLayout mRecordLt;//消费记录
    private LinearLayout mCouponsLt;//优惠券
    /**
     * Last user info read from TransportConfig by initData; the USER_REFRESH handler reads its
     * uid.
     */
    private UserInfo userInfo;
    private TextView mShareTv;//分享
    private TextView mMessageTv;//信息
    private ShareBoard mShareBoard;
    private ImageView mNewMessageIv;
    /**
     * Builds the share parameters when a platform is picked on the share board and hands them to
     * JShareInterface, which reports back through mShareListener.
     */
    private ShareBoardListener mShareBoardlistener = new ShareBoardListener() {
        @Override
        public void onclick(SharePlatform snsPlatform, String share_media) {
            ShareParams shareParams = new ShareParams();
            // web page share
            shareParams.setShareType(3);
            // Only the QQ platform gets the shortened description; every other platform gets the
            // full text.
            if ("QQ".equals(share_media)) {
                shareParams.setText("”宜行青岛”是一款集“智能停车、停车诱导、共享车位...");
            } else {
                shareParams.setText("”宜行青岛”是一款集“智能停车、停车诱导、共享车位、新能源充电桩、公交车”等信息于一体的综合交通出行应用，全面掌握公众出行多方位信息，提供多层次、多角度、多应用的出行服务。");
            }
            shareParams.setTitle(getResources().getString(R.string.app_name));
            // The shared link is the configured host URL plus a fixed page path, so it changes
            // with ApiUrls.hostUrl.
            shareParams.setUrl(ApiUrls.hostUrl + "HisI/html/appshare.html");
            shareParams.setImagePath(TransportationApp.iconPath);
            JShareInterface.share(share_media, shareParams, mShareListener);
        }
    };

    /**
     * Each callback posts its work to a view, so the toast runs on the UI thread whichever thread
     * the share SDK calls back on.
     */
    private PlatActionListener mShareListener = new PlatActionListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
            mSettingBtn.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), "分享成功", Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onError(Platform platform, int action, final int errorCode, final Throwable error) {
            mSettingBtn.post(new Runnable() {
                @Override
                public void run() {
                    String message = "分享失败";
                    Logger.logError("分享失败:" + error.getMessage() + "---" + errorCode);
                    // Only error code 40009 adds the extra suffix to the failure toast; all other
                    // codes show the plain failure text.
                    if (errorCode == 40009) {
                        message += "：未安装客户端";
                    }
                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onCancel(Platform platform, int action) {
            mSettingBtn.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), "分享取消", Toast.LENGTH_SHORT).show();
                }
            });
        }
    };


    /**
     * Maps a share platform name to resource-name strings for its label and icon; the same icon
     * name is passed for both icon arguments. For example, Wechat.Name yields the icon
     * "jiguang_socialize_wechat" and the label key "jiguang_socialize_text_weixin_key". A name
     * matching no branch gets an empty icon name, and the raw platform name becomes its label.
     */
    public static SharePlatform createSnsPlatform(String platform) {
        // These defaults never reach the return, because every branch below assigns both
        // variables.
        String showWord = "jiguang_socialize_text_sina_key";
        String grayIcon = "jiguang_socialize_sina";

        if (Wechat.Name.equals(platform)) {
            grayIcon = "jiguang_socialize_wechat";
            showWord = "jiguang_socialize_text_weixin_key";
        } else if (WechatMoments.Name.equals(platform)) {
            grayIcon = "jiguang_socialize_wxcircle";
            showWord = "jiguang_socialize_text_weixin_circle_key";
        } else if (WechatFavorite.Name.equals(platform)) {
            grayIcon = "jiguang_socialize_wxfavorite";
            showWord = "jiguang_socialize_text_weixin_favorite_key";
        } else if (SinaWeibo.Name.equals(platform)) {
            grayIcon = "jiguang_socialize_sina";
            showWord = "jiguang_socialize_text_sina_key";
        } else if (SinaWeiboMessage.Name.equals(platform)) {
            grayIcon = "jiguang_socialize_sina";
            showWord = "jiguang_socialize_text_sina_msg_key";
        } else if (QQ.Name.equals(platform)) {
            grayIcon = "jiguang_socialize_qq";
            showWord = "jiguang_socialize_text_qq_key";
        } else if (QZone.Name.equals(platform)) {
            grayIcon = "jiguang_socialize_qzone";
            showWord = "jiguang_socialize_text_qq_zone_key";
        } else {
            grayIcon = "";
            showWord = platform;
        }

        return ShareBoard.createPlatform(showWord, platform, grayIcon, grayIcon, 0);

    }

    /**
     * Builds the share board only on the first call, from the platform list as it stands at that
     * moment; later calls reuse that board and just show it again.
     */
    private void showBroadView() {
        if (mShareBoard == null) {
            mShareBoard = new ShareBoard(getActivity());
            List<String> platforms = JShareInterface.getPlatformList();
            // If the SDK returns no list, the board is still shown, with no platforms.
            if (platforms != null) {
                for (String platform : platforms) {
                    SharePlatform snsPlatform = createSnsPlatform(platform);
                    mShareBoard.addPlatform(snsPlatform);
                }
            }
            mShareBoard.setShareBoardListener(mShareBoardlistener);
        }
        mShareBoard.show();

    }


    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_my);
        EventBus.getDefault().register(this);

        initView();
        initData();
    }

    /**
     * Sends the mobile number with the "getMyInfo" action in a signed URL built by UrlSigner. The
     * request is sent even when the stored mobile is empty. A non-null response is saved to
     * TransportConfig, the stored user info is read back into the views, and the unread-message
     * badge is updated.
     */
    private void getUserInfo(String userName) {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "getMyInfo");
        params.put("mobile", userName);

        String baseUrl = UrlSigner.buildSignedUrl(ApiUrls.carOwnerUrl, params);


        Logger.logDebug("url:" + baseUrl);
        ApiRequest<AccountBalanceBean> requests = new ApiRequest<>(getActivity(), baseUrl, AccountBalanceBean.class,
                new ResponseCallback<AccountBalanceBean>() {

                    @Override
                    public void onResponse(AccountBalanceBean data) {
                        String dataText = data + "";
                        // The response can arrive after the fragment is leaving, so the update is
                        // dropped rather than touching its views.
                        if (isFinishing()) return;
                        if (data == null) return;
                        TransportConfig.getInstance(getActivity()).saveAccountBalance(data);

                        initData();

                        // A zero unread count hides the new-message badge; any other value shows
                        // it.
                        if (data.getUnreadMsg() == 0) {
                            mNewMessageIv.setVisibility(View.GONE);
                        } else {
                            mNewMessageIv.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onErrorResponse(String errorMessage) {
                        String errorText = "error:" + errorMessage;
                        updateUserInfo(null);
                    }
                });

        requests.send();
    }

    private void initData() {

        userInfo = TransportConfig.getInstance(getActivity()).getUserInfo();
        updateUserInfo(userInfo);
    }

    /**
     * Every clickable view is wired to this fragment, so all taps go through onClick.
     */
    private void initView() {
        mSettingBtn = (ImageView) findViewById(R.id.btn_setting);
        mPortrait = (RoundImageView) findViewById(R.id.portrait);
        mUserNameTv = (TextView) findViewById(R.id.tv_username);
        mAccountTv = (TextView) findViewById(R.id.tv_account);
        mCouponsTv = (TextView) findViewById(R.id.tv_coupons);
        mRecordTv = (TextView) findViewById(R.id.tv_record);
        mCarTv = (TextView) findViewById(R.id.tv_car);
        mInvoiceTv = (TextView) findViewById(R.id.tv_invoice);
        mFeedBackTv = (TextView) findViewById(R.id.tv_feedback);
        mShareTv = (TextView) findViewById(R.id.tv_fm_my_share);
        mMessageTv = (TextView) findViewById(R.id.tv_fm_my_message);
        mNewMessageIv = (ImageView) findViewById(R.id.ic_fm_my_new_message);


        mRecordLt = (LinearLayout) findViewById(R.id.record_lt);
        mCouponsLt = (LinearLayout) findViewById(R.id.lt_coupons);
        mBalanceLayout = (LinearLayout) findViewById(R.id.ll_fm_my_balance);

        mSettingBtn.setOnClickListener(this);
        mUserNameTv.setOnClickListener(this);
        mCarTv.setOnClickListener(this);
        mInvoiceTv.setOnClickListener(this);
        mFeedBackTv.setOnClickListener(this);
        mRecordLt.setOnClickListener(this);
        mCouponsLt.setOnClickListener(this);
        mPortrait.setOnClickListener(this);
        mShareTv.setOnClickListener(this);
        mMessageTv.setOnClickListener(this);
        mBalanceLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_fm_my_share) {
            showBroadView();
            return;
        } else if (v.getId() == R.id.btn_setting) {
            SettingActivity.launchActivity(getContext());
            return;
        }
        Intent intent = new Intent();

        if (TextUtils.isEmpty(TransportConfig.getInstance(getContext()).getMobile())) {
            if (v.getId() != R.id.tv_username && v.getId() != R.id.portrait) {
                ToastShort(getContext().getResources().getString(R.string.please_frist_login));
            }
            intent.setClass(getActivity(), LoginActivity.class);
            startActivity(intent);

        } else {
            switch (v.getId()) {
                case R.id.ll_fm_my_balance:
                    startActivity(new Intent(getActivity(), TopupActivity.class));
                    break;
                case R.id.lt_coupons://我的卡券
                    intent.setClass(getActivity(), CouponActivity.class);
                    startActivity(intent);
                    break;
                case R.id.record_lt://消费记录
                    intent.setClass(getActivity(), BillActivity.class);
                    startActivity(intent);
                    break;
                case R.id.tv_car://车辆信息
                    intent.setClass(getActivity(), MyCarActivity.class);
                    startActivity(intent);
                    break;
                case R.id.tv_invoice://开票
                    intent.setClass(getActivity(), CreateInvoiceActivity.class);
                    startActivity(intent);
                    break;
                case R.id.tv_feedback://意见反馈
                    intent.setClass(getActivity(), FeedBackActivity.class);
                    startActivity(intent);
                    break;
                case R.id.tv_fm_my_message:
                    MessageListActivity.launchActivity(getActivity());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        // Balances the register call in onCreateViewLazy, so events stop once the view is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        if (!isHidden()) {
            getUserInfo(TransportConfig.getInstance(getContext()).getMobile());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden)
            getUserInfo(TransportConfig.getInstance(getContext()).getMobile());
    }

    @Override
    protected void onFragmentStartLazy() {
        super.onFragmentStartLazy();
    }

    @Override
    protected void onFragmentStopLazy() {
        super.onFragmentStopLazy();
    }


    @Override
    protected void onPauseLazy() {
        super.onPauseLazy();
    }

    /**
     * On USER_REFRESH, re-reads the stored user info, posts a ToggleEvent carrying the uid as a
     * string, and refreshes the name and counters.
     */
    public void onEventMainThread(EventMessage eventMessage) {
        switch (eventMessage.type) {
            case USER_REFRESH:
                initData();
                EventBus.getDefault().post(new ToggleEvent(true, String.valueOf(userInfo.getUid())));
                mUserNameTv.setText(TransportConfig.getInstance(getContext()).getMobile());
                updateUserInfo(userInfo);
                break;
            default:
                break;

        }
    }

    /**
     * A null argument leaves every view unchanged. A balance of exactly 0 shows "0.00元", and any
     * other value goes through FormatUtil.formatTwoDecimals. The name view shows the stored
     * mobile, or the "登录/注册" prompt when it is empty.
     */
    private void updateUserInfo(UserInfo userInfo) {
        if (userInfo == null) return;
        if (userInfo.getBalance() == 0) {
            mAccountTv.setText("0.00元");
        } else
            mAccountTv.setText(FormatUtil.formatTwoDecimals(userInfo.getBalance()) + "元");
        mCouponsTv.setText(userInfo.getTicketCount() + "张");
        mRecordTv.setText(userInfo.getCount() + "条");
        String mobile = TransportConfig.getInstance(getContext()).getMobile();
        if (!TextUtils.isEmpty(mobile))
            mUserNameTv.setText(mobile);
        else
            mUserNameTv.setText("登录/注册");
    }

    /**
     * Writes the event's figures straight into the views without saving them to TransportConfig. A
     * non-zero balance is appended as-is, without FormatUtil; updates are skipped while the
     * fragment is finishing.
     */
    public void onEventMainThread(BalanceChangedEvent eventMessage) {
        if (isFinishing()) return;
        if (eventMessage.getBalance() == 0) {
            mAccountTv.setText("0.00元");
        } else
            mAccountTv.setText(eventMessage.getBalance() + "元");
        mCouponsTv.setText(eventMessage.getTicketCount() + "张");
        mRecordTv.setText(eventMessage.getCount() + "条");
    }
}

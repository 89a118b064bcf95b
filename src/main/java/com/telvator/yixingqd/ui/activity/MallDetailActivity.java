/*
 * Shows one merchant's details from a MallInfoBean passed in the intent: a banner, name, distance
 * and address, business notes, extra info, discount and reference prices. The buy button opens
 * LoginActivity with a "type" extra when no uid is stored, and CheckActivity when one is. When a
 * MALL_REFRESH event arrives, which LoginActivity posts after a login from the mall, the merchant
 * list is fetched again. The entry with the same merchant id then replaces mData, and setData
 * redraws the page. The activity is registered on EventBus from initData until onDestroy.
 */
package com.telvator.yixingqd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.banner.BannerImageLoader;
import com.telvator.yixingqd.event.EventMessage;
import com.telvator.yixingqd.event.EventMessage.EventType;
import com.telvator.yixingqd.net.ApiRequest;
import com.telvator.yixingqd.net.BaseRequest;
import com.telvator.yixingqd.net.ResponseCallback;
import com.telvator.yixingqd.net.UrlSigner;
import com.telvator.yixingqd.presenter.NoOpRequest;
import com.telvator.yixingqd.session.TransportConfig;
import com.telvator.yixingqd.util.FormatUtil;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.ui.weight.PriceView;
import com.telvator.yixingqd.ui.weight.banner.Banner;
import com.telvator.yixingqd.ui.weight.banner.listener.BannerClickListener;
import com.telvator.yixingqd.model.bean.Intruction;
import com.telvator.yixingqd.model.bean.MallInfoBean;
import com.telvator.yixingqd.model.bean.MallResponse;
import com.telvator.yixingqd.model.bean.ReferencePrice;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商城详情
 */

public class MallDetailActivity extends BaseTitleCompatActivity<NoOpRequest> implements BannerClickListener, View.OnClickListener {
    private Banner mBanner;
    private TextView mTitle;
    private TextView mAddress;
    private TextView mBusiness;
    private TextView mOtherInfo;
    private ImageView mCall;
    private LinearLayout mPriceRe;
    private Button mCheck;
    private MallInfoBean mData;
    private RelativeLayout mAddressLayout;
    private LinearLayout mDiscountLayout;
    private TextView mDiscountView;
    private LinearLayout mPriceLayout;
    private LinearLayout mBusinessLayout;
    private LinearLayout mOtherInfoLayout;
    /**
     * Type value from the launching intent (0 if absent), sent as the "type" parameter when the
     * list is fetched again.
     */
    private int mType;

    /**
     * Joins the content of each entry with newlines and adds none after the last, so three entries
     * a, b and c give "a\nb\nc"; a null or empty list gives "".
     */
    private String getBusinessContent(List<Intruction> list) {
        if (list == null || list.size() == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder("");
        for (int i = 0; i < list.size(); i++) {
            if ( i == list.size()-1) {
                builder.append(list.get(i).content);
            } else {
                builder.append(list.get(i).content + "\n");
            }
        }
        return builder.toString();
    }

    /**
     * If the context or the data is null, the call only logs an error and no activity starts.
     */
    public static void openActivity(Context context, MallInfoBean data, int type) {
        if (context == null || data == null) {
            Logger.logError("MallDetailActivity openActivity error");
            return;
        }
        Intent intent = new Intent(context, MallDetailActivity.class);
        intent.putExtra("info", data);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * Asks for up to 10 merchants of the current type near fixed coordinates, using the stored
     * uid, and then looks for the one being shown.
     */
    private void requestMallData() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "getMall");
        params.put("type", String.valueOf(mType));
        params.put("lat", "36.1356770000");
        params.put("lng", "120.4253650000");
        params.put("uid", TransportConfig.getInstance(this).getUid());
        params.put("size", String.valueOf(10));
        // The parameter map is turned into a signed request URL by UrlSigner before it is sent.
        String url = UrlSigner.buildSignedUrl(ApiUrls.discountMallUrl, params);
        BaseRequest requestPost = new ApiRequest<>(this, url, MallResponse.class, new ResponseCallback<MallResponse>() {
            @Override
            public void onErrorResponse(String reason) {
                Logger.logError("onErrorResponse:" + reason);
            }

            @Override
            public void onResponse(MallResponse response) {
                if (response == null || response.data.size() <= 0) {
                    return;
                }
                // Only the first entry with a matching, non-empty merchant id replaces mData. If
                // none matches, the old data is drawn again.
                for (MallInfoBean bean : response.data) {
                    if (!TextUtils.isEmpty(bean.getMerchantId()) && bean.getMerchantId().equals(mData.getMerchantId())) {
                        mData = null;
                        mData = bean;
                        break;
                    }
                }
                MallDetailActivity.this.setData();
            }
        });
        requestPost.setShowLoading(true);
        requestPost.send();
    }


    /**
     * Can run more than once: at start and after each refresh. The banner, text fields and price
     * rows are all set again from mData each time.
     */
    private void setData() {
        final List<Object> list = new ArrayList();
        // A single built-in placeholder image is shown when the merchant has no images.
        list.add(R.mipmap.ic_mall_detail_default);

        if (mData.getImage() == null || mData.getImage().size() == 0){
            mBanner.setImages(list);
        } else  {
            mBanner.setImages(mData.getImage());
        }
        mBanner.setImageLoader(new BannerImageLoader(R.mipmap.ic_mall_detail_default)).setOnBannerClickListener(this).start();
        mTitle.setText(mData.getMerchantName());
        String content = mData.getAddress();
        // Addresses longer than 20 characters are cut to their first 21 characters plus "..."; for
        // example, a 25-character address is shown as 21 characters followed by "...".
        content = content.length() > 20 ? content.substring(0, 21)+"..." : content;
        mAddress.setText(FormatUtil.formatDistance(String.valueOf(mData.getDistance())) + "   " + content);
        if (mData.getIntruction() != null && mData.getIntruction().size() > 0) {
            mBusinessLayout.setVisibility(View.VISIBLE);
            mBusiness.setText(getBusinessContent(mData.getIntruction()));
        } else  {
            mBusinessLayout.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mData.getOtherInfo())) {
            mOtherInfoLayout.setVisibility(View.VISIBLE);
            mOtherInfo.setText(mData.getOtherInfo());
        } else {
            mOtherInfoLayout.setVisibility(View.GONE);
        }
        // The discount row is shown only when the yes-or-no flag equals 1.
        if (mData.getYesOrNoDiscount() == 1) {
            mDiscountLayout.setVisibility(View.VISIBLE);
            mDiscountView.setText(mData.getDiscountInfo());
        }
        setPriceRe();
    }

    private void setPriceRe() {
        List<ReferencePrice> list = mData.getReferencePrice();
        // Old rows are cleared first so that a redraw after a refresh does not add a second copy
        // of each price.
        mPriceRe.removeAllViews();
        if (list != null && list.size() > 0) {
            mPriceLayout.setVisibility(View.VISIBLE);
            for (ReferencePrice referencePrice : list) {
                PriceView view = new PriceView(this);
                view.setNameAndPrice(referencePrice.getCommodityName(), referencePrice.getCommodityPrice());
                mPriceRe.addView(view);
            }
        } else {
            mPriceLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected String getTitleString() {
        return getString(R.string.str_title_mail_detail);
    }

    @Override
    protected void setListener() {
        super.setListener();
        mCheck.setOnClickListener(this);
        mCall.setOnClickListener(this);
        mAddressLayout.setOnClickListener(this);
    }

    @Override
    protected NoOpRequest providePresenter() {
        return new NoOpRequest();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mall_detail;
    }

    @Override
    protected int getToolBarNavigationIcon() {
        return 0;
    }

    @Override
    protected void initData(Bundle inState) {
        // Registered with priority 100, so this page gets posted events before subscribers with
        // lower priority.
        EventBus.getDefault().register(this, 100);//此页面优先级较高
        Intent intent = getIntent();
        if (intent != null) {
            mData = intent.getParcelableExtra("info");
            mType = intent.getIntExtra("type", 0);
        }

        // Without the parcelable merchant data there is nothing to show, so the activity closes
        // itself.
        if (mData != null) {
            setData();
        } else {
            finish();
        }

    }

    @Override
    protected void initView() {
        super.initView();
        mBanner = (Banner) findViewById(R.id.bn_act_mall_detail_top_banner);
        mTitle = (TextView) findViewById(R.id.tv_act_mall_detail_top_title);
        mAddress = (TextView) findViewById(R.id.tv_act_mall_detail_address);
        mBusiness = (TextView) findViewById(R.id.tv_ac_mall_detail_business_content);
        mOtherInfo = (TextView) findViewById(R.id.tv_ac_mall_detail_other_info);
        mCall = (ImageView) findViewById(R.id.iv_ac_mall_detail_call);
        mPriceRe = (LinearLayout) findViewById(R.id.ll_ac_mall_detail_price_look);
        mCheck = (Button) findViewById(R.id.btn_act_mall_detail_buy);
        mAddressLayout = (RelativeLayout) findViewById(R.id.rl_act_mall_detail_address);
        mDiscountLayout = (LinearLayout) findViewById(R.id.ll_act_mall_detail_discount);
        mDiscountView = (TextView) findViewById(R.id.tv_ac_mall_detail_buy_info);
        mPriceLayout = (LinearLayout) findViewById(R.id.ll_act_mall_detail_price);
        mBusinessLayout = (LinearLayout) findViewById(R.id.ll_act_mall_detail_business);
        mOtherInfoLayout = (LinearLayout) findViewById(R.id.ll_act_mall_detail_other_info);
    }

    @Override
    public void OnBannerClick(int position) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_act_mall_detail_address://地址
                AddressMapActivity.openActivity(this, mData);
                break;
            case R.id.iv_ac_mall_detail_call: //电话
                if (!TextUtils.isEmpty(mData.getTelphone())) {
                    // ACTION_DIAL opens the dialer with the number filled in; it does not place
                    // the call.
                    Intent intentCall = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mData.getTelphone()));
                    startActivity(intentCall);
                }
                break;
            case R.id.btn_act_mall_detail_buy: //验证是否登录
                String uid = TransportConfig.getInstance(this).getUid();
                // An empty uid or "0" means no user is logged in.
                if (TextUtils.isEmpty(uid) || uid.equals("0")) {
                    Intent intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    // A non-empty "type" extra makes LoginActivity post MALL_REFRESH after it
                    // succeeds, and that event brings this page back into onEventMainThread.
                    intent.putExtra("type", "mall");
                    startActivity(intent);
                } else { //登陆跳转到检验页面
                    if (mData != null) {
                        CheckActivity.openActivity(this, mData);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onClickToolBarNavigationIcon() {
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from keeping a reference to the destroyed activity and
        // delivering events to it.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for each EventMessage; only MALL_REFRESH triggers a
     * reload, and other types are just logged.
     */
    public void onEventMainThread(EventMessage message) {
        Logger.logError("MallDetailActivity onEventMainThread");
        if (message.type == EventType.MALL_REFRESH) {
            requestMallData();
        }
    }

}

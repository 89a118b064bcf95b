/*
 * Shows one charging station passed in as the "charge_info" extra, refreshes its pile counts from
 * the server, and hands the latest availability back to the caller when the screen closes.
 * initData reads the station, sums the AC and DC counts, fills the views and then calls
 * getChargePointEquipment. That request merges the first returned record into mChargeInfo and then
 * calls setData, on success or on error. setData parses the fee strings, rebuilds the pile list
 * and calls fillChargeInfo again. Clicks lead to route navigation, a QR scan, or a text screen for
 * price or counts.
 */
package com.telvator.yixingqd.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.cache.ParkCache;
import com.telvator.yixingqd.event.EventMessage;
import com.telvator.yixingqd.util.CameraUtil;
import com.telvator.yixingqd.util.FormatUtil;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.session.TransportConfig;
import com.telvator.yixingqd.model.bean.AroundShareParksBean;
import com.telvator.yixingqd.model.bean.ChargePointInfo;
import com.telvator.yixingqd.model.bean.ChargePointInfoBean;
import com.telvator.yixingqd.adapter.ChargePileAdapter;
import com.telvator.yixingqd.presenter.DataCallback;
import com.telvator.yixingqd.presenter.NaviManager;
import com.telvator.yixingqd.net.ApiRequest;
import com.telvator.yixingqd.net.ResponseCallback;
import com.telvator.yixingqd.net.UrlSigner;
import com.telvator.yixingqd.ui.weight.DividerItemDecoration;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class ChargeDetailActivity extends BaseTitleCompatActivity<NaviManager> implements DataCallback,
        View.OnClickListener, ChargePileAdapter.OnItemClickListener {

    private ImageView ivCharge;
    private LinearLayout llRemainParkNum;
    private TextView tvChargeDetailNum;
    private TextView tvQrcode;
    private TextView tvDetailFastCharge;
    private TextView tvRemainFastChargeNum;
    private TextView tvDetailSlowCharge;
    private TextView tvRemainSlowChargeNum;
    private TextView tvDetailChargeName;
    private TextView tvDetailDistance;
    private TextView tvDetailAddress;
    private ImageView ivDetailNavigate;
    private RecyclerView recyclerView;
    private NestedScrollView scrollView;
    private TextView tvChargePrice;
    private TextView tvChargeDescription;

    private TextView tvStation;
    private TextView tvDetailChargeOrg;

    /**
     * Recreated on every setData call with the station's current equipment list.
     */
    private ChargePileAdapter mChargePointDetailAdapter;
    private String mCity;
    /**
     * Start point for route planning, read once from ParkCache in initData.
     */
    private LatLng mCurrentLatlng;
    /**
     * Holds the cached city name, not a street address; it is passed to routing as the start
     * address.
     */
    private String mCurrentAddress;
    private ChargePointInfo mChargeInfo;

    /**
     * Sum of AC and DC piles; free is the sum of their available counts.
     */
    private int total;
    private int free;
    /**
     * Built in fillChargeInfo from the raw fee strings and shown when the price line is tapped.
     */
    private String mPriceDesc;

    /**
     * Matched in onActivityResult to recognise the scanner's reply.
     */
    private static final int REQUEST_SCAN_QRCODE_CODE = 1;

    /**
     * Kept so a new refresh can cancel one still in flight, leaving only the latest response to
     * update the screen.
     */
    private ApiRequest<ChargePointInfoBean> chargeRequest;
    /**
     * Filled only in setData, so the first fillChargeInfo call in initData sees both maps as null.
     */
    private Map<String, String> mElePrice;
    private Map<String, String> mServicePrice;

    @Override
    public void onItemClick(View view, int position) {
    }

    @Override
    protected String getTitleString() {
        return getString(R.string.charge_detail);
    }

    @Override
    protected int getToolBarNavigationIcon() {
        return 0;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if(intent != null) {
            // The station must arrive as a Parcelable under "charge_info"; without it the screen
            // closes at once.
            mChargeInfo = intent.getParcelableExtra("charge_info");
        }

        if(mChargeInfo == null) {
            // Goes through the overridden finish, which sets no result here because mChargeInfo is
            // null.
            finish();
            return;
        }

        mCity = ParkCache.getInstance().getCityId();
        mCurrentLatlng = ParkCache.getInstance().getLocation();
        mCurrentAddress = ParkCache.getInstance().getCityName();

        // Navigation setup runs before any station data is drawn or refreshed.
        presenter.initNavi(this);

        // Both totals add the AC and DC counts. Both are recomputed after each server refresh.
        total = mChargeInfo.getAc() + mChargeInfo.getDc();
        free = mChargeInfo.getAcable() + mChargeInfo.getDcable();

        // Draws the intent data right away so the screen is filled before the server replies.
        fillChargeInfo(mChargeInfo);

        // true asks the request to show its loading indicator.
        getChargePointEquipment(true);
    }

    /**
     * Writes every field into views bound in initView, so those views must exist before this runs.
     * It is called once with intent data and again after each refresh.
     */
    public void fillChargeInfo(ChargePointInfo event) {
        this.mChargeInfo = event;
        if(mChargeInfo == null) {
            Logger.logDebug("ChargePointInfo:" + mChargeInfo);
            return;
        }

        tvDetailChargeName.setText(mChargeInfo.getStation_name());

        ivCharge.setImageResource(R.mipmap.ic_charge_default_bg);
        // Shows free over total, using the counts summed from AC and DC.
        tvChargeDetailNum.setText(getResources().getString(R.string.format_idle_park_num, free, total));
        String priceString = FormatUtil.summarizeRates(mElePrice, mServicePrice);
        tvChargePrice.setText(getResources().getString(R.string.str_charge_price, priceString));

        // Ring colour by availability. For example, with total 25 the cut is 2.5: free 3 is green,
        // free 2 is yellow, free 0 is red. When total is 0, free 0 still gives red.
        if(free == 0) {
            llRemainParkNum.setBackgroundResource(R.drawable.red_ring_black_background);
        } else if(free >= total * 0.1f) {
            llRemainParkNum.setBackgroundResource(R.drawable.green_ring_black_background);
        } else {
            llRemainParkNum.setBackgroundResource(R.drawable.yellow_ring_black_background);
        }

        tvStation.setVisibility(View.VISIBLE);
        // 1, 50 and 255 each pick a named label; every other type value falls to the
        // special-station label.
        if(mChargeInfo.getStation_type() == 1) {
            tvStation.setText(R.string.charge_public_station);
        } else if(mChargeInfo.getStation_type() == 50) {
            tvStation.setText(R.string.charge_station);
        } else if(mChargeInfo.getStation_type() == 255) {
            tvStation.setText(R.string.charge_other_station);
        } else {
            tvStation.setText(R.string.charge_special_station);
        }

        // Hides the operator row rather than showing an empty name.
        if(TextUtils.isEmpty(mChargeInfo.getOperatorName())) {
            tvDetailChargeOrg.setVisibility(View.GONE);
        } else {
            tvDetailChargeOrg.setVisibility(View.VISIBLE);
            tvDetailChargeOrg.setText(mChargeInfo.getOperatorName());
        }

        tvDetailAddress.setText(mChargeInfo.getAddress());
        String distance = FormatUtil.formatDistance(mChargeInfo.getDistance());
        tvDetailDistance.setText(distance);

        // Fast uses the DC counts and slow uses the AC counts, each shown as available of total.
        tvRemainFastChargeNum.setText(getResources().getString(R.string.format_remain_charge_num, mChargeInfo.getDcable(), mChargeInfo.getDc()));
        tvRemainSlowChargeNum.setText(getResources().getString(R.string.format_remain_charge_num, mChargeInfo.getAcable(), mChargeInfo.getAc()));

        mPriceDesc = getString(R.string.charge_price_desc, mChargeInfo.getElectricity_fee(), mChargeInfo.getService_fee());
    }

    /**
     * Returns the station id and the current AC and DC available counts with RESULT_OK, so the
     * caller can update its copy after a refresh.
     */
    @Override
    public void finish() {
        if(mChargeInfo != null) {
            Intent result = new Intent();
            result.putExtra("stationID", mChargeInfo.getStation_id());
            result.putExtra("acable", mChargeInfo.getAcable());
            result.putExtra("dcable", mChargeInfo.getDcable());
            setResult(Activity.RESULT_OK, result);
        }
        super.finish();
    }

    @Override
    protected void onClickToolBarNavigationIcon() {
        finish();
    }

    /**
     * Requests the station's detail by its id and the user's uid over a signed URL. Any earlier
     * pending request is cancelled first.
     */
    public void getChargePointEquipment(boolean show) {
        HashMap<String, String> map = new HashMap<>();
        map.put("action", "chargeDetail");
        map.put("stationId", mChargeInfo.getStation_id());
        map.put("uin", TransportConfig.getInstance(this).getUid());

        String url = UrlSigner.buildSignedUrl(ApiUrls.chargeUrl, map);
        Logger.logDebug("url:" + url);
        if(chargeRequest != null) {
            chargeRequest.cancel();
        }

        chargeRequest = new ApiRequest<>(this, url, ChargePointInfoBean.class,
                new ResponseCallback<ChargePointInfoBean>() {
                    @Override
                    public void onResponse(ChargePointInfoBean response) {
                        // Skips UI work when the activity is already closing.
                        if(isFinishing()) {
                            return;
                        }

                        // Only the first record is used; an empty or missing list leaves the
                        // intent values in place, and setData still runs.
                        if(response.getData() != null && response.getData().size() > 0) {
                            // Saved before merging so a change in availability can be detected.
                            int preFree = free;

                            mChargeInfo.setEquipment(response.getData().get(0).getEquipment());
                            mChargeInfo.setAc(response.getData().get(0).getAc());
                            mChargeInfo.setAcable(response.getData().get(0).getAcable());
                            mChargeInfo.setDc(response.getData().get(0).getDc());
                            mChargeInfo.setDcable(response.getData().get(0).getDcable());

                            // Totals are recomputed from the merged counts so the ring colour and
                            // counts reflect the server.
                            total = mChargeInfo.getAc() + mChargeInfo.getDc();
                            free = mChargeInfo.getAcable() + mChargeInfo.getDcable();

                            // Compares only the summed free count. For example, AC free 3→2 with
                            // DC free 1→2 keeps free at 4, so no event is posted even though the
                            // split changed.
                            if(preFree != free) {
                                EventMessage eventMessage = new EventMessage();
                                eventMessage.type = EventMessage.EventType.CHARGE_COUNT_REFRESH;
                                // Receivers get the station id and the new AC and DC available
                                // counts in message, arg2 and arg3.
                                eventMessage.message = mChargeInfo.getStation_id();
                                eventMessage.arg2 = mChargeInfo.getAcable();
                                eventMessage.arg3 = mChargeInfo.getDcable();
                                EventBus.getDefault().post(eventMessage);
                            }
                        }
                        setData();
                    }

                    @Override
                    public void onErrorResponse(String error) {
                        if(isFinishing()) {
                            return;
                        }
                        // On failure the list is still built from the counts and equipment already
                        // held.
                        setData();
                    }
                }
        );
        chargeRequest.setTimeout(10000);
        chargeRequest.setShowLoading(show);
        chargeRequest.send();
    }

    private void setData() {
        // The first three characters of the electricity fee are dropped and the rest is parsed
        // into a map. A string of three characters or fewer leaves mElePrice as it was.
        if(!TextUtils.isEmpty(mChargeInfo.getElectricity_fee()) && mChargeInfo.getElectricity_fee().length() > 3) {
            mElePrice = FormatUtil.parseKeyValueMap(mChargeInfo.getElectricity_fee().substring(3));
        }

        // The service fee drops four leading characters; a string of four or fewer leaves
        // mServicePrice unchanged.
        if(!TextUtils.isEmpty(mChargeInfo.getService_fee()) && mChargeInfo.getService_fee().length() > 4) {
            mServicePrice = FormatUtil.parseKeyValueMap(mChargeInfo.getService_fee().substring(4));
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // The list sits inside a NestedScrollView, so its own scrolling is turned off and the
        // outer view scrolls.
        recyclerView.setNestedScrollingEnabled(false);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(this,
                1, getResources().getDrawable(R.drawable.recycler_gray_divider));
        itemDecoration.setHeight(1);
        recyclerView.addItemDecoration(itemDecoration);

        mChargePointDetailAdapter = new ChargePileAdapter(this, mChargeInfo.getEquipment());
        recyclerView.setAdapter(mChargePointDetailAdapter);
        mChargePointDetailAdapter.setOnItemClickListener(this);

        // Runs again now that the price maps and counts may have changed, so the price summary and
        // ring colour update.
        fillChargeInfo(mChargeInfo);
        // Returns to the top once the list has been filled.
        scrollView.smoothScrollTo(0, 0);
    }

    @Override
    public void responseChargePoint(ChargePointInfoBean response) {

    }

    @Override
    public void responseParks(AroundShareParksBean response) {

    }

    @Override
    protected NaviManager providePresenter() {
        return new NaviManager(this, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_charge_detail;
    }

    @Override
    protected void initView() {
        super.initView();

        ivCharge = (ImageView) findViewById(R.id.iv_charge);
        llRemainParkNum = (LinearLayout) findViewById(R.id.ll_remain_park_num);
        tvChargeDetailNum = (TextView) findViewById(R.id.tv_charge_detail_num);
        tvQrcode = (TextView) findViewById(R.id.tv_qrcode);
        tvDetailFastCharge = (TextView) findViewById(R.id.tv_detail_fast_charge);
        tvRemainFastChargeNum = (TextView) findViewById(R.id.tv_remain_fast_charge_num);
        tvDetailSlowCharge = (TextView) findViewById(R.id.tv_detail_slow_charge);
        tvRemainSlowChargeNum = (TextView) findViewById(R.id.tv_remain_slow_charge_num);
        tvDetailChargeName = (TextView) findViewById(R.id.tv_detail_charge_name);
        tvDetailDistance = (TextView) findViewById(R.id.tv_detail_distance);
        tvDetailAddress = (TextView) findViewById(R.id.tv_detail_address);
        ivDetailNavigate = (ImageView) findViewById(R.id.iv_detail_navigate);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        scrollView = (NestedScrollView) findViewById(R.id.scrollView);

        tvChargePrice = (TextView) findViewById(R.id.tv_charge_price);
        tvChargeDescription = (TextView) findViewById(R.id.tv_charge_description);

        tvStation = (TextView) findViewById(R.id.tv_station);
        tvDetailChargeOrg = (TextView) findViewById(R.id.tv_detail_charge_org);

        // Applies a condensed font from assets to the free/total count text only.
        Typeface bebasNeue = Typeface.createFromAsset(getAssets(), "fonts/DINCOND-REGULAR.OTF");
        tvChargeDetailNum.setTypeface(bebasNeue);
    }

    @Override
    protected void setListener() {
        super.setListener();
        // The QR, price and description views share this activity's onClick.
        ivDetailNavigate.setOnClickListener(this);
        tvQrcode.setOnClickListener(this);
        tvChargePrice.setOnClickListener(this);
        tvChargeDescription.setOnClickListener(this);
    }

    public void showLoading() {

    }

    public void hideLoading() {

    }

    @Override
    public void responseError(String error) {

    }

    @Override
    public void responseData(Object data) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_detail_navigate:
            case R.id.iv_navigate:
                // Routes from the cached location to the station through the presenter.
                presenter.routeToChargePoint(this, mCurrentLatlng, mCurrentAddress, mChargeInfo);
                break;
            case R.id.tv_qrcode:
                // Opens the scanner only when the camera check passes; otherwise it asks for
                // camera permission with a toast.
                if(CameraUtil.isCameraAvailable()) {
                    Intent intent = new Intent(this, CaptureActivity.class);
                    startActivityForResult(intent, REQUEST_SCAN_QRCODE_CODE);
                } else {
                    Toast.makeText(this, R.string.please_open_camera_permission, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_charge_price:
                Intent intent2 = new Intent(this, DescriptionActivity.class);
                intent2.putExtra("title", "充电单价");
                // Passes the fee text built in fillChargeInfo, not the parsed price maps.
                intent2.putExtra("description", mPriceDesc);
                startActivity(intent2);
                break;
            case R.id.tv_charge_description:
                // Formats the current AC total, AC free, DC total and DC free, so after a refresh
                // it shows the server counts.
                String description = getResources().getString(R.string.format_charge_info, String.valueOf(mChargeInfo.getAc()),
                        String.valueOf(mChargeInfo.getAcable()),
                        String.valueOf(mChargeInfo.getDc()),
                        String.valueOf(mChargeInfo.getDcable()));

                Intent intent = new Intent(this, DescriptionActivity.class);
                intent.putExtra("title", "充电说明");
                intent.putExtra("description", description);
                startActivity(intent);
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 161: result code of a successful QR scan
        if(requestCode == REQUEST_SCAN_QRCODE_CODE && resultCode == 161) {
            Bundle bundle = data.getExtras();
            // The scanned text is read from the "qr_scan_result" extra and handed to
            // ScanChargeActivity.
            String result = bundle.getString("qr_scan_result");
            ScanChargeActivity.openActivity(this, result);
        }
    }

    /**
     * Puts the planned start node in a Bundle as a Serializable under "routePlanNode" and opens
     * the navigation screen.
     */
    public void responseRoutePlanNode(BNRoutePlanNode sNode) {
        Intent bNavigateIntent = new Intent(this, BNavigateActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("routePlanNode", sNode);
        bNavigateIntent.putExtras(bundle);
        startActivity(bNavigateIntent);
    }
}

/*
 * Shows a map panel for one nearby bus stop: the stop's name, address and distance, a row of
 * route-name chips cut to the screen width, and a list of bus status rows loaded from the network.
 * bindBusStop fills the text and chips, empties the bus list and starts a signed request;
 * onResponse then refills the shared list and attaches a new adapter. PanelAnimator handles
 * showing, hiding, expanding and collapsing the small layout. The switch icon toggles expanded,
 * and both go icons are forwarded to an optional OnIconClickListener. Touches that reach the panel
 * are consumed.
 */
package com.telvator.yixingqd.ui.weight;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.adapter.BusStopAdapter;
import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.model.bean.AroundBusStopResponse;
import com.telvator.yixingqd.model.bean.BusListResponse;
import com.telvator.yixingqd.net.ApiRequest;
import com.telvator.yixingqd.net.BaseRequest;
import com.telvator.yixingqd.net.ResponseCallback;
import com.telvator.yixingqd.net.UrlSigner;
import com.telvator.yixingqd.account.PanelAnimator;
import com.telvator.yixingqd.util.FormatUtil;
import com.telvator.yixingqd.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 地图上展示的邻近公交站点布局
 */
public class SampleAroundBusStopLayout extends LinearLayout
        implements ResponseCallback<BusListResponse> {
    /**
     * Starts false and is flipped only by the switch icon, so the first click calls collapsePanel.
     * showExpanded and showCollapsed leave it unchanged.
     */
    private boolean expanded;
    private ImageView switchIcon;

    private FrameLayout smallLayout;
    private PanelAnimator smallLayoutHelper;
    private TextView stationNameText;
    private TextView distanceText;
    private TextView addressText;
    private LinearLayout busListLayout;
    private ImageView goIcon;
    private ImageView smallGoIcon;
    private TextView smallDistanceText;
    private RecyclerView busRecycler;
    private BusStopAdapter busAdapter;
    private AroundBusStopResponse.BuslistBean busStop;
    private List<BusListResponse.BusInfoBean> busInfoList;
    /**
     * Screen width in pixels, read once in initData and used as the width budget for the route
     * chips.
     */
    private int screenWidth;

    public SampleAroundBusStopLayout(Context context) {
        this(context, null);
    }

    public SampleAroundBusStopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SampleAroundBusStopLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Views must be inflated and looked up before initData, because initData sets the layout
     * manager on busRecycler.
     */
    private void init() {
        smallLayoutHelper = new PanelAnimator();
        initViews();
        initData();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.sample_around_bus_stop_layout, this);
        switchIcon = (ImageView) findViewById(R.id.iv_sample_around_bus_stop_layout_switch);
        smallLayout = (FrameLayout) findViewById(R.id.fl_sample_around_bus_stop_layout_small);
        stationNameText = (TextView) findViewById(R.id.tv_sample_around_bus_stop_name);
        distanceText = (TextView) findViewById(R.id.tv_sample_around_bus_stop_distance);
        goIcon = (ImageView) findViewById(R.id.iv_sample_around_bus_stop_go);
        busRecycler = (RecyclerView) findViewById(R.id.rl_sample_bus_stop_recycler);
        busListLayout = (LinearLayout) findViewById(R.id.ll_sample_around_bus_list);
        addressText = (TextView) findViewById(R.id.tv_sample_bus_stop_address);
        smallDistanceText = (TextView) findViewById(R.id.tv_sample_bus_stop_distance);
        smallGoIcon = (ImageView) findViewById(R.id.iv_sample_bus_stop_go);
    }

    private void initData() {
        busInfoList = new ArrayList<>();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        busRecycler.setLayoutManager(linearLayoutManager);
    }

    public void hideLayout() {
        smallLayoutHelper.fadeOutPanel(this, smallLayout);
    }

    public void showExpanded() {
        smallLayoutHelper.expandPanel(this, smallLayout, switchIcon);
    }

    public void showCollapsed() {
        smallLayoutHelper.slideInPanel(this, smallLayout, switchIcon);
    }

    /**
     * A null stop is stored and logged, and the method returns without touching the views, so they
     * keep showing the previous stop.
     */
    public void bindBusStop(AroundBusStopResponse.BuslistBean stop) {
        busStop = stop;
        if (busStop == null) {
            Logger.logDebug("ChargePointInfo:" + busStop);
            return;
        }
        smallLayout.setVisibility(VISIBLE);
        stationNameText.setText(busStop.getStationName() + "  " + busStop.getStationMemo());
        distanceText.setText(FormatUtil.formatDistance(busStop.getNewDistance()));
        smallDistanceText.setText(FormatUtil.formatDistance(busStop.getNewDistance()));
        // The address prefers the memo and falls back to the station name when the memo is null or
        // empty.
        if (TextUtils.isEmpty(busStop.getStationMemo())) {
            addressText.setText("  " + busStop.getStationName());
        } else {
            addressText.setText("  " + busStop.getStationMemo());
        }
        // The previous stop's buses go at once; this stop's arrive in onResponse.
        busInfoList.clear();
        // The list is emptied before the request, so the old stop's buses do not stay on screen
        // while this stop's request is pending.
        setupBusList();
        showRouteNames();
        loadRouteStatus();
        // Listeners are set again on every bind, replacing the same shared clickListener.
        bindClickListeners();
    }

    /**
     * Builds a request for this stop with an empty routeID, signs the URL through UrlSigner, and
     * sends it without a loading indicator. The result comes back to this view's onResponse or
     * onErrorResponse.
     */
    private void loadRouteStatus() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "getstatbyid");
        params.put("stationID", busStop.getStationID());
        params.put("routeID", "");
        String url = UrlSigner.buildSignedUrl(ApiUrls.carInterApiUrl, params);
        Logger.logInfo(url);
        BaseRequest request = new ApiRequest<>(getContext(), url, BusListResponse.class, this);
        request.setShowLoading(false);
        request.send();
    }

    // 按屏幕宽度展示线路名，放不下时以省略号结尾
    private void showRouteNames() {
        // Chips from an earlier bind are removed, so each call rebuilds the row from scratch.
        busListLayout.removeAllViews();
        LinearLayout.LayoutParams layoutParams;
        TextView textView;
        // Only the measured chip widths are summed; right margins are not counted against the
        // budget.
        int sumWidth = 0;
        for (String name : busStop.getRouteName()) {
            textView = new TextView(getContext());
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    getContext().getResources().getDimensionPixelOffset(R.dimen.dp_23));
            layoutParams.rightMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.dp_8);
            textView.setBackgroundResource(R.drawable.bg_bus_show_view_text);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources()
                    .getDimensionPixelOffset(R.dimen.tx_14));
            textView.setPadding(getContext().getResources().getDimensionPixelOffset(R.dimen.dp_6),
                    0,
                    getContext().getResources().getDimensionPixelOffset(R.dimen.dp_6),
                    0);
            textView.setTextColor(getContext().getResources().getColor(R.color.blue_34b0e4));
            textView.setText(name);
            // AT_MOST with the largest size a measure spec holds lets each chip measure at its
            // natural text width.
            int w = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
            int h = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
            textView.measure(w, h);
            sumWidth += textView.getMeasuredWidth();
            // The budget is screenWidth minus 300 px. On a 1080 px screen that is 780: chips of
            // 300, 300 and 250 give running sums of 300 and 600, which fit. The sum of 850 does
            // not fit, so the third chip is replaced by an ellipsis and the loop stops.
            if (sumWidth <= screenWidth - 300) {
                busListLayout.addView(textView, layoutParams);
            } else {
                textView = new TextView(getContext());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources()
                        .getDimensionPixelOffset(R.dimen.tx_22));
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setTextColor(getContext().getResources().getColor(R.color.blue_34b0e4));
                textView.setText("···");
                // The ellipsis reuses the overflowing chip's layout params, including its fixed
                // height and right margin.
                busListLayout.addView(textView, layoutParams);
                break;
            }
        }
    }

    private void setupBusList() {
        // A new adapter is created on every bind and successful response, backed by the shared busInfoList.
        busAdapter = new BusStopAdapter(getContext(), busInfoList);
        busRecycler.setAdapter(busAdapter);
    }

    private void bindClickListeners() {
        switchIcon.setOnClickListener(clickListener);
        goIcon.setOnClickListener(clickListener);
        smallGoIcon.setOnClickListener(clickListener);
    }

    /**
     * While null, clicks on the go icons do nothing.
     */
    private OnIconClickListener iconClickListener;

    /**
     * View.isShown is true only if smallLayout and all its ancestors are visible and the view is
     * attached to a window.
     */
    public boolean isSmallLayoutShown() {
        return smallLayout.isShown();
    }

    public void setOnIconClickListener(OnIconClickListener listener) {
        iconClickListener = listener;
    }

    @Override
    public void onResponse(BusListResponse response) {
        // A null or empty result leaves the list that bindBusStop emptied.
        if (response != null && response.getData() != null
                && response.getData().size() > 0) {
            // Clearing before addAll replaces the list instead of adding to it. A new adapter is
            // then attached to the refilled list.
            busInfoList.clear();
            busInfoList.addAll(response.getData());
            setupBusList();
        }
    }

    @Override
    public void onErrorResponse(String failureString) {
        // Failures are only logged, so the bus list stays empty from bindBusStop.
        Logger.logVerbose("onErrorResponse" + failureString);
    }

    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_sample_around_bus_stop_layout_switch:
                    // The panel call is chosen from the current value before the flip: false leads
                    // to collapsePanel, then true leads to expandPanel on the next click.
                    if (expanded) {
                        smallLayoutHelper.expandPanel(SampleAroundBusStopLayout.this, smallLayout, switchIcon);
                    } else {
                        smallLayoutHelper.collapsePanel(SampleAroundBusStopLayout.this, smallLayout, switchIcon);
                    }
                    expanded = !expanded;
                    break;
                // Both go icons, large and small, go to the same listener, which receives the
                // clicked view.
                case R.id.iv_sample_around_bus_stop_go:
                case R.id.iv_sample_bus_stop_go:
                    if (iconClickListener != null) {
                        iconClickListener.onIconClick(v);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch event that reaches the panel, so it is not passed on
        // to the parent's touch handling.
        return true;
    }


    /**
     * Receives clicks from either go icon. Set it with setOnIconClickListener.
     */
    public interface OnIconClickListener {
        void onIconClick(View view);
    }
}

/*
 * Shows one parking lot's details as a short brief section above a scrollable detail section, and
 * reports taps to a listener together with a card-type code. onFinishInflate looks up the child
 * views and wires the clicks. setListener must come after it, because it installs the listener and
 * attaches the touch and scroll callbacks. bindParkInfo fills texts, distance, prices and
 * visibility, and keeps the bean in parkInfo, which every handler passes on. Swipes and the switch
 * icon toggle the panel through the shared PanelAnimator. The transact button either sends the
 * user to log in or fetches an id and opens a web page with it.
 */
package com.telvator.yixingqd.ui.weight;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import image.loader.core.ImageLoader;
import image.loader.core.ImageRequest;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.TransportationApp;
import com.telvator.yixingqd.account.PanelAnimator;
import com.telvator.yixingqd.cache.ParkCache;
import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.model.bean.ParkInfoBean;
import com.telvator.yixingqd.model.bean.Response;
import com.telvator.yixingqd.net.ApiRequest;
import com.telvator.yixingqd.net.ResponseCallback;
import com.telvator.yixingqd.net.UrlSigner;
import com.telvator.yixingqd.session.TransportConfig;
import com.telvator.yixingqd.ui.activity.HtmlActivity;
import com.telvator.yixingqd.ui.activity.LoginActivity;
import com.telvator.yixingqd.util.FormatUtil;
import com.telvator.yixingqd.util.Logger;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

/**
 * The view acts as its own click, touch and scroll listener. onClick and onTouch dispatch by view
 * id; onScrollChanged only tracks whether the content is at its top.
 */
public class SampleParkInfoLayout extends LinearLayout implements View.OnClickListener, View.OnTouchListener, CollideScrollView.ScrollViewListener {
    private Button transactButton;
    private TextView parkNameView;
    private TextView numView;
    private TextView addressView;
    private ImageView navigateView;
    private ImageView parkImage;
    private TextView distanceView;
    private TextView carNumView;
    private TextView carNumPlusView;
    private TextView timeDateView;

    /**
     * Holds the last distance of 1000 m or more, converted to kilometres as an exact decimal. It
     * is left unchanged for shorter distances.
     */
    private BigDecimal distanceKm;
    private BuyParkCardLayout buyDayCard;
    private BuyParkCardLayout buyMonthCard;
    private BuyParkCardLayout buySeasonCard;
    private BuyParkCardLayout buyHalfYearCard;
    private BuyParkCardLayout buyYearCard;
    private CollideScrollView scrollView;

    private OnItemClickListener itemClickListener;
    private TextView detailNumView;
    private TextView detailParkNameView;
    private TextView detailDistanceView;
    private TextView detailAddressView;
    private ImageView detailNavigateView;
    private TextView detailPeriodView;
    private TextView detailProtocolView;
    private TextView yearCardView;
    private TextView seasonCardView;
    private TextView halfYearCardView;
    private TextView monthCardView;
    private TextView dayCardView;
    private FrameLayout briefLayout;
    private ImageView switchView;
    //是否伸展，布局控制变量
    private boolean expanded;
    private LinearLayout cardLayout;


    public SampleParkInfoLayout(Context context) {
        this(context, null);
    }

    public SampleParkInfoLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SampleParkInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //控件高度以及尺寸测量方法

    /**
     * 测量控件尺寸
     *
     * @param v          要测量的控件
     * @param isVertical true 高度  false 宽度
     * @return 测量得到的尺寸，控件为空时为0
     */
    public static int measureHeight(View v, boolean isVertical) {
        // A null view measures as 0, so callers can add the sizes of optional views without
        // checks.
        if (v == null) {
            return 0;
        }

        if (isVertical) {
            // MeasureSpec.UNSPECIFIED is 0, and so is any spec built from it. Both arguments here
            // and in the width branch are therefore unconstrained specs, and the view reports the
            // size it wants rather than one limited by its parent.
            v.measure(MeasureSpec.makeMeasureSpec(
                    MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED), 0);

            return v.getMeasuredHeight();
        } else {
            v.measure(0,
                    MeasureSpec.makeMeasureSpec(0,
                            MeasureSpec.UNSPECIFIED));

            return v.getMeasuredWidth();
        }
    }


    /**
     * Raw screen Y values at press and release. The gap between them decides in onTouch whether a
     * release counts as a swipe.
     */
    private float briefTouchUpY = 0, briefTouchDownY = 0;
    private float scrollTouchUpY = 0, scrollTouchDownY = 0;

    //请求第三方的信息
    private ApiRequest<Response> request;

    private void requestThirdPartyInfo() {
        // The query carries the action, the user id and mobile from TransportConfig, and the lot
        // id. parkInfo must be non-null here, which the transact-button branch checks before
        // calling.
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "getThirdPartyInfo");
        params.put("uin", TransportConfig.getInstance(getContext()).getUid());
        params.put("mobile", TransportConfig.getInstance(getContext()).getMobile());
        params.put("comid", String.valueOf(parkInfo.getId()));
        String url = UrlSigner.buildSignedUrl(ApiUrls.parkUrl, params);
        Logger.logDebug("url:" + url);
        // Any earlier request still held is cancelled before the field is replaced, so only one
        // request is kept at a time.
        if (request != null) {
            request.cancel();
        }
        request = new ApiRequest<Response>(getContext(), url, Response.class, new ResponseCallback<Response>() {
            @Override
            public void onResponse(Response response) {
                // A null response does nothing. A non-empty authId opens HtmlActivity with code
                // 104, the id and the lot's uuid; an empty one shows the failure toast instead.
                if (response != null) {
                    String authId = response.authId;
                    if (!TextUtils.isEmpty(authId)) {
                        HtmlActivity.launchActivity(getContext(), 104, authId, response.park_uuid);
                    } else {
                        Toast.makeText(getContext(), "获取用户Id失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onErrorResponse(String errorMessage) {
                // A network or parse error shows the same toast as a missing id, so the user sees
                // one message for both failures.
                Logger.logError("error:" + errorMessage);
                Toast.makeText(getContext(), "获取用户Id失败", Toast.LENGTH_SHORT).show();
            }
        });
        // Shows a loading indicator while the request is pending.
        request.setShowLoading(true);
        request.send();
    }

    /**
     * expand and collapse both hand this view, the brief section and the switch icon to the shared
     * animator, which carries out the motion.
     */
    public void expand() {
        animator.expandPanel(this, briefLayout, switchView);
    }

    public void collapse() {
        animator.slideInPanel(this, briefLayout, switchView);
    }

    public int getBriefHeight() {
        // Before the first layout pass the brief section reports height 0, so its height is
        // measured instead. Once laid out, the real heights of the brief section and the switch
        // icon are summed.
        if (briefLayout.getHeight() == 0) {
            return getMeasuredBriefHeight();
        } else {
            return briefLayout.getHeight() + switchView.getHeight();
        }
    }

    public int getMeasuredBriefHeight() {
        int briefHeight = measureHeight(briefLayout, true) + measureHeight(switchView, true);
        return briefHeight;
    }

    public String getTypeString() {
        // A monthlypay value of 1 gives the monthly label; every other value gives the shared
        // label. bindParkInfo prefixes several texts with it, and it needs parkInfo to be
        // non-null.
        if (1 == parkInfo.getMonthlypay()) {
            return "包月";
        } else {
            return "共享";
        }
    }

    @Override
    public void onClick(View v) {
        // Card-type codes passed to the listener are: 1 day, 2 month, 3 season, 4 year and 5
        // half-year. Navigate and protocol taps pass -1 because they concern no card.
        switch (v.getId()) {
            case R.id.iv_navigate:
            case R.id.iv_detail_navigate:
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, parkInfo, -1);
                }
                break;
            case R.id.iv_switch:
                final String openState = "isOpen:" + expanded;
                // When expanded is true this calls expandPanel, otherwise collapsePanel, and the
                // flag flips afterwards, so each tap alternates the two animations. The swipe
                // handlers in onTouch reuse this branch by calling onClick(switchView).
                if (expanded) {
                    animator.expandPanel(this, briefLayout, switchView);
                } else {
                    animator.collapsePanel(this, briefLayout, switchView);
                }
                expanded = !expanded;
                break;
            case R.id.tv_detail_protocol:
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, parkInfo, -1);
                }
                break;
            case R.id.tv_year_card:
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, parkInfo, 4);
                }
                break;
            case R.id.tv_season_card:
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, parkInfo, 3);
                }
                break;
            case R.id.tv_half_year_card:
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, parkInfo, 5);
                }
                break;

            case R.id.tv_month_card:
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, parkInfo, 2);
                }
                break;

            case R.id.tv_day_card:
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, parkInfo, 1);
                }
                break;
            case R.id.btn_share_park_transact:
                // A user who is not logged in gets a toast and is sent to LoginActivity. The
                // request is sent only when logged in and a lot has been bound.
                if (!TransportConfig.getInstance(getContext()).isLoggedIn()) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.please_frist_login), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    getContext().startActivity(intent);
                } else if (parkInfo != null) {
                    requestThirdPartyInfo();
                }
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        briefLayout = (FrameLayout) findViewById(R.id.fl_park_info);
        carNumView = (TextView) findViewById(R.id.tag_car_num);
        carNumPlusView = (TextView) findViewById(R.id.tag_car_num_plus);
        timeDateView = (TextView) findViewById(R.id.tag_time_date);
        parkNameView = (TextView) findViewById(R.id.tv_park_name);
        numView = (TextView) findViewById(R.id.tv_num);
        addressView = (TextView) findViewById(R.id.tv_address);
        navigateView = (ImageView) findViewById(R.id.iv_navigate);
        switchView = (ImageView) findViewById(R.id.iv_switch);
        distanceView = (TextView) findViewById(R.id.tv_distance);
        detailNumView = (TextView) findViewById(R.id.tv_detail_num);

        // The font is loaded from the app's assets on every inflation, and only the detail count
        // view uses it.
        Typeface mtypeface = Typeface.createFromAsset(TransportationApp.getContext().getAssets(), "fonts/DINCOND-REGULAR.OTF");
        detailNumView.setTypeface(mtypeface);


        detailParkNameView = (TextView) findViewById(R.id.tv_detail_park_name);
        detailDistanceView = (TextView) findViewById(R.id.tv_detail_distance);
        detailAddressView = (TextView) findViewById(R.id.tv_detail_address);
        detailNavigateView = (ImageView) findViewById(R.id.iv_detail_navigate);
        detailPeriodView = (TextView) findViewById(R.id.tv_detail_period);
        detailProtocolView = (TextView) findViewById(R.id.tv_detail_protocol);
        yearCardView = (TextView) findViewById(R.id.tv_year_card);
        seasonCardView = (TextView) findViewById(R.id.tv_season_card);
        halfYearCardView = (TextView) findViewById(R.id.tv_half_year_card);
        monthCardView = (TextView) findViewById(R.id.tv_month_card);
        dayCardView = (TextView) findViewById(R.id.tv_day_card);
        buyDayCard = (BuyParkCardLayout) findViewById(R.id.buy_day_card);
        buyMonthCard = (BuyParkCardLayout) findViewById(R.id.buy_month_card);
        buySeasonCard = (BuyParkCardLayout) findViewById(R.id.buy_season_card);
        buyHalfYearCard = (BuyParkCardLayout) findViewById(R.id.buy_half_year_card);
        buyYearCard = (BuyParkCardLayout) findViewById(R.id.buy_year_card);
        parkImage = (ImageView) findViewById(R.id.iv_park);
        cardLayout = (LinearLayout) findViewById(R.id.ll_card_layout);

        scrollView = (CollideScrollView) findViewById(R.id.sv_sample_around_share_park_layout_pop);
        transactButton = (Button) findViewById(R.id.btn_share_park_transact);
        // These views route taps to onClick. The touch handlers for the brief area and scroll view
        // are attached later, in setListener.
        navigateView.setOnClickListener(this);
        transactButton.setOnClickListener(this);
        detailProtocolView.setOnClickListener(this);
        detailNavigateView.setOnClickListener(this);
        yearCardView.setOnClickListener(this);
        seasonCardView.setOnClickListener(this);
        halfYearCardView.setOnClickListener(this);
        monthCardView.setOnClickListener(this);
        dayCardView.setOnClickListener(this);
        switchView.setOnClickListener(this);

        // Each card's buy button forwards the same code as its matching text row in onClick, so
        // both entry points reach the listener with one code per card.
        buyDayCard.getBtnBuy().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, parkInfo, 1);
                }
            }
        });
        buyMonthCard.getBtnBuy().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, parkInfo, 2);
                }
            }
        });
        buySeasonCard.getBtnBuy().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, parkInfo, 3);
                }
            }
        });
        buyHalfYearCard.getBtnBuy().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, parkInfo, 5);
                }
            }
        });
        buyYearCard.getBtnBuy().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, parkInfo, 4);
                }
            }
        });

    }

    /**
     * Stays null until bindParkInfo runs. Click handlers pass whatever is current, which may be
     * null.
     */
    private ParkInfoBean parkInfo;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.fl_park_info:
                // An upward swipe is detected when press Y minus release Y exceeds 300 px; for
                // example, a press at 900 and a release at 550 give 350 and toggle the panel.
                // Returning true consumes all touches on the brief area.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    briefTouchDownY = event.getRawY();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    briefTouchUpY = event.getRawY();
                    //down-up>300 上滑
                    if (briefTouchDownY - briefTouchUpY > 300) {
                        onClick(switchView);
                    }
                }
                return true;
            case R.id.sv_sample_around_share_park_layout_pop:
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    float mScrollMoveY = event.getRawY();
                } else if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // Whether the content was at its top is captured at the press. A drag that
                    // only reaches the top mid-gesture does not count.
                    scrollTouchDownY = event.getRawY();
                    wasAtTop = scrollAtTop;
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    scrollTouchUpY = event.getRawY();
                    //up-down>300 下滑，且从滚动起始位置开始滑动
                    if (wasAtTop && scrollTouchUpY - scrollTouchDownY > 300) {
                        onClick(switchView);
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Must be called after inflation, because it uses briefLayout and scrollView. Until it runs,
     * swipes do nothing and clicks reach no listener.
     */
    public void setListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
        briefLayout.setOnTouchListener(this);
        scrollView.setOnTouchListener(this);
        scrollView.setScrollViewListener(this);
    }

    protected PanelAnimator animator = new PanelAnimator();
    //滑动控制标记量：按下时是否在滚动起始位置，当前是否在滚动起始位置
    private boolean wasAtTop = true;
    /**
     * Both flags start true, so a downward swipe before any scroll event counts as starting at the
     * top.
     */
    private boolean scrollAtTop = true;

    public interface OnItemClickListener {
        /**
         * cardType uses the codes listed in onClick, with -1 when no card is involved.
         */
        void onItemClick(View v, ParkInfoBean parkInfo, int cardType);
    }

    public void bindParkInfo(ParkInfoBean parkInfo) {
        this.parkInfo = parkInfo;
        // A null bean is stored and the method returns at once, leaving the previously shown texts
        // in place; later clicks then pass null.
        if (parkInfo == null) {
            Logger.logDebug("parkInfo:" + parkInfo);
            return;
        }
        // The lot photo is center-cropped into parkImage, and the default background is used both
        // while loading and on error.
        ImageRequest i = ImageLoader.with(getContext())
                .load(parkInfo.getCom_info_pic());
        i.centerCrop();
        i.crossFade();
        i.placeholder(R.mipmap.ic_park_default_bg);
        i.error(R.mipmap.ic_park_default_bg);
        i.into(parkImage);
        parkNameView.setText(parkInfo.getName());
        detailParkNameView.setText(parkInfo.getName());
        // share_number is parsed as an integer, so a non-numeric string throws
        // NumberFormatException before the remaining views are filled.
        detailNumView.setText(getResources().getString(R.string.format_idle_park_num, parkInfo.getShare_empty(), Integer.parseInt(parkInfo.getShare_number())));
        numView.setText(getResources().getString(R.string.format_idle_park_num, parkInfo.getShare_empty(), Integer.parseInt(parkInfo.getShare_number())));
        addressView.setText(parkInfo.getAddr());
        detailAddressView.setText(parkInfo.getAddr());
        carNumView.setText(getTypeString() + "车位数：");
        carNumPlusView.setText(getTypeString() + "车位数");
        detailProtocolView.setText(getTypeString() + "车位协议");
        // Monthly lots show a business-hours label with workday start and end times. Other lots
        // show an off-peak label with the peak period and the overtime charge on two lines.
        if (1 == parkInfo.getMonthlypay()) {
            timeDateView.setText("营业时间");
            detailPeriodView.setText(getResources().getString(R.string.str_share_park_work_time3, parkInfo.getWorkday_starttime(), parkInfo.getWorkday_endtime()));
        } else {
            timeDateView.setText("错峰时段");
            detailPeriodView.setText(parkInfo.getPeakPeriod()+"\n"+parkInfo.getOvertimeCharge());
        }
        // Whichever branch ran, the resulting period text is copied into ParkCache.
        ParkCache.getInstance().setPeriodText(detailPeriodView.getText().toString());
        String distance = "";
        int distanceMeter = parkInfo.getDistance();
        // Under 1000 m the meter format is used. Otherwise, for example, 12345 becomes 12.345
        // after movePointLeft(3), rounds HALF_UP to 12.35, and is shown with the km format.
        if (distanceMeter < 1000) {
            distance = String.format(getResources().getString(R.string.str_format_distance_m), distanceMeter);
        } else {
            float distancekm = distanceMeter / 1000f;
            distanceKm = BigDecimal.valueOf(distanceMeter).movePointLeft(3);
            distancekm = distanceKm.setScale(2, RoundingMode.HALF_UP).floatValue();
            distance = String.format(getResources().getString(R.string.str_format_distance_km), String.valueOf(distancekm));
        }
        distanceView.setText(distance);
        detailDistanceView.setText(distance);

        double year_price = parkInfo.getYear_price();
        // A price of -1 means the card is not offered, which hides both its text row and its buy
        // card. Any other value shows them and sets the price to two decimals; the four blocks
        // below follow the same rule.
        if (year_price == -1) {
            yearCardView.setVisibility(GONE);
            buyYearCard.setVisibility(GONE);
        } else {
            yearCardView.setVisibility(VISIBLE);
            buyYearCard.setVisibility(VISIBLE);
            buyYearCard.setPrice(FormatUtil.formatTwoDecimals(year_price));
        }

        double halfYear = parkInfo.getHalfYearPrice();
        if (halfYear == -1) {
            halfYearCardView.setVisibility(GONE);
            buyHalfYearCard.setVisibility(GONE);
        } else {
            halfYearCardView.setVisibility(VISIBLE);
            buyHalfYearCard.setVisibility(VISIBLE);
            buyHalfYearCard.setPrice(FormatUtil.formatTwoDecimals(parkInfo.getHalfYearPrice()));
        }

        double season_price = parkInfo.getSeason_price();
        if (season_price == -1) {
            seasonCardView.setVisibility(GONE);
            buySeasonCard.setVisibility(GONE);
        } else {
            seasonCardView.setVisibility(VISIBLE);
            buySeasonCard.setVisibility(VISIBLE);
            buySeasonCard.setPrice(FormatUtil.formatTwoDecimals(parkInfo.getSeason_price()));
        }

        double month_price = parkInfo.getMonth_price();
        if (month_price == -1) {
            monthCardView.setVisibility(GONE);
            buyMonthCard.setVisibility(GONE);
        } else {
            monthCardView.setVisibility(VISIBLE);
            buyMonthCard.setVisibility(VISIBLE);
            buyMonthCard.setPrice(FormatUtil.formatTwoDecimals(month_price));
        }

        double day_price = parkInfo.getDay_price();
        if (day_price == -1) {
            dayCardView.setVisibility(GONE);
            buyDayCard.setVisibility(GONE);
        } else {
            dayCardView.setVisibility(VISIBLE);
            buyDayCard.setVisibility(VISIBLE);
            buyDayCard.setPrice(FormatUtil.formatTwoDecimals(day_price));
        }

        // The card container is hidden only when all five prices are -1.
        if ((year_price == -1) && (month_price == -1) && (day_price == -1) && (halfYear == -1) && (season_price == -1)) {
            //不显示包车位卡片
            cardLayout.setVisibility(GONE);
        } else {
            //显示包车位卡片
            cardLayout.setVisibility(VISIBLE);
        }
        //第三方车位的case,卡片、包车位、共享车位均隐藏
        if (parkInfo.getSourceType() == 2) {
            // This runs after the price checks, so it overrides their visibility. Only this case
            // shows the transact button.
            cardLayout.setVisibility(GONE);
            yearCardView.setVisibility(GONE);
            monthCardView.setVisibility(GONE);
            dayCardView.setVisibility(GONE);
            seasonCardView.setVisibility(GONE);
            halfYearCardView.setVisibility(GONE);
            transactButton.setVisibility(VISIBLE);
        } else {
            transactButton.setVisibility(GONE);
        }
    }

    public void hideInfoPanel() {
        // Fades out only the brief section, through the shared animator.
        animator.fadeOutPanel(this, briefLayout);
    }

    public boolean isBriefVisible() {
        // isShown is true only when this section and all of its ancestors are visible, so a hidden
        // parent panel also yields false.
        return briefLayout.isShown();
    }

    @Override
    public void onScrollChanged(NestedScrollView view, int x, int y, int oldX, int oldY) {
        // scrollAtTop is true only at scroll offset 0. onTouch reads it at each press.
        if (y == 0) {
            scrollAtTop = true;
        } else {
            scrollAtTop = false;
        }
    }
}

/*
 * Displays one selected parking lot as a bottom panel with a brief strip, an expandable detail
 * area with a fee estimator, and a reservation flow. After inflation, onFinishInflate looks up
 * child views, builds a list of 97 quarter-hour slots for the two fee wheels and wires the touch
 * and click handlers. setParkInfo must then be called with a non-null lot before any click, since
 * the handlers read parkInfo and carNumbers. Toggling the panel may ask the NaviManager for the
 * lot's fee rules, which calculatePrice then uses each time a wheel moves. The order button
 * fetches the user's plates, opens a popup with arrival-time and plate wheels, and on confirmation
 * posts a reservation and opens PayActivity.
 */
package com.telvator.yixingqd.ui.weight;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.TransportationApp;
import com.telvator.yixingqd.account.PanelAnimator;
import com.telvator.yixingqd.util.FormatUtil;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.util.ParkFeeCalculator;
import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.session.TransportConfig;
import com.telvator.yixingqd.model.bean.OrderBeanResponse;
import com.telvator.yixingqd.model.bean.OrderConfirmResponse;
import com.telvator.yixingqd.model.bean.ParkInfoBean;
import com.telvator.yixingqd.model.bean.ParkRulesBean;
import com.telvator.yixingqd.presenter.NaviManager;
import com.telvator.yixingqd.presenter.ParkRuleCallback;
import com.telvator.yixingqd.net.ApiRequest;
import com.telvator.yixingqd.net.BaseRequest;
import com.telvator.yixingqd.net.ResponseCallback;
import com.telvator.yixingqd.net.UrlSigner;
import com.telvator.yixingqd.ui.activity.HtmlActivity;
import com.telvator.yixingqd.ui.activity.LoginActivity;
import com.telvator.yixingqd.ui.activity.PayActivity;
import com.telvator.yixingqd.ui.weight.wheel.view.WheelView;
import com.telvator.yixingqd.ui.weight.wheel.adapter.ArrayWheelAdapter;
import com.telvator.yixingqd.ui.weight.wheel.listener.OnItemSelectedListener;
import com.telvator.yixingqd.ui.weight.wheel.listener.OnTimeSelectListener;
import com.telvator.yixingqd.ui.weight.wheel.TimePickerBuilder;
import com.telvator.yixingqd.ui.weight.wheel.view.WheelOptions;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click, touch and scroll listener, so a single onClick switch handles both real
 * clicks and the swipe gestures detected in onTouch.
 */
public class SampleAroundParkLayout extends LinearLayout implements
        View.OnClickListener,
        OnTimeSelectListener,
        View.OnTouchListener, CollideScrollView.ScrollViewListener {
    /**
     * Panel toggle flag, flipped by every switch click and cleared by collapse(); it chooses which
     * PanelAnimator call runs.
     */
    private boolean expanded;
    private ParkInfoBean parkInfo;
    private OnParkItemClickListener itemClickListener;
    private OnScreenShadowListener shadowListener;
    private ImageView switchView;
    private FrameLayout parkInfoLayout;
    private FrameLayout parkRuleLayout;
    private LinearLayout remainNumLayout;
    private TextView parkNameView;
    private TextView numView;
    private TextView numHintView;
    private TextView statusView;
    private TextView distanceView;
    private TextView addressView;
    private ImageView navigateView;
    private ImageView parkImageView;
    private TextView detailNumView;
    private TextView detailParkNameView;
    private TextView detailDistanceView;
    private TextView detailAddressView;
    private TextView priceView;
    private TextView referPriceView;
    private ImageView detailNavigateView;
    private TextView detailPeriodView;
    private View orderPopupView;
    private TextView orderOkView;
    private TextView orderCancelView;
    /**
     * Rebuilt on each showOrderPopup call; the popup's content view is re-inflated by
     * initOrderView each time setParkInfo runs.
     */
    private PopupWindow orderPopup;
    private TextView orderView;
    private WheelView startWheel;
    private WheelView endWheel;
    private WheelView plateWheel;
    private WheelView timeWheel;
    /**
     * Fee rules for the current lot. setParkInfo resets them to null, and calculatePrice refuses
     * to price without them.
     */
    private ParkRulesBean parkRules;
    private WheelOptions timePicker;
    /**
     * Plates returned by the prereservecar request, index-aligned with the entries of plateWheel,
     * so the wheel's selected index selects the bean directly.
     */
    private List<OrderBeanResponse.CarNumbersBean> carNumbers;
    private OrderBeanResponse.CarNumbersBean selectedCar;
    /**
     * Arrival window sent as the "later" parameter; it is only ever "0.5" or "1", matching the two
     * entries of timeWheel.
     */
    private String laterHours;
    private NaviManager presenter;
    private String startTime;
    private String endTime;
    /**
     * Id of the most recently bound lot, with 0 meaning none; onClick sends it as the rule
     * request's lot id.
     */
    private int lastParkId;
    /**
     * True when setParkInfo bound the same lot id twice in a row; used with parkRules to decide
     * whether the rule request can be skipped.
     */
    private boolean sameParkAsLast;
    /**
     * 97 labels from 00:00 to 24:00 in 15-minute steps; slot i starts i*15 minutes after midnight,
     * so index 96 is the last and has no successor.
     */
    private ArrayList<String> timeSlots = new ArrayList<>();
    private BigDecimal distanceKm;
    private TextView findView;
    /**
     * Start wheel index, kept so the end wheel's listener can reset the end to the slot after the
     * start.
     */
    private int startIndex;
    private CollideScrollView popScrollView;
    private Button orderButton;
    /**
     * Both popup buttons dismiss the popup; only the OK button first sends the reservation.
     */
    private View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_layout_order_ok:
                    reserveCar();
                    break;
                case R.id.tv_layout_order_cancel:
                default:
                    break;
            }
            if (orderPopup != null && orderPopup.isShowing()) {
                orderPopup.dismiss();
            }
        }
    };
    /**
     * Raw screen Y coordinates captured on down and up, used to measure swipe distance on the
     * brief strip and on the scroll view.
     */
    private float upRawY = 0.0f;
    private float downRawY = 0.0f;
    private float upRawYScroll = 0.0f;
    private float downRawYScroll = 0.0f;
    /**
     * Snapshot of atScrollTop taken at ACTION_DOWN, so a downward swipe counts only if it began
     * with the scroll view already at its top.
     */
    private boolean scrollTopTouch = true;
    /**
     * Kept current by onScrollChanged; true when the scroll offset is 0.
     */
    private boolean atScrollTop = true;
    private PanelAnimator briefAnimator;

    public SampleAroundParkLayout(Context context) {
        this(context, null);
    }

    public SampleAroundParkLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SampleAroundParkLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Default matches index 0 of timeWheel, so a user who never moves that wheel sends a
        // half-hour window.
        laterHours = "0.5";
        initTimePicker();
        briefAnimator = new PanelAnimator();
    }

    private void initOrderView() {
        orderPopupView = View.inflate(getContext(), R.layout.layout_order_view_layout, null);
        orderOkView = orderPopupView.findViewById(R.id.tv_layout_order_ok);
        orderCancelView = orderPopupView.findViewById(R.id.tv_layout_order_cancel);
        timeWheel = orderPopupView.findViewById(R.id.wv_layout_order_view_wheel_time);
        plateWheel = orderPopupView.findViewById(R.id.wv_layout_order_view_wheel_plate);
    }

    private void bindOrderListeners() {
        orderOkView.setOnClickListener(popupClickListener);
        orderCancelView.setOnClickListener(popupClickListener);
    }

    /**
     * Fills both fee wheels with the same slot list and reprices on every change; it needs
     * priceView and both wheels, so it runs only after onFinishInflate has found them.
     */
    private void initTimeWheels() {
        timePicker = new WheelOptions<>(startWheel, endWheel);

        startWheel.setCyclic(false);
        endWheel.setCyclic(false);

        long startTimeMillis = 0;
        DecimalFormat decimalFormat = new DecimalFormat("00");


        // Builds 97 slots (i = 0 to 96 inclusive), so the list ends at 24:00. For example, i = 5
        // gives 75 minutes, which formats as hour "01" and minute "15".
        for (int i = 0; i <= 96; i++) {
            String hour = decimalFormat.format((int) (startTimeMillis / (1000 * 60 * 60)));
            String min = decimalFormat.format((int) (startTimeMillis % (1000 * 60 * 60) / (1000 * 60)));
            String timeSlot = getResources().getString(R.string.format_time, hour, min);
            startTimeMillis += 15 * 60 * 1000;
            timeSlots.add(timeSlot);
        }

        // calculatePrice returns -2 when the start is not before the end. In that case both
        // listeners move the end wheel to the slot after the start, clamped at index 96, and price
        // again. Any remaining negative result is shown as 0.
        timePicker.setPicker(timeSlots, timeSlots, new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                startIndex = index;
                startTime = timeSlots.get(index);
                double price = calculatePrice(startTime, endTime, parkRules);
                if (price == -2) {
                    // Example: if the start is moved to index 60 (15:00) while the end sits at 58,
                    // the end is reset to 61 (15:15) and the fee is computed for that quarter
                    // hour.
                    int newEndIndex = index == 96 ? 96 : index + 1;
                    timePicker.setCurrentItems(index, newEndIndex);
                    endTime = timeSlots.get(index == 96 ? index : index + 1);
                    price = calculatePrice(startTime, endTime, parkRules);
                }
                if (price < 0) {
                    price = 0;
                }
                priceView.setText(FormatUtil.formatTwoDecimals(price));
            }
        }, new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                endTime = timeSlots.get(index);
                double price = calculatePrice(startTime, endTime, parkRules);
                if (price == -2) {
                    // Uses the stored startIndex, because this listener only receives the end
                    // index.
                    int newEndIndex = startIndex == 96 ? 96 : startIndex + 1;
                    timePicker.setCurrentItems(startIndex, newEndIndex);
                    endTime = timeSlots.get(startIndex == 96 ? startIndex : startIndex + 1);
                    price = calculatePrice(startTime, endTime, parkRules);
                }
                if (price < 0) {
                    price = 0;
                }
                priceView.setText(FormatUtil.formatTwoDecimals(price));
            }
        });

        Calendar calendar = Calendar.getInstance();
        // Rounds the current time down to its quarter hour. For example, 14:37 is 877 minutes; 877
        // - 7 = 870, and 870 / 15 = 58, so the start is slot 58 (14:30) and the end is slot 59.
        int currentTime = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        int timeSlotIndex = (currentTime - currentTime % 15) / 15;
        startIndex = timeSlotIndex;
        timePicker.setCurrentItems(timeSlotIndex, timeSlotIndex == 96 ? 96 : timeSlotIndex + 1);
        startTime = timeSlots.get(timeSlotIndex);
        endTime = timeSlots.get(timeSlotIndex == 96 ? timeSlotIndex : timeSlotIndex + 1);
        // No rules are loaded yet at this point, so the price starts at zero rather than calling
        // calculatePrice, which would show a toast.
        priceView.setText(FormatUtil.formatTwoDecimals(0));
    }

    /**
     * Fills the popup's two wheels. It iterates carNumbers, so the list must already be created by
     * setParkInfo and normally filled by fetchCarNumbers.
     */
    private void initWheelData() {
        List<String> hours = new ArrayList<>();
        hours.add("半小时内到达");
        hours.add("1 小时内到达");
        timeWheel.setCyclic(false);
        timeWheel.setAdapter(new ArrayWheelAdapter<>(hours, hours.size()));
        timeWheel.setGravity(Gravity.CENTER);
        timeWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (index == 0) {
                    laterHours = "0.5";
                } else {
                    laterHours = "1";
                }
            }
        });

        List<String> numbers = new ArrayList<>();
        for (OrderBeanResponse.CarNumbersBean carNumber : carNumbers) {
            numbers.add(carNumber.getCar_number());
        }
        plateWheel.setCyclic(false);
        plateWheel.setAdapter(new ArrayWheelAdapter<>(numbers, numbers.size()));
        plateWheel.setGravity(Gravity.CENTER);
        plateWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Keeps selectedCar in step with the plate wheel; reserveCar sends this bean's
                // plate number.
                selectedCar = carNumbers.get(index);
            }
        });
    }

    /**
     * Configures a picker with only the hour and minute columns on; this layout is passed as its
     * OnTimeSelectListener, so a pick arrives in onTimeSelect.
     */
    private void initTimePicker() {
        Calendar selectedDate = Calendar.getInstance();
        TimePickerBuilder pvTime = new TimePickerBuilder(getContext(), this);
        pvTime.setType(new boolean[]{false, false, false, true, true, false});
        pvTime.setLabel("", "", "", "", "", "");
        pvTime.setCyclic(false);
        pvTime.setDividerColor(Color.DKGRAY);
        pvTime.setContentSize(21);
        pvTime.setDate(selectedDate);
        pvTime.setBgColor(0xFFFFFF);
        pvTime.setDecorView((ViewGroup) null);
        pvTime.build();
    }

    /**
     * Formats in 24-hour HH:mm using the default locale and time zone, with a new formatter per
     * call.
     */
    private String formatTime(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(date);
    }

    /**
     * Returns early if a popup is already showing, so repeated taps do not stack popups. Otherwise
     * it creates a new full-width popup at the bottom of the anchor's window, and clears the
     * screen shadow when the popup is dismissed.
     */
    private void showOrderPopup(View anchor) {
        if (orderPopup != null && orderPopup.isShowing()) {
            return;
        }
        orderPopup = new PopupWindow(orderPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Focusable together with a non-null background lets outside touches and the back key
        // dismiss the popup, which in turn fires the shadow-reset listener.
        orderPopup.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xFFFFFFFF);
        orderPopup.setBackgroundDrawable(dw);
        orderPopup.setAnimationStyle(R.style.popwindow_anim_style);
        orderPopup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        orderPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 当PopupWindow消失时,恢复其为原来的颜色
                if (shadowListener != null) {
                    shadowListener.onChangeShadow(false);
                }
            }
        });
        // The wheels are filled after the popup is shown, from the plates just loaded by
        // fetchCarNumbers.
        initWheelData();
        if (carNumbers.isEmpty()) {
            return;
        }
        // Seeds selectedCar from the wheel's current item, because the wheel's listener fires only
        // when the user scrolls it. With no plates, selectedCar is left as it was.
        selectedCar = carNumbers.get(plateWheel.getCurrentItem());
    }

    @TargetApi(23)
    private void bindListeners() {
        switchView.setOnClickListener(this);
        navigateView.setOnClickListener(this);
        detailNavigateView.setOnClickListener(this);
        parkRuleLayout.setOnClickListener(this);
        orderButton.setOnClickListener(this);
        remainNumLayout.setOnClickListener(this);

        // While a finger is on a fee wheel, the scroll view is told not to intercept, so vertical
        // drags turn the wheel instead of scrolling the panel. Interception is allowed again on
        // ACTION_UP.
        View.OnTouchListener fullScrollListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    popScrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                    popScrollView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        };

        // The brief strip and the scroll view both route to onTouch, which turns long vertical
        // swipes into switch clicks.
        parkInfoLayout.setOnTouchListener(this);
        popScrollView.setOnTouchListener(this);
        popScrollView.setScrollViewListener(this);

        startWheel.setOnTouchListener(fullScrollListener);
        endWheel.setOnTouchListener(fullScrollListener);
    }

    /**
     * Starts the reservation flow. Without a stored mobile number it shows a toast and opens
     * LoginActivity; otherwise it requests the user's plates for this lot and, on return_code 1,
     * opens the popup and turns the screen shadow on.
     */
    private void fetchCarNumbers(View anchor) {
        TransportConfig transportConfig = TransportConfig.getInstance(getContext());
        String isLogin = transportConfig.getMobile();
        if (TextUtils.isEmpty(isLogin)) {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.please_frist_login), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(getContext(), LoginActivity.class);
            getContext().startActivity(intent);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("action", "prereservecar");
        params.put("comid", String.valueOf(parkInfo.getId()));
        params.put("mobile", isLogin);

        // The query parameters are signed by UrlSigner into a GET URL for the car endpoint; the
        // same pattern is used by reserveCar.
        String url = UrlSigner.buildSignedUrl(ApiUrls.carInterUrl, params);
        Logger.logDebug("url:" + url);

        BaseRequest request = new ApiRequest<>(
                getContext(), url, OrderBeanResponse.class,
                new ResponseCallback<OrderBeanResponse>() {
                    @Override
                    public void onResponse(OrderBeanResponse obj) {
                        if (obj != null && obj.getReturn_code() == 1) {
                            // Replaces rather than appends, so the plate wheel always matches the
                            // latest response.
                            carNumbers.clear();
                            carNumbers.addAll(obj.getCar_numbers());
                            showOrderPopup(anchor);
                            if (shadowListener != null) {
                                shadowListener.onChangeShadow(true);
                            }
                        } else if (obj != null) {
                            Toast.makeText(getContext(), obj.getReturn_msg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onErrorResponse(String error) {
                        Logger.logError("error:" + error);
                        Toast.makeText(getContext(), "未获取到预约信息", Toast.LENGTH_SHORT).show();
                    }
                });
        request.setShowLoading(true);
        request.send();
    }

    /**
     * Sends the reservation for the selected plate and arrival window, and returns without a
     * request when no plate is selected. On return_code 1 it opens PayActivity with type 1, the
     * lot name and id, the plate bean and the confirmation response.
     */
    private void reserveCar() {
        TransportConfig transportConfig = TransportConfig.getInstance(getContext());
        String isLogin = transportConfig.getMobile();
        if (TextUtils.isEmpty(isLogin)) {
            Toast.makeText(getContext(), "请登录", Toast.LENGTH_SHORT).show();
        }
        if (selectedCar == null) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("action", "reservecar");
        params.put("comid", String.valueOf(parkInfo.getId()));
        params.put("mobile", isLogin);
        params.put("later", laterHours);
        params.put("car_number", selectedCar.getCar_number());

        String url = UrlSigner.buildSignedUrl(ApiUrls.carInterUrl, params);
        Logger.logDebug("url:" + url);

        BaseRequest request = new ApiRequest<>(
                getContext(), url, OrderConfirmResponse.class,
                new ResponseCallback<OrderConfirmResponse>() {
                    @Override
                    public void onResponse(OrderConfirmResponse obj) {
                        if (obj != null && obj.getReturn_code() == 1) {
                            Intent intent = new Intent(
                                    getContext(),
                                    PayActivity.class);
                            intent.putExtra("type", 1);
                            intent.putExtra("name", parkInfo.getName());
                            intent.putExtra("num", selectedCar);
                            intent.putExtra("data", obj);
                            intent.putExtra("park_id", parkInfo.getId());
                            getContext().startActivity(intent);
                        } else if (obj != null) {
                            Toast.makeText(getContext(), obj.getReturn_msg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onErrorResponse(String error) {
                        Logger.logError("error:" + error);
                        Toast.makeText(getContext(), "预约失败", Toast.LENGTH_SHORT).show();
                    }
                });
        request.setShowLoading(true);
        request.send();
    }

    /**
     * Copies parkInfo into both the brief and detail views, toggles the order and find-car entries
     * from the lot's flags, and records whether this lot matches the previous one so onClick can
     * reuse cached rules.
     */
    private void bindParkInfo() {
        if (parkInfo.getBook() == 1) {
            orderView.setVisibility(VISIBLE);
            orderButton.setVisibility(VISIBLE);
        } else {
            orderView.setVisibility(GONE);
            orderButton.setVisibility(GONE);
        }
        if (parkInfo.getFindCar() == 1) {
            findView.setVisibility(VISIBLE);
        } else {
            findView.setVisibility(GONE);
        }
        // Compared before lastParkId is overwritten; swapping these two steps would make
        // sameParkAsLast always true.
        if (lastParkId == parkInfo.getId()) {
            sameParkAsLast = true;
        } else {
            sameParkAsLast = false;
        }
        lastParkId = parkInfo.getId();

        DrawableTypeRequest<String> imageRequest = Glide.with(getContext()).load(parkInfo.getCom_info_pic());
        imageRequest.crossFade();
        imageRequest.centerCrop();
        imageRequest.placeholder(R.mipmap.ic_park_default_bg);
        imageRequest.error(R.mipmap.ic_park_default_bg);
        imageRequest.into(parkImageView);
        parkNameView.setText(parkInfo.getName());
        detailParkNameView.setText(parkInfo.getName());
        detailNumView.setText(getResources().getString(
                R.string.format_idle_park_num,
                parkInfo.getEmpty(),
                parkInfo.getTotal()));
        // viewType 0 shows only the total count, with "--" when the total is 0 or less, and a
        // generic price hint. It also hides the status badge and switch button, and onTouch
        // ignores swipes for it.
        if (parkInfo.getViewType() == 0) {
            numHintView.setText("车位数：");
            numView.setText(parkInfo.getTotal() > 0 ? parkInfo.getTotal() + "" : "--");
            referPriceView.setText(
                    getContext().getString(R.string.format_refer_price, "请参照现场计费规则"));
            remainNumLayout.setBackgroundResource(R.drawable.red_ring_black_background);

            statusView.setVisibility(INVISIBLE);
            switchView.setVisibility(INVISIBLE);
        } else {
            switchView.setVisibility(VISIBLE);
            numHintView.setText("空闲车位数：");
            statusView.setVisibility(VISIBLE);
            numView.setText(getResources().getString(R.string.format_idle_park_num,
                    parkInfo.getEmpty(),
                    parkInfo.getTotal()));
            // Status thresholds: with 50 spaces, 0 free is "none", 5 or more free (at least 10% of
            // 50 = 5.0) is idle with a green ring, and 1 to 4 free is tense with a yellow ring.
            if (parkInfo.getEmpty() == 0) {
                statusView.setBackgroundResource(R.mipmap.ic_park_status_no_bg);
                statusView.setText(R.string.str_none);
                remainNumLayout.setBackgroundResource(R.drawable.red_ring_black_background);
            } else if (parkInfo.getEmpty() >= parkInfo.getTotal() * 0.1f) {
                statusView.setBackgroundResource(R.mipmap.ic_park_status_free_bg);
                statusView.setText(R.string.str_park_idle);
                remainNumLayout.setBackgroundResource(R.drawable.green_ring_black_background);
            } else {
                statusView.setBackgroundResource(R.mipmap.ic_park_status_intense_bg);
                statusView.setText(R.string.str_park_tension);
                remainNumLayout.setBackgroundResource(R.drawable.yellow_ring_black_background);
            }
            referPriceView.setText(
                    getContext().getString(R.string.format_refer_price, parkInfo.getExpenseStandardSimple()));
        }
        addressView.setText(parkInfo.getAddr());
        detailAddressView.setText(parkInfo.getAddr());
        detailPeriodView.setText(
                getResources().getString(R.string.str_share_park_work_time3, parkInfo.getWorkday_starttime(),
                        parkInfo.getWorkday_endtime()));

        // Distances under 1000 are shown in metres. Otherwise they are shifted three decimal
        // places and rounded half-up to two; for example, 1234 becomes 1.234 and then 1.23 km.
        int distance = parkInfo.getDistance();
        String distanceText;
        if (distance < 1000) {
            distanceText = String.format(
                    getResources().getString(R.string.str_format_distance_m),
                    distance);
        } else {
            distanceKm = BigDecimal.valueOf(distance).movePointLeft(3);
            float kiloMeter = distanceKm.setScale(2, RoundingMode.HALF_UP).floatValue();
            distanceText = String.format(
                    getResources().getString(R.string.str_format_distance_km),
                    String.valueOf(kiloMeter));
        }
        distanceView.setText(distanceText);
        detailDistanceView.setText(distanceText);
    }

    /**
     * Returns 0 with a toast when rules or their first-day data are missing, and -2 when the start
     * label is not before the end label. Otherwise it returns the ParkFeeCalculator fee for the
     * two times given as milliseconds after midnight, passed through FormatUtil.roundDouble.
     * Callers treat any negative result as 0.
     */
    protected double calculatePrice(String chooseTime1, String chooseTime2, ParkRulesBean parkRule) {
        if (parkRule == null || parkRule.getFirstday() == null) {
            Toast.makeText(getContext(), R.string.please_first_obtain_park_rule, Toast.LENGTH_SHORT).show();
            return 0;
        }

        Logger.logError("chooseTime1:" + chooseTime1 + ",chooseTime2:" + chooseTime2);
        String[] chooseStartTime = chooseTime1.split(":");
        long chooseStartHour = 0;
        long chooseStartMinute = 0;
        chooseStartHour = Integer.parseInt(chooseStartTime[0]);
        chooseStartMinute = Integer.parseInt(chooseStartTime[1]);

        // Converts "HH:mm" to milliseconds since midnight. For example, "01:15" gives 1 *
        // 3,600,000 + 15 * 60,000 = 4,500,000.
        long chooseStartTimeLong = chooseStartHour * 60 * 60 * 1000 + chooseStartMinute * 60 * 1000;
        //获取选择开始时间时分秒毫秒
        //获取选择结束时间时分秒毫秒
        String[] chooseEndTime = chooseTime2.split(":");
        long chooseEndHour = 0;
        long chooseEndMinute = 0;
        chooseEndHour = Integer.parseInt(chooseEndTime[0]);
        chooseEndMinute = Integer.parseInt(chooseEndTime[1]);
        long chooseSSS = 0;
        long chooseEndTimeLong = chooseEndHour * 60 * 60 * 1000 + chooseEndMinute * 60 * 1000 + chooseSSS;

        // A plain string comparison orders times correctly because every label has two-digit
        // zero-padded fields, for example "09:45" < "10:00". The parsing above still runs first,
        // so malformed labels throw before this check.
        if (chooseTime1.compareTo(chooseTime2) >= 0) {
            return -2;
        }

        // 四舍五入
        double alF = ParkFeeCalculator.calculateFee(chooseStartTimeLong, chooseEndTimeLong,
                parkRule);

        return FormatUtil.roundDouble(alF);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        switchView = findViewById(R.id.iv_switch);
        TextView tagCarNum = findViewById(R.id.tag_car_num);
        parkInfoLayout = findViewById(R.id.fl_park_info);
        parkNameView = findViewById(R.id.tv_park_name);
        numView = findViewById(R.id.tv_num);
        numHintView = findViewById(R.id.tv_num_hint);
        statusView = findViewById(R.id.tv_park_status);
        distanceView = findViewById(R.id.tv_distance);
        addressView = findViewById(R.id.tv_address);
        navigateView = findViewById(R.id.iv_navigate);
        parkImageView = findViewById(R.id.iv_park);
        detailNumView = findViewById(R.id.tv_detail_num);
        // The font is loaded from the application context's assets and applied to the free-space
        // count and the price.
        Typeface typeface =
                Typeface.createFromAsset(TransportationApp.getContext().getAssets(), "fonts/DINCOND-REGULAR.OTF");
        detailNumView.setTypeface(typeface);
        detailParkNameView = findViewById(R.id.tv_detail_park_name);
        detailDistanceView = findViewById(R.id.tv_detail_distance);
        detailAddressView = findViewById(R.id.tv_detail_address);
        detailNavigateView = findViewById(R.id.iv_detail_navigate);
        detailPeriodView = findViewById(R.id.tv_detail_period);
        priceView = findViewById(R.id.tv_price);
        priceView.setTypeface(typeface);
        parkRuleLayout = findViewById(R.id.fl_park_rule);
        remainNumLayout = findViewById(R.id.ll_remain_park_num);
        startWheel = findViewById(R.id.options1);
        endWheel = findViewById(R.id.options2);
        referPriceView = findViewById(R.id.tv_refer_price);
        timePicker = new WheelOptions<>(startWheel, endWheel);
        orderView = findViewById(R.id.tv_sample_park_order);
        findView = findViewById(R.id.tv_sample_park_find);
        popScrollView = findViewById(R.id.sv_sample_around_park_layout_pop);
        orderButton = findViewById(R.id.btn_sample_around_park_layout_order);

        // Must run after all findViewById calls above, because both methods use startWheel,
        // endWheel, priceView and the listener target views.
        initTimeWheels();
        bindListeners();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_switch:
                // In the expanded state the click only runs the expandPanel animation. Otherwise
                // it runs collapsePanel and may first request fee rules; either way, expanded is
                // then flipped.
                if (expanded) {
                    briefAnimator.expandPanel(this, parkInfoLayout, switchView);
                } else {
                    boolean shouldObtainParkRule = false;
                    // Skips the request only when the same lot was bound twice in a row and rules
                    // are already held. With no lot bound (lastParkId 0) no request is made.
                    if (sameParkAsLast && parkRules != null) {
                        // 与上次点击同一泊位不再获取计费规则
                    } else if (lastParkId != 0) {
                        shouldObtainParkRule = true;
                    }
                    if (shouldObtainParkRule) {
                        presenter.requestParkRules(String.valueOf(lastParkId), true, new ParkRuleCallback<ParkRulesBean>() {
                            @Override
                            public void responseParkRule(ParkRulesBean re) {
                                // Guards against a response arriving when the price view is
                                // unavailable.
                                if (priceView == null) {
                                    return;
                                }
                                if (!TextUtils.isEmpty(re.getReturn_code()) && re.getReturn_code().equals("FAIL")) {
                                    String returnMsg = re.getReturn_msg();
                                    Toast.makeText(getContext(), returnMsg, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                parkRules = re;
                                // Prices a 15-minute stay from the current start, using the next
                                // slot clamped to the last index, so the shown fee reflects the
                                // new lot's rules at once.
                                endTime = timeSlots.get(Math.min(timeSlots.indexOf(startTime) + 1, timeSlots.size() - 1));
                                double price = calculatePrice(startTime, endTime, re);
                                if (price < 0) {
                                    price = 0;
                                }
                                priceView.setText(FormatUtil.formatTwoDecimals(price));
                            }

                            @Override
                            public void onParkRuleError(String re) {
                                Toast.makeText(getContext(), R.string.obtain_park_rule_fail, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    briefAnimator.collapsePanel(this, parkInfoLayout, switchView);
                }
                expanded = !expanded;
                break;
            case R.id.ll_remain_park_num:
                // Opens the lot's page in HtmlActivity with code 108, and only when the lot has a
                // non-empty URL.
                if (!TextUtils.isEmpty(parkInfo.getFlat_url())) {
                    HtmlActivity.launchActivity(getContext(), 108, parkInfo.getFlat_url());
                }
                break;
            case R.id.iv_detail_navigate:
            case R.id.iv_navigate:
                // Navigation and the rule area are both forwarded to the host with position -1;
                // the host can tell them apart by the view's id.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, parkInfo, -1);
                }
                break;
            case R.id.fl_park_rule:
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, parkInfo, -1);
                }
                break;

            case R.id.btn_sample_around_park_layout_order:
                fetchCarNumbers(view);
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Lots with viewType 0 get no swipe handling, and returning false leaves their touches to
        // the normal click path.
        if (parkInfo != null && parkInfo.getViewType() == 0) {
            return false;
        }
        // 监听手势滑动事件，从低向上滑动即切换entry视图
        switch (view.getId()) {
            case R.id.fl_park_info:
                // A finger lifted more than 300 px above where it went down counts as a switch
                // click. For example, down at 900 and up at 550 gives 350. Returning true consumes
                // ACTION_DOWN so that ACTION_UP is delivered here.
                if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    downRawY = motionEvent.getRawY();
                } else if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
                    upRawY = motionEvent.getRawY();
                    if (downRawY - upRawY > 300) {
                        onClick(switchView);
                    }
                }
                return true;
            case R.id.sv_sample_around_park_layout_pop:
                if (motionEvent.getActionMasked() == MotionEvent.ACTION_MOVE) {

                } else if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    downRawYScroll = motionEvent.getRawY();
                    scrollTopTouch = atScrollTop;
                } else if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
                    upRawYScroll = motionEvent.getRawY();
                    // The mirror gesture on the scroll view is a downward swipe of more than 300
                    // px that started at scroll offset 0; it triggers the same switch click.
                    if (scrollTopTouch && upRawYScroll - downRawYScroll > 300) {
                        onClick(switchView);
                    }
                }
            // The scroll-view case falls through to here, returning false so the scroll view still
            // receives every event for its own scrolling.
            default:
                return false;
        }
    }

    @Override
    public void onTimeSelect(Date date, View v) {
        TextView textView = (TextView) v;
        textView.setText(formatTime(date));
    }

    public void setListener(OnParkItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnScreenShadowListener(OnScreenShadowListener listener) {
        this.shadowListener = listener;
    }

    /**
     * Before the first layout the strip reports height 0, so it falls back to an unconstrained
     * measurement of the strip plus the switch button.
     */
    public int getBriefHeight() {
        if (parkInfoLayout.getHeight() == 0) {
            return getMeasuredBriefHeight();
        }
        return parkInfoLayout.getHeight() + switchView.getHeight();
    }

    public int getMeasuredBriefHeight() {
        return measureHeight(parkInfoLayout, true) + measureHeight(switchView, true);
    }

    /**
     * Runs the same animation that a switch click runs in the expanded state, then clears the
     * flag. When not expanded it does nothing.
     */
    public void collapse() {
        if (expanded) {
            briefAnimator.expandPanel(this, parkInfoLayout, switchView);
            expanded = false;
        }
    }

    public void expand() {
        briefAnimator.slideInPanel(this, parkInfoLayout, switchView);
    }

    public void hideInfoPanel() {
        briefAnimator.fadeOutPanel(this, parkInfoLayout);
    }

    /**
     * Each call clears cached rules and, for a non-null lot, creates a fresh plate list and
     * re-inflates the order popup view before binding. A null lot resets lastParkId to 0 and
     * leaves the views unchanged, so the next switch click fetches no rules.
     */
    public void setParkInfo(NaviManager presenter, ParkInfoBean parkInfo) {
        this.parkInfo = parkInfo;
        parkRules = null;
        this.presenter = presenter;
        if (parkInfo == null) {
            lastParkId = 0;
            return;
        }
        carNumbers = new ArrayList<>();
        initOrderView();
        bindOrderListeners();
        bindParkInfo();
    }

    public boolean isBriefShown() {
        return parkInfoLayout.isShown();
    }

    /**
     * Measures the view with an unspecified spec on the requested axis and 0 on the other. A raw
     * spec of 0 is itself UNSPECIFIED with size 0, so both axes are unconstrained; the result is
     * the view's natural height, or its width when height is false.
     */
    public static int measureHeight(View view, boolean height) {
        if (view == null) {
            return 0;
        }

        int h = 0;
        int w = 0;
        if (height) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED), 0);
            h = view.getMeasuredHeight();
        } else {
            view.measure(0, View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED));
            w = view.getMeasuredWidth();
        }
        if (height) {
            return h;
        } else {
            return w;
        }
    }

    @Override
    public void onScrollChanged(NestedScrollView nestedScrollView, int x, int y, int oldX, int oldY) {
        if (y == 0) {
            atScrollTop = true;
        } else {
            atScrollTop = false;
        }
    }

    /**
     * The host receives navigation and rule-area clicks together with the bound lot; position is
     * always -1 from this layout.
     */
    public interface OnParkItemClickListener {
        void onItemClick(View view, ParkInfoBean item, int position);
    }

    /**
     * Called with true when the order popup opens and with false when it is dismissed, so the host
     * can dim or restore the screen behind it.
     */
    public interface OnScreenShadowListener {
        void onChangeShadow(boolean isShow);
    }
}

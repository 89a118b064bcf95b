/*
 * Shows one charging station as a panel with a brief info area and a scrollable detail area that
 * holds a list of charge piles. setChargePointInfo fills every text view from a ChargePointInfo,
 * builds the pile adapter and then wires the click, touch and scroll listeners. loadDetail later
 * fetches fresh station detail and rewrites the counts and the pile list. Taps on the switch
 * button, upward swipes on the brief area and downward swipes from the top of the scroll view all
 * toggle the panel through onClick. The other taps are passed to a ChargeItemClickListener
 * together with the current station. setChargePointInfo must run with a non-null station before
 * loadDetail, updateStationCounts or any click, because these read chargePointInfo and
 * equipmentAdapter.
 */
package com.telvator.yixingqd.ui.weight;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.TransportationApp;
import com.telvator.yixingqd.account.PanelAnimator;
import com.telvator.yixingqd.util.FormatUtil;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.session.TransportConfig;
import com.telvator.yixingqd.adapter.ChargePileAdapter;
import com.telvator.yixingqd.model.bean.ChargePointInfo;
import com.telvator.yixingqd.model.bean.ChargePointInfoBean;
import com.telvator.yixingqd.net.ApiRequest;
import com.telvator.yixingqd.net.ResponseCallback;
import com.telvator.yixingqd.net.UrlSigner;

import java.util.HashMap;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.M)
public class SampleChargePointLayout extends LinearLayout implements
		View.OnClickListener, ChargePileAdapter.OnItemClickListener,
		View.OnTouchListener, CollideScrollView.ScrollViewListener {
	private ImageView switchButton;
	private FrameLayout infoLayout;

	private TextView nameText;
	private TextView numText;
	private TextView statusText;
	private TextView fastChargeText;
	private TextView slowChargeText;

	private TextView distanceText;
	private TextView addressText;
	private ImageView navigateButton;
	private ImageView chargeImage;
	private LinearLayout remainParkLayout;

	private TextView stationTypeText;
	private TextView detailNumText;
	private TextView detailOperatorView;
	private TextView detailNameText;
	private TextView detailDistanceText;
	private TextView detailAddressText;
	private ImageView detailNavigateButton;
	private TextView remainFastText;
	private TextView remainSlowText;
	private TextView qrCodeText;
	private TextView priceText;
	private TextView descriptionText;
	private RecyclerView recyclerView;
	private ChargePileAdapter equipmentAdapter;
	private ChargePointInfo chargePointInfo;
	private int totalCount;
	private int availableCount;
	/**
	 * Holds the detail request still in flight, so that a newer request or a new station can
	 * cancel it first.
	 */
	private ApiRequest<ChargePointInfoBean> pendingRequest;
	/**
	 * Flipped on each toggle in onClick. It picks which PanelAnimator call runs next and whether
	 * detail is reloaded.
	 */
	private boolean expanded;
	private ChargeItemClickListener itemClickListener;
	private StatusChangeListener statusChangeListener;

	private CollideScrollView scrollView;
	/**
	 * Raw screen Y positions of a gesture on the brief area, recorded on down and up to measure an
	 * upward swipe.
	 */
	private float touchEndY = 0;
	private float touchDownY = 0;

	/**
	 * Raw Y positions of a gesture on the scroll view. They are read together with wasAtTop to
	 * detect a downward swipe that started at the top.
	 */
	private float scrollEndY = 0;
	private float scrollDownY = 0;
	private boolean wasAtTop = true;
	/**
	 * Set by onScrollChanged: true only while the scroll offset is 0. wasAtTop copies it at
	 * ACTION_DOWN, so the check at ACTION_UP uses the position where the swipe began.
	 */
	private boolean atTop = true;
	private boolean scrollTracking = false;

	private PanelAnimator panelAnimator = new PanelAnimator();

	public SampleChargePointLayout(Context context) {
		this(context, null);
	}

	public SampleChargePointLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SampleChargePointLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Views are looked up by id from this layout's inflated children. The fields are null
		// until this runs, so no setter may be called before inflation finishes.
		SampleChargePointLayout chargePointLayout = (SampleChargePointLayout) findViewById(R.id.ll_charge_root);
		switchButton = (ImageView) findViewById(R.id.iv_switch);
		infoLayout = (FrameLayout) findViewById(R.id.fl_charge_info);
		nameText = (TextView) findViewById(R.id.tv_charge_name);
		numText = (TextView) findViewById(R.id.tv_charge_num);
		statusText = (TextView) findViewById(R.id.tv_charge_status);
		fastChargeText = (TextView) findViewById(R.id.tv_fast_charge);
		slowChargeText = (TextView) findViewById(R.id.tv_slow_charge);
		distanceText = (TextView) findViewById(R.id.tv_distance);
		addressText = (TextView) findViewById(R.id.tv_address);
		navigateButton = (ImageView) findViewById(R.id.iv_navigate);
		chargeImage = (ImageView) findViewById(R.id.iv_charge);
		remainParkLayout = (LinearLayout) findViewById(R.id.ll_remain_park_num);
		detailNumText = (TextView) findViewById(R.id.tv_charge_detail_num);
		TextView detailFastCharge = (TextView) findViewById(R.id.tv_detail_fast_charge);
		TextView detailslowCharge = (TextView) findViewById(R.id.tv_detail_slow_charge);
		detailNameText = (TextView) findViewById(R.id.tv_detail_charge_name);
		detailDistanceText = (TextView) findViewById(R.id.tv_detail_distance);
		detailAddressText = (TextView) findViewById(R.id.tv_detail_address);
		detailNavigateButton = (ImageView) findViewById(R.id.iv_detail_navigate);
		remainFastText = (TextView) findViewById(R.id.tv_remain_fast_charge_num);
		remainSlowText = (TextView) findViewById(R.id.tv_remain_slow_charge_num);
		qrCodeText = (TextView) findViewById(R.id.tv_qrcode);
		priceText = (TextView) findViewById(R.id.tv_charge_price);
		descriptionText = (TextView) findViewById(R.id.tv_charge_description);
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		scrollView = (CollideScrollView) findViewById(R.id.scrollView);
		stationTypeText = (TextView) findViewById(R.id.tv_station);
		detailOperatorView = (TextView) findViewById(R.id.tv_detail_charge_org);
		String fontPath = "fonts/DINCOND-REGULAR.OTF";
		// The font from the app assets is applied only to detailNumText.
		Typeface typeface = Typeface.createFromAsset(
				TransportationApp.getContext().getAssets(), fontPath);
		detailNumText.setTypeface(typeface);

		// the list sits inside the scroll view, so it must not scroll itself
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(
				getContext()) {
			@Override
			public boolean canScrollVertically() {
				return false;
			}
		};
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(layoutManager);

		DividerItemDecoration itemDecoration = new DividerItemDecoration(
				getContext(), 1,
				getResources().getDrawable(R.drawable.recycler_gray_divider));
		itemDecoration.setHeight(1);
		recyclerView.addItemDecoration(itemDecoration);
	}

	public void setListener(ChargeItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public void setOnChargePointStatusChanged(StatusChangeListener listener) {
		this.statusChangeListener = listener;
	}

	/**
	 * Called at the end of each setChargePointInfo, because it needs equipmentAdapter to exist.
	 * Calling it again simply sets the same listeners again.
	 */
	private void bindListeners() {
		switchButton.setOnClickListener(this);
		navigateButton.setOnClickListener(this);
		detailNavigateButton.setOnClickListener(this);
		qrCodeText.setOnClickListener(this);
		priceText.setOnClickListener(this);
		descriptionText.setOnClickListener(this);
		equipmentAdapter.setOnItemClickListener(this);
		infoLayout.setOnTouchListener(this);
		scrollView.setOnTouchListener(this);
		scrollView.setScrollViewListener(this);
	}

	/**
	 * Derives the totals from the AC and DC counts and picks a status. No free piles gives "none".
	 * At least 10% free gives "idle", and anything else gives "tension". Example: with 20 piles in
	 * total, 2 free gives 2 >= 2.0, which is idle, and 1 free is tension. With 0 piles in total
	 * the first branch is taken.
	 */
	private void refreshStatus() {
		totalCount = chargePointInfo.getAc() + chargePointInfo.getDc();
		availableCount = chargePointInfo.getAcable()
				+ chargePointInfo.getDcable();
		detailNumText.setText(getResources().getString(
				R.string.format_idle_park_num, availableCount, totalCount));
		numText.setText(getResources().getString(
				R.string.format_idle_park_num, availableCount, totalCount));
		if (availableCount == 0) {
			statusText.setBackgroundResource(R.mipmap.ic_park_status_no_bg);
			statusText.setText(R.string.str_none);
			remainParkLayout
					.setBackgroundResource(R.drawable.red_ring_black_background);
		} else if (availableCount >= totalCount * 0.1f) {
			statusText.setBackgroundResource(R.mipmap.ic_park_status_free_bg);
			statusText.setText(R.string.str_park_idle);
			remainParkLayout
					.setBackgroundResource(R.drawable.green_ring_black_background);
		} else {
			statusText
					.setBackgroundResource(R.mipmap.ic_park_status_intense_bg);
			statusText.setText(R.string.str_park_tension);
			remainParkLayout
					.setBackgroundResource(R.drawable.yellow_ring_black_background);
		}
		// The fast label is hidden when the station has no DC piles, and the slow label when it
		// has no AC piles. The remaining-count texts are still set in both cases.
		if (chargePointInfo.getDc() == 0) {
			fastChargeText.setVisibility(GONE);
		} else {
			fastChargeText.setVisibility(VISIBLE);
		}
		remainFastText
				.setText(getResources().getString(R.string.format_remain_charge_num,
						chargePointInfo.getDcable(), chargePointInfo.getDc()));
		if (chargePointInfo.getAc() == 0) {
			slowChargeText.setVisibility(GONE);
		} else {
			slowChargeText.setVisibility(VISIBLE);
		}
		remainSlowText
				.setText(getResources().getString(R.string.format_remain_charge_num,
						chargePointInfo.getAcable(), chargePointInfo.getAc()));
	}

	/**
	 * Before layout the brief area reports a height of 0, so the height is measured instead of
	 * read.
	 */
	public int getBriefHeight() {
		if (infoLayout.getHeight() == 0) {
			return getMeasuredBriefHeight();
		}
		return infoLayout.getHeight() + switchButton.getHeight();
	}

	public int getMeasuredBriefHeight() {
		// Both views are measured with an unspecified width and a zero spec for height, which
		// MeasureSpec treats as UNSPECIFIED. Each therefore reports the height it wants.
		return measureViewHeight(infoLayout, true)
				+ measureViewHeight(switchButton, true);
	}

	@Override
	public void onClick(View v) {
		// Every case except iv_switch forwards the tapped view and the current station with status
		// -1, so the listener tells the actions apart by the view's id.
		switch (v.getId()) {
		case R.id.tv_qrcode:
			if (itemClickListener != null) {
				itemClickListener.onItemClick(v, chargePointInfo, -1);
			}
			break;
		case R.id.iv_switch:
			// When expanded is false, the collapse animation runs, the scroll view returns to the
			// top and detail reloads with the loading indicator shown. When it is true, only the
			// expand animation runs. The flag flips in both cases.
			if (expanded) {
				panelAnimator.expandPanel(this, infoLayout, switchButton);
			} else {
				panelAnimator.collapsePanel(this, infoLayout, switchButton);
				scrollView.smoothScrollTo(0, 0);
				loadDetail(true);
			}
			expanded = !expanded;
			break;
		case R.id.iv_navigate:
		case R.id.iv_detail_navigate:
			if (itemClickListener != null) {
				itemClickListener.onItemClick(v, chargePointInfo, -1);
			}
			break;
		case R.id.tv_charge_price:
			if (itemClickListener != null) {
				itemClickListener.onItemClick(v, chargePointInfo, -1);
			}
			break;
		case R.id.tv_charge_description:
			if (itemClickListener != null) {
				itemClickListener.onItemClick(v, chargePointInfo, -1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(View view, int position) {
		if (itemClickListener != null) {
			// The pile position travels in the view's tag, because the listener's status argument
			// is fixed at -1.
			view.setTag(position);
			itemClickListener.onItemClick(view, chargePointInfo, -1);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.fl_charge_info:
			// a swipe up of more than 300px on the brief panel toggles it
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				// Returning true here consumes the whole gesture on the brief area, so it gets no
				// other touch handling.
				touchDownY = event.getRawY();
			} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				touchEndY = event.getRawY();
				// Raw Y grows downward, so a positive down-minus-up value means the finger moved
				// up. For example, down at 900 and up at 550 gives 350, which is over 300, so the
				// panel toggles.
				if (touchDownY - touchEndY > 300) {
					onClick(switchButton);
				}
			}
			return true;
		case R.id.scrollView:
			// a swipe down of more than 300px started at the top toggles the panel
			if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
				float moveY = event.getRawY();
			} else if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				scrollDownY = event.getRawY();
				scrollTracking = true;
				wasAtTop = atTop;
			} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				scrollEndY = event.getRawY();
				// This needs a down seen on the scroll view, a start at scroll offset 0 and a
				// downward travel of more than 300px. For example, down at 200 and up at 560 while
				// at the top toggles the panel. Returning false lets the scroll view still scroll
				// normally.
				if (scrollTracking && wasAtTop && scrollEndY - scrollDownY > 300) {
					onClick(switchButton);
					scrollTracking = false;
				}
			}
			return false;
		default:
			return false;
		}
	}

	public void hideInfoPanel() {
		panelAnimator.fadeOutPanel(this, infoLayout);
	}

	public void showInfoPanel() {
		panelAnimator.expandPanel(this, infoLayout, switchButton);
	}


	public void collapseInfoPanel() {
		panelAnimator.slideInPanel(this, infoLayout, switchButton);
	}

	public boolean isInfoVisible() {
		return infoLayout.isShown();
	}

	@Override
	public void onScrollChanged(NestedScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		if (y == 0) {
			atTop = true;
		} else {
			atTop = false;
		}
	}

	/**
	 * The request carries the station id and the user id from TransportConfig, and is signed into
	 * a URL by UrlSigner. The loading argument only controls whether ApiRequest shows its loading
	 * indicator.
	 */
	public void loadDetail(boolean loading) {
		HashMap<String, String> param = new HashMap<>();
		param.put("action", "chargeDetail");
		param.put("stationId", chargePointInfo.getStation_id());
		param.put("uin", TransportConfig.getInstance(getContext()).getUid());
		String url = UrlSigner.buildSignedUrl(ApiUrls.chargeUrl, param);
		Logger.logDebug("url:" + url);
		// Any earlier request is cancelled before it is replaced, so only the newest request stays
		// referenced in pendingRequest.
		if (pendingRequest != null) {
			pendingRequest.cancel();
		}
		pendingRequest = new ApiRequest<>(getContext(), url,
				ChargePointInfoBean.class,
				new ResponseCallback<ChargePointInfoBean>() {
					@Override
					public void onResponse(ChargePointInfoBean response) {
						// Only the first element of the response data is used. An empty or null
						// list leaves the stored station unchanged but still redraws from it
						// below.
						if (response.getData() != null
								&& response.getData().size() > 0) {
							int count = (chargePointInfo.getAcable() + chargePointInfo
									.getDcable());
							int updateCount = response.getData().get(0)
									.getAcable()
									+ response.getData().get(0).getDcable();
							// The listener fires only when the new free total is non-zero and
							// differs from the current one. It receives the new counts.
							if (statusChangeListener != null
									&& updateCount != 0 && updateCount != count) {
								statusChangeListener.onStatusChange(
										chargePointInfo.getStation_id(),
										response.getData().get(0).getAcable(),
										response.getData().get(0).getDcable());
							}
							// The equipment list is replaced, so a new adapter is built, and the
							// item listener must be registered on it again. Otherwise pile taps on
							// the new list would not reach this view.
							chargePointInfo.setEquipment(response.getData()
									.get(0).getEquipment());
							equipmentAdapter = new ChargePileAdapter(getContext(),
									chargePointInfo.getEquipment());
							equipmentAdapter.setOnItemClickListener(SampleChargePointLayout.this);
							recyclerView.setAdapter(equipmentAdapter);
							chargePointInfo.setAc(response.getData().get(0)
									.getAc());
							chargePointInfo.setAcable(response.getData().get(0)
									.getAcable());
							chargePointInfo.setDc(response.getData().get(0)
									.getDc());
							chargePointInfo.setDcable(response.getData().get(0)
									.getDcable());
						}
						// Both the success and error paths redraw the status and notify the
						// adapter. This relies on equipmentAdapter having been created by
						// setChargePointInfo.
						refreshStatus();
						equipmentAdapter.notifyDataSetChanged();
					}

					@Override
					public void onErrorResponse(String error) {
						refreshStatus();
						equipmentAdapter.notifyDataSetChanged();
					}
				});
		// A timeout of 10000 is set before send, together with the loading flag, so both are in
		// place when the request goes out.
		pendingRequest.setTimeout(10000);
		pendingRequest.setShowLoading(loading);
		pendingRequest.send();
	}

	public void setChargePointInfo(ChargePointInfo chargePointInfo) {
		// The old request is cancelled and cleared first, so a response for the previous station
		// cannot redraw this one.
		if (pendingRequest != null) {
			pendingRequest.cancel();
			pendingRequest = null;
		}
		this.chargePointInfo = chargePointInfo;
		// A null station is stored and logged, and the method returns before any view or listener
		// is touched.
		if (chargePointInfo == null) {
			Logger.logDebug("ChargePointInfo:" + chargePointInfo);
			return;
		}
		nameText.setText(this.chargePointInfo.getStation_name());
		addressText.setText(this.chargePointInfo.getAddress());
		detailAddressText.setText(this.chargePointInfo.getAddress());
		String distance = FormatUtil.formatDistance(this.chargePointInfo
				.getDistance());
		distanceText.setText(distance);
		detailDistanceText.setText(distance);
		chargeImage.setImageResource(R.mipmap.ic_charge_default_bg);
		detailNameText.setText(this.chargePointInfo.getStation_name());
		if (TextUtils.isEmpty(this.chargePointInfo.getOperatorName())) {
			detailOperatorView.setVisibility(GONE);
		} else {
			detailOperatorView.setVisibility(VISIBLE);
			detailOperatorView.setText(chargePointInfo.getOperatorName());
		}
		stationTypeText.setVisibility(VISIBLE);
		// Station type codes 1, 50 and 255 each have their own label. Every other value falls back
		// to the special-station label.
		if (this.chargePointInfo.getStation_type() == 1) {
			stationTypeText.setText(R.string.charge_public_station);
		} else if (this.chargePointInfo.getStation_type() == 50) {
			stationTypeText.setText(R.string.charge_station);
		} else if (this.chargePointInfo.getStation_type() == 255) {
			stationTypeText.setText(R.string.charge_other_station);
		} else {
			stationTypeText.setText(R.string.charge_special_station);
		}
		Map<String, String> electricity = null;
		// The first 3 characters of the electricity fee and the first 4 of the service fee are
		// skipped before parsing into key-value maps. If a string is empty or not longer than that
		// prefix, its map stays null. For example, a 3-character electricity fee yields a null
		// map, which is passed on to summarizeRates.
		if (!TextUtils.isEmpty(chargePointInfo.getElectricity_fee())
				&& chargePointInfo.getElectricity_fee().length() > 3) {
			String elecFee = chargePointInfo.getElectricity_fee().substring(3);
			electricity = FormatUtil.parseKeyValueMap(elecFee);
		}
		Map<String, String> serv = null;
		if (!TextUtils.isEmpty(chargePointInfo.getService_fee())
				&& chargePointInfo.getService_fee().length() > 4) {
			String servFee = chargePointInfo.getService_fee().substring(4);
			serv = FormatUtil.parseKeyValueMap(servFee);
		}
		String price = FormatUtil.summarizeRates(electricity, serv);
		priceText.setText(getResources().getString(R.string.str_charge_price,
				price));
		// The status is drawn from the counts in the given info. Fresh counts arrive only when
		// loadDetail runs, for example on the switch tap.
		refreshStatus();
		equipmentAdapter = new ChargePileAdapter(getContext(),
				this.chargePointInfo.getEquipment());
		recyclerView.setAdapter(equipmentAdapter);
		// Listeners are bound last, because bindListeners registers this view on the adapter
		// created just above.
		bindListeners();
	}

	/**
	 * Ignored unless the id matches the shown station. The total counts stay as they were, and
	 * only the free AC and DC counts change before the redraw. The id must be non-null, and a
	 * station must have been set.
	 */
	public void updateStationCounts(String id, int ableCount, int dableCount) {
		if (id.equals(chargePointInfo.getStation_id())) {
			this.chargePointInfo.setAcable(ableCount);
			this.chargePointInfo.setDcable(dableCount);
			refreshStatus();
		}
	}

	/**
	 * Despite its name, the flag only chooses the result. When it is true, width is unspecified
	 * and the measured height is returned. When it is false, height is unspecified and the
	 * measured width is returned. A null view gives 0.
	 */
	public static int measureViewHeight(View view, boolean horizontal) {
		if (view == null) {
			return 0;
		}
		if (horizontal) {
			view.measure(android.view.View.MeasureSpec.makeMeasureSpec(0,
					android.view.View.MeasureSpec.UNSPECIFIED), 0);
			return view.getMeasuredHeight();
		} else {
			view.measure(0,
					android.view.View.MeasureSpec.makeMeasureSpec(0,
							android.view.View.MeasureSpec.UNSPECIFIED));
			return view.getMeasuredWidth();
		}
	}

	/**
	 * Every call from this class passes -1 as status. A pile tap is recognised by the position
	 * stored in the view's tag.
	 */
	public interface ChargeItemClickListener {
		void onItemClick(View view, ChargePointInfo info, int status);
	}

	/**
	 * Called from loadDetail with the station id and the newly fetched free AC and DC counts, only
	 * when their sum is non-zero and differs from the current one.
	 */
	public interface StatusChangeListener {
		void onStatusChange(String chargeId, int acable, int dcable);
	}
}

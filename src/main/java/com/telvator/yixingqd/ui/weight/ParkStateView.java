/*
 * Clickable parking card that shows one of three panels for the parking state and opens the
 * matching screen when tapped. setParkStatus stores the status and switches panel visibility;
 * onClick reads that same status to pick the target screen. bindPlateInfo fills the plate number
 * and elapsed time and keeps the order, berth and car number that onClick passes to the order
 * detail screen. startDiffuse and stopDiffuse show or hide the diffuse view only while the parked
 * panel is visible. A user who is not logged in is sent to login whatever the status.
 */
package com.telvator.yixingqd.ui.weight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.session.TransportConfig;
import com.telvator.yixingqd.model.bean.PlateInfo;
import com.telvator.yixingqd.ui.activity.LoginActivity;
import com.telvator.yixingqd.ui.activity.ParkMapActivity;
import com.telvator.yixingqd.ui.activity.ParkOrderDetailActivity;
import com.telvator.yixingqd.ui.activity.PlateBindActivity;
import com.telvator.yixingqd.util.FormatUtil;

/**
 * 模块名称：ParkStateView
 */
public class ParkStateView extends FrameLayout implements View.OnClickListener {

    /**
     * 停车状态，默认是非法值-1，0表示空闲，1表示停车中
     */
    private int parkStatus = -1;

    /**
     * 当前停车状态提示语
     */
    private RelativeLayout parkNoneView;

    /**
     * Panel views found in initViews; setParkStatus keeps exactly one of the three panels visible
     * for statuses 0, 1 and 3.
     */
    private TextView usedTimeText;
    private RelativeLayout noBindView;
    private RelativeLayout usedParkView;
    private DiffuseView diffuseView;
    private PlateNumView plateNumView;

    //---------------当前已停车数据
    private String orderId;
    private String berthNumber;
    private String carNumber;

    public ParkStateView(Context context) {
        this(context, null);
    }

    public ParkStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParkStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflating with this as root attaches the layout to the FrameLayout, so the lookups below
        // search this view's own children.
        View view = inflate(getContext(), R.layout.view_park_state, this);
        parkNoneView = (RelativeLayout) view.findViewById(R.id.tv_park_none);
        usedTimeText = (TextView) view.findViewById(R.id.tv_used_time);
        noBindView = (RelativeLayout) view.findViewById(R.id.tv_none_bind);
        usedParkView = (RelativeLayout) view.findViewById(R.id.ll_park_used);
        diffuseView = (DiffuseView) view.findViewById(R.id.diffuse_view);
        plateNumView = (PlateNumView) view.findViewById(R.id.tv_car_num);
        usedTimeText=(TextView) view.findViewById(R.id.tv_used_time);

        //设置点击事件
        setOnClickListener(this);
    }

    /**
     * 停止扩散动画
     */
    public void stopDiffuse() {
        // Hides the diffuse view only when both the parked panel and the diffuse view are visible;
        // every other case leaves it as it is.
        if (usedParkView == null || usedParkView.getVisibility() != VISIBLE) {
            return;
        }

        if (diffuseView == null || diffuseView.getVisibility() != VISIBLE) {
            return;
        }

        diffuseView.setVisibility(GONE);
    }

    /**
     * 初始化布局参数
     */
    public void initLayoutParams() {
        // Full width and a height from the y48 dimension, set as LinearLayout parameters.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getContext().getResources().getDimensionPixelOffset(R.dimen.y48));
        setLayoutParams(layoutParams);
    }

    /**
     * 开始扩散动画
     */
    public void startDiffuse() {
        if (null == usedParkView || usedParkView.getVisibility() != VISIBLE) {
            return;
        }

        // Shows the diffuse view only if it is GONE, so an INVISIBLE diffuse view stays hidden.
        if (null == diffuseView || diffuseView.getVisibility() != GONE) {
            return;
        }

        diffuseView.setVisibility(VISIBLE);
    }

    /**
     * 功能:则获取当前停车状态
     * <p/>
     * 返回类型：int 停车状态
     */
    public int getParkStatus() {
        return parkStatus;
    }

    @Override
    public void onClick(View v) {
        // Paths other than login cast the context to Activity to start the screen for result with
        // request code 2, so this view needs an Activity context.
        Intent intent;
        // The login check runs before the status is read, so a user who is not logged in never
        // reaches the status-based screens.
        if (!TransportConfig.getInstance(getContext()).isLoggedIn()) {
            intent = new Intent(getContext(), LoginActivity.class);
            getContext().startActivity(intent);
            return;
        }

        // Status 3 and any unmatched value, including the default -1, open plate binding.
        if (parkStatus == 3) {
            intent = new Intent(getContext(), PlateBindActivity.class);
        } else if (parkStatus == 0) {
            intent = new Intent(getContext(), ParkMapActivity.class);
        } else if (parkStatus == 1) {
            intent = new Intent(getContext(), ParkOrderDetailActivity.class);
            intent.putExtra("orderId",orderId);
            intent.putExtra("berthN",berthNumber);
            // orderId, berthNumber and carNumber hold whatever the last bindPlateInfo stored, and
            // are null if it never ran.
            intent.putExtra("carNum", FormatUtil.addMiddleDot(carNumber));
        } else {
            intent = new Intent(getContext(), PlateBindActivity.class);
        }
        ((Activity) getContext()).startActivityForResult(intent, 2);
    }

    /**
     * 功能：设置停车状态
     * <p/>
     * 参数：@param parkStatus 停车状态，-1表示非法；0表示空闲；1表示停车中；3表示未绑定车牌
     * <p/>
     * 返回类型：void
     */
    public void setParkStatus(int parkStatus) {
        this.parkStatus = parkStatus;

        // Values other than 0, 1 and 3 are stored but leave panel visibility unchanged.
        if (parkStatus == 3) {//未绑定车辆
            noBindView.setVisibility(VISIBLE);
            parkNoneView.setVisibility(GONE);
            usedParkView.setVisibility(GONE);
        } else if (parkStatus == 0) {//空闲状态
            noBindView.setVisibility(GONE);
            parkNoneView.setVisibility(VISIBLE);
            usedParkView.setVisibility(GONE);
        } else if (parkStatus == 1) {//停车状态
            noBindView.setVisibility(GONE);
            parkNoneView.setVisibility(GONE);
            usedParkView.setVisibility(VISIBLE);
        }
    }

    /**
     * 功能:则绑定车牌信息
     * <p/>
     * 参数：@param plateInfo 车牌信息
     * <p/>
     * 返回类型：void 该方法无返回值
     */
    public void bindPlateInfo(PlateInfo plateInfo) {
        if (plateInfo == null) {
            return;
        }
        plateNumView.setPlateNum(plateInfo.getCar_number());
        // Splits the total by 60, so 125 gives minPart 2 and secPart 5 for the format_park_time
        // string.
        int usedTime = plateInfo.getPark_time();
        int minPart = usedTime / 60;
        int secPart = usedTime % 60;
        usedTimeText.setText(getResources().getString(R.string.format_park_time, minPart, secPart));
        // Kept so onClick can pass them to the order detail screen.
        orderId = plateInfo.getOrderid();
        carNumber = plateInfo.getCar_number();
        berthNumber = plateInfo.getBerthnumber();
    }

   
}

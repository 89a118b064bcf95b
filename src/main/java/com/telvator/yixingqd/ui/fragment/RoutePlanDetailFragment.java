/*
 * Shows one public-transit route plan passed in through the fragment arguments. The route goes in
 * with newInstance and comes back out in onCreateView. It then fills a title made of the ride
 * segments' vehicle names, plus an info line: duration, total distance and walking distance. Taps
 * on the image view go to an outside listener set through setOnIconClickListener, if one is set.
 */
package com.telvator.yixingqd.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.route.TransitRouteLine;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.util.FormatUtil;

/**
 * 公交详情的fragment
 *
 */

public class RoutePlanDetailFragment extends Fragment implements View.OnClickListener{
    private TextView mTitleView;
    private TextView mInfoView;
    private ImageView mImageView;
    private TransitRouteLine mData;

    /**
     * Turns a duration in seconds into a short text. Values up to 60 stay as seconds, so 45 gives
     * "45s". Values from 61 to 3600 become whole minutes, so 3600 gives "60分". Values above 3600
     * give hours plus minutes, so 3725 gives "1小时2分". Minutes are dropped when the leftover is 60
     * seconds or less, so 3630 gives "1小时".
     */
    private String formatDuration(int duration){
        String durationStr;
        if (duration > 60){
            if (duration > 3600){
                int hourDuration = duration / 3600;
                durationStr = hourDuration + "小时";
                int minuteDuration = duration % 3600;
                if (minuteDuration > 60){
                    durationStr = durationStr + (minuteDuration / 60) + "分";
                }
            } else {
                durationStr = duration / 60 + "分";
            }
        } else {
            durationStr = duration + "s";
        }
        return durationStr;

    }

    /**
     * Needs initView to have run first, because setData writes straight into the views. Without
     * arguments nothing is shown.
     */
    private void initData() {
        Bundle bundle = this.getArguments();
        if (bundle != null){
            mData = bundle.getParcelable("data");
            setData();
        }
    }
    private void initView(View view) {
        mTitleView = (TextView)view.findViewById(R.id.tv_layout_route_plan_detail_title);
        mInfoView = (TextView)view.findViewById(R.id.tv_layout_route_plan_detail_info);
        mImageView = (ImageView)view.findViewById(R.id.iv_layout_route_plan_detail_trans);
    }

    /**
     * Stores the route under the "data" key, which initData reads back.
     */
    public static RoutePlanDetailFragment newInstance(TransitRouteLine data) {
        Bundle args = new Bundle();
        args.putParcelable("data", data);
        RoutePlanDetailFragment fragment = new RoutePlanDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setData(){
        if (mData != null){
            int walkDistance = 0;
            //选择设置标题
            if (mData.getAllStep() != null && mData.getAllStep().size() > 0) {
                String title = "";
                for (TransitRouteLine.TransitStep step : mData.getAllStep()){
                    if (step == null){
                        continue;
                    }
                    if (step.getStepType() == TransitRouteLine.TransitStep.TransitRouteStepType.WAKLING){
                        //如果是步行的，记录步行距离
                        walkDistance += step.getDistance();
                    } else {
                        //如果是地铁或者公交
                        if (TextUtils.isEmpty(title)){
                            //如果是第一个title
                            title = step.getVehicleInfo().getTitle();
                        } else {
                            //如果不是第一个title
                            title = title + " > " + step.getVehicleInfo().getTitle();
                        }
                    }
                }
                // The title is only set when the step list is non-empty; otherwise the view keeps
                // its layout text.
                mTitleView.setText(title);
            }
            //时间
            String time = formatDuration(mData.getDuration());
            //距离
            String distance = FormatUtil.formatDistance(String.valueOf(mData.getDistance()));
            // When there are no walking steps, walkDistance stays 0 and is still formatted and
            // shown.
            mInfoView.setText(time + " · " + distance + " · 步行" + FormatUtil.formatDistance(String.valueOf(walkDistance)));

        }
    }
    private void setListener(){
        mImageView.setOnClickListener(this);
    }

    public interface onIconClickLisener{
        public void onIconClick(View v);
    }

    /**
     * When this is null, image clicks are ignored.
     */
    public onIconClickLisener mLisener;
    @Override
    public void onClick(View v) {
        if (mLisener != null){
            mLisener.onIconClick(v);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //inflate
        View view = inflater.inflate(R.layout.layout_route_plan_detail_layout, container, false);
        // Order matters here: the views must exist before initData fills them, and setListener
        // needs mImageView.
        initView(view);
        //加载Data
        initData();
        //setListener
        setListener();
        return view;
    }

    public void setOnIconClickListener(onIconClickLisener lisener){
        this.mLisener = lisener;
    }
}

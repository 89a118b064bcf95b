/*
 * Lists bus routes on top of BaseRecyclerAdapter. Each row is filled in convert with the route
 * name, the end-station text and the first real-time arrival entry. Tapping a row opens
 * RouteRealTimeActivity for that route. The row's BusInfoBean is stored in the item view's tag, so
 * one shared listener serves every row.
 */
package com.telvator.yixingqd.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.model.bean.BusListResponse;
import com.telvator.yixingqd.model.bean.RecyclerViewHolder;
import com.telvator.yixingqd.ui.activity.RouteRealTimeActivity;

import java.util.List;

public class BusStopAdapter extends BaseRecyclerAdapter<BusListResponse.BusInfoBean> {

    public BusStopAdapter(Context context, List<BusListResponse.BusInfoBean> datas) {
        super(context, datas);
    }

    /**
     * Shared by all rows; it takes the bean from the tag set in convert, not from a captured
     * position.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            BusListResponse.BusInfoBean mInfoBean = (BusListResponse.BusInfoBean)v.getTag();
            RouteRealTimeActivity.openActivity(mContext,mInfoBean);
        }
    };
    @Override
    public void convert(RecyclerViewHolder holder, int position, BusListResponse.BusInfoBean data) {
        holder.setText(R.id.tv_item_bus_stop_list_name,data.getRouteName());
        TextView spaceNumView = (TextView) holder.getView(R.id.tv_item_bus_stop_list_num);

        // With no real-time entries, the count shows a waiting message in black and the time line
        // is hidden.
        if(data.getRealtimeInfoList()==null|| data.getRealtimeInfoList().size()<=0){
            spaceNumView.setText("等待发车");
            spaceNumView.setTextColor(mContext.getResources().getColor(R.color.black_343434));
            holder.setText(R.id.tv_item_bus_stop_list_time,"未拿到实时信息");
            holder.setVisibility(R.id.tv_item_bus_stop_list_time,View.GONE);
        }else{
            List <BusListResponse.BusInfoBean.RealtimeInfoBean> realTimeInfoList = data.getRealtimeInfoList();
            // Only the first real-time entry is shown. A null first entry leaves the count and
            // time views as a recycled row last had them.
            BusListResponse.BusInfoBean.RealtimeInfoBean realtimeInfoBean = realTimeInfoList.get(0);
            if(realtimeInfoBean!=null){
                // Fewer than 3 stops away turns the count yellow, e.g. 2 shows "2站" in yellow.
                if(realtimeInfoBean.getSpaceNum()<3){
                    spaceNumView.setTextColor(mContext.getResources().getColor(R.color.yellow_ff9936));
                }else{
                    spaceNumView.setTextColor(mContext.getResources().getColor(R.color.black_343434));
                }
                spaceNumView.setText(realtimeInfoBean.getSpaceNum()+"站");
                int timeInt = realtimeInfoBean.getRunTime();
                // A run time of zero or less hides the time line instead of showing 0 minutes.
                if(timeInt > 0){
                    holder.setText(R.id.tv_item_bus_stop_list_time,"约"+realtimeInfoBean.getRunTime()+"分钟");
                    holder.setVisibility(R.id.tv_item_bus_stop_list_time,View.VISIBLE);
                }else{
                    holder.setText(R.id.tv_item_bus_stop_list_time,"未拿到实时信息");
                    holder.setVisibility(R.id.tv_item_bus_stop_list_time,View.GONE);
                }
            }
        }
        holder.setText(R.id.tv_item_bus_stop_list_direction,data.getEndStaInfo());
        holder.itemView.setTag(data);
        holder.itemView.setOnClickListener(itemClickListener);

    }

    @Override
    public int getItemLayoutId(int position) {
        // Every position uses the same row layout.
        return R.layout.item_bus_stop_detail_list;
    }
}

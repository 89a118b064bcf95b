/*
 * Lists charging orders in a ListView, one row per ChargeOrder. Each row shows the station name,
 * total cost, start time, elapsed duration and a status badge. Rows reuse their views through
 * ChargeOrderViewHolder kept in the view tag. The order_stat string is mapped first to a status
 * number, then to a label and a color code that picks the badge background and text color.
 */
package com.telvator.yixingqd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.model.bean.ChargeOrder;
import com.telvator.yixingqd.util.DateFormatter;
import com.telvator.yixingqd.util.FormatUtil;

import java.util.ArrayList;

public class ChargeOrderAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<ChargeOrder> orderList;

    public ChargeOrderAdapter(Context context,ArrayList<ChargeOrder> list){
        this.context = context;
        this.orderList = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null or empty list reports zero rows.
        return (orderList != null && orderList.size()> 0) ?orderList.size():0;
    }

    @Override
    public Object getItem(int i) {
        return orderList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup  group) {
        ChargeOrderViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_charge_order, group, false);
            holder = new ChargeOrderViewHolder();
            holder.parkNameText = (TextView) convertView.findViewById(R.id.tv_park_name);
            holder.totalText = (TextView) convertView.findViewById(R.id.tv_total);
            holder.durationText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.stateText = (TextView) convertView.findViewById(R.id.tv_state);
            holder.createTimeText = (TextView) convertView.findViewById(R.id.tv_create_time);
            convertView.setTag(holder);
        } else {
            holder = (ChargeOrderViewHolder) convertView.getTag();
        }
        ChargeOrder orderInfo = orderList.get(i);

        holder.parkNameText.setText(orderInfo.station_name);

        // The total is electricity money plus service money, e.g. 12.5 + 3.0 = 15.5. It is
        // formatted and then placed into the R.string.amount format string.
        String amount = FormatUtil.formatTwoDecimals(orderInfo.elec_money + orderInfo.service_money);
        holder.totalText.setText(String.format(context.getString(R.string.amount),amount));
        holder.createTimeText.setText(DateFormatter.formatTimestamp(orderInfo.start_time));

        // start_time and end_time are in seconds and are scaled to milliseconds before
        // formatDuration.
        long stratTime = orderList.get(i).start_time*1000L;
        long endTime;
        // An end time of zero or less means the order is still open. The duration then runs to the
        // current clock and grows on each rebind.
        if(orderList.get(i).end_time<=0L){
            endTime = System.currentTimeMillis();
        }else{
            endTime = orderList.get(i).end_time*1000L;
        }
        String durationString = DateFormatter.formatDuration(String.valueOf(stratTime),String.valueOf(endTime));
        holder.durationText.setText(durationString);

        int status = -1; //状态
        String state= orderList.get(i).order_stat;

        // A null state is switched on as an empty string, which avoids a NullPointerException in
        // the string switch; it falls through to status -1.
        switch (state == null ? "" : state){
            case "1":
                status = 0;
                break;
            case "2":
                status = 1;
                break;
            case "3":
                status = 2;
                break;
            case "4":
                status = 3;
                break;
            case "5":
                status = 4;
                break;
        }
        String stateString;
        int stateCode; //0-red 1-blue 2-gray
        // States "1" to "3" show as charging in blue. "4", "5", null and any unknown state fall to
        // ended in gray, so stateString and stateCode are always assigned.
        switch (status) {
            case 0:
            case 1:
            case 2:
                stateString = "充电中";
                stateCode = 1;
                break;
            case 3:
            case 4:
            default:
                stateString = "已结束";
                stateCode = 2;
                break;
        }
        holder.stateText.setText(stateString);
        switch (stateCode) {
            case 0:
                holder.stateText.setBackgroundResource(R.drawable.bg_half_circle_red);
                holder.stateText.setTextColor(context.getResources().getColor(R.color.red_fa4a4a));
                break;
            case 1:
                holder.stateText.setBackgroundResource(R.drawable.bg_half_circle_blue);
                holder.stateText.setTextColor(context.getResources().getColor(R.color.blue_01a7e1));
                break;
            case 2:
                holder.stateText.setBackgroundResource(R.drawable.bg_half_circle_gray);
                holder.stateText.setTextColor(context.getResources().getColor(R.color.gray_b5b5b5));
                break;
        }
        // Padding is reapplied after the background because setBackgroundResource can replace it
        // with the drawable's padding.
        holder.stateText.setPadding(
                context.getResources().getDimensionPixelOffset(R.dimen.dp_5),
                context.getResources().getDimensionPixelOffset(R.dimen.dp_3),
                context.getResources().getDimensionPixelOffset(R.dimen.dp_5),
                context.getResources().getDimensionPixelOffset(R.dimen.dp_3));

        return convertView;
    }

    /**
     * Caches the five text views of a row.
     */
    private class ChargeOrderViewHolder {
        TextView parkNameText;
        TextView totalText;
        TextView durationText;
        TextView createTimeText;
        TextView stateText;
    }
}

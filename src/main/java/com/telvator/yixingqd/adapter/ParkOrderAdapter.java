/*
 * Binds orders to rows that show either a parking order (type 0) or a reservation (any other
 * type). Each row has a plate, park name, a time, a duration or spot number, an amount and a
 * colored status badge. In selection mode each row also shows a checkbox whose state is written
 * back to the order's isSelect flag, and unchecking one posts an ARREARAGE_REFRESH event on the
 * default EventBus. Rows reuse ParkOrderViewHolder instances stored in the view tag.
 */
package com.telvator.yixingqd.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.event.EventMessage;
import com.telvator.yixingqd.util.DateFormatter;
import com.telvator.yixingqd.util.FormatUtil;
import com.telvator.yixingqd.model.bean.ParkOrderBean;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ParkOrderAdapter extends BaseAdapter {
    /**
     * Controls whether getView shows each row's checkbox and restores its checked state.
     */
    private boolean selectionMode = false;
    /**
     * One event object is reused for every post; only its type is set before posting.
     */
    EventMessage refreshEvent = new EventMessage();
    private Context context;
    private ArrayList<ParkOrderBean> orders;
    private LayoutInflater inflater;
    private SimpleDateFormat dateFormat;

    public ParkOrderAdapter(Context context, ArrayList<ParkOrderBean> orders) {
        this.context = context;
        this.orders = orders;
        inflater = LayoutInflater.from(context);
        // Used only for reservation arrival times; parking order dates are shown from their own
        // string.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    @Override
    public int getCount() {
        // A null list and an empty list both count as zero rows.
        return (orders == null || orders.size() <= 0) ? 0 : orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ParkOrderViewHolder holder;
        View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_park_order, parent, false);
            holder = new ParkOrderViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ParkOrderViewHolder) convertView.getTag();
        }

        // The old listener is removed before setChecked. Otherwise, restoring this row's state on
        // a recycled checkbox would fire the previous row's listener and overwrite that order's
        // isSelect.
        holder.checkBox.setOnCheckedChangeListener(null);
        if (selectionMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(orders.get(position).isSelect);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        holder.parkNameView.setText(orders.get(position).parkName);
        holder.plateView.setText(FormatUtil.addMiddleDot(orders.get(position).plateNum));
        // status stays "" and colorType stays 0 when no branch below matches, for example with an
        // empty or unknown state, so the badge is empty but red.
        String status = "";
        int colorType = 0;//0红色 1蓝色 2灰色

        // Type 0 is a parking order; every other type is shown as a reservation.
        if (orders.get(position).type == 0) {
            holder.timeTypeView.setText(R.string.arrival_time);
            holder.signView.setVisibility(View.GONE);
            // Keeps the first 16 characters, so a "yyyy-MM-dd HH:mm:ss" value drops ":ss". Shorter
            // values are shown as they are.
            if (!TextUtils.isEmpty(orders.get(position).date) && orders.get(position).date.length() >= 16)
                holder.arriveTimeView.setText(orders.get(position).date.substring(0, 16));
            else
                holder.arriveTimeView.setText(orders.get(position).date);
            holder.contentView.setText("停车时长");
            long start = 0, end = 0;
            // createTime is in seconds and becomes milliseconds. It is read only when createTime is
            // non-empty. Otherwise start stays 0 and the duration shows the "0秒" default.
            if (!TextUtils.isEmpty(orders.get(position).createTime)) {
                start = Long.parseLong(orders.get(position).createTime) * 1000;
            }

            // An empty or "0" endTime marks an order still in progress, so its duration runs until
            // now. For example, createTime "100" and endTime "160" give start 100000 and end
            // 160000 ms, and both are passed as strings to DateFormatter.formatDuration.
            if (TextUtils.isEmpty(orders.get(position).endTime) || "0".equals(orders.get(position).endTime)) {
                end = System.currentTimeMillis();
            } else {
                end = Long.parseLong(orders.get(position).endTime) * 1000;
            }

            String timeDValue = "0秒";
            // start is above 0 only when createTime held a positive value.
            if (start > 0) {
                timeDValue = DateFormatter.formatDuration(String.valueOf(start), String.valueOf(end));
            }

            holder.stopTimeView.setText(timeDValue);

            holder.rightContentView.setText("停车金额");
            String totalValue = "0.00";
            // total is parsed as a double and shown with two decimals; an empty value shows
            // "0.00".
            if (!TextUtils.isEmpty(orders.get(position).total)) {
                totalValue = FormatUtil.formatTwoDecimals(Double.parseDouble(orders.get(position).total));
            }
            holder.totalView.setText(totalValue + "元");

            if (!TextUtils.isEmpty(orders.get(position).state)) {
                // States 1 and 7 both read as paid. States 2 and 5 are red, 3 and 4 are gray, and
                // 0, 1, 6 and 7 are blue.
                switch (orders.get(position).state) {
                    case "0":
                        status = "未支付";
                        colorType = 1;
                        break;
                    case "1":
                        status = "已支付";
                        colorType = 1;
                        break;
                    case "2":
                        status = "已逃单";
                        colorType = 0;
                        break;
                    case "3":
                        status = "已取消";
                        colorType = 2;
                        break;
                    case "4":
                        status = "已退款";
                        colorType = 2;
                        break;
                    case "5":
                        status = "已欠费";
                        colorType = 0;
                        break;
                    case "6":
                        status = "未结算";
                        colorType = 1;
                        break;
                    case "7":
                        status = "已支付";
                        colorType = 1;
                        break;
                }
            }
        } else {
            holder.timeTypeView.setText(R.string.arrival_order_time);
            holder.signView.setVisibility(View.VISIBLE);
            // arriveTime holds seconds, and multiplying by 1000 gives the milliseconds that
            // dateFormat expects.
            holder.arriveTimeView.setText(dateFormat.format(Long.valueOf(orders.get(position).arriveTime) * 1000));
            holder.contentView.setText("预约车位号");
            holder.stopTimeView.setText(orders.get(position).plotNo);
            holder.rightContentView.setText("预约金额");

            String fees = "0.00";
            if (!TextUtils.isEmpty(orders.get(position).money)) {
                fees = FormatUtil.formatTwoDecimals(Double.parseDouble(orders.get(position).money));
            }
            holder.totalView.setText(fees + "元");

            int type = -1;
            // The status string is first mapped to 0–3. Any other value keeps -1, matches no
            // branch below and leaves an empty red badge.
            switch (orders.get(position).status) {
                case "0":
                    type = 0;
                    break;
                case "1":
                    type = 1;
                    break;
                case "2":
                    type = 2;
                    break;
                case "3":
                    type = 3;
                    break;
            }

            if (type == 0) {
                status = "未入场";
                colorType = 1;
            } else if (type == 1) {
                status = "已入场";
                colorType = 1;
            } else if (type == 2) {
                status = "已取消";
                colorType = 2;
            } else if (type == 3) {
                status = "已完成";
                colorType = 1;
            }
        }

        holder.stateView.setText(status);
        switch (colorType) {
            case 0:
                holder.stateView.setBackgroundResource(R.drawable.bg_half_circle_red);
                holder.stateView.setTextColor(context.getResources().getColor(R.color.red_fa4a4a));
                break;
            case 1:
                holder.stateView.setBackgroundResource(R.drawable.bg_half_circle_blue);
                holder.stateView.setTextColor(context.getResources().getColor(R.color.blue_01a7e1));
                break;
            case 2:
                holder.stateView.setBackgroundResource(R.drawable.bg_half_circle_gray);
                holder.stateView.setTextColor(context.getResources().getColor(R.color.gray_b5b5b5));
                break;
        }
        // Padding is set after the background, since changing the background resource can replace
        // the view's padding with the drawable's own.
        holder.stateView.setPadding(context.getResources().getDimensionPixelOffset(R.dimen.dp_5),
                context.getResources().getDimensionPixelOffset(R.dimen.dp_3),
                context.getResources().getDimensionPixelOffset(R.dimen.dp_5),
                context.getResources().getDimensionPixelOffset(R.dimen.dp_3));


        // Attached after the checked state is restored, so only later user changes reach it; it
        // writes to the order at the position this row was bound to.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                orders.get(position).isSelect = isChecked;

                // Only unchecking posts the refresh; checking just updates the flag.
                if(!isChecked){
                    refreshEvent.type = EventMessage.EventType.ARREARAGE_REFRESH;
                    EventBus.getDefault().post(refreshEvent);
                }


            }

        });


        return view;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds one row's views, looked up once when the row is inflated.
     */
    private class ParkOrderViewHolder {
        TextView plateView;
        TextView parkNameView;
        TextView arriveTimeView;
        TextView totalView;
        TextView stopTimeView;
        TextView timeTypeView;
        TextView stateView;
        TextView signView;
        TextView contentView;
        TextView rightContentView;
        CheckBox checkBox;

        public ParkOrderViewHolder(View view) {
            plateView = (TextView) view.findViewById(R.id.tv_Plate);
            parkNameView = (TextView) view.findViewById(R.id.tv_park_name);
            arriveTimeView = (TextView) view.findViewById(R.id.tv_arrive_time);
            totalView = (TextView) view.findViewById(R.id.tv_total);
            stopTimeView = (TextView) view.findViewById(R.id.tv_stop_time);
            timeTypeView = (TextView) view.findViewById(R.id.tv_time_type);
            stateView = (TextView) view.findViewById(R.id.tv_state);
            signView = (TextView) view.findViewById(R.id.tv_item_order_sign);
            contentView = (TextView) view.findViewById(R.id.tv_item_park_order_content);
            rightContentView = (TextView) view.findViewById(R.id.tv_item_park_order_right_content);
            checkBox =  (CheckBox) view.findViewById(R.id.checkbox);

        }
    }
}

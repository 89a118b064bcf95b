/*
 * Feeds a ListView with one row per ArrearageBean, showing plate, park name, arrival time, amount
 * still owed, parking duration and a colored status badge. Rows reuse their views through an
 * ArrearageViewHolder kept in the view tag. An edit mode, switched by setEditMode, shows a
 * checkbox on each row. In that mode, tapping a row flips the bean's isSelect flag in the list,
 * redraws the list and posts an ARREARAGE_REFRESH event on the default EventBus carrying the row
 * position. The adapter holds the caller's list directly rather than a copy, so a change made
 * through either reference is seen by both.
 */
package com.telvator.yixingqd.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.event.EventMessage;
import com.telvator.yixingqd.model.bean.ArrearageBean;
import com.telvator.yixingqd.util.DateFormatter;
import com.telvator.yixingqd.util.FormatUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ArrearageAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<ArrearageBean> arrearageList;
    /**
     * Read on every getView call, so changing it only affects rows once the list redraws them.
     */
    private boolean editMode=false; //是否为编辑模式
    /**
     * A single EventMessage instance is reused and overwritten for every selection post.
     */
    EventMessage eventMessage =new EventMessage();

    public ArrearageAdapter(Context context, ArrayList<ArrearageBean> list) {
        this.context = context;
        arrearageList = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null or empty list reports zero rows, so getView is never asked to bind from it.
        return (arrearageList != null && arrearageList.size() > 0) ? arrearageList.size() : 0;
    }


    @Override
    public Object getItem(int position) {
        return arrearageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ArrearageViewHolder holder;
        // Only a fresh view needs inflating and view lookups; a recycled view brings its holder
        // back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_park_order, parent, false);
            holder = new ArrearageViewHolder();

            holder.plateText = (TextView) convertView.findViewById(R.id.tv_Plate);
            holder.chargeLabelText = (TextView) convertView.findViewById(R.id.tv_item_park_order_right_content);
            holder.parkNameText = (TextView) convertView.findViewById(R.id.tv_park_name);
            holder.arriveTimeText = (TextView) convertView.findViewById(R.id.tv_arrive_time);
            holder.totalText = (TextView) convertView.findViewById(R.id.tv_total);
            holder.stopTimeText = (TextView) convertView.findViewById(R.id.tv_stop_time);
            holder.timeTypeText = (TextView) convertView.findViewById(R.id.tv_time_type);
            holder.stateText = (TextView) convertView.findViewById(R.id.tv_state);
            holder.signText = (TextView) convertView.findViewById(R.id.tv_item_order_sign);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);

            convertView.setTag(holder);
        } else {
            holder = (ArrearageViewHolder) convertView.getTag();
        }
        ArrearageBean arrearageBean = arrearageList.get(position);
        // In edit mode the checkbox mirrors isSelect; otherwise it is GONE. The selection lives in
        // the beans, so it survives switching modes.
        if (editMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(arrearageBean.isSelect);
        } else {
            holder.checkBox.setVisibility(View.GONE);

        }

        // These views are set to fixed values on every bind, so a recycled row never shows another
        // screen's sign or labels.
        holder.signText.setVisibility(View.GONE);
        holder.parkNameText.setText(arrearageBean.parkName);
        holder.plateText.setText(FormatUtil.addMiddleDot(arrearageBean.plateNum));
        holder.arriveTimeText.setText(DateFormatter.formatTimestamp(arrearageBean.createTime));
        holder.chargeLabelText.setText("需缴金额");

        // An empty or null prePay or coupon_amount counts as 0; a non-numeric string makes
        // Double.valueOf throw NumberFormatException.
        double prepay = TextUtils.isEmpty(arrearageList.get(position).prePay) ? 0 : Double.valueOf(arrearageList.get(position).prePay);
        double couponAmount = TextUtils.isEmpty(arrearageList.get(position).coupon_amount) ? 0 : Double.valueOf(arrearageList.get(position).coupon_amount);

        double total = Double.parseDouble(TextUtils.isEmpty(arrearageList.get(position).total) ? "0" : arrearageList.get(position).total);
        // Amount owed is total minus prepay minus coupon. For example, total "30", prePay "10" and
        // coupon_amount "5" give 15, shown with the 元 suffix. The result goes negative if prepay
        // and coupon together exceed total.
        double needToPay = total - prepay - couponAmount;

        holder.totalText.setText(FormatUtil.formatTwoDecimals(needToPay) + "元");

        holder.timeTypeText.setText("到达时间");

        // createTime is in seconds and is scaled to milliseconds; a null or non-numeric value
        // makes Long.parseLong throw.
        long arriveTime = Long.parseLong(arrearageBean.createTime)*1000L;
        long leaveTime;
        // A missing end time, including the literal text "null", is treated as still ongoing. The
        // duration then runs up to the current clock and grows each time the row is rebound.
        if (arrearageBean.endTime == null || "".equals(arrearageBean.endTime) || "null".equals(arrearageBean.endTime)) {
            leaveTime = System.currentTimeMillis();
        } else {
            leaveTime = Long.parseLong(arrearageBean.endTime) * 1000L;
        }
        String parkingTimeString = DateFormatter.formatDuration(String.valueOf(arriveTime),String.valueOf(leaveTime));
        holder.stopTimeText.setText(parkingTimeString);


        // Maps the state string to an internal status number, e.g. "1" becomes 2 and "7" becomes
        // 1; a null or unlisted state keeps -1.
        int status = -1; //状态
        String state= arrearageList.get(position).state;
        switch (state == null ? "" : state){
            case "0":
                status =0;
                break;
            case "1":
                status = 2;
                break;
            case "2":
                status = 5;
                break;
            case "3":
                status = 3;
                break;
            case "4":
                status = 4;
                break;
            case "5":
                status = 6;
                break;
            case "6":
                status = 7;
                break;
            case "7":
                status = 1;
                break;
        }
        String stateString = "";
        int stateCode = 0; //0-red 1-blue 2-gray

        // The status picks the label and a color code. For status -1 no case matches, which leaves
        // an empty label and color code 0, the red style.
        switch (status) {
            case 0:
                stateString = "未支付";
                stateCode = 1;
                break;
            case 1:
            case 2:
                stateString = "已支付";
                stateCode = 1;
                break;
            case 3:
                stateString = "已取消";
                stateCode = 2;
                break;
            case 4:
                stateString = "已退款";
                stateCode = 2;
                break;
            case 5:
                stateString = "已逃单";
                stateCode = 0;
                break;
            case 6:
                stateString = "已欠费";
                stateCode = 0;
                break;
            case 7:
                stateString = "未结算";
                stateCode = 1;
                break;
        }
        holder.stateText.setText(stateString);
        // Each branch sets both the background drawable and the text color, so a recycled view
        // does not keep the previous row's badge style.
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

        // Padding is applied after the background because setBackgroundResource can replace it
        // with the drawable's own padding.
        holder.stateText.setPadding(
                context.getResources().getDimensionPixelOffset(R.dimen.dp_5),
                context.getResources().getDimensionPixelOffset(R.dimen.dp_3),
                context.getResources().getDimensionPixelOffset(R.dimen.dp_5),
                context.getResources().getDimensionPixelOffset(R.dimen.dp_3));
        // The listener is rebuilt on every bind so that it captures this row's position.
        if (editMode){
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (arrearageList.get(position).isSelect) {
                        arrearageList.get(position).isSelect = false;
                    } else {
                        arrearageList.get(position).isSelect = true;
                    }
                    // Redraws every row so the checkbox reflects the toggled flag, then posts the
                    // shared event with arg1 set to this row's position.
                    notifyDataSetChanged();
                    eventMessage.type = EventMessage.EventType.ARREARAGE_REFRESH;
                    eventMessage.arg1 = position;
                    EventBus.getDefault().post(eventMessage);
                }
            });
        } else {
            // Clearing the listener alone would leave the view clickable, because
            // setOnClickListener marks a view clickable. A row recycled from edit mode is
            // therefore made unclickable explicitly.
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
        }
        return convertView;
    }

    /**
     * Does not refresh the list itself. Visible rows only show or hide their checkboxes after the
     * caller triggers a redraw such as notifyDataSetChanged.
     */
    public void setEditMode(boolean mode) {
        editMode = mode;
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    private class ArrearageViewHolder  {
        TextView signText;
        TextView plateText;
        TextView chargeLabelText;
        TextView parkNameText;
        TextView arriveTimeText;
        TextView stopTimeText;
        TextView timeTypeText;
        TextView totalText;
        TextView stateText;
        CheckBox checkBox;
    }

}

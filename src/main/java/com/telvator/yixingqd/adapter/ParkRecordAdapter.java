/*
 * Shows parking orders as selectable rows with the park name, plate, the amount paid after any
 * coupon, the end time and a card-type label. Tapping a row flips the order's isSelect flag,
 * refreshes all rows and posts an invoice-refresh event on the default EventBus with the tapped
 * position. Binding also writes default values back into the orders when the coupon amount or type
 * is empty.
 */
package com.telvator.yixingqd.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.event.EventMessage;
import com.telvator.yixingqd.util.FormatUtil;
import com.telvator.yixingqd.model.bean.ParkRecordBean;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/*
1.构造函数进行数据初始化
2.getItemCount()获取item数量
3.onCreatViewHolder()方法进行view的绑定和ViewHolder的创建，并返回ViewHolder
4.onBindViewHolder()将数据和挖件进行绑定
 */
public class ParkRecordAdapter extends RecyclerView.Adapter<ParkRecordAdapter.ParkRecordViewHolder> {

    /**
     * The caller's list is used directly; the selection flags and the defaults filled in during
     * binding change the caller's order objects.
     */
    private ArrayList<ParkRecordBean.Order> orders;
    private Context context;

    /**
     * One event object is reused for every tap; each post changes its type and arg1 fields in
     * place.
     */
    EventMessage selectEvent = new EventMessage();

    public ParkRecordAdapter(ArrayList<ParkRecordBean.Order> orders, Context context) {
        this.orders = orders;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    @Override
    public ParkRecordViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ParkRecordViewHolder holder = new ParkRecordViewHolder(LayoutInflater.from(context).inflate(R.layout.item_park_record, viewGroup, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(ParkRecordViewHolder viewHolder, final int position) {
        ParkRecordBean.Order order = orders.get(position);

        viewHolder.nameText.setText(order.parkName);
        viewHolder.plateText.setText(FormatUtil.addMiddleDot(order.plateNum));

        // An empty coupon becomes "0" and is saved on the order, so the coupon parse below does
        // not fail on an empty string.
        if (TextUtils.isEmpty(order.coupon_amount)){
            order.coupon_amount= "0";
        }
        double couponAmount = Double.valueOf(order.coupon_amount);

        String amountStr;
        // With no coupon, only the full total is shown and the struck-through original amount is
        // hidden.
        if (TextUtils.isEmpty(order.coupon_amount) || couponAmount==0){
            amountStr = FormatUtil.formatTwoDecimals(Double.parseDouble(order.total));
            viewHolder.oldAmountText.setVisibility(View.GONE);
        } else {
            // With a coupon, the amount shown is the total minus the coupon; a total of 20 and a
            // coupon of 5 give 15 before formatting, and the 20 is shown struck through beside it.
            amountStr = FormatUtil.formatTwoDecimals(Double.parseDouble(order.total)-couponAmount);

            viewHolder.oldAmountText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.oldAmountText.setText(context.getResources().getString(R.string.str_format_pay_money, FormatUtil.formatTwoDecimals(Double.parseDouble(order.total))));
            viewHolder.oldAmountText.setVisibility(View.VISIBLE);
        }

        // The amount is shown in bold and colored, followed by the yuan unit.
        String tempString = "<font color=#01a7e1><b>"+amountStr+"</b></font>元";
        viewHolder.amountText.setText(Html.fromHtml(tempString));

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        String endTime = TextUtils.isEmpty(order.endTime)?"0":order.endTime;
        // endTime is in seconds and multiplied by 1000 for Date; an empty value becomes 0, the
        // Unix epoch.
        String endTimeStr = sdf.format(new Date(Long.valueOf(endTime)*1000));
        viewHolder.dateText.setText(endTimeStr);

        viewHolder.checkBox.setChecked(orders.get(position).isSelect);
        // The tap flips the flag for the position bound here, then notifyDataSetChanged redraws
        // every checkbox from the flags.
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(orders.get(position).isSelect){
                    orders.get(position).isSelect=false;
                }else{
                    orders.get(position).isSelect=true;
                }
                notifyDataSetChanged();

                //刷新发票按钮状态
                selectEvent.type = EventMessage.EventType.INVOICE_SELECT_REFRESH;
                selectEvent.arg1 = position;
                EventBus.getDefault().post(selectEvent);
            }
        });

        // An empty type becomes "0" and is saved on the order, so the switch below gets a
        // non-empty value and hides the label.
        if (TextUtils.isEmpty(orders.get(position).type)) {
            orders.get(position).type = "0";
        }
        // Codes 1 to 5 map to day, month, quarter, year and half-year cards; note that 4 is year
        // and 5 is half-year. Any other code hides the label.
        switch (orders.get(position).type) {
            case "1":
                viewHolder.labelText.setText("日卡");
                viewHolder.labelText.setVisibility(View.VISIBLE);
                break;
            case "2":
                viewHolder.labelText.setText("月卡");
                viewHolder.labelText.setVisibility(View.VISIBLE);
                break;
            case "3":
                viewHolder.labelText.setText("季卡");
                viewHolder.labelText.setVisibility(View.VISIBLE);
                break;
            case "5":
                viewHolder.labelText.setText("半年卡");
                viewHolder.labelText.setVisibility(View.VISIBLE);
                break;
            case "4":
                viewHolder.labelText.setText("年卡");
                viewHolder.labelText.setVisibility(View.VISIBLE);
                break;
            default:
                viewHolder.labelText.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Looks up each row's views once when the holder is created, so binding does not search the
     * layout again.
     */
    class ParkRecordViewHolder extends RecyclerView.ViewHolder {

        TextView nameText, dateText, plateText, amountText, oldAmountText, labelText;
        CheckBox checkBox;
        LinearLayout itemLayout;

        public ParkRecordViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_park_name);
            dateText = (TextView) itemView.findViewById(R.id.tv_date);
            plateText = (TextView) itemView.findViewById(R.id.tv_plate);
            amountText = (TextView) itemView.findViewById(R.id.tv_amount);
            oldAmountText = (TextView) itemView.findViewById(R.id.tv_old_amount);
            labelText = (TextView) itemView.findViewById(R.id.tv_label);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.lt_item);
        }
    }
}

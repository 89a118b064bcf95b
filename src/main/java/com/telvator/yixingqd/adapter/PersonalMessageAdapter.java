/*
 * Feeds a ListView of personal notifications. Each row shows the message content, its creation
 * date, a red dot when the message is unread, and a type label and icon chosen from msg_type. Rows
 * reuse a PersonalViewHolder kept in the view's tag, so getView only rebinds data.
 */
package com.telvator.yixingqd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.model.bean.MessageRequest;

import java.text.SimpleDateFormat;
import java.util.List;

public class PersonalMessageAdapter extends BaseAdapter {
    private List<MessageRequest.MessageBean> messages;
    private Context context;
    /**
     * A single "yyyy.MM.dd" formatter shared by all rows, using the default locale and time zone.
     */
    private SimpleDateFormat dateFormat;

    public PersonalMessageAdapter(List<MessageRequest.MessageBean> messages, Context context) {
        this.messages = messages;
        this.context = context;
        dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no row is requested before messages are set.
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int i) {
        return messages.get(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        PersonalViewHolder holder;
        // A null view means a fresh row with a new holder; a recycled view brings back the holder
        // stored in its tag.
        if (view == null) {
            view = View.inflate(context, R.layout.item_fm_msg_personal_layout, null);
            holder = new PersonalViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (PersonalViewHolder) view.getTag();
        }
        MessageRequest.MessageBean bean = messages.get(i);
        if (bean != null) {
            holder.titleView.setText(bean.getContent());
            // create_time holds seconds, so it is multiplied by 1000 before formatting; for
            // example, 1500 becomes 1,500,000 ms.
            holder.timeView.setText(dateFormat.format(Long.valueOf(bean.getCreate_time()) * 1000));


            // The dot's visibility is set on both paths each bind, because a recycled row may
            // still carry the previous message's state.
            if( !bean.isIs_read()){
                holder.redDotView.setVisibility(View.VISIBLE);
            }else {
                holder.redDotView.setVisibility(View.GONE);
            }


            // msg_type values 1 to 4 select entry, exit, payment and off-peak reminders with
            // matching icons. Any other value leaves the type text and icon as the reused view had
            // them.
            switch (bean.getMsg_type()) {
                case 1:
                    holder.typeView.setText("车辆入场提醒");
                    holder.iconView.setImageResource(R.mipmap.ic_car_in);
                    break;
                case 2:
                    holder.typeView.setText("车辆出场提醒");
                    holder.iconView.setImageResource(R.mipmap.ic_car_out);
                    break;
                case 3:
                    holder.typeView.setText("车主缴费提醒");
                    holder.iconView.setImageResource(R.mipmap.ic_not_pay);
                    break;
                case 4:
                    holder.typeView.setText("错峰时段提醒");
                    holder.iconView.setImageResource(R.mipmap.ic_parking_timeout);
                    break;
            }
        }
        return view;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Caches the five child views of one row layout.
     */
    class PersonalViewHolder {
        TextView titleView;
        TextView typeView;
        TextView timeView;
        ImageView iconView;
        ImageView redDotView;

        public PersonalViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.tv_item_fm_msg_per_title);
            typeView = (TextView) view.findViewById(R.id.tv_item_fm_msg_per_type);
            timeView = (TextView) view.findViewById(R.id.tv_item_fm_msg_per_time);
            iconView = (ImageView) view.findViewById(R.id.ic_item_fm_msg_per_image);
            redDotView = (ImageView) view.findViewById(R.id.ic_item_fm_msg_per_red_dot);
        }
    }

}

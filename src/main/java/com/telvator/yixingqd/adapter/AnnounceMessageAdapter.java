/*
 * Feeds a ListView of announcement messages, where each row shows a message's title, remark and
 * creation date plus a banner image loaded by Glide. Row views are inflated once and then reused,
 * with an AnnounceViewHolder kept in the view's tag so that later binds skip the findViewById
 * lookups.
 */
package com.telvator.yixingqd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.model.bean.MessageRequest;

import java.text.SimpleDateFormat;
import java.util.List;

public class AnnounceMessageAdapter extends BaseAdapter {
    private List<MessageRequest.MessageBean> messages;
    private Context context;
    /**
     * Uses the pattern "yyyy.MM.dd" in the default locale and time zone, and one instance formats
     * every row.
     */
    private SimpleDateFormat dateFormat;

    public AnnounceMessageAdapter(List<MessageRequest.MessageBean> messages, Context context) {
        this.messages = messages;
        this.context = context;
        dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be built before any messages arrive.
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int i) {
        return messages.get(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        AnnounceViewHolder holder;
        // A null view means there is no recycled row, so a new row is inflated and given a holder;
        // otherwise the holder stored in the tag at first inflation is reused.
        if (view == null) {
            view = View.inflate(context, R.layout.item_fm_msg_announce_layout, null);
            holder = new AnnounceViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (AnnounceViewHolder) view.getTag();
        }
        MessageRequest.MessageBean bean = messages.get(i);
        // A null entry leaves the recycled row showing whatever it last held.
        if (bean != null) {
            holder.titleView.setText(bean.getTitle());
            // create_time holds seconds, and multiplying by 1000 gives the epoch milliseconds the
            // formatter expects; for example, 1500 becomes 1,500,000 ms.
            holder.timeView.setText(dateFormat.format(Long.valueOf(bean.getCreate_time()) * 1000));
            holder.typeView.setText(bean.getRemark());

            // Load the banner image, with the same icon as placeholder and error image
            DrawableTypeRequest<String> request = Glide.with(context).load(bean.getImg_url());
            request.error(R.mipmap.ic_banner_icon);
            request.placeholder(R.mipmap.ic_banner_icon);
            request.into(holder.imageView);
        }
        return view;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow list order rather than message identity.
        return i;
    }

    /**
     * Caches the four child views of one row layout.
     */
    class AnnounceViewHolder {
        TextView titleView;
        TextView typeView;
        TextView timeView;
        ImageView imageView;

        public AnnounceViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.tv_item_fm_msg_announce_title);
            typeView = (TextView) view.findViewById(R.id.tv_item_fm_msg_announce_type);
            timeView = (TextView) view.findViewById(R.id.tv_item_fm_msg_announce_time);
            imageView = (ImageView) view.findViewById(R.id.ic_item_fm_msg_announce_image);
        }
    }

}

/*
 * Feeds ParkInfoBean items into a RecyclerView built from the around_park_list_item_view layout,
 * with one ParkViewHolder per created view. The adapter keeps its own list, which stays empty
 * until setParks replaces its contents and refreshes everything. onBindViewHolder fills the name,
 * address, formatted distance, count and price, then branches on view type. Type 0 shows only a
 * total count and ignores row taps. Other types show free/total counts, a status badge and a
 * trailing icon, and they report taps. Row taps and navigation-icon taps both go to a single
 * ItemClickListener, which may be null.
 */
package com.telvator.yixingqd.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.model.bean.ParkInfoBean;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class ParkListAdapter2 extends RecyclerView.Adapter<ParkListAdapter2.ParkViewHolder> {

    private LayoutInflater inflater;
    private List<ParkInfoBean> parks;
    private ItemClickListener itemClickListener;
    private Context context;
    /**
     * Scratch value for the kilometre conversion, rewritten on every bind.
     */
    private BigDecimal distanceKm;


    public ParkListAdapter2(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Starts empty so getItemCount works before setParks is first called.
        parks = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return parks.size();
    }

    @Override
    public void onBindViewHolder(ParkViewHolder holder, int position) {
        final ParkInfoBean park = parks.get(position);
        // A null entry leaves the holder's views as they were after their last bind.
        if (park != null) {
            holder.parkName.setText(park.getName());
            holder.address.setText(park.getAddr());
            int distance = park.getDistance();
            String distanceStr;
            // Below 1000 m the metre format is used. Above that, 2345 m becomes 2.345 km and
            // rounds half-up to 2.35.
            if (distance < 1000) {
                distanceStr = String.format(context.getResources().getString(R.string.str_format_distance_m), distance);
            } else {
                distanceKm = BigDecimal.valueOf(distance).movePointLeft(3);
                float distanceKmFloat = distanceKm.setScale(2, RoundingMode.HALF_UP).floatValue();
                distanceStr = String.format(context.getResources().getString(R.string.str_format_distance_km), String.valueOf(distanceKmFloat));
            }
            holder.distance.setText(distanceStr);

            if (park.getViewType() == 0) {
                holder.countHint.setText("车位数：");
                holder.status.setVisibility(View.INVISIBLE);
                // A total of 0 or less shows "--" instead of a number.
                holder.count.setText(park.getTotal() > 0 ? park.getTotal() + "" : "--");
                holder.referPrice.setText(context.getString(R.string.format_refer_price, "请参照现场计费规则"));
                // Removes the trailing icon that a recycled holder may still carry from a
                // clickable park.
                holder.parkName.setCompoundDrawables(null, null, null, null);
                holder.itemView.setOnClickListener(null);
            } else {
                // setCompoundDrawables draws with the drawable's own bounds, so they are first set
                // to its minimum size. With empty bounds the icon would not show.
                Drawable drawable = context.getResources().getDrawable(R.mipmap.ic_protocol_detail);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.parkName.setCompoundDrawables(null, null, drawable, null);

                holder.countHint.setText("空闲车位数：");
                holder.referPrice.setText(context.getString(R.string.format_refer_price, park.getExpenseStandardSimple()));
                holder.status.setVisibility(View.VISIBLE);
                // The count text is built from the free count and then the total, in that order.
                holder.count.setText(context.getResources().getString(R.string.format_idle_park_num, park.getEmpty(), park.getTotal()));
                if (park.getEmpty() == 0) {
                    holder.status.setBackgroundResource(R.mipmap.ic_park_status_no_bg);
                    holder.status.setText(R.string.str_none);
                } else if (park.getEmpty() >= park.getTotal() * 0.1f) {
                    holder.status.setBackgroundResource(R.mipmap.ic_park_status_free_bg);
                    holder.status.setText(R.string.str_park_idle);
                } else {
                    holder.status.setBackgroundResource(R.mipmap.ic_park_status_intense_bg);
                    holder.status.setText(R.string.str_park_tension);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            // This row listener and the navigation icon both pass the constant 2,
                            // so a listener can tell the two taps apart only by the view it
                            // receives.
                            itemClickListener.onItemClick(v,park,2);
                        }
                    }
                });
            }

            // Only a value of exactly 1 shows each tag. The else branches hide tags left visible
            // by an earlier bind.
            if (park.getBook() == 1) {
                holder.orderTag.setVisibility(View.VISIBLE);
            } else {
                holder.orderTag.setVisibility(View.GONE);
            }

            if (park.getFindCar() == 1) {
                holder.findTag.setVisibility(View.VISIBLE);
            } else {
                holder.findTag.setVisibility(View.GONE);
            }

            // Attached for every non-null park, including view type 0, so the icon stays tappable
            // even when the row itself is not.
            holder.navigateIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v,park,2);
                    }
                }
            });
        }
    }

    @Override
    public ParkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself. The parent is still
        // passed so the layout params are resolved against it.
        View view = inflater.inflate(R.layout.around_park_list_item_view, parent, false);
        ParkViewHolder holder = new ParkViewHolder(view);
        return holder;
    }

    /**
     * 设置数据源
     *
     * @param parks
     */
    public void setParks(List<ParkInfoBean> parks) {
        // Entries are copied into the adapter's own list, so later changes to the caller's list
        // are not seen. A null argument just empties the list.
        this.parks.clear();
        if (parks != null) {
            this.parks.addAll(parks);
        }
        // Rebinds every visible row, since no narrower change is reported.
        notifyDataSetChanged();
    }

    /**
     * 设置Item点击监听器
     *
     * @param listener
     */
    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Receives the tapped view, the park bound at that moment, and an int that both call sites set
     * to 2.
     */
    public interface ItemClickListener {
        void onItemClick(View view,ParkInfoBean park,int position);
    }

    /**
     * Looks up each child view once, when the holder is created.
     */
    static class ParkViewHolder extends RecyclerView.ViewHolder {
        private ImageView navigateIcon;
        private TextView parkName;
        private TextView count;
        private TextView status;
        private TextView distance;
        private TextView address;
        private TextView referPrice;
        private TextView countHint;
        private TextView orderTag;
        private TextView findTag;
        public ParkViewHolder(View itemView) {
            super(itemView);
            navigateIcon = (ImageView) itemView.findViewById(R.id.iv_navigate);
            parkName = (TextView) itemView.findViewById(R.id.tv_park_name);
            count = (TextView) itemView.findViewById(R.id.tv_num);
            countHint = (TextView) itemView.findViewById(R.id.tv_num_hint);
            status = (TextView) itemView.findViewById(R.id.tv_park_status);
            distance = (TextView) itemView.findViewById(R.id.tv_distance);
            address = (TextView) itemView.findViewById(R.id.tv_address);
            referPrice = (TextView) itemView.findViewById(R.id.tv_refer_price);
            orderTag = (TextView) itemView.findViewById(R.id.tv_item_around_park_list_order);
            findTag = (TextView) itemView.findViewById(R.id.tv_item_around_park_list_find);
        }

    }
}

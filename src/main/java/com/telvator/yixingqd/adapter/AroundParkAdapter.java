/*
 * Binds a caller-owned list of ParkInfoBean to ListView rows inflated from item_around_park.
 * getView reuses recycled rows through a view holder stored in each row's tag. It then fills the
 * name, a line with the distance and the address, a price line and a space-status tag. Parks whose
 * view type is 0 show only a total count and cannot be tapped. Any other view type shows
 * free-space status and a detail arrow, and a tap opens AroundParkDetailActivity. Each row's
 * navigation text starts route guidance to that park through NaviHelper.
 */
package com.telvator.yixingqd.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.util.NaviHelper;
import com.telvator.yixingqd.model.bean.ParkInfoBean;
import com.telvator.yixingqd.ui.activity.AroundParkDetailActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class AroundParkAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied. A null list gives a count of zero.
     */
    private ArrayList<ParkInfoBean> parks;
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Scratch value for the kilometre conversion. Each getView call rewrites it, so it carries
     * nothing from one row to the next.
     */
    private BigDecimal distanceKm;

    public AroundParkAdapter(Activity activity, ArrayList<ParkInfoBean> parks) {
        this.activity = activity;
        this.parks = parks;
        inflater = LayoutInflater.from(activity);
    }


    @Override
    public int getCount() {
        // A null list and an empty list both give 0, so the ListView shows no rows.
        return parks != null && parks.size() > 0 ? parks.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return parks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        AroundParkViewHolder holder;
        // Only a newly inflated row looks up its child views. A recycled row gets them back from
        // the tag, which is set once below.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_around_park, parent, false);
            holder = new AroundParkViewHolder();
            holder.parkName = (TextView) convertView.findViewById(R.id.tv_park_name);
            holder.price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.freeTag = (TextView) convertView.findViewById(R.id.tv_free);
            holder.distance = (TextView) convertView.findViewById(R.id.tv_distance);
            holder.navigation = (TextView) convertView.findViewById(R.id.tv_navigation);
            holder.arrow = (ImageView) convertView.findViewById(R.id.iv_right);
            holder.orderTag = (TextView) convertView.findViewById(R.id.tv_item_around_park_list_order);
            holder.findTag = (TextView) convertView.findViewById(R.id.tv_item_around_park_list_find);

            convertView.setTag(holder);
        } else {
            holder = (AroundParkViewHolder) convertView.getTag();
        }

        holder.parkName.setText(parks.get(position).getName());

        String distanceStr;
        int distance = parks.get(position).getDistance();
        // Under 1000 m the raw metre count goes into the metre format, so 850 shows as 850. From
        // 1000 up the kilometre branch is taken.
        if (distance < 1000) {
            distanceStr = String.format(activity.getResources().getString(R.string.str_format_distance_m), distance);
        } else {
            // E.g. 1234 m gives 1.234, rounded half-up to 1.23. 1500 m prints as "1.5", because
            // String.valueOf drops trailing zeros.
            distanceKm = BigDecimal.valueOf(distance).movePointLeft(3);
            float distanceKmFloat = distanceKm.setScale(2, RoundingMode.HALF_UP).floatValue();
            distanceStr = String.format(activity.getResources().getString(R.string.str_format_distance_km), String.valueOf(distanceKmFloat));
        }
        // Two spaces separate the distance from the address, which share one text view.
        distanceStr += "  " + parks.get(position).getAddr();
        holder.distance.setText(distanceStr);

        // Each branch below sets visibility and the click listener explicitly, because a recycled
        // row keeps whatever the previous park set.
        if (parks.get(position).getViewType() == 0) {
            // A total of 0 or less hides the tag, so a '共' tag with no number never appears.
            if (parks.get(position).getTotal() > 0) {
                holder.freeTag.setVisibility(View.VISIBLE);
                holder.freeTag.setText("共" + parks.get(position).getTotal());
                holder.freeTag.setBackgroundResource(R.mipmap.ic_park_status_offline_bg);
            } else {
                holder.freeTag.setVisibility(View.GONE);
            }
            holder.price.setText(activity.getString(R.string.format_refer_price, "请参照现场计费规则"));
            holder.arrow.setVisibility(View.INVISIBLE);
            // Clearing the listener stops a recycled row from still opening the detail screen of
            // the park it showed before.
            convertView.setOnClickListener(null);
        } else {
            holder.arrow.setVisibility(View.VISIBLE);
            holder.freeTag.setVisibility(View.VISIBLE);
            holder.price.setText(activity.getString(R.string.format_refer_price, parks.get(position).getExpenseStandardSimple()));
            // With zero free spaces the tag shows none. Otherwise it turns intense when free
            // spaces fall below one tenth of the total. For a total of 50 the limit is 5.0, so 5
            // free gets the free background and 4 gets the intense one.
            if (parks.get(position).getEmpty() == 0) {
                holder.freeTag.setText(activity.getResources().getString(R.string.str_none));
                holder.freeTag.setBackgroundResource(R.mipmap.ic_park_status_no_bg);
            } else {
                if (parks.get(position).getEmpty() >= parks.get(position).getTotal() * 0.1) {
                    holder.freeTag.setText("空" + parks.get(position).getEmpty());
                    holder.freeTag.setBackgroundResource(R.mipmap.ic_park_status_free_bg);
                } else {
                    holder.freeTag.setText("空" + parks.get(position).getEmpty());
                    holder.freeTag.setBackgroundResource(R.mipmap.ic_park_status_intense_bg);
                }
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, AroundParkDetailActivity.class);
                    // The cast needs ParkInfoBean to be Parcelable, or the tap throws
                    // ClassCastException. The final position makes the listener read the park at
                    // this index at tap time.
                    intent.putExtra("park_info", (Parcelable) parks.get(position));
                    activity.startActivity(intent);
                }
            });
        }

        // A book value of exactly 1 shows the order tag, and any other value hides it. The findCar
        // tag below follows the same rule.
        if (parks.get(position).getBook() == 1) {
            holder.orderTag.setVisibility(View.VISIBLE);
        } else {
            holder.orderTag.setVisibility(View.GONE);
        }

        if (parks.get(position).getFindCar() == 1) {
            holder.findTag.setVisibility(View.VISIBLE);
        } else {
            holder.findTag.setVisibility(View.GONE);
        }

        holder.navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coordinates go in as a two-element array, latitude first and then longitude.
                NaviHelper.navigateFromCurrent(new double[]{parks.get(position).getLat(), parks.get(position).getLng()}, parks.get(position).getName(), activity);
            }
        });

        return convertView;
    }

    /**
     * Caches one row's child views so findViewById runs once per inflated row.
     */
    private class AroundParkViewHolder {
        TextView parkName;
        TextView price;
        TextView freeTag;
        TextView distance;
        TextView navigation;
        ImageView arrow;
        TextView orderTag;
        TextView findTag;
    }
}

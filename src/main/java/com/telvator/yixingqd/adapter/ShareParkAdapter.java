/*
 * Binds share-parking ParkInfoBean rows into a ListView built from item_around_share, reusing rows
 * through a holder kept in each view's tag. For each park it fills the name, count label and
 * number, address and distance. It then decides which of five purchase cards (year, half-year,
 * season, month, day) to show, based on their prices and the park's source type. Each card starts
 * a purchase screen with the park id, its price, name, shared-parking protocol and monthly-pay
 * flag. The navigation view starts route guidance, and tapping the row opens
 * ShareParkDetailActivity with the park as a Parcelable extra.
 */
package com.telvator.yixingqd.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.util.NaviHelper;
import com.telvator.yixingqd.model.bean.ParkInfoBean;
import com.telvator.yixingqd.ui.activity.DayCardActivity;
import com.telvator.yixingqd.ui.activity.MonthCardActivity;
import com.telvator.yixingqd.ui.activity.ShareParkDetailActivity;
import com.telvator.yixingqd.ui.activity.YearCardActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class ShareParkAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Held by reference from the caller. A null list makes getCount return 0.
     */
    private ArrayList<ParkInfoBean> parks;
    /**
     * Scratch value for the kilometre conversion, overwritten on each getView call.
     */
    private BigDecimal distanceKm;
    public ShareParkAdapter(Activity activity, ArrayList<ParkInfoBean> parks) {
        this.activity = activity;
        this.parks = parks;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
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
        ShareViewHolder holder;
        // Child views are looked up only when a row is inflated. Recycled rows reuse the holder
        // from their tag.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_around_share, parent, false);
            holder = new ShareViewHolder();
            holder.parkName = (TextView) convertView.findViewById(R.id.tv_park_name);
            holder.countLabel = (TextView) convertView.findViewById(R.id.textView2);
            holder.shareNumber = (TextView) convertView.findViewById(R.id.tv_num);
            holder.distance = (TextView) convertView.findViewById(R.id.tv_distance);
            holder.address = (TextView) convertView.findViewById(R.id.tv_address);
            // The holder field is a TextView, so the iv_navigate view in this layout must be a
            // TextView or this cast throws.
            holder.navigate = (TextView) convertView.findViewById(R.id.iv_navigate);
            holder.yearCard = (TextView) convertView.findViewById(R.id.tv_year_card);
            holder.halfYearCard = (TextView) convertView.findViewById(R.id.tv_half_year_card);
            holder.seasonCard = (TextView) convertView.findViewById(R.id.tv_season_card);
            holder.monthCard = (TextView) convertView.findViewById(R.id.tv_month_card);
            holder.dayCard = (TextView) convertView.findViewById(R.id.tv_day_card);
            convertView.setTag(holder);
        } else {
            holder = (ShareViewHolder) convertView.getTag();
        }
        final ParkInfoBean park = parks.get(position);
        // For a null park the row keeps the content of the park it showed before, but it still
        // gets the row click listener below.
        if (null != park) {
            holder.parkName.setText(park.getName());
            holder.shareNumber.setText(park.getShare_number());
            holder.address.setText(park.getAddr());
            // A monthlypay value of exactly 1 switches the label to monthly spaces. Any other
            // value shows shared spaces.
            if(1 == park.getMonthlypay()) {
                holder.countLabel.setText("包月车位数：");
            }else {
                holder.countLabel.setText("共享车位数：");
            }
            String distanceStr;
            int distance = park.getDistance();
            // Under 1000 m the metre count is shown as is. From 1000 up it is converted, so 1005 m
            // becomes 1.005 and rounds half-up to 1.01 km.
            if (distance < 1000) {
                distanceStr = String.format(activity.getResources().getString(R.string.str_format_distance_m), distance);
            } else {
                distanceKm = BigDecimal.valueOf(distance).movePointLeft(3);
                float distanceKmFloat = distanceKm.setScale(2, RoundingMode.HALF_UP).floatValue();
                distanceStr = String.format(activity.getResources().getString(R.string.str_format_distance_km), String.valueOf(distanceKmFloat));
            }
            holder.distance.setText(distanceStr);

            // A price of -1 hides that card, and any other value, including 0, shows it. Both
            // branches set visibility because a recycled row keeps the previous park's state.
            if (park.getYear_price() == -1) {
                holder.yearCard.setVisibility(View.GONE);
            } else {
                holder.yearCard.setVisibility(View.VISIBLE);
            }

            if (park.getHalfYearPrice() == -1) {
                holder.halfYearCard.setVisibility(View.GONE);
            } else {
                holder.halfYearCard.setVisibility(View.VISIBLE);
            }

            if (park.getSeason_price() == -1) {
                holder.seasonCard.setVisibility(View.GONE);
            } else {
                holder.seasonCard.setVisibility(View.VISIBLE);
            }

            if (park.getMonth_price() == -1) {
                holder.monthCard.setVisibility(View.GONE);
            } else {
                holder.monthCard.setVisibility(View.VISIBLE);
            }

            if (park.getDay_price() == -1) {
                holder.dayCard.setVisibility(View.GONE);
            } else {
                holder.dayCard.setVisibility(View.VISIBLE);
            }
            // sourceType 为 2 时不显示任何卡
            if (park.getSourceType() == 2){
                holder.yearCard.setVisibility(View.GONE);
                holder.monthCard.setVisibility(View.GONE);
                holder.dayCard.setVisibility(View.GONE);
                holder.seasonCard.setVisibility(View.GONE);
                holder.halfYearCard.setVisibility(View.GONE);
            }

            // Listeners are attached even to hidden cards. A GONE view gets no taps, so they only
            // matter while the card is shown.
            holder.yearCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The year card sends code 4 and the full-year price to YearCardActivity. The
                    // half-year and season cards below use the same screen with codes 5 and 3.
                    YearCardActivity.launchActivity(activity, park.getId(), park.getYear_price(), park.getName(), 4,park.getSharedParkingProtocol(),park.getMonthlypay());
                }
            });

            holder.halfYearCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YearCardActivity.launchActivity(activity, park.getId(), park.getHalfYearPrice(), park.getName(), 5,park.getSharedParkingProtocol(),park.getMonthlypay());
                }
            });

            holder.seasonCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YearCardActivity.launchActivity(activity, park.getId(), park.getSeason_price(), park.getName(), 3,park.getSharedParkingProtocol(),park.getMonthlypay());
                }
            });

            holder.monthCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The month and day cards open their own activities and send no code argument.
                    MonthCardActivity.launchActivity(activity, park.getId(), park.getMonth_price(), park.getName(),park.getSharedParkingProtocol(),park.getMonthlypay());
                }
            });

            holder.dayCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DayCardActivity.launchActivity(activity, park.getId(), park.getDay_price(), park.getName(),park.getSharedParkingProtocol(),park.getMonthlypay());
                }
            });

            holder.navigate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the park from the list at tap time through the final position, passing
                    // latitude before longitude.
                    NaviHelper.navigateFromCurrent(new double[]{parks.get(position).getLat(), parks.get(position).getLng()}, parks.get(position).getName(), activity);
                }
            });
        }


        // Set on every row, outside the null check, so it replaces any listener a recycled row
        // had.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,ShareParkDetailActivity.class);
                // The cast needs ParkInfoBean to be Parcelable. The detail screen gets the park
                // under the key park_info.
                intent.putExtra("park_info",(Parcelable) parks.get(position));
                activity.startActivity(intent);
            }
        });

        return convertView;
    }

    private class ShareViewHolder{
        private TextView parkName;
        private TextView shareNumber;
        private TextView distance;
        private TextView address;
        private TextView navigate;
        private TextView yearCard,halfYearCard;
        private TextView seasonCard;
        private TextView monthCard;
        private TextView dayCard;
        private TextView countLabel;
    }
}

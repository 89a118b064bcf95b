/*
 * Binds shared parking lots to ListView rows, reusing each inflated row through a holder in its
 * tag. It uses the same distance and pass-visibility rules as ParkListAdapter. Here each pass
 * button opens its purchase screen directly, passing the lot id, price, name, shared-parking
 * protocol and monthly-pay flag. The navigate label starts navigation from the current position,
 * and a row tap opens ShareParkDetailActivity with the bean as a Parcelable. The caller's list
 * object is used as is.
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

public class SharePointAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<ParkInfoBean> parks;
    private Activity activity;
    /**
     * Scratch value for the kilometer conversion, overwritten on each bind that needs it.
     */
    private BigDecimal distanceDecimal;

    public SharePointAdapter(Activity activity, ArrayList<ParkInfoBean> parks) {
        this.activity = activity;
        this.parks = parks;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero rows, so getItem and getView are not asked for positions
        // in that state.
        if (parks != null && parks.size() > 0) {
            return parks.size();
        }
        return 0;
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
        // A fresh view gets its child lookups cached in the tag; a recycled view reuses them.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_around_share, parent, false);
            holder = new ShareViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_park_name);
            holder.carNumLabel = (TextView) convertView.findViewById(R.id.textView2);
            holder.numView = (TextView) convertView.findViewById(R.id.tv_num);
            holder.distanceView = (TextView) convertView.findViewById(R.id.tv_distance);
            holder.addressView = (TextView) convertView.findViewById(R.id.tv_address);
            holder.navigateView = (TextView) convertView.findViewById(R.id.iv_navigate);
            holder.yearCardView = (TextView) convertView.findViewById(R.id.tv_year_card);
            holder.halfYearCardView = (TextView) convertView.findViewById(R.id.tv_half_year_card);
            holder.seasonCardView = (TextView) convertView.findViewById(R.id.tv_season_card);
            holder.monthCardView = (TextView) convertView.findViewById(R.id.tv_month_card);
            holder.dayCardView = (TextView) convertView.findViewById(R.id.tv_day_card);
            convertView.setTag(holder);
        } else {
            holder = (ShareViewHolder) convertView.getTag();
        }
        final ParkInfoBean item = parks.get(position);
        if (item != null) {
            holder.nameView.setText(item.getName());
            // The share count string is shown unparsed.
            holder.numView.setText(item.getShare_number());
            holder.addressView.setText(item.getAddr());
            if (1 == item.getMonthlypay()) {
                holder.carNumLabel.setText("包月车位数：");
            } else {
                holder.carNumLabel.setText("共享车位数：");
            }

            int distance = item.getDistance();
            String content = "";
            // Under 1000 the distance is shown in meters; otherwise it is shifted three places and
            // rounded HALF_UP to two decimals, so 999 stays 999 meters and 1000 becomes 1.0,
            // printed as "1.0".
            if (distance < 1000) {
                content = String.format(activity.getResources().getString(R.string.str_format_distance_m), distance);
            } else {
                distanceDecimal = BigDecimal.valueOf(distance).movePointLeft(3);
                float newDistance = distanceDecimal.setScale(2, RoundingMode.HALF_UP).floatValue();
                content = String.format(activity.getResources().getString(R.string.str_format_distance_km),
                        String.valueOf(newDistance));
            }
            holder.distanceView.setText(content);

            // A price of exactly -1.0 hides that pass button; both branches run so recycled rows
            // don't keep the old visibility.
            if (item.getYear_price() == -1.0) {
                holder.yearCardView.setVisibility(View.GONE);
            } else {
                holder.yearCardView.setVisibility(View.VISIBLE);
            }
            if (item.getHalfYearPrice() == -1.0) {
                holder.halfYearCardView.setVisibility(View.GONE);
            } else {
                holder.halfYearCardView.setVisibility(View.VISIBLE);
            }
            if (item.getSeason_price() == -1.0) {
                holder.seasonCardView.setVisibility(View.GONE);
            } else {
                holder.seasonCardView.setVisibility(View.VISIBLE);
            }
            if (item.getMonth_price() == -1.0) {
                holder.monthCardView.setVisibility(View.GONE);
            } else {
                holder.monthCardView.setVisibility(View.VISIBLE);
            }
            if (item.getDay_price() == -1.0) {
                holder.dayCardView.setVisibility(View.GONE);
            } else {
                holder.dayCardView.setVisibility(View.VISIBLE);
            }
            // Source type 2 hides all five pass buttons whatever their prices, so this must come
            // after the per-price checks.
            if(item.getSourceType() == 2){
                holder.yearCardView.setVisibility(View.GONE);
                holder.monthCardView.setVisibility(View.GONE);
                holder.dayCardView.setVisibility(View.GONE);
                holder.seasonCardView.setVisibility(View.GONE);
                holder.halfYearCardView.setVisibility(View.GONE);
            }
            // The three YearCardActivity buttons differ only in price and the int argument: 4 for
            // the year card, 5 for half year, 3 for season. Each uses the item captured at bind
            // time.
            holder.yearCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YearCardActivity.launchActivity(activity, item.getId(), item.getYear_price(), item.getName(),
                            4, item.getSharedParkingProtocol(), item.getMonthlypay());
                }
            });
            holder.halfYearCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YearCardActivity.launchActivity(activity, item.getId(), item.getHalfYearPrice(), item.getName(),
                            5, item.getSharedParkingProtocol(), item.getMonthlypay());
                }
            });
            holder.seasonCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YearCardActivity.launchActivity(activity, item.getId(), item.getSeason_price(), item.getName(),
                            3, item.getSharedParkingProtocol(), item.getMonthlypay());
                }
            });
            // Month and day passes open their own activities and pass no such int code.
            holder.monthCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MonthCardActivity.launchActivity(activity, item.getId(), item.getMonth_price(), item.getName(),
                            item.getSharedParkingProtocol(), item.getMonthlypay());
                }
            });
            holder.dayCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DayCardActivity.launchActivity(activity, item.getId(), item.getDay_price(), item.getName(),
                            item.getSharedParkingProtocol(), item.getMonthlypay());
                }
            });
            // Unlike the pass buttons, this reads parks.get(position) when tapped, so it navigates
            // to whatever lot sits at that index at click time.
            holder.navigateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    double[] end = {parks.get(position).getLat(), parks.get(position).getLng()};
                    NaviHelper.navigateFromCurrent(end,parks.get(position).getName(),activity);
                }
            });
        }
        // Set outside the null check, so every row gets it; the cast picks the Parcelable overload
        // of putExtra, and the bean is read from the list at click time.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ShareParkDetailActivity.class);
                intent.putExtra("park_info", (Parcelable) parks.get(position));
                activity.startActivity(intent);
            }
        });
        return convertView;
    }


    /**
     * Child views looked up once per inflated row; here the navigate control is a TextView.
     */
    private class ShareViewHolder {
        private TextView nameView, carNumLabel, numView, distanceView, addressView;
        private TextView navigateView;
        private TextView yearCardView, halfYearCardView, seasonCardView, monthCardView, dayCardView;
    }
}

/*
 * Binds a list of charging stations to ListView rows, reusing each inflated row through a holder
 * stored in its tag. Each row shows the station name, fast and slow charging labels, a price
 * summary built from the two fee strings, the distance and address, a free-point count on a
 * colored badge, and a station type label. Tapping the navigate label starts navigation to the
 * station from the current position, and tapping the row opens ChargeDetailActivity with the
 * station as an extra. The adapter keeps the caller's list object itself, so changes to that list
 * show once notifyDataSetChanged is called.
 */
package com.telvator.yixingqd.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.util.FormatUtil;
import com.telvator.yixingqd.util.NaviHelper;
import com.telvator.yixingqd.model.bean.ChargePointInfo;
import com.telvator.yixingqd.ui.activity.ChargeDetailActivity;

import java.util.ArrayList;
import java.util.Map;

public class ChargePointAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<ChargePointInfo> charges;
    private Activity activity;

    public ChargePointAdapter(Activity activity, ArrayList<ChargePointInfo> charges) {
        this.activity = activity;
        this.charges = charges;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero rows, so the ListView never asks getItem or getView for
        // a position in that state.
        if (charges != null && charges.size() > 0) {
            return charges.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return charges.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay tied to a station when the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChargeViewHolder holder;
        // A fresh view gets its child views looked up once and cached in the tag; a recycled view
        // takes them back from the tag and skips findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_around_charge, parent, false);
            holder = new ChargeViewHolder();
            holder.stationContainer = (FrameLayout) convertView.findViewById(R.id.fl_charge_item);
            holder.navigateButton = (TextView) convertView.findViewById(R.id.tv_navigate);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_charge_name);
            holder.numView = (TextView) convertView.findViewById(R.id.tv_num);
            holder.statusView = (TextView) convertView.findViewById(R.id.tv_charge_status);
            holder.fastChargeView = (TextView) convertView.findViewById(R.id.tv_fast_charge);
            holder.slowChargeView = (TextView) convertView.findViewById(R.id.tv_slow_charge);
            holder.distanceView = (TextView) convertView.findViewById(R.id.tv_distance);
            holder.stationTypeView = (TextView) convertView.findViewById(R.id.tv_item_around_charge_station_type);

            convertView.setTag(holder);
        } else {
            holder = (ChargeViewHolder) convertView.getTag();
        }
        final ChargePointInfo item = charges.get(position);
        if (item != null) {
            // A DC count of 0 hides the fast label and an AC count of 0 hides the slow label; both
            // branches set visibility because a recycled row may still hold the last state.
            if (item.getDc() == 0) {
                holder.fastChargeView.setVisibility(View.GONE);
            } else {
                holder.fastChargeView.setVisibility(View.VISIBLE);
            }
            if (item.getAc() == 0) {
                holder.slowChargeView.setVisibility(View.GONE);
            } else {
                holder.slowChargeView.setVisibility(View.VISIBLE);
            }
            holder.nameView.setText(item.getStation_name());

            // Fee strings carry a fixed-length prefix before the rate list
            Map elePriceMap = null;
            // The length guard keeps substring(3) from throwing and leaves at least one character
            // to parse; a null, empty or short string leaves the map null, and null goes on to
            // summarizeRates.
            if (!TextUtils.isEmpty(item.getElectricity_fee()) && item.getElectricity_fee().length() > 3) {
                String feeStr = item.getElectricity_fee().substring(3);
                elePriceMap = FormatUtil.parseKeyValueMap(feeStr);
            }
            Map servicePriceMap = null;
            // The service fee prefix is one character longer, hence the guard of 4 and
            // substring(4).
            if (!TextUtils.isEmpty(item.getService_fee()) && item.getService_fee().length() > 4) {
                String feeStr = item.getService_fee().substring(4);
                servicePriceMap = FormatUtil.parseKeyValueMap(feeStr);
            }
            String priceContent = FormatUtil.summarizeRates(elePriceMap, servicePriceMap);
            String numContent = activity.getResources().getString(R.string.str_charge_price_short, priceContent);
            holder.numView.setText(numContent);
            holder.distanceView.setText(FormatUtil.formatDistance(item.getDistance()) + "  " + item.getAddress());

            // The badge compares free points with 10% of all points: total 20 and free 2 gives 2
            // >= 2.0, the free background; free 1 gives the intense background; free 0 always
            // gives the no-space background, even when total is also 0.
            int total = item.getAc() + item.getDc();
            int free = item.getAcable() + item.getDcable();
            if (free == 0) {
                holder.statusView.setBackgroundResource(R.mipmap.ic_park_status_no_bg);
            } else if (free >= total * 0.1) {
                holder.statusView.setBackgroundResource(R.mipmap.ic_park_status_free_bg);
            } else {
                holder.statusView.setBackgroundResource(R.mipmap.ic_park_status_intense_bg);
            }
            // Type codes 1, 50 and 255 each have their own label; any other value falls through to
            // the special-station label.
            if(item.getStation_type() == 1) {
                holder.stationTypeView.setText(R.string.charge_public_station);
            }else if(item.getStation_type()==50) {
                holder.stationTypeView.setText(R.string.charge_station);
            }else if(item.getStation_type()==255) {
                holder.stationTypeView.setText(R.string.charge_other_station);
            }else {
                holder.stationTypeView.setText(R.string.charge_special_station);
            }
            holder.statusView.setText("空" + free);
            // Listeners are set again on each bind so a recycled row never acts for its old
            // position; this one reads charges.get(position) when tapped, so it uses whatever sits
            // at that index at click time.
            holder.navigateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    double[] end = {charges.get(position).getStation_lat(), charges.get(position).getStation_lng()};
                    NaviHelper.navigateFromCurrent(end,charges.get(position).getStation_name(),activity);
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ChargeDetailActivity.class);
                    // The item is the one captured at bind time; this putExtra call needs
                    // ChargePointInfo to be Parcelable or Serializable.
                    intent.putExtra("charge_info", item);
                    activity.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    /**
     * Holds the child views looked up once per inflated row, so rebinding a recycled row needs no
     * new lookups.
     */
    private class ChargeViewHolder {
        private FrameLayout stationContainer;
        private TextView navigateButton;
        private TextView nameView, numView, statusView, fastChargeView, slowChargeView, distanceView,stationTypeView;

    }
}

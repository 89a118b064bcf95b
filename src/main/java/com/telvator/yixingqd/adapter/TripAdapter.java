/*
 * Binds TripBean.Trip records to ListView rows built from item_trip, reusing rows through a holder
 * kept in each view's tag. Each row shows the park name, the plate formatted by FormatUtil and the
 * end date formatted by DateFormatter. It also shows a two-decimal amount in bold blue followed by
 * 元, and a card label chosen from the trip's type code.
 */
package com.telvator.yixingqd.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.util.DateFormatter;
import com.telvator.yixingqd.util.FormatUtil;
import com.telvator.yixingqd.model.bean.TripBean;

import java.util.ArrayList;

public class TripAdapter extends BaseAdapter {
    private ArrayList<TripBean.Trip> trips;
    private LayoutInflater inflater;

    public TripAdapter(Context context, ArrayList<TripBean.Trip> trips) {
        this.trips = trips;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null or empty list gives 0 rows.
        return trips != null && trips.size() > 0 ? trips.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return trips.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TripViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_trip, parent, false);
            holder = new TripViewHolder();
            holder.parkName = (TextView) convertView.findViewById(R.id.tv_park_name);
            holder.date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.amount = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.plate = (TextView) convertView.findViewById(R.id.tv_plate);
            holder.label = (TextView) convertView.findViewById(R.id.tv_label);
            convertView.setTag(holder);
        } else {
            holder = (TripViewHolder) convertView.getTag();
        }

        // Held by reference, so the type normalisation below changes the caller's trip objects.
        TripBean.Trip trip = trips.get(position);
        holder.parkName.setText(trip.parkName);
        holder.plate.setText(FormatUtil.addMiddleDot(trip.plateNum));
        holder.date.setText(DateFormatter.formatDate(trip.endTime));
        // total is a string parsed with Double.parseDouble, so null throws NullPointerException
        // and non-numeric text throws NumberFormatException. The font tag colours and bolds only
        // the number, and the unit after it keeps the view's own colour.
        String redText = "<font color=#01a7e1><b>" + FormatUtil.formatTwoDecimals(Double.parseDouble(trip.total)) + "</b></font>";
        String grayText = "元";
        // Html.fromHtml turns the markup into styled text, so the colour and bold take effect in
        // the TextView.
        holder.amount.setText(Html.fromHtml(redText + grayText));
        if (TextUtils.isEmpty(trip.type)) {
            // Writes "0" back into the trip itself, so the switch below never receives null.
            trip.type = "0";
        }
        // Codes 1 to 5 map to the day, month, season, half-year and year card labels. Each case
        // makes the label visible again, since a recycled row may have hidden it.
        switch (trip.type) {
            case "1":
                holder.label.setText("日卡");
                holder.label.setVisibility(View.VISIBLE);
                break;
            case "2":
                holder.label.setText("月卡");
                holder.label.setVisibility(View.VISIBLE);
                break;
            case "3":
                holder.label.setText("季卡");
                holder.label.setVisibility(View.VISIBLE);
                break;
            case "4":
                holder.label.setText("半年卡");
                holder.label.setVisibility(View.VISIBLE);
                break;
            case "5":
                holder.label.setText("年卡");
                holder.label.setVisibility(View.VISIBLE);
                break;
            default:
                // "0" and unknown types show no label
                holder.label.setVisibility(View.GONE);
                break;
        }
        return convertView;
    }

    private class TripViewHolder {
        TextView parkName;
        TextView date;
        TextView amount;
        TextView plate;
        TextView label;
    }
}

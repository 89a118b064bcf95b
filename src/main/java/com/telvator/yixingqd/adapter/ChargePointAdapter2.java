/*
 * RecyclerView adapter for charging stations. Each row shows the name, free and total charger
 * counts, address, distance, fast/slow charge tags, a station type label and an availability
 * badge. The adapter keeps its own list, which setChargePoints replaces wholesale before
 * redrawing. Taps on a row or on its navigate icon go to an optional OnItemClickListener, along
 * with the station and the type value 3.
 */
package com.telvator.yixingqd.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.model.bean.ChargePointInfo;
import com.telvator.yixingqd.util.FormatUtil;

import java.util.ArrayList;
import java.util.List;

public class ChargePointAdapter2 extends RecyclerView.Adapter<ChargePointAdapter2.ChargePointViewHolder> {

    /**
     * Owned by the adapter and never null; callers' lists are copied in, not kept.
     */
    private List<ChargePointInfo> chargePoints;
    private Context context;
    private LayoutInflater inflater;
    private OnItemClickListener itemClickListener;


    public ChargePointAdapter2(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        chargePoints = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return chargePoints.size();
    }

    @Override
    public void onBindViewHolder(ChargePointViewHolder holder, int position) {
        final ChargePointInfo point = chargePoints.get(position);
        // A null entry returns early, so a recycled holder keeps the previous station's content.
        if (point == null) return;
        // The two tag views cover four cases. No DC with some AC shows only the first tag,
        // relabeled as slow charge. No DC and no AC hides both. DC with AC shows both, and DC
        // without AC shows only fast. INVISIBLE keeps their space in the layout.
        if (point.getDc() == 0) {
            if (point.getAc() != 0) {
                holder.fastChargeText.setText("慢充");
                holder.fastChargeText.setVisibility(View.VISIBLE);
            } else {
                holder.fastChargeText.setVisibility(View.INVISIBLE);
            }
            holder.slowChargeText.setVisibility(View.INVISIBLE);
        } else {
            holder.fastChargeText.setText("快充");
            holder.fastChargeText.setVisibility(View.VISIBLE);
            if (point.getAc() == 0) {
                holder.slowChargeText.setVisibility(View.INVISIBLE);
            } else {
                holder.slowChargeText.setVisibility(View.VISIBLE);
            }
        }
        holder.nameText.setText(point.getStation_name());
        // Both counts add AC and DC. For example, 20 AC and 10 DC chargers with 2 and 1 free give
        // left 3 and total 30 in the format string.
        int total = point.getAc() + point.getDc();
        int left = point.getAcable() + point.getDcable();
        holder.numText.setText(context.getResources().getString(R.string.format_idle_park_num, left, total));
        holder.addressText.setText(point.getAddress());
        holder.distanceText.setText(FormatUtil.formatDistance(point.getDistance()));
        // No free chargers shows the none badge; at least 10% of total free shows idle; anything
        // less shows tension. With total 30, left 3 meets 3.0 and is idle, while left 2 is
        // tension.
        if (left == 0) {
            holder.statusText.setBackgroundResource(R.mipmap.ic_park_status_no_bg);
            holder.statusText.setText(R.string.str_none);
        } else {
            if (left >= total * 0.1f) {
                holder.statusText.setBackgroundResource(R.mipmap.ic_park_status_free_bg);
                holder.statusText.setText(R.string.str_park_idle);
            } else {
                holder.statusText.setBackgroundResource(R.mipmap.ic_park_status_intense_bg);
                holder.statusText.setText(R.string.str_park_tension);
            }
        }

        holder.stationTypeText.setVisibility(View.VISIBLE);
        // Station types 1, 50 and 255 have their own labels; every other value uses the
        // special-station label.
        if(point.getStation_type() == 1){
            holder.stationTypeText.setText(R.string.charge_public_station);
        }else if(point.getStation_type() == 50){
            holder.stationTypeText.setText(R.string.charge_station);
        }else if(point.getStation_type() == 255){
            holder.stationTypeText.setText(R.string.charge_other_station);
        }else{
            holder.stationTypeText.setText(R.string.charge_special_station);

        }
        // Both click targets fire the same callback with type 3, and with no listener set a tap
        // does nothing. Handlers are recreated on each bind so they capture the current station.
        holder.iconImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, point, 3);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, point, 3);
                }
            }
        });
    }

    /**
     * Callback for station taps; this adapter passes 3 as the type for both the row and the icon.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, ChargePointInfo point, int type);
    }

    @Override
    public ChargePointViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.charge_point_list_item_view, parent, false);
        return new ChargePointViewHolder(v);
    }

    /**
     * Clears and then copies the given list, so later changes to the caller's list are not seen
     * until this is called again. A null argument empties the list; all rows are redrawn either
     * way.
     */
    public void setChargePoints(List<ChargePointInfo> points) {
        chargePoints.clear();
        if (points != null) {
            chargePoints.addAll(points);
        }
        notifyDataSetChanged();
    }


    /**
     * Can be set before or after binding, because the click handlers read this field at tap time.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Looks up all child views once per inflated row; iconImage is the view with id iv_navigate.
     */
    static class ChargePointViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconImage;
        private TextView nameText;
        private TextView numText;
        private TextView statusText;
        private TextView fastChargeText;
        private TextView slowChargeText;
        private TextView distanceText;
        private TextView addressText;
        private TextView stationTypeText;

        public ChargePointViewHolder(View itemView) {
            super(itemView);
            iconImage = (ImageView) itemView.findViewById(R.id.iv_navigate);
            nameText = (TextView) itemView.findViewById(R.id.tv_charge_name);
            numText = (TextView) itemView.findViewById(R.id.tv_num);
            statusText = (TextView) itemView.findViewById(R.id.tv_charge_status);

            fastChargeText = (TextView) itemView.findViewById(R.id.tv_fast_charge);
            slowChargeText = (TextView) itemView.findViewById(R.id.tv_slow_charge);
            distanceText = (TextView) itemView.findViewById(R.id.tv_distance);
            addressText = (TextView) itemView.findViewById(R.id.tv_address);
            stationTypeText = (TextView) itemView.findViewById(R.id.tv_station);
        }
    }
}

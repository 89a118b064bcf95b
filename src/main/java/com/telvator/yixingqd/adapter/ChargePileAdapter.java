/*
 * Binds ChargePileListBean entries to RecyclerView rows that show a connector's number, name,
 * berth, fast or slow type and a status badge. onCreateViewHolder inflates a row and hands the
 * holder whatever listener is set at that moment. onBindViewHolder fills the row from the bean at
 * that position. A tap on a row goes through the holder to OnItemClickListener with the row's
 * adapter position.
 */
package com.telvator.yixingqd.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.model.bean.ChargePileListBean;

import java.util.List;

public class ChargePileAdapter extends RecyclerView.Adapter<ChargePileAdapter.ChargePileViewHolder> {
    private List<ChargePileListBean> chargePiles;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Each ViewHolder captures this when it is created, so setOnItemClickListener must be called
     * before rows are first laid out; holders made earlier keep the old value.
     */
    private OnItemClickListener itemClickListener;

    public ChargePileAdapter(Context context, List<ChargePileListBean> chargePiles) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.chargePiles = chargePiles;
    }

    @Override
    public void onBindViewHolder(ChargePileViewHolder holder, int position) {
        ChargePileListBean bean = chargePiles.get(position);
        holder.tvNumber.setText(context.getString(R.string.format_charge_numbering, bean.getConnector_id()));
        holder.tvName.setText(context.getString(R.string.format_charge_name, bean.getConnector_name()));
        // An empty or null park number is shown as the literal fallback instead of a blank.
        holder.tvBerth.setText(context.getString(R.string.format_charge_berth_number, TextUtils.isEmpty(bean.getPark_no()) ? "无" : bean.getPark_no()));
        // Equipment type 1 shows only the fast-charge tag; every other value, unknown ones
        // included, shows only the slow-charge tag. Both visibilities are set each time because
        // rows are recycled.
        if (bean.getEquipment_type() == 1) {
            holder.tvSlowCharge.setVisibility(View.GONE);
            holder.tvFastCharge.setVisibility(View.VISIBLE);
        } else {
            holder.tvSlowCharge.setVisibility(View.VISIBLE);
            holder.tvFastCharge.setVisibility(View.GONE);

        }
        // Status picks the text and the background together. Codes 3 and 4 share the charging
        // look, and any unlisted code, e.g. 0 or 5, falls through to the offline badge.
        switch (bean.getStatus()) {
            case 1:  //空闲                                     // 在线-空闲状态
                holder.tvStatus.setText(R.string.str_park_idle);
                holder.tvStatus.setBackgroundResource(R.mipmap.ic_park_status_free_bg);
                break;
            case 2:  //已插枪
                holder.tvStatus.setText(R.string.str_inserted);
                holder.tvStatus.setBackgroundResource(R.mipmap.ic_park_status_blue_bg);
                break;
            case 3:  //充电中
            case 4:
                holder.tvStatus.setText(R.string.str_charging);
                holder.tvStatus.setBackgroundResource(R.mipmap.ic_park_status_intense_bg);
                break;
            case 255: //故障
                holder.tvStatus.setText(R.string.str_park_fault);
                holder.tvStatus.setBackgroundResource(R.mipmap.ic_park_status_no_bg);
                break;
            default://离线
                holder.tvStatus.setText(R.string.str_park_offline);
                holder.tvStatus.setBackgroundResource(R.mipmap.ic_park_status_offline_bg);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return chargePiles == null ? 0 : chargePiles.size();
    }

    @Override
    public ChargePileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.charge_point_detail_list_item, parent, false);
        return new ChargePileViewHolder(view, itemClickListener);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    static class ChargePileViewHolder extends RecyclerView.ViewHolder {
        private TextView tvNumber;
        private TextView tvName;
        private TextView tvBerth;
        private TextView tvStatus;
        private TextView tvFastCharge;
        private TextView tvSlowCharge;

        /**
         * The click handler reads getAdapterPosition when the tap happens, so it reflects moves
         * since binding. While an update is pending it can be RecyclerView.NO_POSITION (-1), and
         * the listener receives that value unchanged.
         */
        public ChargePileViewHolder(View view, final OnItemClickListener listener) {
            super(view);
            tvNumber = view.findViewById(R.id.tv_detail_charge_num);
            tvName = view.findViewById(R.id.tv_detail_charge_title);
            tvBerth = view.findViewById(R.id.tv_detail_berth_number);
            tvStatus = view.findViewById(R.id.tv_detail_charge_status);
            tvFastCharge = view.findViewById(R.id.tv_fast_charge);
            tvSlowCharge = view.findViewById(R.id.tv_slow_charge);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Implemented by the hosting screen; position is the adapter position of the tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}

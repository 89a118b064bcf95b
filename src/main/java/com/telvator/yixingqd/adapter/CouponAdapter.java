/*
 * Shows TicketsBean coupons in one of three modes fixed in the constructor: 0 unused, 1 used, 2
 * expired. getItemViewType maps that mode to a CouponType ordinal for every row.
 * onCreateViewHolder turns unused into a selectable CouponViewHolder and the other two modes into
 * an UnlimitedCouponViewHolder, and onBindViewHolder fills whichever holder it receives. setData
 * swaps the list and refreshes; only unused-mode rows report taps to OnItemClickListener.
 */
package com.telvator.yixingqd.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.util.DateFormatter;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.model.bean.TicketsBean;
import com.telvator.yixingqd.ui.weight.coupon.CouponView;

import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private List<TicketsBean> tickets;
    private Context context;
    private OnItemClickListener itemClickListener;
    /**
     * Mode read by getItemViewType; any value other than 0, 1 or 2 behaves like 0.
     */
    private int couponType;

    /**
     * Starts with no list, so the adapter shows zero rows until setData is called.
     */
    public CouponAdapter(Context context, int couponType) {
        this.context = context;
        this.couponType = couponType;
        inflater = LayoutInflater.from(context);
    }

    public CouponAdapter(Context context, List<TicketsBean> tickets, int couponType) {
        this.context = context;
        this.couponType = couponType;
        this.tickets = tickets;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getItemCount() {
        return tickets == null ? 0 : tickets.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on couponType, not on position, so all rows in one adapter share a
        // layout.
        if (couponType == 0) {
            return CouponType.ITEM_TYPE_NOT_USED.ordinal();
        } else if (couponType == 1) {
            return CouponType.ITEM_TYPE_USED.ordinal();
        } else if (couponType == 2) {
            return CouponType.ITEM_TYPE_EXPIRED.ordinal();
        }
        return CouponType.ITEM_TYPE_NOT_USED.ordinal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TicketsBean bean = tickets.get(position);
        // Null entries bind nothing.
        if (bean != null) {
            if (holder instanceof CouponViewHolder) {
                Logger.logError(bean.getId() + bean.isSelect());
                CouponViewHolder otherViewHolder = (CouponViewHolder) holder;
                // The int cast drops any fractional part, e.g. an amount of 9.9 would show as 9.
                otherViewHolder.tvPrice.setText(String.valueOf((int) bean.getMoney()));
                otherViewHolder.tvName.setText(bean.getTicket_name());
                // Begin and limit days are multiplied by 1000L, so the product is computed as a
                // long before DateFormatter.formatDate receives it. Both dates then fill the
                // format_coupon_time pattern.
                otherViewHolder.tvTime.setText(context.getString(R.string.format_coupon_time, DateFormatter.formatDate(bean.getBeginday() * 1000L), DateFormatter.formatDate(bean.getLimitday() * 1000L)));
                otherViewHolder.tvDesc.setText(bean.getDesc());
                // The selection mark is set on every bind because a recycled holder may carry the
                // other state.
                if (bean.isSelect()) {
                    otherViewHolder.ivSelect.setVisibility(View.VISIBLE);
                } else {
                    otherViewHolder.ivSelect.setVisibility(View.GONE);
                }
                // Each bind replaces the previous listener with one that reports this bind's
                // position, the index into tickets at that time.
                otherViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(v, position);
                        }
                    }
                });
            } else if (holder instanceof UnlimitedCouponViewHolder) {
                UnlimitedCouponViewHolder unlimitedCouponViewHolder = (UnlimitedCouponViewHolder) holder;
                unlimitedCouponViewHolder.tvPrice.setText(String.valueOf((int) bean.getMoney()));
                unlimitedCouponViewHolder.tvName.setText(bean.getTicket_name());
                unlimitedCouponViewHolder.tvTime.setText(context.getString(R.string.format_coupon_time, DateFormatter.formatDate(bean.getBeginday() * 1000L), DateFormatter.formatDate(bean.getLimitday() * 1000L)));
                unlimitedCouponViewHolder.tvDesc.setText(bean.getDesc());
                // Here the icon follows the coupon's own state, not couponType: state 1 gets the
                // used picture and any other value gets the expired one.
                if (bean.getState() == 1) {
                    unlimitedCouponViewHolder.ivPic.setImageResource(R.mipmap.ic_coupon_used);
                } else {
                    unlimitedCouponViewHolder.ivPic.setImageResource(R.mipmap.ic_coupon_expired);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the unused type gets the layout with the selection mark; ordinals 1 and 2 both
        // inflate the unlimited layout.
        if (viewType == CouponType.ITEM_TYPE_NOT_USED.ordinal()) {
            return new CouponViewHolder(inflater.inflate(R.layout.coupon_list_item_view, parent, false));
        } else {
            return new UnlimitedCouponViewHolder(inflater.inflate(R.layout.unlimite_coupon_list_item_view, parent, false));
        }
    }

    /**
     * Replaces the list reference, not its contents, then redraws every row; a null list empties
     * the view.
     */
    public void setData(List<TicketsBean> data) {
        this.tickets = data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    static class UnlimitedCouponViewHolder extends RecyclerView.ViewHolder {
        private TextView tvPrice;
        private TextView tvDesc;
        private TextView tvName;
        private TextView tvTime;
        private ImageView ivPic;

        public UnlimitedCouponViewHolder(View view) {
            super(view);
            CouponView couponView = view.findViewById(R.id.couponView);
            tvPrice = view.findViewById(R.id.tv_price);
            tvDesc = view.findViewById(R.id.tv_desc);
            tvName = view.findViewById(R.id.tv_name);
            tvTime = view.findViewById(R.id.tv_time);
            ivPic = view.findViewById(R.id.iv_pic);
        }
    }

    static class CouponViewHolder extends RecyclerView.ViewHolder {
        private TextView tvPrice;
        private TextView tvDesc;
        private TextView tvName;
        private TextView tvTime;
        private ImageView ivSelect;

        public CouponViewHolder(View view) {
            super(view);
            CouponView couponView = view.findViewById(R.id.couponView);
            tvPrice = view.findViewById(R.id.tv_price);
            tvDesc = view.findViewById(R.id.tv_desc);
            tvName = view.findViewById(R.id.tv_name);
            tvTime = view.findViewById(R.id.tv_time);
            Button btnUse = view.findViewById(R.id.btn_use);
            ivSelect = view.findViewById(R.id.iv_item_coupon_list_select);
        }
    }

    /**
     * Only the ordinals are used, as RecyclerView view types.
     */
    public enum CouponType {
        ITEM_TYPE_NOT_USED, ITEM_TYPE_USED, ITEM_TYPE_EXPIRED
    }
}

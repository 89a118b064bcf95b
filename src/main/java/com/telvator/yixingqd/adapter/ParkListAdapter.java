/*
 * Feeds parking lots to a RecyclerView from a list the adapter owns, which setParkList refills and
 * then redraws in full. Each bind shows name, idle and total shared counts, address, distance in
 * meters or kilometers, and a count label chosen by the monthly-pay flag. It also shows or hides
 * five pass buttons by price. Every click, on a pass button, the navigate icon or the whole row,
 * goes to one OnItemClickListener with entrance tag 1, so the receiver must tell them apart by the
 * View it gets. Clicks do nothing while no listener is set.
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
import com.telvator.yixingqd.model.bean.ParkInfoBean;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class ParkListAdapter extends RecyclerView.Adapter<ParkListAdapter.ParkViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<ParkInfoBean> parkItems;
    /**
     * Scratch value for the kilometer conversion, overwritten on each bind that needs it.
     */
    private BigDecimal distanceDecimal;
    private OnItemClickListener listener;

    public ParkListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Starts empty, so getItemCount is 0 until setParkList is called.
        parkItems = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return parkItems.size();
    }

    @Override
    public void onBindViewHolder(ParkViewHolder holder, int position) {
        final ParkInfoBean parkInfo = parkItems.get(position);
        if (parkInfo != null) {
            holder.nameView.setText(parkInfo.getName());

            // share_number is a string; a value that is not a decimal integer, or null, makes
            // parseInt throw NumberFormatException and the bind fails.
            String numContent = context.getResources().getString(R.string.format_idle_park_num,
                    parkInfo.getShare_empty(), Integer.parseInt(parkInfo.getShare_number()));
            holder.numView.setText(numContent);
            holder.addressView.setText(parkInfo.getAddr());

            int distance = parkInfo.getDistance();
            String content = "";
            // Under 1000 the int is shown in meters. Otherwise it is shifted three places and
            // rounded HALF_UP to two decimals: 1234 gives 1.23, 12345 gives 12.35, and 2500 gives
            // the float 2.5, printed as "2.5".
            if (distance < 1000) {
                content = String.format(context.getResources().getString(R.string.str_format_distance_m), distance);
            } else {
                distanceDecimal = BigDecimal.valueOf(distance).movePointLeft(3);
                float newDistance = distanceDecimal.setScale(2, RoundingMode.HALF_UP).floatValue();

                content = String.format(context.getResources().getString(R.string.str_format_distance_km),
                        String.valueOf(newDistance));
            }
            holder.distanceView.setText(content);

            // Only the value 1 picks the monthly label; every other value shows the shared label.
            if (1 == parkInfo.getMonthlypay()) {
                holder.carNumLabel.setText("包月车位数：");
            } else {
                holder.carNumLabel.setText("共享车位数：");
            }
            // A price of exactly -1.0 hides that pass button; each button is set in both branches
            // because holders are recycled.
            if (parkInfo.getYear_price() == -1.0) {
                holder.yearCardView.setVisibility(View.GONE);
            } else {
                holder.yearCardView.setVisibility(View.VISIBLE);
            }
            if (parkInfo.getHalfYearPrice() == -1.0) {
                holder.halfYearCardView.setVisibility(View.GONE);
            } else {
                holder.halfYearCardView.setVisibility(View.VISIBLE);
            }
            if (parkInfo.getSeason_price() == -1.0) {
                holder.seasonCardView.setVisibility(View.GONE);
            } else {
                holder.seasonCardView.setVisibility(View.VISIBLE);
            }
            if (parkInfo.getMonth_price() == -1.0) {
                holder.monthCardView.setVisibility(View.GONE);
            } else {
                holder.monthCardView.setVisibility(View.VISIBLE);
            }
            if (parkInfo.getDay_price() == -1.0) {
                holder.dayCardView.setVisibility(View.GONE);
            } else {
                holder.dayCardView.setVisibility(View.VISIBLE);
            }
            // Source type 2 hides all five pass buttons whatever their prices, so this must stay
            // after the per-price checks.
            if (parkInfo.getSourceType() == 2) {
                holder.yearCardView.setVisibility(View.GONE);
                holder.monthCardView.setVisibility(View.GONE);
                holder.dayCardView.setVisibility(View.GONE);
                holder.seasonCardView.setVisibility(View.GONE);
                holder.halfYearCardView.setVisibility(View.GONE);
            }
            // All seven listeners send the same tag 1 with the bound bean, so only the clicked
            // view tells which control fired.
            holder.yearCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, parkInfo, 1);
                    }
                }
            });
            holder.halfYearCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, parkInfo, 1);
                    }
                }
            });
            holder.seasonCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, parkInfo, 1);
                    }
                }
            });
            holder.monthCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, parkInfo, 1);
                    }
                }
            });
            holder.dayCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, parkInfo, 1);
                    }
                }
            });
            holder.navigateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, parkInfo, 1);
                    }
                }
            });
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, parkInfo, 1);
                    }
                }
            });
        }
    }

    @Override
    public ParkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.park_list_item_view, parent, false);
        return new ParkViewHolder(itemView);
    }

    /**
     * Clearing and then copying means later changes to the caller's list don't reach the adapter;
     * a null argument just empties it.
     */
    public void setParkList(List<ParkInfoBean> parkList) {
        parkItems.clear();
        if (parkList != null) {
            parkItems.addAll(parkList);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Static holder that looks up each child view once when the row is created in
     * onCreateViewHolder.
     */
    static class ParkViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private TextView nameView, numView, carNumLabel, distanceView, addressView;
        private ImageView navigateView;
        private TextView yearCardView, halfYearCardView, seasonCardView, monthCardView, dayCardView;

        public ParkViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            nameView = (TextView) itemView.findViewById(R.id.tv_park_name);
            numView = (TextView) itemView.findViewById(R.id.tv_num);
            carNumLabel = (TextView) itemView.findViewById(R.id.tag_car_num);
            distanceView = (TextView) itemView.findViewById(R.id.tv_distance);
            addressView = (TextView) itemView.findViewById(R.id.tv_address);
            navigateView = (ImageView) itemView.findViewById(R.id.iv_navigate);
            yearCardView = (TextView) itemView.findViewById(R.id.tv_year_card);
            halfYearCardView = (TextView) itemView.findViewById(R.id.tv_half_year_card);
            seasonCardView = (TextView) itemView.findViewById(R.id.tv_season_card);
            monthCardView = (TextView) itemView.findViewById(R.id.tv_month_card);
            dayCardView = (TextView) itemView.findViewById(R.id.tv_day_card);
        }
    }

    /**
     * Receives the clicked view, the parking bean bound to that row, and an entrance tag, which
     * this adapter always sets to 1.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, ParkInfoBean pisi, int entranceTag);
    }
}

/*
 * Shows twelve month-card items in a RecyclerView and reports taps to an optional listener. Rows
 * carry no data. Binding only attaches a click handler that forwards the position and paints the
 * tapped view blue.
 */
package com.telvator.yixingqd.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvator.yixingqd.R;

public class MonthCardAdapter extends RecyclerView.Adapter<MonthCardAdapter.MonthCardViewHolder> {
    /**
     * Stays null until setOnItemClickListener is called; while it is null, taps still recolor the
     * view.
     */
    private OnItemClickListener clickListener;
    private LayoutInflater inflater;

    public MonthCardAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onBindViewHolder(MonthCardViewHolder holder, final int position) {
        // The position is captured at bind time, and each rebind replaces the previous click
        // listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null)
                    clickListener.onItemClick(view,position);

                view.setBackgroundColor(Color.BLUE);
            }
        });

    }

    @Override
    public MonthCardViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View view = inflater.inflate(R.layout.month_card_item_view, viewGroup, false);
        MonthCardViewHolder holder = new MonthCardViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        // The count is fixed at twelve and does not depend on any data.
        return 12;
    }


    public interface OnItemClickListener{
        void onItemClick(View view,int position);
    }

    static class MonthCardViewHolder extends RecyclerView.ViewHolder {
        /**
         * Shadows the inherited itemView field with the same view.
         */
        private   View itemView;

        public MonthCardViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }
}

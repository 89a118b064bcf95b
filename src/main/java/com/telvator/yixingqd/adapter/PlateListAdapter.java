/*
 * Lists a user's plates as swipeable rows, followed by one trailing row that offers adding a
 * plate. Plate rows can be swiped open to reveal a delete button that reports the position to an
 * OnPlateDeleteListener. The trailing row cannot swipe and is hidden once three plates exist. Each
 * row's background, text color, icon and label come from the plate type and the length of the car
 * number.
 */
package com.telvator.yixingqd.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.util.FormatUtil;
import com.telvator.yixingqd.model.bean.PlateInfo;

import java.util.ArrayList;
import java.util.List;

public class PlateListAdapter extends com.daimajia.swipe.c.a_2 {
    private List<PlateInfo> plates = new ArrayList<>();
    private Context context;
    /**
     * Must be non-null, because delete taps call it directly.
     */
    private OnPlateDeleteListener listener;

    public PlateListAdapter(Context context, List<PlateInfo> plates, OnPlateDeleteListener listener) {
        this.context = context;
        this.plates = plates;
        this.listener = listener;
    }

    // One extra row at the end holds the "add plate" entry
    public int getCount() {
        // A null list still yields the single add row. For example, two plates give three rows:
        // positions 0 and 1 for the plates and 2 for the add entry.
        return (plates != null) ? (plates	.size()+ 1) : 1;
    }

    public Object getItem(int position) {
        return plates.get(position);
    }

    @Override
    public View a(final int position, ViewGroup parent) {
        // Inflated without a parent, so the root's layout parameters from the XML are not applied
        // against the list.
        return LayoutInflater.from(context).inflate(R.layout.item_car, null);
    }

    @Override
    public void a(final int position, View convertView) {


        final TextView typeTv = (TextView) convertView.findViewById(R.id.type_tv);
        final TextView plateTv = (TextView) convertView.findViewById(R.id.plate_tv);
        // a(position) returns R.id.swipe for every position, which is the id of the row's
        // SwipeLayout.
        final SwipeLayout swipeLayout = (SwipeLayout) convertView.findViewById(a(position));
        // Made visible first, since a recycled view may have been the hidden add row.
        swipeLayout.setVisibility(View.VISIBLE);


        if (position == plates.size()) {
            // close(false) shuts any swipe left open on a recycled row before it becomes the add
            // row.
            swipeLayout.close(false);
            swipeLayout.setSwipeEnabled(false);
            swipeLayout.findViewById(R.id.iv_add).setVisibility(View.VISIBLE);
            swipeLayout.findViewById(R.id.info_lt).setVisibility(View.GONE);

            // Reached only when plates.size() is at least 3; with three plates the add row at
            // position 3 is hidden entirely.
            if (position >= 3)
            {
                swipeLayout.setSwipeEnabled(false);
                swipeLayout.findViewById(R.id.iv_add).setVisibility(View.GONE);
                swipeLayout.findViewById(R.id.info_lt).setVisibility(View.GONE);
                swipeLayout.setVisibility(View.GONE);
            }

        } else {
            // Plate rows are reset to closed but stay swipeable so the delete button can be
            // revealed.
            swipeLayout.close(false);
            swipeLayout.setSwipeEnabled(true);
            swipeLayout.findViewById(R.id.iv_add).setVisibility(View.GONE);
            swipeLayout.findViewById(R.id.info_lt).setVisibility(View.VISIBLE);
        }

        swipeLayout.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The add row has no plate behind it, so delete taps on it are ignored.
                    if (position != plates.size())
                    {
                        listener.deletePlate(position);
                    }

            }
        });


        if (position != plates.size()) {
            // Platetype 0 gets yellow; otherwise an 8-character number is green and any other
            // length is blue.
            if(plates.get(position).getPlatetype() == 0){
                plateTv.setBackgroundResource(R.drawable.bg_yellow);
            }else if(plates.get(position).getCar_number().length() == 8){
                plateTv.setBackgroundResource(R.drawable.bg_green);
            }else {
                plateTv.setBackgroundResource(R.drawable.bg_blue);
            }

            plateTv.setText(FormatUtil.addMiddleDot(plates.get(position).getCar_number()));
            Resources res = context.getResources();
            // An empty number returns early, skipping the icon and type label, so they stay as the
            // reused view had them.
            if(TextUtils.isEmpty(plates.get(position).getCar_number()))
                return;
            Drawable drawable;
            // Seven characters mean a gasoline car with white plate text; other lengths use the
            // energy icon with black text.
            if (plates.get(position).getCar_number().length() == 7) {
                drawable = res.getDrawable(R.mipmap.ic_gasoline);
                typeTv.setText("汽油车");
                plateTv.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                drawable = res.getDrawable(R.mipmap.ic_energy);
                typeTv.setText("能源车");
                plateTv.setTextColor(context.getResources().getColor(R.color.black_000000));
            }

            // setCompoundDrawables draws with the drawable's own bounds, so they are first set to
            // its minimum width and height.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            typeTv.setCompoundDrawables(drawable, null, null, null);
        }


    }

    /**
     * Replaces the list's contents in place, then calls notifyDataSetChanged so rows rebind.
     */
    public void setPlates(List<PlateInfo> plates) {
        this.plates.clear();
        this.plates.addAll(plates);
        notifyDataSetChanged();
    }

    @Override
    public int a(int position) {
        return R.id.swipe;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Receives the position of the plate row whose delete button was tapped.
     */
    public interface OnPlateDeleteListener{
        void deletePlate(int position);
    }
}

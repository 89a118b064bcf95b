/*
 * Wraps one list row so each child view is found by id once and then served from a SparseArray,
 * letting each setter change a child in a single call. Every setter goes through getView and casts
 * the child to the type it needs, so an id of the wrong kind of view throws a ClassCastException.
 * setBusShowText builds a stop's route labels at runtime and measures each one to decide how many
 * fit.
 */
package com.telvator.yixingqd.model.bean;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvator.yixingqd.R;

import java.util.List;

/**
 * ViewHolder of BaseRecyclerAdapter. Child views are looked up by id once and cached, and the
 * setters address a child by its id.
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {

    /**
     * Keyed by view id and filled lazily by getView; an entry stays valid only while the row's
     * children are not replaced.
     */
    private final SparseArray<View> mViews = new SparseArray<>();

    public RecyclerViewHolder(Context context, View itemView) {
        super(itemView);
    }

    public View getView(int viewId) {
        View view = mViews.get(viewId);
        // A child that findViewById does not find is stored as null, so it is looked up again on
        // every later call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return view;
    }

    public void setText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
    }

    public void setVisibility(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
    }

    public void setImageResource(int viewId, int resId) {
        ((ImageView) getView(viewId)).setImageResource(resId);
    }

    public void setImageDrawable(int viewId, Drawable drawable) {
        ((ImageView) getView(viewId)).setImageDrawable(drawable);
    }

    /**
     * resId may be a colour or a drawable resource.
     */
    public void setBackground(int viewId, int resId) {
        getView(viewId).setBackgroundResource(resId);
    }

    public void setTag(int viewId, Object tag) {
        getView(viewId).setTag(tag);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
    }

    public void setOnCheckedChangeListener(int viewId, CompoundButton.OnCheckedChangeListener listener) {
        ((CompoundButton) getView(viewId)).setOnCheckedChangeListener(listener);
    }

    /**
     * Fills the row container viewId with one label per route name, like the bus stop panel of the
     * map. Labels stop at 300 px short of the screen width; the first one that does not fit becomes
     * "···".
     */
    public void setBusShowText(Context context, int viewId, List<String> routeNames) {
        ViewGroup busListLayout = (ViewGroup) getView(viewId);
        // Old labels are cleared first because a recycled row still holds the previous stop's
        // routes. A null list leaves the row empty.
        busListLayout.removeAllViews();
        if (routeNames == null) {
            return;
        }
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int sumWidth = 0;
        for (String name : routeNames) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    context.getResources().getDimensionPixelOffset(R.dimen.dp_23));
            layoutParams.rightMargin = context.getResources().getDimensionPixelOffset(R.dimen.dp_8);
            TextView textView = new TextView(context);
            textView.setBackgroundResource(R.drawable.bg_bus_show_view_text);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelOffset(R.dimen.tx_14));
            int padding = context.getResources().getDimensionPixelOffset(R.dimen.dp_6);
            textView.setPadding(padding, 0, padding, 0);
            textView.setTextColor(context.getResources().getColor(R.color.blue_34b0e4));
            textView.setText(name);
            // Measuring at the largest size a MeasureSpec can hold, with AT_MOST, gives the label
            // its natural one-line width including its padding.
            int spec = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
            textView.measure(spec, spec);
            sumWidth += textView.getMeasuredWidth();
            // Only the measured widths are summed, not the 8 dp right margins. For example, with a
            // 1080 px screen the limit is 780 px: labels of 200, 250 and 300 px (sums 200, 450,
            // 750) are added, and a fourth of 100 px brings the sum to 850, so it is replaced by
            // the ellipsis.
            if (sumWidth <= screenWidth - 300) {
                busListLayout.addView(textView, layoutParams);
            } else {
                // The ellipsis reuses the same layout params and is added without being measured.
                // The break then ends the loop, so no later route is tried.
                textView = new TextView(context);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelOffset(R.dimen.tx_22));
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setTextColor(context.getResources().getColor(R.color.blue_34b0e4));
                textView.setText("···");
                busListLayout.addView(textView, layoutParams);
                break;
            }
        }
    }
}

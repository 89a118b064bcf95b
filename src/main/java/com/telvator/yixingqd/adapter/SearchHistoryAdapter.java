/*
 * Shows search history rows from a Cursor that has key, district and pt columns, with newView
 * inflating the row and bindView filling it. A row whose trimmed key is the clear-history text and
 * whose district and pt are empty is drawn centered in gray with no district or icon. Other rows
 * are left-aligned in black and show either the history icon or the address icon.
 */
package com.telvator.yixingqd.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvator.yixingqd.R;

public class SearchHistoryAdapter extends CursorAdapter {
    public SearchHistoryAdapter(Context context, Cursor c) {
        // Flags 0 sets neither auto-requery nor a content observer, so the caller must swap or
        // change the cursor to show new history.
        super(context, c, 0);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView keyView, districtView;
        ImageView iconView;

        keyView = (TextView) view.findViewById(R.id.tv_searchlist_key);
        districtView = (TextView) view.findViewById(R.id.tv_searchlist_district);
        iconView = (ImageView) view.findViewById(R.id.iv_searchlist);

        // getColumnIndex returns -1 for a missing column, so the cursor must supply all three
        // names.
        int keyColumn = cursor.getColumnIndex("key");
        int districtColumn = cursor.getColumnIndex("district");
        int ptColumn = cursor.getColumnIndex("pt");
        String key = cursor.getString(keyColumn);
        String district = cursor.getString(districtColumn);
        String pt = cursor.getString(ptColumn);
        keyView.setText(key);
        // The "clear history" row is shown centered, without district or icon
        if ("清空搜索历史".equals(key.trim()) && "".equals(district) && "".equals(pt)) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) keyView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            keyView.setLayoutParams(layoutParams);
            keyView.setTextColor(Color.rgb(139, 136, 136));
            districtView.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) keyView.getLayoutParams();
            // Passing 0 removes the centering rule; with the color and visibility resets below,
            // this undoes the clear-history styling on a recycled view.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            keyView.setLayoutParams(layoutParams);
            keyView.setTextColor(Color.BLACK);
            // A district equal to the history marker, or an empty pt, marks a stored keyword and
            // gets the history icon; other rows are treated as places and get the address icon.
            if ("(历史记录)".equals(district) || "".equals(pt)) {
                districtView.setText(district);
                iconView.setImageResource(R.mipmap.ic_action_search_history);
            } else {
                // If the district contains the city string from resources, its first three
                // characters are dropped, so a 7-character district keeps its last 4.
                if (district.contains(context.getResources().getString(R.string.string_city))) {
                    district = district.substring(3);
                }
                districtView.setText(district);
                iconView.setImageResource(R.mipmap.ic_addr_image);
            }
            iconView.setVisibility(View.VISIBLE);
            districtView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.search_history_list_item, parent, false);
        return view;
    }
}

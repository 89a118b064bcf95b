/*
 * Compound menu entry that inflates a fixed layout holding an icon, a title and a description into
 * itself. It fills them once, at construction, from XML attributes. All three constructors lead
 * into init, which reads the attributes before inflating so the values are ready when the child
 * views are found.
 */
package com.telvator.yixingqd.ui.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvator.yixingqd.R;

public class HomeMenuSelectItem extends LinearLayout {

    private int iconResId;
    private String titleText;
    private String descText;

    private ImageView iconView;
    private TextView titleView;
    private TextView descView;

    public HomeMenuSelectItem(Context context) {
        this(context, null);
    }

    public HomeMenuSelectItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeMenuSelectItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Attributes missing from the XML come back as 0 for the icon and null for the texts.
        // Those cases are skipped below, so the layout's own defaults stay in place.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HomeMenuSelectItem);
        iconResId = typedArray.getResourceId(R.styleable.HomeMenuSelectItem_menuIcon, 0);
        titleText = typedArray.getString(R.styleable.HomeMenuSelectItem_menuTitle);
        descText = typedArray.getString(R.styleable.HomeMenuSelectItem_menuDesc);
        typedArray.recycle();

        // Inflating with this view as the root attaches the layout's children directly to this
        // LinearLayout, which is why the lookups below find them.
        View view = View.inflate(getContext(), R.layout.home_menu_item, this);
        iconView = (ImageView) view.findViewById(R.id.iv_icon);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        descView = (TextView) view.findViewById(R.id.tv_desc);

        if (iconResId != 0) {
            iconView.setImageResource(iconResId);
        }
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }
        if (!TextUtils.isEmpty(descText)) {
            descView.setText(descText);
        }
    }
}

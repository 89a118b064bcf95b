/*
 * Horizontal pair of text views that shows a plate number split into a leading two-character part
 * and the rest. The size and color are read from XML attributes in the constructor. They are
 * applied once in initView, which must run after they are read. setPlateNum fills the two views
 * later.
 */
package com.telvator.yixingqd.ui.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvator.yixingqd.R;

public class PlateNumView extends LinearLayout {

    private int textSize;
    private int textColor;

    private TextView provinceView;
    private TextView numView;

    public PlateNumView(Context context) {
        this(context, null);
    }

    public PlateNumView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlateNumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.HORIZONTAL);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PlateNumView,
                defStyleAttr, 0);
        // The size is an integer that TextView applies in scaled-pixel units. A value of 0 means
        // unset and keeps the layout's size. The color defaults to white.
        textSize = typedArray.getInteger(R.styleable.PlateNumView_plateTextSize, 0);
        textColor = typedArray.getColor(R.styleable.PlateNumView_plateTextColor, Color.WHITE);
        typedArray.recycle();

        initView(context);
    }

    private void initView(Context context) {
        View view = View.inflate(context, R.layout.plate_num_layout, this);
        provinceView = (TextView) view.findViewById(R.id.tv_plate_province);
        numView = (TextView) view.findViewById(R.id.tv_plate_num);
        if (textSize != 0) {
            provinceView.setTextSize(textSize);
            numView.setTextSize(textSize);
        }
        provinceView.setTextColor(textColor);
        numView.setTextColor(textColor);
    }

    public void setPlateNum(String plateNum) {
        // Null or empty input returns early and keeps the previous text.
        if (TextUtils.isEmpty(plateNum)) return;
        // All whitespace is stripped first, so "AB 123" becomes "AB123" and splits into "AB" and
        // "123". After stripping, the input needs at least two characters, otherwise substring
        // throws.
        String reg = "\\s*";
        String text = plateNum.replaceAll(reg, "");
        String provinceStr = text.substring(0, 2);
        String numStr = text.substring(2, text.length());
        provinceView.setText(provinceStr);
        numView.setText(numStr);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
    }


}

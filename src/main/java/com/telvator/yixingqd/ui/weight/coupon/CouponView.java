/*
 * Lays out its children like a LinearLayout, then paints a column of circles centred on each side
 * edge in the background colour, so half of each circle shows as a notch. dispatchDraw draws them
 * after the children, so they cover the children's edges. Radius and gap are both 4 dp.
 */
package com.telvator.yixingqd.ui.weight.coupon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 优惠券外形的容器：左右两边各有一列半圆缺口（锯齿），其余和 LinearLayout 一样。
 * The notches are painted in the list background colour over the children's background.
 */
public class CouponView extends LinearLayout {

    private static final int GAP_COLOR = 0xFFF2F2F2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private float gap;

    public CouponView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        float density = getResources().getDisplayMetrics().density;
        radius = 4 * density;
        gap = 4 * density;
        paint.setColor(GAP_COLOR);
        setWillNotDraw(false);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // As many notches as fit, centred on each side edge.
        int count = (int) ((getHeight() - gap) / (2 * radius + gap));
        if (count <= 0) {
            return;
        }
        float remain = getHeight() - count * (2 * radius + gap) + gap;
        float y = remain / 2 + radius;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(0, y, radius, paint);
            canvas.drawCircle(getWidth(), y, radius, paint);
            y += 2 * radius + gap;
        }
    }
}

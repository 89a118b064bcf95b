/*
 * Paints solid strips of one color along any of its four edges, each with its own thickness, and
 * leaves the middle undrawn so the view can space two neighbours apart. The constructor reads the
 * sizes and color from layout attributes once into fields and the paint, and onDraw only reads
 * them.
 */
package com.telvator.yixingqd.ui.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.telvator.yixingqd.R;

/**
 * 用于提供两个view间的分割空间，并可在四边填充颜色
 */
public class SpaceDividerView extends View {
    private int dividerColor = 0x0;
    private int topSize;
    private int bottomSize;
    private int rightSize;
    private int leftSize;
    private Paint paint = new Paint();

    public SpaceDividerView(Context context) {
        this(context, null);
    }

    public SpaceDividerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpaceDividerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 属性下标：0 下边、1 颜色、2 左边、3 右边、4 上边
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpaceDividerView, defStyleAttr, 0);
        // Each size defaults to 0 dp, converted to 0 px, so an edge that is not set in XML draws
        // nothing.
        leftSize = a.getDimensionPixelSize(R.styleable.SpaceDividerView_spaceLeft,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()));
        topSize = a.getDimensionPixelSize(R.styleable.SpaceDividerView_spaceTop,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()));
        rightSize = a.getDimensionPixelSize(R.styleable.SpaceDividerView_spaceRight,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()));
        bottomSize = a.getDimensionPixelSize(R.styleable.SpaceDividerView_spaceBottom,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()));
        // The default color 0x0 is fully transparent, so the strips stay invisible unless
        // spaceColor is set.
        dividerColor = a.getColor(R.styleable.SpaceDividerView_spaceColor, 0x0);
        // Recycled only after all five reads, since a TypedArray must not be used once recycled.
        a.recycle();
        paint.setColor(dividerColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Strips use the measured size. For example, width 100 with rightSize 10 paints x from 90
        // to 100. Corners where two strips meet are painted twice with the same color.
        if (leftSize > 0) {
            canvas.drawRect(0, 0, leftSize, getMeasuredHeight(), paint);
        }
        if (topSize > 0) {
            canvas.drawRect(0, 0, getMeasuredWidth(), topSize, paint);
        }
        if (rightSize > 0) {
            canvas.drawRect(getMeasuredWidth() - rightSize, 0, getMeasuredWidth(), getMeasuredHeight(), paint);
        }
        if (bottomSize > 0) {
            canvas.drawRect(0, getMeasuredHeight() - bottomSize, getMeasuredWidth(), getMeasuredHeight(), paint);
        }
    }
}

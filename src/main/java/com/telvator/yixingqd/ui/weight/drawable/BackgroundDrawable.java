package com.telvator.yixingqd.ui.weight.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * 带阴影的圆角背景：圆角矩形按内边距缩进，周围是阴影，边缘有一圈阴影色的描边。
 * The shadow is drawn with Paint.setShadowLayer, which needs a software layer on the view
 * (View.LAYER_TYPE_SOFTWARE).
 */
public class BackgroundDrawable extends Drawable {

    private final BackgroundBuilder builder;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    /**
     * @param shadowColor colour of the shadow and of the stroke
     * @param offsetX     horizontal shadow offset in px
     * @param offsetY     vertical shadow offset in px
     */
    public BackgroundDrawable(BackgroundBuilder builder, int shadowColor, int offsetX, int offsetY) {
        this.builder = builder;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(builder.color);
        // The blur radius is the padding, so the shadow fits in the space left around the shape.
        if (builder.padding > 0) {
            fillPaint.setShadowLayer(builder.padding, offsetX, offsetY, shadowColor);
        }
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(builder.strokeWidth);
        strokePaint.setColor(shadowColor);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        rect.set(bounds.left + builder.padding, bounds.top + builder.padding,
                bounds.right - builder.padding, bounds.bottom - builder.padding);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(rect, builder.radius, builder.radius, fillPaint);
        if (builder.strokeWidth > 0) {
            canvas.drawRoundRect(rect, builder.radius, builder.radius, strokePaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        fillPaint.setAlpha(alpha);
        strokePaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        strokePaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

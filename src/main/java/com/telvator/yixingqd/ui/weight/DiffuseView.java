package com.telvator.yixingqd.ui.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ripple of rings spreading out from the centre and fading, drawn for as long as the view is
 * visible (ParkStateView shows it while a car is parked).
 */
public class DiffuseView extends View {

    private static final long PERIOD_MS = 2000;
    private static final int RINGS = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DiffuseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF34B0E4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        float phase = (SystemClock.uptimeMillis() % PERIOD_MS) / (float) PERIOD_MS;
        for (int i = 0; i < RINGS; i++) {
            // Each ring starts a third of a period after the one before it.
            float progress = (phase + i / (float) RINGS) % 1f;
            paint.setAlpha((int) (255 * (1 - progress)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * progress, paint);
        }
        if (getVisibility() == VISIBLE) {
            // About 25 frames a second is smooth enough for a slow ripple.
            postInvalidateDelayed(40);
        }
    }
}

/*
 * Draws a flat blue bar filled to the progress share (0 to 100) of the view width.
 * setNormalProgress and animateProgress both cancel the running animation first, so at most one
 * ValueAnimator drives the value at a time. Both paths end in setProgress, which clamps the value
 * and redraws. The end listener of animateProgress runs only when that animation finishes by
 * itself, not when a later call or detaching the view cancels it.
 */
package com.telvator.yixingqd.ui.weight;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * 网页顶部的横向加载进度条（0-100）。
 * setNormalProgress jumps to a value; animateProgress moves there over a duration and then calls
 * the OnEndListener.
 */
public class HProgressBarLoading extends View {

    private static final int PROGRESS_COLOR = 0xFF2A8CFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;
    /**
     * The running animation, kept so the next call or onDetachedFromWindow can cancel it; it is
     * null after cancelAnimation.
     */
    private ValueAnimator animator;

    public HProgressBarLoading(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        paint.setColor(PROGRESS_COLOR);
    }

    /**
     * Sets the progress at once; a running animation is stopped first.
     */
    public void setNormalProgress(int progress) {
        cancelAnimation();
        setProgress(progress);
    }

    public void animateProgress(int toProgress, long duration, final OnEndListener listener) {
        cancelAnimation();
        // The animation starts from the current value, not from 0, so a new target continues from
        // where a cancelled run stopped; at 40 with target 90 the bar moves from 40 to 90.
        animator = ValueAnimator.ofInt(progress, toProgress);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                // ValueAnimator.cancel() also calls onAnimationEnd afterwards, so this per-run
                // flag is what keeps a cancelled run from reporting.
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // An animation replaced by another one, or by setNormalProgress, does not report.
                if (!canceled && listener != null) {
                    listener.onEnd();
                }
            }
        });
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private void setProgress(int progress) {
        // Out-of-range input is clamped; 120 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The filled width is width × progress / 100, so a 300 px bar at 40 is filled to 120 px.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops updates to a detached view; the listener sees a cancel, so it does not report.
        cancelAnimation();
    }

    public interface OnEndListener {
        void onEnd();
    }
}

/*
 * Draws a scrolling column of adapter items and keeps two values: a float position that drawing
 * follows, and the int currentItem given to callers. Dragging moves position directly. Lifting the
 * finger or flinging hands position to settleAt, whose ValueAnimator slides it onto a whole item.
 * Only when that animation ends uncancelled does it set currentItem and call the listener. When
 * the wheel is cyclic, position may leave the item range, and normalize wraps every drawn or
 * settled index back into it.
 */
package com.telvator.yixingqd.ui.weight.wheel.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.telvator.yixingqd.ui.weight.wheel.adapter.ArrayWheelAdapter;
import com.telvator.yixingqd.ui.weight.wheel.listener.OnItemSelectedListener;

import java.util.List;

/**
 * A vertical wheel of text items. The item in the middle row, between the two divider lines, is
 * the current one and carries the label. Dragging or flinging scrolls it; when it comes to rest
 * on an item the OnItemSelectedListener gets that index. Cyclic wheels wrap around.
 */
public class WheelView extends View {

    /**
     * The measured height holds this many rows. onDraw paints a few rows beyond them, so items
     * sliding in at the edges are already drawn.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private final GestureDetector gestureDetector;
    private ArrayWheelAdapter<?> adapter;
    private OnItemSelectedListener listener;
    private String label;
    /**
     * Defaults to true, so a wheel wraps unless setCyclic(false) is called.
     */
    private boolean cyclic = true;
    private int gravity = Gravity.CENTER;
    /**
     * During a drag this stays unchanged while position moves. It changes only when a settle
     * completes or setCurrentItem runs.
     */
    private int currentItem;
    /** Scroll position in items; the current item is this rounded. */
    private float position;
    /**
     * A touch down, a new settle or setCurrentItem cancels the running animation first. A
     * cancelled animation never calls the listener.
     */
    private ValueAnimator animator;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outerPaint.setColor(0xFFA8A8A8);
        centerPaint.setColor(0xFF2A2A2A);
        dividerPaint.setColor(0xFFD5D5D5);
        setTextSize(18);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Touching a wheel that is still settling stops it in place, so the finger carries
                // on from the current position.
                if (animator != null) {
                    animator.cancel();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Moving the finger up gives a positive distanceY, which brings later items to the
                // centre. Dividing by the row height turns pixels into items.
                position = clamp(position + distanceY / getItemHeight());
                invalidate();
                return true;
            }

            // A downward fling has a positive velocityY, which moves toward earlier items. For
            // example, at position 4 with 100 px rows, 1000 px/s down targets round(4 - 3) = 3.
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling runs on for about a third of a second's worth of its speed.
                settleAt(Math.round(clamp(position - velocityY * 0.3f / getItemHeight())));
                return true;
            }
        });
    }

    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        // Re-applying the old index clamps it to the new count, so item 30 becomes 27 when a
        // 28-item list replaces a 31-item one.
        setCurrentItem(currentItem);
        requestLayout();
    }

    public void setItems(List<?> items, int length) {
        setAdapter(new ArrayWheelAdapter<>(items, length));
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    public void setTextSize(float sp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
        outerPaint.setTextSize(px);
        centerPaint.setTextSize(px);
        requestLayout();
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    /**
     * Moves to the item without an animation and without calling the listener. Out-of-range
     * indexes are clamped to the items there are.
     */
    public void setCurrentItem(int index) {
        if (animator != null) {
            animator.cancel();
        }
        int count = getCount();
        currentItem = count == 0 ? 0 : Math.max(0, Math.min(index, count - 1));
        position = currentItem;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    private int getCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float getItemHeight() {
        // Each row is twice the text size, so the row height follows setTextSize. Measuring,
        // dragging and drawing all use this one value.
        return centerPaint.getTextSize() * 2f;
    }

    private float clamp(float pos) {
        // A non-cyclic wheel stops at its first and last item. With zero items the result is 0.
        return cyclic ? pos : Math.max(0, Math.min(pos, getCount() - 1));
    }

    private int normalize(int index) {
        int count = getCount();
        // Also wraps negative indexes: with 12 items, -1 gives 11 and 13 gives 1.
        return count == 0 ? 0 : ((index % count) + count) % count;
    }

    private void settleAt(final int target) {
        if (animator != null) {
            animator.cancel();
        }
        // The animation starts from the current position, which may be fractional, so a drag
        // released between items slides the remaining distance.
        animator = ValueAnimator.ofFloat(position, target);
        animator.setDuration(250);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                position = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // onAnimationEnd also runs after a cancel. This flag stops a cancelled settle from
            // changing currentItem or calling the listener.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                // A cyclic target may lie outside the range, such as -2 with 10 items. normalize
                // makes it 8, and resetting position removes the offset.
                currentItem = normalize(target);
                position = currentItem;
                invalidate();
                if (listener != null && getCount() > 0) {
                    listener.onItemSelected(currentItem);
                }
            }
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false so that other views receive the event.
        if (!isEnabled() || getCount() == 0) {
            return false;
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // By the time ACTION_UP reaches this check, the detector has already started a fling's
        // settle. So only a plain drag release or a tap snaps here, and a tap still calls the
        // listener for the item already centred.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && (animator == null || !animator.isRunning())) {
            settleAt(Math.round(position));
        }
        return handled || action == MotionEvent.ACTION_UP;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (int i = 0; i < getCount(); i++) {
            textWidth = Math.max(textWidth, centerPaint.measureText(getText(i, true)));
        }
        // The width fits the widest labelled item plus one row height. The height is VISIBLE_ITEMS
        // rows, so 48 px text gives 96 × 5 = 480 px before padding.
        int width = (int) (textWidth + getItemHeight()) + getPaddingLeft() + getPaddingRight();
        int height = (int) (getItemHeight() * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private String getText(int index, boolean withLabel) {
        Object item = adapter.getItem(index);
        String text = item == null ? "" : item.toString();
        // Only the centre row gets the label. onMeasure also asks for it, so the widest labelled
        // text fits.
        return withLabel && label != null ? text + label : text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, dividerPaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, dividerPaint);
        int count = getCount();
        if (count == 0) {
            return;
        }
        // Starts three rows above floor(position) and covers eight rows. For example, position 4.6
        // draws rows 1 to 8.
        int first = (int) Math.floor(position) - VISIBLE_ITEMS / 2 - 1;
        for (int i = first; i <= first + VISIBLE_ITEMS + 2; i++) {
            if (!cyclic && (i < 0 || i >= count)) {
                continue;
            }
            // At most one row lies within half an item of position. At an exact .5, none does, and
            // every row uses outerPaint.
            boolean center = Math.abs(i - position) < 0.5f;
            Paint paint = center ? centerPaint : outerPaint;
            String text = getText(normalize(i), center);
            float x;
            if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
                x = getPaddingLeft();
            } else if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
                x = getWidth() - getPaddingRight() - paint.measureText(text);
            } else {
                x = (getWidth() - paint.measureText(text)) / 2f;
            }
            // Each row sits (i - position) row heights from the centre. Subtracting half of ascent
            // plus descent centres the glyphs on that line, because ascent is negative.
            float baseline = centerY + (i - position) * itemHeight - (paint.ascent() + paint.descent()) / 2f;
            canvas.drawText(text, x, baseline, paint);
        }
    }
}

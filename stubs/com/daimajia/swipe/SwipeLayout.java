// Stand-in for AndroidSwipeLayout's SwipeLayout (com.daimajia.swipe, not served by any registry):
// a FrameLayout whose last child (the surface) slides left, by drag or open(), to reveal the first
// child (the bottom view) laid at its right edge; close() slides it back. Only the drag edge
// "right" of the library is written, the one the app's rows use. A tap on a row inside an
// AdapterView is passed on as an item click, as the library does.
package com.daimajia.swipe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a single offset, clamped between minus the bottom view's measured width and zero, and
 * shows it by translating the surface; every open, close, drag step and animation frame goes
 * through setOffset, which derives the status from that offset and fires the swipe listeners when
 * asked.
 */
public class SwipeLayout extends FrameLayout {
    public enum Status { Middle, Open, Close }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    public interface OnLayout {
        void onLayout(SwipeLayout v);
    }

    private final List<SwipeListener> mSwipeListeners = new ArrayList<>();
    private final List<OnLayout> mOnLayoutListeners = new ArrayList<>();
    private final int mTouchSlop;
    private boolean mSwipeEnabled = true;
    /** Surface offset: 0 closed, -(bottom view width) open. */
    private int mOffset;
    private Status mStatus = Status.Close;
    private ValueAnimator mAnimator;
    private float mDownX;
    private float mDownY;
    private int mDownOffset;
    private boolean mDragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSwipeListener(SwipeListener l) {
        mSwipeListeners.add(l);
    }

    public void addOnLayoutListener(OnLayout l) {
        mOnLayoutListeners.add(l);
    }

    public void setSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
    }

    public View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    public View getBottomView() {
        return getChildCount() < 2 ? null : getChildAt(0);
    }

    public void open() {
        open(true, true);
    }

    public void open(boolean smooth, boolean notify) {
        View bottom = getBottomView();
        moveTo(bottom == null ? 0 : -bottom.getMeasuredWidth(), smooth, notify);
    }

    public void close() {
        close(true, true);
    }

    public void close(boolean smooth) {
        close(smooth, true);
    }

    public void close(boolean smooth, boolean notify) {
        moveTo(0, smooth, notify);
    }

    private void moveTo(int target, boolean smooth, final boolean notify) {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        if (!smooth || target == mOffset) {
            setOffset(target, notify);
            return;
        }
        mAnimator = ValueAnimator.ofInt(mOffset, target).setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue(), notify);
            }
        });
        mAnimator.start();
    }

    private void setOffset(int offset, boolean notify) {
        View surface = getSurfaceView();
        View bottom = getBottomView();
        int max = bottom == null ? 0 : bottom.getMeasuredWidth();
        mOffset = Math.max(-max, Math.min(0, offset));
        if (surface != null) {
            surface.setTranslationX(mOffset);
        }
        if (bottom != null) {
            // Hidden while closed, so taps on a closed row never reach the bottom view's buttons.
            bottom.setVisibility(mOffset == 0 ? INVISIBLE : VISIBLE);
        }
        Status status = mOffset == 0 ? Status.Close : (mOffset == -max ? Status.Open : Status.Middle);
        Status last = mStatus;
        mStatus = status;
        if (!notify) {
            return;
        }
        for (SwipeListener l : new ArrayList<>(mSwipeListeners)) {
            if (last == Status.Close && status != Status.Close) {
                l.onStartOpen(this);
            } else if (last == Status.Open && status != Status.Open) {
                l.onStartClose(this);
            }
            l.onUpdate(this, mOffset, 0);
            if (status != last && status == Status.Open) {
                l.onOpen(this);
            } else if (status != last && status == Status.Close) {
                l.onClose(this);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View bottomView = getBottomView();
        if (bottomView != null) {
            int edge = right - left - getPaddingRight();
            bottomView.layout(edge - bottomView.getMeasuredWidth(), bottomView.getTop(), edge, bottomView.getBottom());
            bottomView.setVisibility(mOffset == 0 ? INVISIBLE : VISIBLE);
        }
        for (OnLayout l : new ArrayList<>(mOnLayoutListeners)) {
            l.onLayout(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSwipeEnabled || getBottomView() == null) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                return checkDrag(ev);
            default:
                mDragging = false;
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSwipeEnabled || getBottomView() == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging || checkDrag(ev)) {
                    setOffset(mDownOffset + (int) (ev.getX() - mDownX), true);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    View bottom = getBottomView();
                    for (SwipeListener l : new ArrayList<>(mSwipeListeners)) {
                        // Both velocities are always zero here, where the library reports the
                        // release speed, so a listener cannot tell a fling from a slow drag.
                        l.onHandRelease(this, 0, 0);
                    }
                    // Position alone decides, with no speed: for a bottom width of 200 the
                    // threshold is -100, so a release at -120 opens and one at -80 closes, however
                    // fast the finger moved.
                    if (mOffset < -bottom.getMeasuredWidth() / 2) {
                        open(true, true);
                    } else {
                        close(true, true);
                    }
                } else if (mStatus != Status.Close) {
                    close(true, true);
                } else {
                    performAdapterViewItemClick();
                }
                mDragging = false;
                return true;
            default:
                if (mDragging) {
                    close(true, true);
                }
                mDragging = false;
                return true;
        }
    }

    private void startTouch(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mDownOffset = mOffset;
        mDragging = false;
    }

    private boolean checkDrag(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            mDragging = true;
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return mDragging;
    }

    private void performAdapterViewItemClick() {
        View row = this;
        ViewParent parent = getParent();
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            row = (View) parent;
            parent = parent.getParent();
        }
        if (parent instanceof AdapterView) {
            AdapterView<?> view = (AdapterView<?>) parent;
            int position = view.getPositionForView(row);
            if (position != AdapterView.INVALID_POSITION) {
                view.performItemClick(row, position, view.getItemIdAtPosition(position));
            }
        } else {
            performClick();
        }
    }
}

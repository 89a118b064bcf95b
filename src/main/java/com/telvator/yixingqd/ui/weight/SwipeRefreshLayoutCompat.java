/*
 * Keeps the pull-to-refresh container from claiming a gesture once it moves sideways by more than
 * the touch slop, so horizontal drags reach its children. All other events go through the normal
 * interception logic.
 */
package com.telvator.yixingqd.ui.weight;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class SwipeRefreshLayoutCompat extends SwipeRefreshLayout {
    private float downX;
    private int touchSlop;

    public SwipeRefreshLayoutCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = MotionEvent.obtain(ev).getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning false without calling super leaves the gesture to the child. For
                // example, with a slop of 16, a 20 px sideways move is not intercepted.
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}

package com.telvator.yixingqd.ui.weight;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

/**
 * Scroll view of the sliding park and charge panels. It reports every scroll position change to
 * its ScrollViewListener, which uses it to tell when the content is back at the top.
 */
public class CollideScrollView extends NestedScrollView {

    private ScrollViewListener scrollViewListener;

    public CollideScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        this.scrollViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }

    public interface ScrollViewListener {
        void onScrollChanged(NestedScrollView scrollView, int x, int y, int oldX, int oldY);
    }
}

/*
 * Adds an elastic pull effect to a ScrollView: when the first child is scrolled to its top or
 * bottom edge and the finger moves down, the child is laid out lower by a quarter of the finger's
 * travel, and on release it animates back. onFinishInflate captures the child, onTouchEvent passes
 * each event to handleTouch before normal scrolling, and originalRect holds the resting bounds,
 * non-empty only while a pull is in progress.
 */
package com.telvator.yixingqd.ui.weight;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * 自定义滚动布局
 */
public class PullScrollView extends ScrollView {
    // 内容视图（第一个子控件）
    private View contentView;
    // 上一次touch事件的Y坐标
    private float lastTouchY;
    // 记录正常布局位置的矩形,为空表示未处于拉动状态
    private Rect originalRect = new Rect();

    public PullScrollView(Context context) {
        super(context);
    }

    public PullScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no child captured there is nothing to move, so only normal scrolling runs.
        if (contentView == null) {
            return super.onTouchEvent(ev);
        }

        handleTouch(ev);
        return super.onTouchEvent(ev);
    }

    public void handleTouch(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float preY = lastTouchY;
                float nowY = ev.getY();
                // 向上滑动或未移动时不处理
                if (nowY - preY <= 0) {
                    return;
                }

                // 滑动距离
                int deltaY = (int) (preY - nowY) / 4;

                // 记录当前Y坐标
                lastTouchY = nowY;
                // 当滚动到最顶部或最底部

                if (isAtEdge()) {
                    // 初始化头部矩形
                    if (originalRect.isEmpty()) {
                        // 记录正常的布局位置
                        originalRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(),
                                contentView.getBottom());
                        // The first frame at an edge only records the resting bounds, so the child
                        // starts moving on the next frame.
                        return;
                    }

                    // 移动布局
                    int top = contentView.getTop() - deltaY;
                    // deltaY is negative here because the finger moved down, and the cast applies
                    // before the division: preY 100 and nowY 140 give (int) -40 / 4 = -10, so the
                    // child moves 10 px lower.
                    contentView.layout(contentView.getLeft(), top, contentView.getRight(),
                            contentView.getBottom() - deltaY);
                }
                break;
            case MotionEvent.ACTION_UP:
                // 手指松开时候还原布局
                if (isPulling()) {
                    resetPosition();
                }
                break;
            default:
                break;
        }
    }

    // 布局还原动画
    public void resetPosition() {
        TranslateAnimation animation = new TranslateAnimation(0, 0, contentView.getTop(), originalRect.top);
        animation.setDuration(200);
        contentView.startAnimation(animation);

        //设置回到正常的布局位置
        contentView.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
        // Emptying the rectangle ends the pull, so isPulling turns false and the next edge frame
        // records the bounds afresh.
        originalRect.setEmpty();
    }

    // 是否需要开启移动动画
    public boolean isPulling() {
        return !originalRect.isEmpty();
    }

    // 判断滚动到顶部或底部
    public boolean isAtEdge() {
        // The bottom edge is where scrollY equals content height minus view height; content
        // shorter than the view gives a negative offset, so only scrollY 0 matches.
        int offset = contentView.getMeasuredHeight() - getHeight();
        int scrollY = getScrollY();
        return scrollY == 0 || scrollY == offset;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
    }
}

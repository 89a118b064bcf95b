/*
 * Draws a divider drawable after each visible RecyclerView child: a horizontal band below each
 * item in vertical mode, or a vertical band to its right in horizontal mode. getItemOffsets
 * reserves that gap in each item's bounds, and onDraw paints the drawable inside it. Both use the
 * same size getters, so the painted band matches the reserved space. setOrientation checks the
 * orientation once, and it then picks the branch in both callbacks.
 */
package com.telvator.yixingqd.ui.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 *
 * 分割线，适用于竖线与横向布局的recyclerView。
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private static final int[] ATTRS =
            {
                    android.R.attr.listDivider
            };
    private Drawable divider;

    private int dividerWidth;
    private int dividerHeight;

    private int orientation;

    public DividerItemDecoration(Context context, int orientation, Drawable divider) {
        this.divider = divider;
        setOrientation(orientation);
    }

    private int getDividerHeight() {
        // A height of zero or less (the default) falls back to the drawable's intrinsic height.
        // For example, setHeight(3) forces a 3 px band whatever the drawable reports.
        return dividerHeight <= 0 ? divider.getIntrinsicHeight() : dividerHeight;
    }

    public void setHeight(int v) {
        this.dividerHeight = v;
    }

    private int getDividerWidth() {
        return dividerWidth <= 0 ? divider.getIntrinsicWidth() : dividerWidth;
    }

    public void setOrientation(int orientation) {
        // Only the two LinearLayoutManager constants are accepted, so both callbacks can treat
        // anything that is not VERTICAL as horizontal.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Space is added only below each item, the last one included, and never above the
            // first.
            outRect.set(0, 0, 0, getDividerHeight());
        } else {
            outRect.set(0, 0, getDividerWidth(), 0);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        // The band spans the parent's width minus its left and right padding, and is the same for
        // every child.
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding the bottom margin and the rounded Y translation puts the band right after the
            // child's visible edge, so it follows items while they animate. For example, bottom
            // 200, margin 8, translation 0 and height 2 give a band from 208 to 210.
            final int top = child.getBottom() + params.bottomMargin +
                    Math.round(ViewCompat.getTranslationY(child));
            final int bottom = top + getDividerHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Same placement rule turned sideways: the band starts after the right edge, the right
            // margin and the X translation.
            final int left = child.getRight() + params.rightMargin +
                    Math.round(ViewCompat.getTranslationX(child));
            final int right = left + getDividerWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}

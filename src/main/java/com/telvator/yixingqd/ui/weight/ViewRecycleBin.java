/*
 * Keeps detached item views in scrap piles keyed by position, one SparseArray per view type, so a
 * container can reuse them. setViewTypeCount must run first to create the piles. addScrapView and
 * moveToScrap fill the piles, and getScrapView takes from them, preferring a view that was last at
 * the same position. moveToScrap empties the active slots into scrap, then trims each pile to no
 * more entries than there are active slots.
 */
package com.telvator.yixingqd.ui.weight;

import android.os.Build;
import android.util.SparseArray;
import android.view.View;

/**
 * 模块名称：ViewRecycleBin
 */
public class ViewRecycleBin {

    private SparseArray<View> singleTypeScrapViews;
    private SparseArray<View>[] typedScrapViews;
    /**
     * Parallel arrays indexed by slot; moveToScrap uses the slot index as the scrap key and resets
     * used slots to null and -1.
     */
    private View[] activeViews = new View[0];
    private int[] activeViewTypes = new int[0];
    private int viewTypeCount;

    /**
     * 功能-则修剪废料堆，每种视图类型的废料视图数量不超过活动视图数量
     */
    private void trimScrapViews() {
        final int activeLength = activeViews.length;
        final int viewTypeCount = this.viewTypeCount;
        final SparseArray<View>[] scrapViews = typedScrapViews;
        for (int i = 0; i < viewTypeCount; ++i) {
            final SparseArray<View> scrapPile = scrapViews[i];
            int size = scrapPile.size();
            // With five scrap views and three active slots, extras is 2; because SparseArray keeps
            // keys sorted ascending, the two highest keys are removed, for example 12 then 9 from
            // keys 1, 4, 7, 9, 12. A negative extras removes nothing.
            final int extras = size - activeLength;
            size--;
            for (int j = 0; j < extras; j++) {
                scrapPile.remove(scrapPile.keyAt(size--));
            }
        }
    }

    /**
     * 功能-则按视图类型数量创建废料视图堆
     *
     * @param typeCount 视图类型数量，不能小于1
     */
    public void setViewTypeCount(int typeCount) {
        if (typeCount < 1) {
            throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
        }
        //noinspection unchecked
        SparseArray<View>[] scrapViews = new SparseArray[typeCount];
        for (int i = 0; i < typeCount; i++) {
            scrapViews[i] = new SparseArray<View>();
        }
        viewTypeCount = typeCount;
        // The single-type pile is the same object as index 0, so with one type both references
        // reach the same scrap.
        singleTypeScrapViews = scrapViews[0];
        typedScrapViews = scrapViews;
    }


    View getScrapView(int position, int viewType) {

        // With one type the viewType argument is ignored; with several, an out-of-range type
        // returns null instead of throwing.
        if (viewTypeCount == 1) {
            return retrieveFromScrap(singleTypeScrapViews, position);
        } else if (viewType >= 0 && viewType < typedScrapViews.length) {
            return retrieveFromScrap(typedScrapViews[viewType], position);
        }
        return null;
    }

    void addScrapView(View scrap, int position, int viewType) {
        //只有一种视图类型时放入单一废料堆
        if (viewTypeCount == 1) {
            singleTypeScrapViews.put(position, scrap);
        } else {
            // With several types, an out-of-range viewType throws here. Called before
            // setViewTypeCount, the null array throws.
            typedScrapViews[viewType].put(position, scrap);
        }
        // setAccessibilityDelegate exists only from API 14, so this check keeps older devices from
        // calling it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            //清除视图的无障碍代理
            scrap.setAccessibilityDelegate(null);
        }
    }

    void moveToScrap() {
        final View[] activeViews = this.activeViews;
        final int[] activeViewTypes = this.activeViewTypes;
        final boolean multipleTypes = viewTypeCount > 1;
        SparseArray<View> scrapViews = singleTypeScrapViews;
        for (int i = activeViews.length - 1; i >= 0; --i) {
            final View victim = activeViews[i];
            if (victim != null) {
                int whichScrap = activeViewTypes[i];
                // The slot is cleared before the type check, so a view whose type is not recycled
                // is dropped, not kept.
                activeViews[i] = null;
                activeViewTypes[i] = -1;
                if (!shouldRecycleViewType(whichScrap)) {
                    continue;
                }
                if (multipleTypes) {
                    // With one type, scrapViews stays the single pile; otherwise it switches to
                    // the pile for this view's type.
                    scrapViews = typedScrapViews[whichScrap];
                }
                scrapViews.put(i, victim);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    //清除视图的无障碍代理
                    victim.setAccessibilityDelegate(null);
                }
            }
        }
        // Trimming after the move keeps each pile no larger than the number of active slots.
        trimScrapViews();
    }

    /**
     * 功能-则从废料堆中取出指定位置的视图，没有则取出最后一个废料视图
     *
     * @param scrapViews 废料堆
     * @param position   位置
     * @return 取出的视图，废料堆为空时返回null
     */
    static View retrieveFromScrap(SparseArray<View> scrapViews, int position) {
        int size = scrapViews.size();
        if (size > 0) {

            // See if we still have a view for this position.
            for (int i = 0; i < size; i++) {
                int fromPosition = scrapViews.keyAt(i);
                View view = scrapViews.get(fromPosition);
                if (position == fromPosition) {
                    scrapViews.remove(fromPosition);
                    return view;
                }
            }
            // No view for this position, take the last scrap view.
            final int index = size - 1;
            final View result = scrapViews.valueAt(index);
            scrapViews.remove(scrapViews.keyAt(index));
            return result;
        }

        return null;
    }

    /**
     * Negative types, including the -1 that moveToScrap writes into cleared slots, are never
     * recycled; subclasses can override this to exclude more types.
     */
    protected boolean shouldRecycleViewType(int viewType) {
        return viewType >= 0;
    }
}

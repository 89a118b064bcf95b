/*
 * Draws grouped section headers for a vertical RecyclerView. groups maps each title to the adapter
 * position where its group starts. getItemOffsets reserves space above each row, and onDraw paints
 * either a divider or a titled header into that space. onDrawOver walks back from the first
 * visible row with getGroupTitle and pins that group's title at the top, pushing it up when the
 * next group arrives. Headers show only after setGroups and setHeaderHeight are called.
 */
package com.telvator.yixingqd.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.telvator.yixingqd.R;

import java.util.HashMap;
import java.util.Map;

public class SectionDecoration extends RecyclerView.ItemDecoration {

    static {
        int[] attrs = new int[]{android.R.attr.listDivider};
    }

    //分割线 绘制
    private Drawable divider;

    //item 头部的高度
    private int headerHeight;

    //分割线 高度
    private int dividerHeight;

    //textView 的画笔
    private Paint titlePaint;

    //背景色 画笔
    private Paint bgPaint;

    /**
     * Full line height from the font metrics, bottom minus top; used to centre the title in the
     * header band.
     */
    private float textHeight;

    //基线 距离View底边的距离
    private float titleBottom;

    //当前分组标题的记录
    private Map<String, Integer> groups = new HashMap<>();

    /**
     * When false, onDrawOver skips the sticky header; the inline headers from onDraw are
     * unaffected.
     */
    private boolean showHeaders = true;

    private Context context;


    /**
     * @param context      上下文
     * @param color        分割线 填充色
     * @param headerHeight Header item的高度（此处只换算不保存，由 setHeaderHeight 设置）
     * @param dividerHeihgt item 分割线的高度
     */
    public SectionDecoration(Context context, int color, float headerHeight, float dividerHeihgt) {
        divider = new ColorDrawable(color);
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, headerHeight, context.getResources().getDisplayMetrics());
        // Converts dp to pixels with the display density, e.g. 1 dp on a 3x screen becomes 3 px,
        // then truncates to int.
        this.dividerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerHeihgt, context.getResources().getDisplayMetrics());
        initPaints(context);
    }

    private void initPaints(Context context) {
        this.context = context;
        titlePaint = new Paint();
        titlePaint.setAntiAlias(true);
        /**
         * 文字大小
         */
        titlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, context.getResources().getDisplayMetrics()));
        /**
         * 文字的颜色
         */
        titlePaint.setColor(context.getResources().getColor(R.color.gray_949393));
        Paint.FontMetrics fontMetrics = titlePaint.getFontMetrics();
        //计算出 baseline 的纵坐标指
        textHeight = fontMetrics.bottom - fontMetrics.top;
        // Descent below the baseline; subtracting it from the text box's bottom gives the baseline
        // y.
        titleBottom = fontMetrics.bottom;
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(context.getResources().getColor(R.color.white_fafafa));
    }

    //在orItemOffset之后被调用
    private void drawHeaders(Canvas canvas, RecyclerView parent) {
        //绘制header
        final int left = parent.getPaddingLeft();//左边的值
        final int right = parent.getWidth() - parent.getPaddingRight();//分割线的右值。

        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);//获取group层级布局，有header的那块布局
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            //getViewAdapterPosition:RecyclerView中item的位置
            //getViewLayoutPosition :RecyclerView中Layout的位置，不一定等于Adapter跟新的索引
            if (!groups.containsValue(params.getViewLayoutPosition())) {
                //绘制分割线
                int dividerTop = view.getTop() - params.topMargin - dividerHeight;
                // The divider fills the dividerHeight gap reserved by getItemOffsets and ends at
                // the edge of the row's top margin.
                int dividerBottom = dividerTop + dividerHeight;
                divider.setBounds(left, dividerTop, right, dividerBottom);
                divider.draw(canvas);
            } else {
                //绘制 Header 覆盖分割线
                int headTop = view.getTop() - params.topMargin - headerHeight;
                int headBottom = headTop + headerHeight;
                canvas.drawRect(left, headTop, right, headBottom, bgPaint);
                float headX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
                // This baseline centres the text. With headerHeight 40, textHeight 20 and
                // titleBottom 5, the text box ends 10 px above headBottom and the baseline sits 5
                // px higher.
                float headY = headBottom - (headerHeight - textHeight) / 2 - titleBottom;
                //获取对应的标题
                String title = "";
                // Several titles may map to one position; all of them are joined, each followed by
                // a space, in the map's iteration order.
                for (String s : groups.keySet()) {
                    int value = groups.get(s);
                    if (params.getViewLayoutPosition() == value) {
                        title += s + " ";
                    }
                }
                //将标题写在 header 之上。
                canvas.drawText(title, headX, headY, titlePaint);
            }
        }

    }

    //往上遍历
    private String getGroupTitle(int index) {
        String title = "";
        // Walks from index back to 0 and stops at the first group start, so a row takes the title
        // of the nearest group at or above it. Returns null when no group starts at or before
        // index.
        for (int i = index; i >= 0; i--) {
            if (groups.containsValue(i)) {
                for (String s : groups.keySet()) {
                    int value = groups.get(s);
                    if (i == value) {
                        title += s + " ";
                    }
                }
                return title;
            }
        }
        return null;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        //获取 getAdapterPosition
        int position = parent.getChildViewHolder(view).getAdapterPosition();
        //先判断对应的position 是不是需要放置 Header
        if (groups.containsValue(position)) {
            // Group starts get headerHeight pixels above them and other rows get dividerHeight;
            // drawHeaders paints into these gaps.
            outRect.set(0, headerHeight, 0, 0);
        } else {
            //这里需要注意 他的设置不是设置 top 的值
            //我们在这里分别处理了 添加 Header 与添加分割线的情况
            outRect.set(0, dividerHeight, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        //绘制Group的组有两种方式，一种是使用Header将原有的分割覆盖的形式
        //是在ItemOffsets之后的第二次修改了Header View 的绘制
        drawHeaders(c, parent);

    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if (!showHeaders) return;
        /**
         *这里注意要注意，onDraw和onDrawOver的参考系并不一样
         *onDraw的坐标参考系是RecyclerView本身。而onDrawOver则是针对你的视图树。
         *这里drawHeaders方法使用topMargin 之类的参数时导致的。这些参数并没有
         *反映到RecyclerView的坐标系中。（因为有些 Decoration 并不会绘制这些参数）
         */
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        // The layout manager must be a LinearLayoutManager or a subclass, or the cast above fails.
        int position = layoutManager.findFirstVisibleItemPosition();
        if (position == RecyclerView.NO_POSITION) return;
        //获取到标题的位置
        String title = getGroupTitle(position);
        if (TextUtils.isEmpty(title)) return;
        boolean flag = false;
        //这里就正常调用即可，最根本的 RecyclerView 的Top
        if (null != getGroupTitle(position + 1) && !title.equals(getGroupTitle(position + 1))) {
            //获取ViewHolder。对应的ViewHolder 与tag不同，向下顶的时候，上一个是存在的，可以直接用
            RecyclerView.ViewHolder vh = parent.findViewHolderForAdapterPosition(position);
            View child = vh.itemView;
            // The sticky header is pushed only when the next row's group title differs and the
            // first row's bottom has risen above headerHeight. For example, headerHeight 40 with
            // top -25 and height 50 gives a bottom of 25, so the canvas moves up by 15.
            if (child.getTop() + child.getMeasuredHeight() < headerHeight) {
                // save and restore bracket the translation so later drawing uses untranslated
                // coordinates.
                c.save();
                flag = true;
                c.translate(0, child.getTop() + child.getMeasuredHeight() - headerHeight);
            }
        }
        //绘制底
        final int left = parent.getPaddingLeft();//左边的值
        final int right = parent.getWidth() - parent.getPaddingRight();//分割线的右值。
        final int top = parent.getPaddingTop();
        final int bottom = headerHeight + top;
        c.drawRect(left, top, right, bottom, bgPaint);
        float headX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        float headY = bottom - (headerHeight - textHeight) / 2 - titleBottom;
        //绘制文字
        c.drawText(title, headX, headY, titlePaint);

        if (flag) {
            c.restore();
        }
    }

    /**
     * Copies the entries into the decoration's own map, so later edits to the caller's map have no
     * effect until setGroups is called again.
     */
    public void setGroups(Map<String, Integer> groups) {
        this.groups.clear();
        this.groups.putAll(groups);
    }

    /**
     * Taken in pixels with no dp conversion; until it is set, the header height is 0.
     */
    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }
}

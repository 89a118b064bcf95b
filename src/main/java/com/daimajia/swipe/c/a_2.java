/*
 * Base list adapter whose subclasses only create a row view and fill its data, while getView wires
 * the row's SwipeLayout through the shared helper X: a new view is registered once with X.a, a
 * recycled convertView is instead re-pointed to its new position with X.b, and in both cases the
 * subclass's a(position, view) runs last.
 */
package com.daimajia.swipe.c;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.e.b_2;

/**
 * 描述：convertView被重用，无需ViewHolder
 */

public abstract class a_2 extends BaseAdapter implements b_2, com.daimajia.swipe.e.a_2 {
    protected com.daimajia.swipe.d.a_2 X = new com.daimajia.swipe.d.a_2(this);

    public void setSwipeMode(com.daimajia.swipe.util.Attributes.Mode mode) {
        X.a(mode);
    }

    /**
     * 新建convertView时创建并绑定滑动布局，重用时重新绑定位置
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        if (convertView == null) {
            v = a(position, parent);
            X.a(v, position);
        } else {
            v = convertView;
            X.b(v, position);
        }
        a(position, v);
        return v;
    }

    /**
     * 创建view
     * @param position 条目位置
     * @param parent 容器
     */
    public abstract View a(int position, ViewGroup parent);

    /**
     * 绑定view的数据
     */
    public abstract void a(int position, View convertView);
}

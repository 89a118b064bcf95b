/*
 * Attaches swipe state to the SwipeLayout found in a row under the id a(position) returns: the
 * first method, for a new row, adds two listeners built with the position, keeps them and the
 * position in a tag keyed by that id and adds the layout to a0, while the second, for a recycled
 * row, passes the new position to those stored listeners instead of adding more.
 */
package com.daimajia.swipe.d;

import android.view.View;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;

/**
 * 功能描述：条目view中的滑动item设置绑定
 */

public class a_2 extends b_2 {
    public a_2(BaseAdapter adapter) {
        super(adapter);
    }

    public void a(View targetView, int position) {
        int id = a(position);
        b_2.c_2 tag;
        b_2.b_3 positionSwipeListener;
        b_2.a_2 swipeListener = new b_2.a_2(position);
        SwipeLayout item = (SwipeLayout) targetView.findViewById(id);
        if (item == null) {
            throw new IllegalStateException("can not find SwipeLayout in target view");
        }
        positionSwipeListener = new b_2.b_3(position);
        item.addSwipeListener(positionSwipeListener);
        item.addOnLayoutListener(swipeListener);
        tag = new b_2.c_2(position, positionSwipeListener, swipeListener);
        item.setTag(id, tag);
        a0.add(item);
    }

    public void b(View targetView, int position){
        int id = a(position);
        SwipeLayout item = (SwipeLayout) targetView.findViewById(id);
        if (item == null) {
            throw new IllegalStateException("can not find SwipeLayout in target view");
        }
        // A view that never went through the first method has no tag here, so tag is null and the
        // next line throws NullPointerException; getView calls this only for recycled views, which
        // were set up first.
        b_2.c_2 tag = (b_2.c_2) item.getTag(id);
        tag.b.a(position);
        tag.a.a(position);
        tag.c = position;
    }
}

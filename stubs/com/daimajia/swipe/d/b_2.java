// Stand-in for AndroidSwipeLayout's swipe item manager (the library's implments.SwipeItemMangerImpl,
// not served by any registry), under the obfuscated name com.daimajia.swipe.d.b_2 that the first
// commit's subclass d.a_2 extends. It remembers which rows are open and, in Mode.Single, closes
// the other rows when one opens. Members keep the obfuscated names the subclass calls:
// a(int) = the SwipeLayout id of a row, a0 = the rows shown, a_2 = the layout listener that
// reopens or closes a recycled row, b_3 = the swipe listener that records open rows,
// c_2 = the tag holding both with the row's position.
package com.daimajia.swipe.d;

import android.widget.BaseAdapter;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;

import java.util.HashSet;
import java.util.Set;

public abstract class b_2 {
    public static final int INVALID_POSITION = -1;

    private Attributes.Mode mode = Attributes.Mode.Single;
    protected int mOpenPosition = INVALID_POSITION;
    protected Set<Integer> mOpenPositions = new HashSet<>();
    protected Set<SwipeLayout> a0 = new HashSet<>();
    protected BaseAdapter mBaseAdapter;

    public b_2(BaseAdapter adapter) {
        this.mBaseAdapter = adapter;
    }

    /** Sets the swipe mode; forgets every open row. */
    public void a(Attributes.Mode mode) {
        this.mode = mode;
        mOpenPositions.clear();
        a0.clear();
        mOpenPosition = INVALID_POSITION;
    }

    /** The id of the SwipeLayout inside the row at position, as the adapter names it. */
    public int a(int position) {
        return ((com.daimajia.swipe.e.a_2) mBaseAdapter).a(position);
    }

    public boolean isOpen(int position) {
        if (mode == Attributes.Mode.Multiple) {
            return mOpenPositions.contains(position);
        }
        return mOpenPosition == position;
    }

    public void closeAllExcept(SwipeLayout layout) {
        for (SwipeLayout s : a0) {
            if (s != layout) {
                s.close();
            }
        }
    }

    /** Reopens or closes a (recycled) row on layout, as remembered for its position. */
    class a_2 implements SwipeLayout.OnLayout {
        private int position;

        a_2(int position) {
            this.position = position;
        }

        public void a(int position) {
            this.position = position;
        }

        @Override
        public void onLayout(SwipeLayout v) {
            if (isOpen(position)) {
                v.open(false, false);
            } else {
                v.close(false, false);
            }
        }
    }

    /** Records which rows are open. */
    class b_3 extends SimpleSwipeListener {
        private int position;

        b_3(int position) {
            this.position = position;
        }

        public void a(int position) {
            this.position = position;
        }

        @Override
        public void onClose(SwipeLayout layout) {
            if (mode == Attributes.Mode.Multiple) {
                mOpenPositions.remove(position);
            } else {
                mOpenPosition = INVALID_POSITION;
            }
        }

        @Override
        public void onStartOpen(SwipeLayout layout) {
            if (mode == Attributes.Mode.Single) {
                closeAllExcept(layout);
            }
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            if (mode == Attributes.Mode.Multiple) {
                mOpenPositions.add(position);
            } else {
                closeAllExcept(layout);
                mOpenPosition = position;
            }
        }
    }

    /** The tag kept on a row's SwipeLayout: its listeners and position. */
    class c_2 {
        a_2 a;
        b_3 b;
        int c;

        c_2(int position, b_3 swipeMemory, a_2 onLayoutListener) {
            this.c = position;
            this.b = swipeMemory;
            this.a = onLayoutListener;
        }
    }
}

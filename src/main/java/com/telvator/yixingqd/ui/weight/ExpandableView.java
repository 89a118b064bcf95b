package com.telvator.yixingqd.ui.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * The bill list: an ExpandableListView whose groups are months and children the records.
 */
public class ExpandableView extends ExpandableListView {

    public ExpandableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

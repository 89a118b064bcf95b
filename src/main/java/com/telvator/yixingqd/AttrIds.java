package com.telvator.yixingqd;

/**
 * Attribute sets of the custom views, read with obtainStyledAttributes and then by index.
 * The attrs are declared in res/values/attrs.xml; aapt gives them ids in the order written there,
 * so each array below is in ascending id order, as obtainStyledAttributes requires.
 */
public final class AttrIds {

    /** HomeMenuSelectItem: 0 icon, 1 desc, 2 title. */
    public static final int[] HomeMenuSelectItem = {
            R.attr.menuIcon, R.attr.menuDesc, R.attr.menuTitle
    };

    /** PlateNumView: 0 text colour, 1 text size (sp). */
    public static final int[] PlateNumView = {
            R.attr.plateTextColor, R.attr.plateTextSize
    };

    /** SpaceDividerView: 0 bottom, 1 colour, 2 left, 3 right, 4 top. */
    public static final int[] SpaceDividerView = {
            R.attr.spaceBottom, R.attr.spaceColor, R.attr.spaceLeft, R.attr.spaceRight, R.attr.spaceTop
    };

    private AttrIds() {
    }
}

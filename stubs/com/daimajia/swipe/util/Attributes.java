// Stand-in for AndroidSwipeLayout's util.Attributes (com.daimajia.swipe, not served by any
// registry): the swipe mode of a list, Single (one row open at a time) or Multiple.
package com.daimajia.swipe.util;

public class Attributes {
    public enum Mode {
        Single, Multiple
    }
}

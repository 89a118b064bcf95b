// Stand-in for AndroidSwipeLayout's SwipeAdapterInterface (not served by any registry), under the
// obfuscated name com.daimajia.swipe.e.a_2 that the first commit's adapter base implements:
// a(position) names the id of the SwipeLayout inside a row.
package com.daimajia.swipe.e;

public interface a_2 {
    int a(int position);
}

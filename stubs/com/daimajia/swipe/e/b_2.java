// Stand-in for AndroidSwipeLayout's SwipeItemMangerInterface (not served by any registry), under
// the obfuscated name com.daimajia.swipe.e.b_2 that the first commit's adapter base implements.
// The app calls none of its members, so it declares none.
package com.daimajia.swipe.e;

public interface b_2 {
}

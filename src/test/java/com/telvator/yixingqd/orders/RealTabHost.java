package com.telvator.yixingqd.orders;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets TabHost run its own code (Robolectric's default shadow keeps tabs in a list and adds no tab views). */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Same for TabHost.TabSpec, whose indicator the real TabHost reads. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}

/*
 * Carries a single on/off flag. The text argument of the constructor is not stored.
 */
package com.telvator.yixingqd.event;

public class ToggleEvent {

    boolean enabled;

    public ToggleEvent(boolean enabled, String extraMessage) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }
}

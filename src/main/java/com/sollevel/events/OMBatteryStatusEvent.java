package com.sollevel.events;

/**
 * Broadcast when the battery's charging state is known.
 */
public class OMBatteryStatusEvent extends OMEvent {
    private final boolean charging;

    public OMBatteryStatusEvent(boolean charging) {
        this.charging = charging;
    }

    public boolean isCharging() {
        return charging;
    }
}

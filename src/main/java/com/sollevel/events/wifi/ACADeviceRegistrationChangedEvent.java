package com.sollevel.events.wifi;

import com.sollevel.events.OMEvent;

/**
 * The registration status of this device changed (2 = unregistered, 3 = suspended).
 */
public class ACADeviceRegistrationChangedEvent extends OMEvent {

    private final int deviceStatus;

    public ACADeviceRegistrationChangedEvent(int deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public int getDeviceStatus() {
        return deviceStatus;
    }
}

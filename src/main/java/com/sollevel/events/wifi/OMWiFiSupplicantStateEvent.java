package com.sollevel.events.wifi;

import app.core.link.SupplicantStateType;

import com.sollevel.events.OMEvent;

/**
 * The supplicant changed state. The error code is the system's EXTRA_SUPPLICANT_ERROR, 0 when the
 * change carried none.
 */
public class OMWiFiSupplicantStateEvent extends OMEvent {

    private final SupplicantStateType supplicantState;
    private final int errorCode;

    public OMWiFiSupplicantStateEvent(SupplicantStateType supplicantState, int errorCode) {
        this.supplicantState = supplicantState;
        this.errorCode = errorCode;
    }

    public SupplicantStateType getSupplicantState() {
        return supplicantState;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

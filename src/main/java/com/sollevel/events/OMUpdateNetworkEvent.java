package com.sollevel.events;

/**
 * Reports the outcome of a check for, or a download of, a network directory update.
 */
public class OMUpdateNetworkEvent extends OMProfileChangeEvent {

    public enum NetworkUpdateState {AVAILABLE, NOT_AVAILABLE, SUCCESS, FAILED}

    private final NetworkUpdateState updateState;

    public OMUpdateNetworkEvent(NetworkUpdateState updateState) {
        this.updateState = updateState;
    }

    public NetworkUpdateState getUpdateState() {
        return updateState;
    }
}

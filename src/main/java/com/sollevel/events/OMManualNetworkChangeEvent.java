package com.sollevel.events;

import java.util.List;

/**
 * Broadcast when the user changed the list of excluded networks; carries the new list.
 */
public class OMManualNetworkChangeEvent extends OMEvent {
    private final List<String> exclusiveList;

    public OMManualNetworkChangeEvent(List<String> exclusiveList) {
        this.exclusiveList = exclusiveList;
    }
}

package com.sollevel.events;

/**
 * Broadcast when the client id of the activated profile is known.
 */
public class OMClientIDReceivedEvent extends OMProfileChangeEvent {
    private final String clientID;

    public OMClientIDReceivedEvent(String clientID) {
        this.clientID = clientID;
    }

    public String getClientID() {
        return clientID;
    }
}

package com.sollevel.events;

public class OMAppOptOutEvent
        extends OMEvent {
    /**
     * optedOut true = user has opted out of using the app.
     * optedOut false = user has opted-in to use the app.
     */
    private boolean optedOut;

    /**
     * No getter is declared, so only this class reads the flag.
     */
    public OMAppOptOutEvent(boolean optOut) {
        optedOut = optOut;
    }
}

package com.sollevel.events;

/**
 * The app's screens came to the foreground or went to the background.
 */
public class AppVisibilityEvent extends OMEvent {

    private final boolean inForeground;

    public AppVisibilityEvent(boolean inForeground) {
        this.inForeground = inForeground;
    }

    public boolean isInForeground() {
        return inForeground;
    }
}

package com.sollevel.events;

/**
 * A network's icon in the list was clicked (its popup opens: true) or its popup closed (false).
 */
public class OMNetworkIconClickEvent extends OMEvent {
    private final boolean clicked;

    public OMNetworkIconClickEvent(boolean clicked) {
        this.clicked = clicked;
    }

    public boolean isClicked() {
        return clicked;
    }
}

package com.sollevel.events;

import app.core.activation.ActivationType;

/**
 * OMActivationEvent is published when the device goes through an activation.
 */
public class OMActivationEvent extends OMProfileChangeEvent {

    /**
     * All fields are final and set only in the constructor, so the event cannot change after it is
     * created.
     */
    private final ActivationType type;
    private final boolean result;
    private final boolean bundle;  // whether the activation came from a bundle.

    /**
     * result is true only when the activation request succeeded.
     */
    public OMActivationEvent(ActivationType type, boolean result, boolean isBundle) {
        this.type = type;
        this.result = result;
        this.bundle = isBundle;
    }

    /**
     * Returns the result of the activation request.
     *
     * @return - Returns true if activation request succeeded, else returns false.
     */
    public boolean getResult() {
        return result;
    }

    /**
     * Returns the activation type
     *
     * @return the activation type
     */
    public ActivationType getType() {
        return type;
    }

    public boolean isBundle() {
        return bundle;
    }
}

package com.sollevel.events;

/**
 * The FHIS web view is done; its error code (-1 for none) goes on to the am-I-on test.
 */
public class OMFhisWebViewStatusEvent extends OMEvent {

    private final int errorCode;

    public OMFhisWebViewStatusEvent(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

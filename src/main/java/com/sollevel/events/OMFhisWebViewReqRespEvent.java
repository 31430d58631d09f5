package com.sollevel.events;

/**
 * One request or response of the FHIS web view (the action it ran, or the page it got), for the
 * login record.
 */
public class OMFhisWebViewReqRespEvent extends OMEvent {

    private final String reqResp;

    public OMFhisWebViewReqRespEvent(String reqResp) {
        this.reqResp = reqResp;
    }

    public String getReqResp() {
        return reqResp;
    }
}

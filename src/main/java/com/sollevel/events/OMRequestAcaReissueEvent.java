package com.sollevel.events;

/**
 * A reissue of the ACA credentials was requested.
 */
public class OMRequestAcaReissueEvent extends OMEvent {

    public OMRequestAcaReissueEvent() {
    }
}

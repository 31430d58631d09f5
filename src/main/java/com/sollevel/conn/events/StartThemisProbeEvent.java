package com.sollevel.conn.events;

import app.themis.probe.ProbeStartRequest;

import com.sollevel.statemachine.StateMachineEvent;

import java.util.LinkedHashSet;

/**
 * Asks the connection manager to probe these networks, in this order.
 */
public class StartThemisProbeEvent extends StateMachineEvent {

    private final LinkedHashSet<ProbeStartRequest> probeStartRequests;

    public StartThemisProbeEvent(LinkedHashSet<ProbeStartRequest> probeStartRequests) {
        super("StartThemisProbeEvent");
        this.probeStartRequests = probeStartRequests;
    }

    public LinkedHashSet<ProbeStartRequest> getProbeStartRequests() {
        return probeStartRequests;
    }

}

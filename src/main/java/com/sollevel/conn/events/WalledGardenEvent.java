package com.sollevel.conn.events;

import app.core.connection.payload.NetworkPayload;
import app.core.model.ConnectionMode;
import app.wifi.manager.WifiNetwork;

import com.sollevel.statemachine.StateMachineEvent;

/**
 * The network is associated but sits behind a walled garden.
 */
public class WalledGardenEvent extends StateMachineEvent {

    private boolean behindCaptivePortal;

    public WalledGardenEvent(ConnectionMode connectionMode, WifiNetwork network) {
        super("WalledGardenEvent");
        payload = new NetworkPayload(network, connectionMode);
    }

    public void setBehindCaptivePortal(boolean behindCaptivePortal) {
        this.behindCaptivePortal = behindCaptivePortal;
    }
}

/*
 * Wraps a StartAmiAction for the given network and access type as the payload of an event named
 * StartAmiOnEvent.
 */
package com.sollevel.themis.probe.events;

import app.core.model.AccessType;
import app.engine.themis.probe.action.StartAmiAction;
import app.wifi.manager.WifiNetwork;

import com.sollevel.statemachine.StateMachineEvent;

public class StartAmiOnEvent extends StateMachineEvent
{
	public StartAmiOnEvent (WifiNetwork wiFiNetwork, AccessType accessType)
	{
        super("StartAmiOnEvent");
        payload = new StartAmiAction(wiFiNetwork, accessType);
    }
}

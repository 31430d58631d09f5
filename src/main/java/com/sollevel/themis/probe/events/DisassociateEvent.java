/*
 * Builds a state machine event whose payload is a DisassociateAction for the given network and
 * access type.
 */
package com.sollevel.themis.probe.events;

import app.core.model.AccessType;
import app.engine.themis.probe.action.DisassociateAction;
import app.wifi.manager.WifiNetwork;

import com.sollevel.statemachine.StateMachineEvent;

public class DisassociateEvent extends StateMachineEvent {

	public DisassociateEvent(WifiNetwork wiFiNetwork, AccessType accessType, String logonURL, boolean bSupressOMMsg) {
		super("themis.probe.DisassociateEvent");
		// The action takes the suppress flag before the logon URL, the reverse of this
		// constructor's order.
		payload = new DisassociateAction(wiFiNetwork, accessType, bSupressOMMsg, logonURL);
	}
	
	public DisassociateEvent(WifiNetwork wiFiNetwork, AccessType accessType, boolean bSupressOMMsg) {
		// Without a logon URL, an empty string is passed in its place.
		this(wiFiNetwork, accessType, "", bSupressOMMsg);
	}
}

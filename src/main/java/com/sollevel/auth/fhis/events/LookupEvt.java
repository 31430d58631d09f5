/*
 * Defines the state-machine event named "LookupEvt", which carries the given SSID and BSSID in a
 * SsidBssidPayload.
 */
package com.sollevel.auth.fhis.events;

import com.sollevel.auth.fhis.payloads.SsidBssidPayload;
import com.sollevel.statemachine.StateMachineEvent;

public class LookupEvt extends StateMachineEvent {
	public LookupEvt(String ssid, String bssid) {
			super("LookupEvt");
			payload = new SsidBssidPayload(ssid, bssid);
	}
}

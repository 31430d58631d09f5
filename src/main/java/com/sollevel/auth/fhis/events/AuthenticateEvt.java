/*
 * Defines the state-machine event named "AuthenticateEvt", whose payload bundles the given name
 * and FhisData into an ActionPayload.
 */
package com.sollevel.auth.fhis.events;

import com.sollevel.auth.fhis.data.FhisData;
import com.sollevel.auth.fhis.payloads.ActionPayload;
import com.sollevel.statemachine.StateMachineEvent;

public class AuthenticateEvt extends StateMachineEvent {
	public AuthenticateEvt(String lname, FhisData data) {
		super("AuthenticateEvt");
		payload = new ActionPayload(lname, data);
	}
}

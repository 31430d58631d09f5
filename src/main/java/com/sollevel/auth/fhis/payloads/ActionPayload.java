/*
 * Carries an action id and the FHIS data holding that action; FhisAuthenticateState reads both
 * from its payload to choose which request to send.
 */
package com.sollevel.auth.fhis.payloads;

import com.sollevel.auth.fhis.data.FhisData;
import com.sollevel.statemachine.Payload;

public class ActionPayload extends Payload
{

	private final String actionId;
	private final FhisData fhisData;
	
	public ActionPayload(String actionId, FhisData fhisData) {
		
		this.actionId = actionId;
		this.fhisData = fhisData;
	}
	
	public String getActionId() {
		
		return actionId;
	}
	
	public FhisData getFhisData() {
		
		return fhisData;
	}
}

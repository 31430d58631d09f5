/*
 * Carries an ssid and bssid pair; FhisLookupState copies both on entry, finds FHIS data by the
 * ssid and records both.
 */
package com.sollevel.auth.fhis.payloads;

import com.sollevel.statemachine.Payload;

public class SsidBssidPayload extends Payload
{

	private String ssid;
	private String bssid;
	
	public SsidBssidPayload(String ssid, String bssid)
	{
		this.ssid = ssid;
		this.bssid = bssid;
	}

	public String getBssid() {
		return bssid;
	}

	public String getSsid() {
		return ssid;
	}
 
}

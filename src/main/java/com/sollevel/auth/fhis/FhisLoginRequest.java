/*
 * Carries the FHIS login data together with the AmIOn entry list, which is passed on to the
 * LoginRequest base class.
 */
package com.sollevel.auth.fhis;

import app.device.AmIOnEntry;

import com.sollevel.auth.LoginRequest;
import com.sollevel.auth.fhis.data.FhisLoginData;

import java.util.ArrayList;

public class FhisLoginRequest extends LoginRequest {

	private FhisLoginData loginData;
	
	public FhisLoginRequest(FhisLoginData data, ArrayList<AmIOnEntry> amIOnList)
	{	
		super(amIOnList);
		loginData = data;
	}
	
	public FhisLoginData getFhisLoginData() {
		return loginData;
	}
}

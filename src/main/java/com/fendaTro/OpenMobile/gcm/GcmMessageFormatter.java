/*
 * Builds the JSON bodies sent to the push server. One is the registration body, made from a
 * PushRegistration given to the package-private constructor. The other is an acknowledgement
 * listing job ids together with the stored registration token. An instance made with the no-arg
 * constructor has no payload, so only getJsonAckParam works on it.
 */
package com.fendaTro.OpenMobile.gcm;

import android.content.Context;

import app.device.Logger2;
import app.device.StringUtils;
import app.policy.ActiveProfileManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GcmMessageFormatter
{
	
/**
 * Stays null after the no-arg constructor, and toJsonString reads it without a check.
 */
private PushRegistration payload;

//for incoming message when sending acknowledgment 
	
	public GcmMessageFormatter(){
		
	}
//for outgoing message when registering
	GcmMessageFormatter(PushRegistration payload){
		this.payload = payload;
	}
	
	
	String toJsonString(){
		JSONObject json = null;
		try {
			json = new JSONObject();
			
			json.put("userId", payload.getUserId());
			json.put("domain", payload.getDomain());
			json.put("prefix", payload.getPrefix());
			json.put("regToken", payload.getRegId());
			// prevToken and customerId are only added when they are non-empty, so a device with no
			// earlier token sends no prevToken key at all.
			if(!StringUtils.isNullOrEmpty(payload.getOldRegId()))
				json.put("prevToken", payload.getOldRegId());
			json.put("bundleClass", payload.getBundleClass());
			json.put("targetPlatform", payload.getPlatform());
			json.put("prodName", payload.getProdName());
			json.put("prodVersion", payload.getProductVersion());
			json.put("deviceType", "android device");
			json.put("deviceModel",payload.getModel());
			json.put("manufacturer",payload.getmanufacturerName());
			json.put("guid", payload.getGuid());
 			json.put("osVersion", payload.getOsVersion());
			json.put("lang", payload.getLanguage());
			json.put("profileId", payload.getProfileId());
			json.put("pushApiKey","YOUR_PUSH_API_KEY");
			if(!StringUtils.isNullOrEmpty(payload.getCustomerId()))
				json.put("customerId", payload.getCustomerId());

		} catch (JSONException e) {
			// The error is logged and the fields put before the failure are still returned.
			Logger2.e("GcmMessageFormatter", e.getMessage());
		}
		
		return json.toString();
	}
	
	
public static final String PUSHPINGER_API_KEY = "YOUR_PUSH_API_KEY";
	
	public String getJsonAckParam(String[] jobIds, Context context){
		JSONObject jsonObj = new JSONObject();
		try
		{
			jsonObj.put("pushApiKey",PUSHPINGER_API_KEY);
			
			JSONArray list = new JSONArray();
			// Ids keep their given order and any duplicates, and an empty array gives "jobs":[].
			for(String jobId : jobIds){
				list.put(jobId);
			}
			jsonObj.put("jobs", list);
			// The token comes from the stored profile, not from the caller.
			jsonObj.put("regToken", ActiveProfileManager.getInstance(context).getRegistrationId());
		}
		catch (JSONException e){
			Logger2.e("GcmMessageFormatter",e.getMessage());
		}
		return jsonObj.toString();
	}
	
}

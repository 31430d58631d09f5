/*
 * Runs one GCM registration off the main thread. It fetches a token with the sender id, sends it
 * with the profile id and the fixed platform "Android" to the configured URL through the owner,
 * and then stores it. The task writes the owner's gcmClient and registrationId fields directly.
 * Any exception ends the attempt, and its message becomes the result that onPostExecute logs.
 */
package com.fendaTro.OpenMobile.gcm;

import android.content.Context;
import android.os.AsyncTask;

import app.device.Logger2;
import app.device.SdkUtil;
import app.core.device.ServiceUrls;
import app.device.StringUtils;
import app.policy.DirectoryManager;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class RegistrationTask extends AsyncTask<Void, Void, String>{
	
	final GcmRegistrationManager owner;
	RegistrationTask(GcmRegistrationManager owner){
		this.owner = owner;
	}
	
	
	private void sendRegistration(Context context, String bundleClass, String profileId, String regId) {
		Logger2.i(GcmRegistrationManager.LOG_TAG, new Object [] {"registering device (regId = " + regId + ")"});
		// A null or empty URL skips the send without any error. doInBackground still stores the
		// token afterwards.
		String url = ServiceUrls.getGcmRegistrationUrl();
		if (!StringUtils.isNullOrEmpty(url)){
			try {
				JSONObject json = new JSONObject();
				json.put("regId", regId);
				json.put("platform", bundleClass);
				json.put("profileId", profileId);
			// Send and JSON errors are logged here and not rethrown, so the caller goes on to
			// store the token either way.
			try {
				owner.sendRegistrationRequest(url, json);
			} catch (IOException e) {
				Logger2.e(GcmRegistrationManager.LOG_TAG, e.toString());
			}
			} catch (JSONException e) {
				Logger2.e(GcmRegistrationManager.LOG_TAG, e.getMessage());
			}	
		}else{
			Logger2.i(GcmRegistrationManager.LOG_TAG, new Object[]{ " GCM url is empty."});
		}
		
		
	}



	@Override
	protected String doInBackground(Void... params) {
		String msg = "";
		try {
			// The GCM client is created on the first run and reused by later tasks.
			if (owner.gcmClient == null) {
				owner.gcmClient = GoogleCloudMessaging.getInstance(owner.context);
			}
			owner.registrationId = owner.gcmClient.register(owner.GOOGLE_PROJECT_ID);
			msg = "Device registered, registration ID=" + owner.registrationId;
			
			Context applicationContext = owner.context;
			String profileId = DirectoryManager.getInstance(applicationContext).getProfileID();
			String platform = "Android";
	     
			
			sendRegistration(applicationContext, platform, profileId, owner.registrationId);
	        
			// The token is stored after the send, so the payload built during the send still reads
			// whatever id was stored before this run.
			owner.storeRegistrationId(owner.registrationId);
		} catch (Exception ex) {
			msg = "Error :" + ex.getMessage();
		}
		
		Logger2.d(GcmRegistrationManager.LOG_TAG, new Object[] {msg});
		return msg;
	}

	@Override
	protected void onPostExecute(String msg) {
		Logger2.d(1, GcmRegistrationManager.LOG_TAG, new Object[] {SdkUtil.addEncDelimiter(msg)});
	}
}

/*
 * Handles the lookup request's reply on behalf of a BaseLookupState. 200 and 302 go to
 * handleSuccess. Other statuses go first to handleKnownFailure, and only when it returns false to
 * handleUnknownFailure.
 */
package com.sollevel.auth.gis.state;

import com.sollevel.auth.common.state.BaseLookupState;
import com.sollevel.jsonlog.logger.JsonLogger;

import net.ralmero.HttpResponse2;
import net.ralmero.HttpResponseListener;

/**
 * Monitors connection for getting redirect URL
 * 
 *
 */
public class LookupCallback extends HttpResponseListener{

	final BaseLookupState owner;
	
	public LookupCallback(BaseLookupState owner_){
		owner = owner_;
	}
	
	@Override
	 public void onError(HttpResponse2 response){
		int responseCode = response.getResponseCode();
		JsonLogger.e(owner.ownerName, owner.stateName, String.format("Http error. Code = %d", responseCode));

		// The failed response is recorded under "lookup" before the error trace. A code of -4 then
		// maps to failure code 23420, and every other code maps to 17402.
		owner.addGisResponseDataToLoginInfoAccumulator("lookup", response);
		
		owner.addErrorTrace(String.valueOf(responseCode), response.getThrowable().getMessage());
		if ( responseCode !=  -4 )
				owner.notifyLookupFailure(17402);
		else
		{
			owner.notifyLookupFailure(23420);
		}
	 }
	 

	 @Override
	 public void onSuccess(HttpResponse2 response){
		 int responseCode = response.getResponseCode();
		 if (responseCode == 200 || responseCode == 302)
			{
				// handle success
			 	owner.handleSuccess(response);
			 	return;				 
			}
			else
			{
			    if ( !owner.handleKnownFailure( response ) )
				{
			    	owner.handleUnknownFailure( response );
			    	return;
				}
			}
			
			return;	 
	 }
}

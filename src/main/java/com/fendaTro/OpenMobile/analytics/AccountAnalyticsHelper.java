/*
 * Turns account-related bus events into analytics hits. handleEvent picks one of three private
 * senders by the event's runtime type, and each builds an event or a custom-dimension value and
 * passes it to the shared AnalyticsTracker. The single instance keeps the Context and tracker from
 * its first getInstance call. The Context is used only to read the active profile's auth-check
 * result.
 */
package com.fendaTro.OpenMobile.analytics;

import android.content.Context;

import app.core.analytics.AnalyticsCategory;
import app.core.analytics.AnalyticsTracker;
import app.core.analytics.CustomDimension;
import analytics.AnalyticsEventHandler;
import analytics.CustomParams;
import app.device.Logger2;
import app.core.policy.AccountChangeParams;
import app.policy.ActiveProfileManager;

import com.sollevel.events.OMAccountChangeEvent;
import com.sollevel.events.OMAuthCheckedEvent;
import com.sollevel.events.OMDomainATUsernameEvent;
import com.sollevel.events.OMEvent;

import java.util.LinkedHashMap;
import java.util.Map;

public class AccountAnalyticsHelper implements AnalyticsEventHandler
{
	/**
	 * Created on the first getInstance call and reused for every later event.
	 */
	private static AccountAnalyticsHelper instance = null;
	private AnalyticsTracker sender;
	private Context context;
	private AccountAnalyticsHelper(Context context, AnalyticsTracker sender)
	{
		this.context = context;
		this.sender = sender;
	}

	/**
	 * Encodes the three flags of the change as "1" or "0" and the launch source as the label, then
	 * sends them as one event that carries the Account_Params custom dimension.
	 */
	private void sendAccountChange(OMAccountChangeEvent msg)
	{
		AccountChangeParams acp = msg.getAccountChangeParams();
		// Without parameters nothing can be encoded, so the event is logged and dropped.
		if (acp == null) {
			Logger2.e("AccountAnalyticsHelper", "empty account change parameters received, will not send");
			return;
		}
		
		boolean usernameChanged = acp.usernameChanged;
		boolean passwordChanged = acp.passwordChanged;
		boolean autoTrigger = acp.autoTrigger;
		String promptState = null;
		
		// Any launch source other than the three listed leaves promptState null, and that null is
		// passed on as the event label.
		switch (acp.launchSource) {
			case DIALOG_PROMPT:	
				promptState = "dialog"; 
				break;
			case SETTINGS:		
				promptState = "settings"; 
				break;
			case NOTIFICATION:	
				promptState = "notification"; 
				break;
		}
		
		// LinkedHashMap keeps the order usr, pwd, atd in the encoded string; for example, a
		// password-only change made by hand gives the flags 0, 1, 0 in that order.
		Map<String,String> map = new LinkedHashMap<String,String>();
		map.put("usr", (usernameChanged) ? "1" : "0");
		map.put("pwd", (passwordChanged) ? "1" : "0");
		map.put("atd", (autoTrigger) ? "1" : "0");
		String accStr = CustomParams.getCustomParam(map);

		String type = AnalyticsCategory.ACCOUNT.toString().toLowerCase();
		String action = "credendtialsChanged";
		String ptType = " ";


		Logger2.d("AccountAnalyticsHelper", "sending Account change analytic event",action, ptType, promptState);
		Logger2.d("AccountAnalyticsHelper", "sending ACCOUNT_SETTINGS Custom diemntion ", accStr);

		// The value 1 counts one occurrence of the change.
		sender.sendCustomDimensionWithEvent(CustomDimension.Account_Params.index(), accStr, type, action, promptState, 1l);
	}

	/**
	 * Maps the check to a state: when checked, the profile's stored result decides Working or
	 * NotWorking; when unchecked and not late, the state is NotVerified; when unchecked and late,
	 * attrvalue stays empty and is still sent.
	 */
	private void sendAuthChecked(OMAuthCheckedEvent msg)
	{
		String attrvalue = "";

		boolean isLateCredentials = msg.isLateCredentialscheck();


		if(msg.isCredentialsChecked()){
			// equals is called on the stored result, so that result must be non-null whenever
			// credentials are reported as checked.
			boolean isAuthenticated = ActiveProfileManager.getInstance(context).getAuthCheckResult().equals("AUTHENTICATED");
	   
	         if(isAuthenticated){

	        	 attrvalue = "Working";
	         }else{	        	
	        	 attrvalue = "NotWorking";
	         }
	   }else{
		   if(!isLateCredentials)
		   {
	        	 attrvalue = "NotVerified";        	
		   }
	   }



		Logger2.d("AccountAnalyticsHelper", "sending AuthChecked CREDENTIAL_STATE analytic custom dimention received. state = " ,attrvalue );

		sender.sendCustomDimension(CustomDimension.Credential_State.index(), attrvalue);

	}

	/**
	 * Sends a fixed warning event; nothing from the event itself goes into the hit.
	 */
	private void sendDomainUsername(OMDomainATUsernameEvent msg)
	{
		Logger2.d("AccountAnalyticsHelper", "@ in Username ");

		String type = AnalyticsCategory.ACCOUNT.toString().toLowerCase();
		String action = "warning";
		String label = "@inDomain";

		Logger2.d("AccountAnalyticsHelper", "sending analytic event  action:",action," label:",label);

		sender.sendEvent(type, action, label,1L);
	}
    
	/**
	 * Later calls return the first instance and ignore their arguments, so the first Context and
	 * tracker stay in use.
	 */
	public static AccountAnalyticsHelper getInstance(Context context, AnalyticsTracker sender)
	{
		if (instance == null)
			instance = new AccountAnalyticsHelper(context, sender);
		return instance;
	}
	
	 /**
	  * Events of any other type are ignored without logging.
	  */
	 public void handleEvent(OMEvent msg)
	 {
		 if (msg instanceof OMAccountChangeEvent)
		 {
			 sendAccountChange((OMAccountChangeEvent) msg);
		 } 
		 else if (msg instanceof OMAuthCheckedEvent)
		 {
			 sendAuthChecked((OMAuthCheckedEvent)msg);
		 }
		 else if (msg instanceof  OMDomainATUsernameEvent)
		 {
			 sendDomainUsername((OMDomainATUsernameEvent)msg);
		 }
	 }
}

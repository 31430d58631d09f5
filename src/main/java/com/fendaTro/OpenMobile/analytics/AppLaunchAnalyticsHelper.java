/*
 * Reports each app launch as an event whose action is the launch type and whose label and value
 * are whole days since the previous launch, tagged with an activation-flag dimension. When the app
 * is activated, a second call then sets the client, profile and install ID dimensions together.
 */
package com.fendaTro.OpenMobile.analytics;

import app.core.analytics.AnalyticsCategory;
import app.core.analytics.AnalyticsTracker;
import app.core.analytics.CustomDimension;
import analytics.AnalyticsEventHandler;
import app.device.Logger2;

import com.sollevel.events.OMAppLaunchedEvent;
import com.sollevel.events.OMEvent;

import java.util.HashMap;
import java.util.Map;

public class AppLaunchAnalyticsHelper implements AnalyticsEventHandler
{
	private static AppLaunchAnalyticsHelper instance = null;
	private AnalyticsTracker sender;
	private AppLaunchAnalyticsHelper(AnalyticsTracker sender)
	{
		this.sender = sender;
	}

	private void sendAppLaunch(OMAppLaunchedEvent msg)
	{
		Logger2.d("OM.AppLaunchAnalyticsHelper", "sending App launch analytic event " );

		String type = AnalyticsCategory.APP_LAUNCH.toString().toLowerCase();
		String action = msg.getLaunchType();
		long lastLaunch = msg.getLastLaunch();
		// days since the last launch
		long lastLaunchFromNow = (System.currentTimeMillis() - lastLaunch) / 86400000L;
		Map<Integer,String> customDimensionsMap = new HashMap<>();
		String attrvalue = (msg.isAppActivatedState()) ? "&act=1" : "&act=0";
		// Integer division truncates, so a gap of 216,000,000 ms gives 2 days, which is sent as
		// the label "2" and as the value 2.
		sender.sendCustomDimensionWithEvent(CustomDimension.Activation_Params.index(), attrvalue, type,  action, String.valueOf(lastLaunchFromNow), lastLaunchFromNow);

		// The IDs go out only for an activated app, in one map call made after the launch event.
		if (msg.isAppActivatedState()) {
			String accountId = msg.getClientId();
			String profileId = msg.getProfileId();
			String installId = msg.getInstallId();
			customDimensionsMap.put(CustomDimension.Client_ID.index(), accountId) ;
			customDimensionsMap.put(CustomDimension.Profile_ID.index(), profileId) ;
			customDimensionsMap.put(CustomDimension.Install_ID.index(), installId);
			sender.sendCustomDimension(customDimensionsMap);
		}
	}

    
	/**
	 * Only the first call's tracker is kept; later arguments are ignored.
	 */
	public static AppLaunchAnalyticsHelper getInstance(AnalyticsTracker sender)
	{
		if (instance == null)
			instance = new AppLaunchAnalyticsHelper(sender);
		return instance;
	}
	
	 /**
	  * Only launch events produce hits; any other type does nothing.
	  */
	 public void handleEvent(OMEvent msg)
	 {
		 if (msg instanceof OMAppLaunchedEvent)
		 {
			 sendAppLaunch((OMAppLaunchedEvent) msg);
		 }
	 }

}

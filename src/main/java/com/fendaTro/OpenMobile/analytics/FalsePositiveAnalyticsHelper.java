/*
 * Reports a user adding or removing a network from the false-positive list. Each report is one
 * connection-category event labelled with the SSID. The network's SSID, MAC address, profile ID
 * and coordinates are packed into the Connection_Params custom dimension of the same hit.
 */
package com.fendaTro.OpenMobile.analytics;

import app.core.analytics.AnalyticsCategory;
import app.core.analytics.AnalyticsTracker;
import app.core.analytics.CustomDimension;
import analytics.AnalyticsEventHandler;
import analytics.CustomParams;
import app.device.Logger2;

import com.sollevel.events.OMEvent;
import com.sollevel.events.OMFalsePositiveActionEvent;

import java.util.LinkedHashMap;
import java.util.Map;

public class FalsePositiveAnalyticsHelper implements AnalyticsEventHandler
{
	private static FalsePositiveAnalyticsHelper instance = null;
	private AnalyticsTracker sender;
	/**
	 * Holds the lowercased CONNECTION category name, computed once per instance and used as the
	 * category of every hit.
	 */
	private String connectionType = AnalyticsCategory.CONNECTION.toString().toLowerCase();;

	private FalsePositiveAnalyticsHelper(AnalyticsTracker sender)
	{
		this.sender = sender;
	}

	private void sendFalsePositive(OMFalsePositiveActionEvent msg)
	{
		OMFalsePositiveActionEvent.Action fpAction = msg.getAction();
		String ssid = msg.getSsid();
		String mac = msg.getMacAddress();
		String profileId = msg.getProfileId();
		String lat = msg.getmLat();
		String lon = msg.getmLon();

		// If the action is neither ADD nor REMOVE, including null, the action stays empty and the
		// hit is still sent.
		String action = "";
		String label = ssid;
		// Each report counts as one occurrence.
		long value = 1;

		if (fpAction == OMFalsePositiveActionEvent.Action.ADD)
		{
			action = "false+ve";
		}
		else if (fpAction == OMFalsePositiveActionEvent.Action.REMOVE)
		{
			action = "false+veRemoved";
		}

		Logger2.d("OM.FalsePositiveAnalyticsHelper", "Sending False positive analytics event");
		Logger2.d("OM.FalsePositiveAnalyticsHelper", "False Positive action = ", fpAction, " ssid = ", ssid, " profileId = ", profileId);

		// Insertion order fixes the field order of the encoded string as ssid, mac, profileId,
		// Lat, Lon.
		Map<String,String> map = new LinkedHashMap<String,String>();
		map.put("ssid", ssid);
		map.put("mac", mac);
		map.put("profileId", profileId);
		map.put("Lat", lat);
		map.put("Lon", lon);
		String falsePositiveStr = CustomParams.getCustomParam(map);
		Logger2.d("OM.FalsePositiveAnalyticsHelper", falsePositiveStr);

		sender.sendCustomDimensionWithEvent(CustomDimension.Connection_Params.index(), falsePositiveStr,
				connectionType, action, label, value);
	}

	/**
	 * Returns the first instance; a tracker passed on any later call is not used.
	 */
	public static FalsePositiveAnalyticsHelper getInstance(AnalyticsTracker sender)
	{
		if (instance == null)
			instance = new FalsePositiveAnalyticsHelper(sender);
		return instance;
	}

	 public void handleEvent(OMEvent msg)
	 {
		 if (msg instanceof  OMFalsePositiveActionEvent) {
			 sendFalsePositive((OMFalsePositiveActionEvent) msg);
		 }
	 }

}

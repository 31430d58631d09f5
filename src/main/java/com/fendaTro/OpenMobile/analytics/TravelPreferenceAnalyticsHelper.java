/*
 * Reports travel-preference choices as events in the travel-preference category. One kind of hit
 * carries the home country with the regions chosen for download; the other carries each region
 * once it is downloaded. Region keys become display names through RegionConstants.regionNames.
 */
package com.fendaTro.OpenMobile.analytics;

import app.core.analytics.AnalyticsCategory;
import app.core.analytics.AnalyticsTracker;
import analytics.AnalyticsEventHandler;
import app.device.Logger2;
import app.device.RegionConstants;

import com.sollevel.events.OMEvent;
import com.sollevel.events.OMTravelPreferenceHomeCountryRegionsSelectedEvent;
import com.sollevel.events.OMTravelPreferenceRegionDownloadedEvent;

import java.util.Map;

public class TravelPreferenceAnalyticsHelper implements AnalyticsEventHandler
{
	private static TravelPreferenceAnalyticsHelper instance = null;
	private AnalyticsTracker sender;
	/**
	 * Static, so the lowercased category name is computed once at class load and shared by every
	 * hit.
	 */
	private static final String travelPreferenceType = AnalyticsCategory.TRAVEL_PREFERENCE.toString().toLowerCase();

	private TravelPreferenceAnalyticsHelper(AnalyticsTracker sender)
	{
		this.sender = sender;
	}

	/**
	 * Builds the label as the home country followed by the chosen region names in brackets; for
	 * example, two selected regions give "Home [ First Second ]", and none gives "Home [ ]".
	 */
	private void sendHomeCountryRegions(OMTravelPreferenceHomeCountryRegionsSelectedEvent msg)
	{
		String homeCountry = msg.getHomeCountry();
		Map<String, Boolean> regionsSelectedMap = msg.getRegionsSelectedMap();
		StringBuilder regionsString = new StringBuilder(homeCountry);

		String action = "region_download_selection";
		long value = 1;

		regionsString.append(" [ ");
		// Iterates in Region declaration order, not map order, so the label order is stable. Every
		// Region name must be a key in the map, because comparing with true unboxes the Boolean
		// and a null value throws.
		for (int i = 0; i < RegionConstants.Region.values().length; i++)
		{
			if (regionsSelectedMap.get(RegionConstants.Region.values()[i].name()) == true)
			{
				regionsString.append(RegionConstants.regionNames.get(RegionConstants.Region.values()[i].name()));
				regionsString.append(" ");
			}
		}
		regionsString.append("]");
		String label = regionsString.toString();
		Logger2.d("OM.TravelPreferenceAnalyticsHelper", "sending TP homeCountry and regionsSelected analytics = ", label);
		sender.sendEvent(travelPreferenceType, action, label, value);
	}

	private void sendRegionDownloaded(OMTravelPreferenceRegionDownloadedEvent msg)
	{
		String region = msg.getRegion();
		String action = "region_download";
		long value = 1;
		// A region key with no entry in regionNames yields a null label.
		String label = RegionConstants.regionNames.get(region);
		Logger2.d("OM.TravelPreferenceAnalyticsHelper", "sending TP region downloaded analytics = ", label);
		sender.sendEvent(travelPreferenceType, action, label, value);
	}

	public static TravelPreferenceAnalyticsHelper getInstance(AnalyticsTracker sender)
	{
		if (instance == null)
			instance = new TravelPreferenceAnalyticsHelper(sender);
		return instance;
	}

	/**
	 * Chooses the sender by the concrete event class; other travel-preference events are ignored.
	 */
	public void handleEvent(OMEvent msg)
	{
		if (msg instanceof  OMTravelPreferenceHomeCountryRegionsSelectedEvent)
		{
			sendHomeCountryRegions((OMTravelPreferenceHomeCountryRegionsSelectedEvent) msg);
		}
		else if (msg instanceof OMTravelPreferenceRegionDownloadedEvent)
		{
			sendRegionDownloaded((OMTravelPreferenceRegionDownloadedEvent) msg);
		}
	}

}

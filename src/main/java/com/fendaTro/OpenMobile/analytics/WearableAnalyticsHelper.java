/*
 * Sends analytics events about a paired wearable device: the pairing itself, a network
 * notification pushed to the wearable, and a network the user chose to connect to. All three go
 * under one lowercase wearable category with value 1, both set once in the private constructor.
 * One instance is created lazily and keeps the tracker from its first creation.
 */
package com.fendaTro.OpenMobile.analytics;

import analytics.AnalyticsEventHandler;
import app.device.Logger2;
import app.core.analytics.AnalyticsCategory;
import app.core.analytics.AnalyticsTracker;

import com.sollevel.events.OMEvent;
import com.sollevel.events.OMGearNetworkConnectEvent;
import com.sollevel.events.OMGearNetworkNotifyEvent;
import com.sollevel.events.OMGearPairedEvent;

/**
 * This class sends analytics based on events from Gear device
 */
public class WearableAnalyticsHelper implements AnalyticsEventHandler
{
    /**
     * Shared instance; getInstance creates it on the first call, and later calls do not use their
     * tracker argument.
     */
    private static WearableAnalyticsHelper instance = null;
    private String wearableCategory;
    private long   eventValue;
    private AnalyticsTracker tracker;

    /**
     * Category and value are fixed here, so every event from this helper uses the same category
     * string and the value 1.
     */
    private WearableAnalyticsHelper(AnalyticsTracker tracker)
    {
        wearableCategory = AnalyticsCategory.WEARABLE.toString().toLowerCase();
        eventValue       = 1;

        this.tracker = tracker;
    }

    public static WearableAnalyticsHelper getInstance(AnalyticsTracker tracker)
    {
        if (instance == null)
        {
            instance = new WearableAnalyticsHelper(tracker);
        }

        return instance;
    }
    /**
     * Unrecognised event types send nothing.
     */
    @Override
    public void handleEvent(OMEvent event)
    {
        if (event instanceof OMGearPairedEvent)
        {
            OMGearPairedEvent omGearPairedEvent = (OMGearPairedEvent) event;
            handleGearPaired(omGearPairedEvent);
        }
        else if(event instanceof OMGearNetworkNotifyEvent)
        {
            OMGearNetworkNotifyEvent omGearNetworkNotifyEvent =  (OMGearNetworkNotifyEvent) event;
            handleGearNetworkNotify(omGearNetworkNotifyEvent);
        }
        else if(event instanceof OMGearNetworkConnectEvent)
        {
            OMGearNetworkConnectEvent omGearNetworkConnectEvent = (OMGearNetworkConnectEvent) event;
            handleGearNetworkConnect(omGearNetworkConnectEvent);

        }
    }

    /**
     * The label is the network SSID from the event, sent under action gear_network_connect; the
     * instanceof test inside fails only for a null event.
     */
    private void handleGearNetworkConnect(OMGearNetworkConnectEvent event)
    {
        if(event instanceof OMGearNetworkConnectEvent)
        {
            Logger2.d("OM.WearableAnalyticsHelper", "sending analytics when user has clicked on the " +
                                                     "network to connect");

            String wearableNetworkCnctMessage = event.getSsid();
            tracker.sendEvent(wearableCategory, "gear_network_connect", wearableNetworkCnctMessage, eventValue);
        }
    }

    /**
     * Works like the connect case but with action gear_network_notification, reporting the SSID
     * the wearable was notified about.
     */
    private void handleGearNetworkNotify(OMGearNetworkNotifyEvent event)
    {
        if(event instanceof OMGearNetworkNotifyEvent)
        {
            Logger2.d("OM.WearableAnalyticsHelper", "sending analytics when the gear device is notified with a ssid");
            String wearableNetworkNotifyMessage = event.getSsid();
            tracker.sendEvent(wearableCategory, "gear_network_notification", wearableNetworkNotifyMessage, eventValue);
        }
    }

    /**
     * Pairing carries no detail, so the action and label are the fixed texts gear and paired.
     */
    private void handleGearPaired(OMGearPairedEvent event)
    {
        if(event instanceof OMGearPairedEvent)
        {
            Logger2.d("OM.WearableAnalyticsHelper", "sending analytics when handheld is paired with gear device");
            tracker.sendEvent(wearableCategory, "gear", "paired", eventValue);
        }
    }
}

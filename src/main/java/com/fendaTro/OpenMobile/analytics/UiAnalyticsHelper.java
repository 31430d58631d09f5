/*
 * Turns UI-related app events into analytics calls on a shared AnalyticsTracker. handleEvent
 * checks the event's runtime type and hands it to one private handler, which sends an event, a
 * screen view, an activity start or stop, or a custom dimension. Events are sent with a lowercase
 * category, an action, a label and a value of 1. Preference changes also read the stored
 * auto-connect, hotspot offline data and notification settings to refresh a combined
 * user-preferences dimension. One instance serves the process and keeps the context and tracker
 * from its first creation.
 */
package com.fendaTro.OpenMobile.analytics;

import android.content.Context;

import analytics.AnalyticsEventHandler;
import analytics.CustomParams;
import app.device.Logger2;
import app.policy.ActiveProfileManager;
import app.wifi.manager.WifiNetwork;
import app.core.analytics.AnalyticsCategory;
import app.core.analytics.AnalyticsTracker;
import app.core.analytics.CustomDimension;

import com.fendaTro.OpenMobile.support.NotificationPreferences;
import com.sollevel.events.OMActivityEvent;
import com.sollevel.events.OMAppOptOutEvent;
import com.sollevel.events.OMButtonTappedEvent;
import com.sollevel.events.OMEvent;
import com.sollevel.events.OMPreferenceCheckedEvent;
import com.sollevel.events.OMTakeATourViewedEvent;
import com.sollevel.events.OMVisibleWifiNetworksEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UiAnalyticsHelper implements AnalyticsEventHandler
{
    private Context context;
    private AnalyticsTracker tracker;

    /**
     * Shared instance, created lazily by getInstance and never reset here.
     */
    private static UiAnalyticsHelper instance = null;

    private UiAnalyticsHelper(Context context, AnalyticsTracker tracker)
    {
        this.context = context;
        this.tracker = tracker;
    }

    /**
     * Creates the instance on the first call only; later calls return that same object and do not
     * use their context and tracker arguments.
     */
    public static UiAnalyticsHelper getInstance(Context context, AnalyticsTracker tracker)
    {
        if (instance == null)
        {
            instance = new UiAnalyticsHelper(context, tracker);
        }

        return instance;
    }

    /**
     * Events matching none of the listed types are ignored.
     */
    @Override
    public void handleEvent(OMEvent event)
    {
        if (event instanceof OMButtonTappedEvent)
        {
            OMButtonTappedEvent omButtonTappedEvent = (OMButtonTappedEvent) event;
            handleButtonTapped(omButtonTappedEvent);
        }
        else if (event instanceof OMVisibleWifiNetworksEvent)
        {
            OMVisibleWifiNetworksEvent omVisibleWifiNetworksEvent = (OMVisibleWifiNetworksEvent) event;
            handleVisibleWifiNetworks(omVisibleWifiNetworksEvent);
        }
        else if (event instanceof OMTakeATourViewedEvent)
        {
            OMTakeATourViewedEvent omTakeATourViewedEvent = (OMTakeATourViewedEvent) event;
            handleTakeATourViewed(omTakeATourViewedEvent);
        }
        else if (event instanceof OMPreferenceCheckedEvent)
        {
            OMPreferenceCheckedEvent omPreferenceCheckedEvent = (OMPreferenceCheckedEvent) event;
            handlePreferenceChecked(omPreferenceCheckedEvent);
        }
        else if (event instanceof OMActivityEvent)
        {
            OMActivityEvent omActivityEvent = (OMActivityEvent) event;
            handleActivityEvent(omActivityEvent);
        }
        else if (event instanceof OMAppOptOutEvent)
        {
            // opt-out events are not reported
        }
    }

    /**
     * The label is the tapped enum constant's toString in lowercase, so a constant named SIGN_IN
     * would be reported as sign_in under action btn_tapped with value 1.
     */
    private void handleButtonTapped(OMButtonTappedEvent event)
    {
        Enum buttonTapped = event.getButtonTapped();

        String category = AnalyticsCategory.UI_ACTION.toString().toLowerCase();
        String action   = "btn_tapped";
        String label    = buttonTapped.toString().toLowerCase();
        long   value    = 1;

        Logger2.d("ButtonTappedAnalyitcHelper", "sending Button tapped = ", label);

        tracker.sendEvent(category, action, label, value);
    }

    /**
     * Auto-connect and notification toggles send an on/off event and then a fresh user-preferences
     * dimension; the battery-optimization case only sets its own dimension.
     */
    private void handlePreferenceChecked(OMPreferenceCheckedEvent event)
    {
        OMPreferenceCheckedEvent.PreferenceType preferenceType = event.getPreferenceType();
        boolean isChecked = event.isEnabled();
        Logger2.d("ButtonTappedAnalyitcHelper", "Preference = ", preferenceType, " isChecked = ", isChecked);

        String category = AnalyticsCategory.UI_ACTION.toString().toLowerCase();
        String action = "pref_checked";

        String label;
        String userPrefsCustomDim;

        switch (preferenceType)
        {
            case BATTERY_OPTIMIZATION_WHITELIST:
                label = event.isEnabled() ? "ignored" : "denied";
                tracker.sendCustomDimension(CustomDimension.IGNORE_BATTERY_OPTIMIZATIONS.index(), label);
                // Returning here skips the user-preferences dimension below, unlike every other
                // preference type.
                return;
            case AUTO_CONNECT:
                label = isChecked ? "autoconnect_on" : "autoconnect_off";
                tracker.sendEvent(category, action, label, 1);
                break;
            case NOTIFICATIONS:
                label = isChecked ? "notification_on" : "notification_off";
                tracker.sendEvent(category, action, label, 1);
                break;
            default:
                break;
        }

        // Reached for AUTO_CONNECT, NOTIFICATIONS and any type that hits default; the dimension
        // reflects the stored settings at this moment, not only the value carried by the event.
        userPrefsCustomDim = buildCustomParams();
        Logger2.d("ButtonTappedAnalyitcHelper", "Sending USER_PREFERENCES analytics");
        tracker.sendCustomDimension(CustomDimension.User_Preferences.index(), userPrefsCustomDim);
    }


    private void handleTakeATourViewed(OMTakeATourViewedEvent event)
    {
        String screenName = getPageTitle(event.getPageViewed());
        tracker.sendScreenView(screenName);
    }

    /**
     * Packs three stored settings as 1/0 flags; for example auto-connect on, hotspot offline data
     * off and notifications on gives aut=1, hsf=0, ntf=1, which CustomParams turns into the single
     * string sent as the dimension value.
     */
    private String buildCustomParams()
    {
        boolean isHotspotData = ActiveProfileManager.getInstance(context).isHotspotOfflineDataOn();
        boolean isNotifyOn    = NotificationPreferences.getInstance(context).isAllNotificationsEnabled();
        boolean isAutoConnect = ActiveProfileManager.getInstance(context).isAutoconnect();

        Map<String, String> params = new HashMap<>();
        params.put("aut", isAutoConnect ? "1" : "0");
        params.put("hsf", isHotspotData ? "1" : "0");
        params.put("ntf", isNotifyOn ? "1" : "0");

        return CustomParams.getCustomParam(params);
    }

    /**
     * Maps tour page numbers 1 to 5 onto fixed screen titles; any other number, including 0,
     * returns null.
     */
    private String getPageTitle(int pageNumber)
    {
        switch (pageNumber)
        {
            case 1:
                return "What is iPass";
            case 2:
                return "Why iPass";
            case 3:
                return "Get Started";
            case 4:
                return "How To Connect";
            case 5:
                return "Need More Help";
        }

        return null;
    }
    
    /**
     * isStart picks between start and stop, and the event's activity is passed to the tracker
     * either way.
     */
    private void handleActivityEvent(OMActivityEvent event)
    {
        if (event.isStart())
        {
            tracker.sendActivityStart(event.getActivity());
        }
        else
        {
            tracker.sendActivityStop(event.getActivity());
        }
    }

    /**
     * Counts the visible networks for which isDirectoryNetwork is true and sends only that count;
     * the total list size is just logged.
     */
    private void handleVisibleWifiNetworks(OMVisibleWifiNetworksEvent event) {

        long numIPPNetworks = 0;
        List<WifiNetwork> listOfNetworks = event.getListOfNetworks();

        for (WifiNetwork wifiNetwork : listOfNetworks)
        {
            if (wifiNetwork.isDirectoryNetwork())
            {
                numIPPNetworks++;
            }
        }

        Logger2.d("ButtonTappedAnalyitcHelper", "Sending Visible networks analytics");
        Logger2.d("ButtonTappedAnalyitcHelper", "Num of networks = ", listOfNetworks.size(),
                " Num of iPass Networks = ",numIPPNetworks);

        String category = AnalyticsCategory.CONNECTION.toString().toLowerCase();
        String action = "visibleiPassNetworks";

        // For example 7 visible networks of which 3 are directory networks gives label 3, with the
        // value still 1.
        String label = String.valueOf(numIPPNetworks);

        tracker.sendEvent(category, action, label, 1);
    }
}

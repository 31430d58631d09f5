/*
 * Builds the labels of the navigation panel and the help menu, and turns a selected label into the
 * screen or action it opens. A single lazily created instance loads localized label strings from
 * resources and reloads them when an OMLocaleEvent arrives. getMenuItems and getHelpMenuItems fill
 * shared lists, and onMenuSelected and onHelpSelected later read those lists by position, so a
 * selection is resolved against whatever the latest build call produced. Dispatch compares labels
 * by string equality, so if two labels resolve to the same text, the first matching branch wins.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.fendaTro.OpenMobile.App;
import com.fendaTro.OpenMobile.LocaleAdjuster;
import com.fendaTro.OpenMobile.LogHelper;
import com.fendaTro.OpenMobile.SpeedTestPolicy;
import com.fendaTro.OpenMobile.hotspot.HotspotUtils;
import com.fendaTro.OpenMobile.support.ImprintPrivacyDataUtil;
import com.fendaTro.OpenMobile.speedtest.ConnectionQualityEvaluator;
import com.sollevel.events.OMButtonTappedEvent;
import com.sollevel.events.OMLocaleEvent;

import app.core.events.EventBus;
import app.device.Logger2;
import app.policy.ActivationState;
import app.policy.DirectoryManager;
import app.core.subscriber.EventSubscriber;

import de.telekom.gca.R;

import java.util.ArrayList;
import java.util.List;

public class MenuHelper {
	private static String TAG = "OM.MenuHelper";
	/**
	 * Created on the first getInstance call and kept for later calls.
	 */
	private static MenuHelper instance = null;
    /**
     * Group 0 holds the main items, group 1 holds subscription, settings, help and about, and
     * group 2 holds the legal pages. getMenuItems rebuilds the groups and onMenuSelected reads
     * them.
     */
    private SparseArray<ArrayList<String>> menuItems = new SparseArray<ArrayList<String>>();
    /**
     * Every getHelpMenuItems call clears and refills this list and then returns the same object,
     * so callers holding it see later rebuilds.
     */
    private ArrayList<String> helpItems = new ArrayList<String>();
    /**
     * Labels start empty and are filled in by loadStrings. Both the icon lookup and the selection
     * methods match against these strings.
     */
    private String homeLabel = "";
    private String activateLabel = "";
    private String hotspotLabel = "";
    private String usageLabel = "";
    private String speedTestLabel = "";
    private String settingsLabel = "";
    private String aboutLabel = "";
    private String helpLabel = "";
    private String subscriptionLabel = "";
    private String overviewLabel = "";
    private String interfaceHelpLabel = "";
    private String faqLabel = "";
    private String reportProblemLabel = "";
    private String imprintLabel = "";
    private String privacyLabel = "";

    /**
     * The field initializer runs before the constructor body, so the listener already exists when
     * the constructor subscribes it.
     */
    private LocaleListener localeListener = new LocaleListener();
    
    private MenuHelper(Context ctx) {
        EventBus.getInstance().subscribe(OMLocaleEvent.class, localeListener);
        loadStrings(ctx);
    }
    
    /**
     * Reads every label from the given context's resources. It runs at construction and again
     * after each locale event, so the labels follow the current language.
     */
    private void loadStrings(Context ctx) {
        Resources res = ctx.getResources();
        homeLabel = res.getString(R.string.option_home);
        activateLabel = res.getString(R.string.option_activate_settings);
        hotspotLabel = res.getString(R.string.option_hotspot_finder);
        usageLabel = res.getString(R.string.option_usage_meter);
        speedTestLabel = res.getString(R.string.speedtest);
        settingsLabel = res.getString(R.string.settings);
        aboutLabel = res.getString(R.string.option_about);
        helpLabel = res.getString(R.string.option_help);
        subscriptionLabel = res.getString(R.string.option_network_subscription);
        overviewLabel = res.getString(R.string.help_service_overview);
        interfaceHelpLabel = res.getString(R.string.help_interface_help);
        faqLabel = res.getString(R.string.help_faq);
        reportProblemLabel = res.getString(R.string.help_report_problem);

        imprintLabel = res.getString(R.string.option_imprint);
        privacyLabel = res.getString(R.string.option_data_privacy);
    }
    
    /**
     * The first call builds the instance from App.getContext, so the labels come from that
     * context's resources.
     */
    public static MenuHelper getInstance() {
        if (instance == null) {
            Context ctx = App.getContext();
            instance = new MenuHelper(ctx);
        }
        return instance;
    }
    
    /**
     * Returns the icon for a main-menu label: home, activate, hotspot finder, speed test or usage.
     * Any other label, or a null context, gives null. label must not be null, because equals is
     * called on it.
     */
    public Drawable getDrawable(Context c, String label) {
        Drawable drawable = null;
        
        if (c != null) {
            Resources res = c.getResources();
            if (label.equals(homeLabel)) {
                drawable = res.getDrawable(R.drawable.ic_home);
                
            } else if (label.equals(activateLabel)) {
                drawable = res.getDrawable(R.drawable.ic_action_activate);
                
            } else if (label.equals(hotspotLabel)) { 
                drawable = res.getDrawable(R.drawable.ic_action_hsf);
                
            } else if (label.equals(speedTestLabel)) { 
                 drawable = res.getDrawable(R.drawable.ic_action_speedtest);   

            } else if (label.equals(usageLabel)) { 
                 drawable = res.getDrawable(R.drawable.ic_action_usage);
            }
        }
        return drawable;
    }
    

    /**
     * Rebuilds the help list in display order: overview (only when the app is not branded),
     * interface help, FAQ (only when DirectoryManager reports a help file), then report problem.
     * Example: a branded build with no help file yields interface help at 0 and report problem at
     * 1.
     */
    public List<String> getHelpMenuItems(Context c) {
        helpItems.clear();
        if(!App.isBranded()) {
            helpItems.add(overviewLabel);
        }
        helpItems.add(interfaceHelpLabel);
        DirectoryManager dm = DirectoryManager.getInstance(c);
        if(dm.helpFileExists()) {
            helpItems.add(faqLabel);
        }
        helpItems.add(reportProblemLabel);
        return helpItems;
    }
    
    /*
     * Creates and returns the nav panel item groups. Each group is
     * stored in a "bucket", keyed to 0, 1 and 2 ... Each bucket is an
     * array of strings which maps to a menu item label.
     */
    public SparseArray<ArrayList<String>> getMenuItems() {
        // items becomes group 0, items2 group 1 and items3 group 2.
        ArrayList<String> items = new ArrayList<String>();
        ArrayList<String> items2 = new ArrayList<String>();
        ArrayList<String> items3 = new ArrayList<String>();
        Context c = App.getContext();
        // Only state 2 counts as active. States 1 to 3 get main-menu entries below, and any other
        // value leaves group 0 empty.
        int activationState = ActivationState.getInstance(c).getAppActivatedState();
        boolean isActive = (activationState == 2);
        
        // Subscription (only when entitlement is enabled) and settings are added only in state 2,
        // while help and about are added to group 1 in every state.
        if (isActive) {
            DirectoryManager dm = DirectoryManager.getInstance(c);
            if(dm.isEntitlementEnabled()) {
                items2.add(subscriptionLabel);
            }
            items2.add(settingsLabel);
        }
        items2.add(helpLabel);
        items2.add(aboutLabel);
        
        boolean hsfSupported = HotspotUtils.isHSFSupported(c);
        if (!hsfSupported) {
        	Logger2.i(TAG, "Hotspot Finder isn't supported");
        }
        
        // State 1 adds the activate entry after home, and states 2 and 3 share the same list
        // without it. Hotspot finder and speed test are added only when supported or allowed.
        // Example: state 3, hotspot finder unsupported and speed test allowed gives home, usage,
        // speed test.
        switch (activationState) {
            case 1: {
                items.add(homeLabel);
                items.add(activateLabel);
                if(hsfSupported){
                	items.add(hotspotLabel);
                }
                items.add(usageLabel);
                if (SpeedTestPolicy.isSpeedTestAllowed(c)) {
                    items.add(speedTestLabel);
                }
                
                break;
            }

            case 2:
            case 3: {
                items.add(homeLabel);
                if(hsfSupported){
                	items.add(hotspotLabel);
                }
                items.add(usageLabel);
                if (SpeedTestPolicy.isSpeedTestAllowed(c)) {
                    items.add(speedTestLabel);
                }
                break;
            }
            
            default:
                break;
        }
        
        // Keys 0 and 1 already hold lists from any earlier call, and append replaces those values,
        // so each call leaves fresh lists there.
        menuItems.append(0, items);
        menuItems.append(1, items2);

        // Add legal entries to group 3 if the imprint / privacy files are present
        if (ImprintPrivacyDataUtil.isImprintFilePresent()) {
            items3.add(imprintLabel);
        }
        if (ImprintPrivacyDataUtil.isDataPrivacyFilePresent()) {
            items3.add(privacyLabel);          
        }
        // Group 2 exists only when at least one legal file is present. Otherwise any group 2 left
        // from an earlier call is removed, so size() counts only the groups in use.
        if (items3.size() > 0) {
            menuItems.append(2, items3);
        }
        else {
            if(menuItems.get(2) != null) {
                menuItems.delete(2);
            }
        }
        return menuItems;
    }

    /**
     * pos indexes helpItems as last built by getHelpMenuItems. A pos at or beyond the list size
     * does nothing.
     */
    public void onHelpSelected(int pos, Context c) {
        if(helpItems != null && pos < helpItems.size()) {
            Intent i = null;
            String label = helpItems.get(pos);
            // Overview and report problem also broadcast an OMButtonTappedEvent. Report problem
            // sends the log through LogHelper and opens no screen, so i stays null and nothing is
            // started.
            if (label.equals(overviewLabel )) {
                i = new Intent(c, TakeATourActivity.class);
                OMButtonTappedEvent event = new OMButtonTappedEvent(OMButtonTappedEvent.ButtonAction.TAKE_A_TOUR);
                EventBus.getInstance().broadcast(event);
            } else if (label.equals(interfaceHelpLabel )) {
                i = new Intent(c, CoachScreenActivity.class);
            } else if (label.equals(faqLabel )) {
                i = new Intent(c, FAQActivity.class);
            } else if (label.equals(reportProblemLabel )) {
                OMButtonTappedEvent event = new OMButtonTappedEvent(OMButtonTappedEvent.ButtonAction.SENDLOG);
                EventBus.getInstance().broadcast(event);
                LogHelper helper = new LogHelper();
                helper.sendLog(c);
            }
            if (i != null) {
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the target activity and
                // closes the activities above it.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                c.startActivity(i);
            }
        }
    }
    
    /**
     * group is compared with size(), which works as a key check because getMenuItems keeps the
     * keys at 0 to size-1. pos is not range-checked, so it must be a valid index into that group's
     * list as last built.
     */
    public void onMenuSelected(Context c, int group, int pos ) {
        boolean launchNeeded = false;
        
        if(menuItems != null && group < menuItems.size()) {
            ArrayList<String> items = menuItems.get(group);
            if(items != null && items.size() > 0) {
               
                Intent i = null;
                String label = items.get(pos);
                // Set before matching. Branches that start nothing here clear it again.
                launchNeeded = true;
                if (label.equals(homeLabel )) {
                    i = new Intent(c, NetworksActivity.class);
                    
                } else if (label.equals(activateLabel )) {
                	// Go through the welcome launcher
                	new WelcomeLauncher().startActivity(c);
                	// WelcomeLauncher starts its own screen, so no intent is launched here.
                	launchNeeded = false;
                } else if (label.equals(usageLabel )) {
                    OMButtonTappedEvent event = new OMButtonTappedEvent(OMButtonTappedEvent.ButtonAction.USAGEMETER);
                    EventBus.getInstance().broadcast(event);
                    i = new Intent(c, UsageDashboard.class);
                    
                } else if (label.equals(speedTestLabel )) {
                    OMButtonTappedEvent event = new OMButtonTappedEvent(OMButtonTappedEvent.ButtonAction.SPEED_TEST);
                    EventBus.getInstance().broadcast(event);
                    // The speed test intent carries the ConnectionQualityEvaluator start-test
                    // action, and setClass still targets SpeedTestActivity explicitly.
                    i = new Intent(ConnectionQualityEvaluator.actionStartTest);
                    i.setClass(c, SpeedTestActivity.class);
                
                } else if (label.equals(settingsLabel)) {
                    i = new Intent(c, SettingsPreferenceActivity.class);
                } else if (label.equals(helpLabel )) {
                    i = new Intent(c, HelpActivity.class);
                } else if (label.equals(hotspotLabel )) {
                    Logger2.ui(TAG, "hotspot finder");
                    OMButtonTappedEvent event = new OMButtonTappedEvent(OMButtonTappedEvent.ButtonAction.HOTSPOT_FINDER);
                    EventBus.getInstance().broadcast(event);
                    i = new Intent(c, IpassMapsActivity.class);
                } else if (label.equals(aboutLabel)) {
                    i = new Intent(c, AboutActivity.class);
                } else if (label.equals(subscriptionLabel)) {
                    i = new Intent(c, SubscriptionActivity.class);
                } else if (label.equals(imprintLabel)) {
                    i = new Intent(c, ImprintDataPrivacyActivity.class);
                    // Imprint and privacy open the same activity and differ only in the Pageview
                    // extra: 1 for imprint, 2 for privacy.
                    i.putExtra("Pageview", 1);
                } else if (label.equals(privacyLabel)) {
                    i = new Intent(c, ImprintDataPrivacyActivity.class);
                    i.putExtra("Pageview", 2);
                } else {
                    // A label that matches no branch starts nothing.
                    launchNeeded = false;
                }
                if(launchNeeded) {
                    // Unlike onHelpSelected, this launch adds no FLAG_ACTIVITY_CLEAR_TOP.
                    c.startActivity(i);
                }
            }
        }
    }

    /**
     * Invoked when locale has changed
     * 
     */
    private class LocaleListener extends EventSubscriber<OMLocaleEvent> {

        @Override
        public void onEvent(OMLocaleEvent event) {
            Logger2.d(TAG, "Received locale changed event");
            Context ctx = App.getContext();
            // adjustLocale runs before loadStrings, so any locale change it makes applies to the
            // reloaded labels. Lists built before the event still hold the old text, which no
            // longer matches any label, so they need rebuilding before a selection can match.
            LocaleAdjuster.adjustLocale(true, ctx);
            loadStrings(App.getContext());
        }
    }
}

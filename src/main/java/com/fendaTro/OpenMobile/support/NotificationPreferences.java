/*
 * Wraps the default shared preferences to hold on/off flags for notification categories. Access
 * goes through a lazily created singleton. The constructor reads the static context, so
 * getInstance must store the context before it builds the instance. Each flag defaults to enabled
 * when nothing has been stored yet.
 */
package com.fendaTro.OpenMobile.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class NotificationPreferences {

    /**
     * Static, and assigned only when the singleton is constructed.
     */
    private static SharedPreferences prefs;
    static private Context context = null;
    
    private static NotificationPreferences notificationPreferences = null;
    
    /**
     * Relies on getInstance having just set the static context.
     */
    private NotificationPreferences() {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }
    
    private SharedPreferences.Editor getEditor() {
        return prefs.edit();
    }
    
    /**
     * The passed context is stored on every call, even after creation. The instance is built once,
     * and only from a non-null context, so the first call with null returns null. Later contexts
     * do not rebuild prefs.
     */
    public static NotificationPreferences getInstance(Context c) {
        context = c;
        if (context != null && notificationPreferences == null) {
            notificationPreferences = new NotificationPreferences();
        }
        return notificationPreferences;
    }
    
    public boolean isActionRequiredNotificationsEnabled() {
        // A missing key reads as true, so a new install has every category enabled.
        return prefs.getBoolean("action_required_notification_enable_state", true);
    }
    
    public boolean isAllNotificationsEnabled() {
        return prefs.getBoolean("all_notify_enable_state", true);
    }
    
    public boolean isGeneralNotificationsEnabled() {
        return prefs.getBoolean("general_notification_enable_state", true);
    }
    
    public boolean isImportantNotificationsEnabled() {
        return prefs.getBoolean("important_notify_enable_state", true);
    }
    
    public boolean isSpecialInflightNotificationsNotificationsEnabled() {
        return prefs.getBoolean("special_inflight_notification_enable_state", true);
    }
    
    public boolean isSupportedNetworkConnectionNotificationsEnabled() {
        return prefs.getBoolean("supported_network_connection_notification_enable_state", true);
    }
    
    public void setActionRequiredNotificationsEnableState(boolean isEnableState) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean("action_required_notification_enable_state", isEnableState);
        // commit writes synchronously, so the value is on disk when the call returns.
        editor.commit();
    }
    
    public void setAllNotificationsEnableState(boolean isEnableState) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean("all_notify_enable_state", isEnableState);
        editor.commit();
    }
    
    public void setGeneralNotificationsEnableState(boolean isEnableState) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean("general_notification_enable_state", isEnableState);
        editor.commit();
    }
    
    public void setSpecialInflightNotificationsEnableState(boolean isEnableState) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean("special_inflight_notification_enable_state", isEnableState);
        editor.commit();
    }
    
    public void setSupportedNetworkConnectionNotificationsEnableState(boolean isEnableState) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean("supported_network_connection_notification_enable_state", isEnableState);
        editor.commit();
    }    
}

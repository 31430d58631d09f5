/*
 * Builds a notification settings screen with a master show-all switch, four category switches and
 * a read-only critical-alerts note, and keeps them in step with NotificationPreferences. The
 * screen is rebuilt and refreshed on every onResume, so switch states always come from stored
 * preferences. When show-all is on, the category switches are disabled and all four category
 * preferences are forced to true; when off, the switches are enabled and show the stored category
 * values. Each toggle is written straight to NotificationPreferences in onPreferenceChange, and
 * turning show-all off also clears pending scan notifications and the snooze state.
 */
package com.fendaTro.OpenMobile.Ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendaTro.OpenMobile.App;
import com.fendaTro.OpenMobile.ScanNotificationProcessor;
import com.fendaTro.OpenMobile.support.NotificationPreferences;
import com.sollevel.events.OMPreferenceCheckedEvent;

import app.device.Logger2;
import app.core.events.EventBus;
import app.policy.ActiveProfileManager;

import de.telekom.gca.R;

/**
 * Suppresses warnings for the deprecated framework preference APIs used throughout, such as
 * setPreferenceScreen and Preference.getView.
 */
@SuppressWarnings("deprecation")
public class NotificationPreferenceActivity extends BasePrefsActivity implements
        Preference.OnPreferenceChangeListener {
    // keys
    private static String showAllKey = "show_all", generalKey = "general_prefs",
            actionRequiredKey = "action_required_prefs", otherKey = "other"
            , supportedNetworkKey = "supported_network_connection_prefs";


    // preferences
    private Preference
            generalPreference, allPreference, actionRequiredPreference, specialPreference,supportedNetworkPreference;


    /**
     * Creates fresh preference objects on every call and stores them in the fields, so the fields
     * always point at the screen last set in onResume.
     */
    private PreferenceScreen buildPreferenceScreen() {
        PreferenceScreen rootScreen = getPreferenceManager().createPreferenceScreen(this);

        String title = getString(R.string.notifications_all_title);
        String summary = "";
        // The master switch has an empty summary; the others use their summary resources.
        allPreference = createNotificationSwitchPreference(showAllKey, title, summary);
        allPreference.setOnPreferenceChangeListener(this);
        rootScreen.addPreference(allPreference);

        title = getString(R.string.general_notifications);
        summary = getString(R.string.general_notifications_summary);
        generalPreference = createNotificationSwitchPreference(generalKey, title, summary);
        generalPreference.setOnPreferenceChangeListener(this);
        rootScreen.addPreference(generalPreference);

        title = getString(R.string.action_required_notifications);
        summary = getString(R.string.action_required_notifications_summary);
        actionRequiredPreference = createNotificationSwitchPreference(actionRequiredKey, title,
                summary);
        actionRequiredPreference.setOnPreferenceChangeListener(this);
        rootScreen.addPreference(actionRequiredPreference);

        title = getString(R.string.supported_network_available);
        summary = getString(R.string.supported_network_available_summary);
        supportedNetworkPreference = createNotificationSwitchPreference(supportedNetworkKey, title,
                summary);
        supportedNetworkPreference.setOnPreferenceChangeListener(this);
        rootScreen.addPreference(supportedNetworkPreference);

        title = getString(R.string.special_notification);
        summary = getString(R.string.special_notification_summary);
        specialPreference = createNotificationSwitchPreference(otherKey, title, summary);
        specialPreference.setOnPreferenceChangeListener(this);

        rootScreen.addPreference(specialPreference);

        // This entry gets no change listener; it only displays text.
        CriticalAlertsPreference alertPref = new CriticalAlertsPreference(getApplicationContext(),
                getString(R.string.critical_alerts_summary));
        rootScreen.addPreference(alertPref);
        return rootScreen;
    }

    /**
     * Toggles only the four category switches; the master switch is always left enabled.
     */
    private void setSubPreferencesEnabled(boolean enable) {
        generalPreference.setEnabled(enable);
        actionRequiredPreference.setEnabled(enable);
        specialPreference.setEnabled(enable);
        supportedNetworkPreference.setEnabled(enable);
    }

    /**
     * Reads the stored master flag and applies it, so the master and category switches match
     * storage after each rebuild.
     */
    @SuppressLint("NewApi")
    private void refreshSwitches() {
        boolean showAll = NotificationPreferences.getInstance(getApplicationContext())
                .isAllNotificationsEnabled();
        ((SwitchPreference) allPreference).setChecked(showAll);

        applyNotificationState(showAll);
    }

    /**
     * The SwitchPreference casts rely on createNotificationSwitchPreference returning switch
     * preferences.
     */
    @SuppressLint("NewApi")
    private void applyNotificationState(boolean showAll) {
        boolean generalState;
        boolean actionRequiredState;
        boolean specialState;
        boolean supportedNetworkState;

        NotificationPreferences prefs = NotificationPreferences.getInstance(getApplicationContext());
        // Turning show-all on overwrites the stored category choices with true, so a category the
        // user had turned off reads as on if show-all is later turned off.
        if (showAll) {
            setSubPreferencesEnabled(false);
            generalState = true;
            actionRequiredState = true;
            specialState = true;
            supportedNetworkState =true;
            prefs.setGeneralNotificationsEnableState(generalState);
            prefs.setActionRequiredNotificationsEnableState(actionRequiredState);
            prefs.setSpecialInflightNotificationsEnableState(specialState);
            prefs.setSupportedNetworkConnectionNotificationsEnableState(supportedNetworkState);

        } else {
            // With show-all off, the stored category values are shown unchanged and the user can
            // edit them again.
            generalState = prefs.isGeneralNotificationsEnabled();
            actionRequiredState = prefs.isActionRequiredNotificationsEnabled();
            specialState = prefs.isSpecialInflightNotificationsNotificationsEnabled();
            supportedNetworkState =prefs.isSupportedNetworkConnectionNotificationsEnabled();
            setSubPreferencesEnabled(true);
        }

        ((SwitchPreference) generalPreference).setChecked(generalState);
        ((SwitchPreference) actionRequiredPreference).setChecked(actionRequiredState);
        ((SwitchPreference) specialPreference).setChecked(specialState);
        ((SwitchPreference) supportedNetworkPreference).setChecked(supportedNetworkState);

    }

    /**
     * The preference screen is not built here; onResume does it, and it runs after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_network_notifications);
    }

    /**
     * Persists the toggled value for whichever switch changed, matching it against the current
     * fields; always returns true so the switch accepts the new state.
     */
    @Override
    public boolean onPreferenceChange(Preference pref, Object newValue) {
        if (pref != null) {
            // The cast holds because only switch preferences register this listener.
            Boolean on = (Boolean) newValue;
            NotificationPreferences prefs = NotificationPreferences.getInstance(App.getContext());
            ActiveProfileManager manager = ActiveProfileManager.getInstance(App.getContext());

            if (allPreference.equals(pref)) {
                prefs.setAllNotificationsEnableState(on);
                // Turning everything off also cancels the scan wakeup alert, removes any shown
                // scan notification and clears the snooze state.
                if (!on.booleanValue()) {
                    ScanNotificationProcessor.getInstance().cancelWakeupAlert();
                    ScanNotificationProcessor.getInstance().removeNotification(getApplicationContext());
                    manager.setScanNotificationSnoozeState(false);
                }

                Object[] args = {
                        "show all:", on
                };
                Logger2.i("OM.NotificationPreferenceActivity", args);

                // Applies the new master value right away so the category switches enable or
                // disable without waiting for a resume.
                applyNotificationState(on);

                // Other components learn of the master change through an event broadcast on the
                // EventBus.
                OMPreferenceCheckedEvent pcEvent = new OMPreferenceCheckedEvent(
                        OMPreferenceCheckedEvent.PreferenceType.NOTIFICATIONS, on);
                EventBus.getInstance().broadcast(pcEvent);

            } else if (generalPreference.equals(pref)) {
                prefs.setGeneralNotificationsEnableState(on);
                Object[] args = {
                        "show general notification:", on
                };
                Logger2.i("OM.NotificationPreferenceActivity", args);
            } else if (actionRequiredPreference.equals(pref)) {
                prefs.setActionRequiredNotificationsEnableState(on);
                Object[] args = {
                        "show action required notification:", on
                };
                Logger2.i("OM.NotificationPreferenceActivity", args);
            } else if (specialPreference.equals(pref)) {
                prefs.setSpecialInflightNotificationsEnableState(on);
                Object[] args = {
                        "show special notification:", on
                };
                Logger2.i("OM.NotificationPreferenceActivity", args);
            }
            else if(supportedNetworkPreference.equals(pref))
            {
                prefs.setSupportedNetworkConnectionNotificationsEnableState(on);
                Object[] args = {
                        "show supported network notification:", on
                };
                Logger2.i("OM.NotificationPreferenceActivity", args);
            }
        }

        return true;
    }

    /**
     * Rebuilding here picks up preference changes made elsewhere while the activity was in the
     * background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setPreferenceScreen(buildPreferenceScreen());
        refreshSwitches();
    }

    /**
     * A preference row that draws only a centered summary text in the help text color, with no
     * title or widget.
     */
    private class CriticalAlertsPreference extends Preference {

        private String summary;

        CriticalAlertsPreference(Context context, String summary) {
            super(context);
            this.summary = summary;
        }

        @Override
        public View getView(View convertView, ViewGroup parent) {
            // A reused convertView is returned as is, since it already holds the summary text.
            if (convertView == null) {
                LinearLayout container = new LinearLayout(getContext());
                convertView = container;
                container.setOrientation(LinearLayout.HORIZONTAL);
                TextView summary_txt = new TextView(getContext());
                summary_txt.setGravity(Gravity.CENTER);
                summary_txt.setMaxLines(10);
                summary_txt.setText(summary);
                summary_txt.setTextColor(NotificationPreferenceActivity.this.getResources().getColor(R.color.help_text_color));
                // Weight 1 with MATCH_PARENT lets the text fill the row so the centered gravity
                // spans the full width.
                container.addView(summary_txt, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
            }
            return convertView;
        }
    }
}

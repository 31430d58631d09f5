package app.wifi.core;

import android.content.Context;

import app.core.events.EventBus;

import com.sollevel.events.OMPreferenceProfileChangeEvent;

import sdk.client.api.SmcProfileManager;

/**
 * Holds the preference profile in force. No profile is active until one is set; each change is
 * announced with an OMPreferenceProfileChangeEvent so the engine reloads it.
 */
public class PreferenceProfileManager extends SmcProfileManager {

    public PreferenceProfileManager(Context context) {
        super(context);
    }

    @Override
    public PreferenceProfile getActive() {
        return (PreferenceProfile) active;
    }

    public void setActive(PreferenceProfile profile) {
        active = profile;
        EventBus.getInstance().broadcast(new OMPreferenceProfileChangeEvent());
    }
}

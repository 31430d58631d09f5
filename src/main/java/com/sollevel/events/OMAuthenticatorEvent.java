package com.sollevel.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollevel.auth.AuthNotification;

/**
 * Authentication Event carrying an AuthNotification.
 */
public class OMAuthenticatorEvent
        extends OMEvent {
    public static final Parcelable.Creator<OMAuthenticatorEvent> CREATOR = new OMAuthenticatorEventCreator();
    private AuthNotification authNotification;

    /**
     * @param authNotification the AuthNotification carried by this event.
     */
    public OMAuthenticatorEvent(AuthNotification authNotification) {
        this.authNotification = authNotification;
    }

    /**
     * Parcelable implementation.
     */
    public OMAuthenticatorEvent(Parcel parcel) {
        // Uses AuthNotification's class loader so the parcelable can be rebuilt on the receiving
        // side.
        this.authNotification =
                parcel.readParcelable(AuthNotification.class.getClassLoader());
    }

    /**
     * @return AuthNotification
     */
    public AuthNotification getAuthNotification() {
        return this.authNotification;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes a null entry when the notification is null. Any field added later must be written and
        // read in the same order as the Parcel constructor reads it.
        if (null != this.authNotification)
            dest.writeParcelable(this.authNotification, flags);
        else
            dest.writeParcelable(null, flags);
    }
}

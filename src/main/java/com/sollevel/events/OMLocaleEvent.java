/*
 * A field-less Parcelable OMEvent; the Parcel constructor ignores its argument, so reading from a
 * Parcel restores no state.
 */
package com.sollevel.events;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Locale/Timezone event.
 */
public class OMLocaleEvent extends OMEvent
        implements
        Parcelable {

    public static final Creator<OMLocaleEvent> CREATOR = new OMLocaleEventCreator();

    public OMLocaleEvent() {
    }

    @SuppressWarnings("unused")
    public OMLocaleEvent(Parcel parcel) {
    }
}

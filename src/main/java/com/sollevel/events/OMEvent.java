package com.sollevel.events;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the events that EventBus delivers. Subscribers receive an event by its class.
 * <p/>
 * Parcelable: an event that carries no data writes nothing; an event with data overrides
 * writeToParcel and reads the same values back in its Parcel constructor.
 */
public abstract class OMEvent implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}

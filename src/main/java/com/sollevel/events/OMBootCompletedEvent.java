/*
 * A field-less Parcelable OMEvent; CREATOR supplies the Parcelable creator, and the Parcel
 * constructor reads nothing from the parcel.
 */
package com.sollevel.events;

import android.os.Parcel;
import android.os.Parcelable;

public class OMBootCompletedEvent
        extends OMEvent
        implements Parcelable {
    public static final Creator<OMBootCompletedEvent> CREATOR = new OMBootCompletedEventCreator();

    public OMBootCompletedEvent() {
    }
    public OMBootCompletedEvent(Parcel parcel) {
    }
}

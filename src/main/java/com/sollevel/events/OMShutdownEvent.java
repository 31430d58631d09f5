/*
 * A shutdown signal that holds no data. The Parcel constructor reads nothing from the parcel, so
 * an event built from a parcel is the same as one built with the no-argument constructor.
 */
package com.sollevel.events;

import android.os.Parcel;
import android.os.Parcelable;

public class OMShutdownEvent extends OMEvent implements Parcelable 
{
    public OMShutdownEvent() 
    {
        super();
    }

    public OMShutdownEvent(Parcel events)
    {
        super();
    }
    
    public static final Parcelable.Creator<OMShutdownEvent> CREATOR = new OMShutdownEventCreator();
}

/*
 * Reports whether the screen is on or off and can be written to and rebuilt from a Parcel as a
 * single int. The Parcel constructor and writeToParcel must read and write the same single value
 * in the same order.
 */
package com.sollevel.events;

import android.os.Parcel;
import android.os.Parcelable;

public class OMScreenEvent extends OMEvent 
{
    private boolean screenOn;

    public OMScreenEvent(boolean screenOn) 
    {
        this.screenOn = screenOn;
    }

    public OMScreenEvent(Parcel event)
    {
        // Only 1 counts as on, so any other int read from the parcel, such as 0 or 2, gives false.
        this.screenOn = event.readInt() == 1;
    }
    
    public boolean isScreenOn() 
    {
        return this.screenOn;
    }

    public void writeToParcel(Parcel out, int flags)
    {
    	// Writes 1 for on and 0 for off, which is the encoding the Parcel constructor expects.
    	out.writeInt(screenOn?1:0);
    }
    
    public static final Parcelable.Creator<OMScreenEvent> CREATOR = new OMScreenEventCreator();
}

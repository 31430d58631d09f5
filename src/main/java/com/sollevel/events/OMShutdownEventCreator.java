/*
 * Rebuilds an OMShutdownEvent from a Parcel through its Parcel constructor, and allocates typed
 * OMShutdownEvent arrays.
 */
package com.sollevel.events;

import android.os.Parcel;
import android.os.Parcelable;

final class OMShutdownEventCreator implements Parcelable.Creator<OMShutdownEvent> {
		public OMShutdownEvent createFromParcel(Parcel in)
		{
			return new OMShutdownEvent(in);
		}
		
		public OMShutdownEvent[] newArray(int size) 
		{
			return new OMShutdownEvent[size];
		}
	}

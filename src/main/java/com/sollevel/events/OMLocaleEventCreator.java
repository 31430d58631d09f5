/*
 * Rebuilds an OMLocaleEvent from a Parcel through its Parcel constructor, and allocates typed
 * OMLocaleEvent arrays of the requested size.
 */
package com.sollevel.events;

import android.os.Parcel;
import android.os.Parcelable;

final class OMLocaleEventCreator implements Parcelable.Creator<OMLocaleEvent> {
		public OMLocaleEvent createFromParcel(Parcel in)
		{
			return new OMLocaleEvent(in);
		}
		
		public OMLocaleEvent[] newArray(int size) 
		{
			return new OMLocaleEvent[size];
		}
	}

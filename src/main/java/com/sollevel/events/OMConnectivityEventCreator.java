/*
 * Rebuilds an OMConnectivityEvent by passing the Parcel to its Parcel constructor, and allocates
 * typed OMConnectivityEvent arrays of the requested size.
 */
package com.sollevel.events;

import android.os.Parcel;
import android.os.Parcelable;

final class OMConnectivityEventCreator implements Parcelable.Creator<OMConnectivityEvent> {
		public OMConnectivityEvent createFromParcel(Parcel in)
		{
			return new OMConnectivityEvent(in);
		}
		
		public OMConnectivityEvent[] newArray(int size) 
		{
			return new OMConnectivityEvent[size];
		}
	}

/*
 * Rebuilds an OMScreenEvent from a Parcel through its Parcel constructor, and allocates typed
 * OMScreenEvent arrays.
 */
package com.sollevel.events;

import android.os.Parcel;
import android.os.Parcelable;

final class OMScreenEventCreator implements Parcelable.Creator<OMScreenEvent> {
		public OMScreenEvent createFromParcel(Parcel in)
		{
			return new OMScreenEvent(in);
		}
		
		public OMScreenEvent[] newArray(int size) 
		{
			return new OMScreenEvent[size];
		}
	}

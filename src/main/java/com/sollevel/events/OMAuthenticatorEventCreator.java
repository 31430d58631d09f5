/*
 * Rebuilds an OMAuthenticatorEvent by handing the Parcel to that event's Parcel constructor, and
 * allocates typed arrays of the requested size.
 */
package com.sollevel.events;

import android.os.Parcel;
import android.os.Parcelable;

final class OMAuthenticatorEventCreator implements Parcelable.Creator<OMAuthenticatorEvent> {
		public OMAuthenticatorEvent createFromParcel(Parcel in)
		{
			return new OMAuthenticatorEvent(in);
		}
		
		public OMAuthenticatorEvent[] newArray(int size) 
		{
			return new OMAuthenticatorEvent[size];
		}
	}

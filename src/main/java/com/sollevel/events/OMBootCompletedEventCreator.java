/*
 * Rebuilds an OMBootCompletedEvent by passing the Parcel to its Parcel constructor, and allocates
 * typed OMBootCompletedEvent arrays of the requested size.
 */
package com.sollevel.events;

import android.os.Parcel;
import android.os.Parcelable;

final class OMBootCompletedEventCreator implements Parcelable.Creator<OMBootCompletedEvent> {
		public OMBootCompletedEvent createFromParcel(Parcel in)
		{
			return new OMBootCompletedEvent(in);
		}
		
		public OMBootCompletedEvent[] newArray(int size) 
		{
			return new OMBootCompletedEvent[size];
		}
	}

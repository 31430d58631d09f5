/*
 * Parcelable creator for FHISConfig.Actions: createFromParcel hands the Parcel to the Actions
 * constructor, and newArray returns a typed array.
 */
package com.sollevel.auth.fhis2;

import android.os.Parcel;
import android.os.Parcelable;

final class ActionsCreator implements Parcelable.Creator<FHISConfig.Actions> {
    @Override
    public FHISConfig.Actions createFromParcel(Parcel in) {
        return new FHISConfig.Actions(in);
    }

    @Override
    public FHISConfig.Actions[] newArray(int size) {
        return new FHISConfig.Actions[size];
    }
}

/*
 * Rebuilds FHISConfig.Action objects from a Parcel through the Action parcel constructor and
 * allocates typed arrays of them.
 */
package com.sollevel.auth.fhis2;

import android.os.Parcel;
import android.os.Parcelable;

final class ActionCreator implements Parcelable.Creator<FHISConfig.Action> {
    @Override
    public FHISConfig.Action createFromParcel(Parcel in) {
        return new FHISConfig.Action(in);
    }

    @Override
    public FHISConfig.Action[] newArray(int size) {
        return new FHISConfig.Action[size];
    }
}

/*
 * Parcelable creator for FHISConfig: createFromParcel hands the Parcel to the FHISConfig
 * constructor, and newArray returns a typed array.
 */
package com.sollevel.auth.fhis2;

import android.os.Parcel;
import android.os.Parcelable;

final class FHISConfigCreator implements Parcelable.Creator<FHISConfig> {

    @Override
    public FHISConfig createFromParcel(Parcel in) {
        return new FHISConfig(in);
    }

    @Override
    public FHISConfig[] newArray(int size) {
        return new FHISConfig[size];
    }
}

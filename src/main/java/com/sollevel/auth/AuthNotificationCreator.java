package com.sollevel.auth;

import android.os.Parcel;
import android.os.Parcelable;

final class AuthNotificationCreator implements Parcelable.Creator<AuthNotification> {

    @Override
    public AuthNotification createFromParcel(Parcel in) {
        return new AuthNotification(in);
    }

    @Override
    public AuthNotification[] newArray(int size) {
        return new AuthNotification[size];
    }
}

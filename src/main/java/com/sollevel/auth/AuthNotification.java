/*
 * Carries one authentication response code through an Android Parcel. writeToParcel writes only
 * that int and the Parcel constructor reads it back, so the two must stay in step. CREATOR lets
 * the framework rebuild instances from a Parcel.
 */
package com.sollevel.auth;

import android.os.Parcel;
import android.os.Parcelable;

public class AuthNotification implements Parcelable {

    public static final Parcelable.Creator<AuthNotification> CREATOR = new AuthNotificationCreator();

    protected int responseCode;

    public AuthNotification(int authResponseCode) {
        this.responseCode = authResponseCode;
    }

    public AuthNotification(Parcel in) {
        this.responseCode = in.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public int getResponseCode() {
        return this.responseCode;
    }

    public void writeToParcel(Parcel dest, int flag) {
        dest.writeInt(this.responseCode);
    }
}

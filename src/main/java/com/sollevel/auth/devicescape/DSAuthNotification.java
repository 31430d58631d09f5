package com.sollevel.auth.devicescape;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollevel.auth.AuthNotification;

/**
 * The result of a Devicescape login or logout; a result that asks the user to accept terms and
 * conditions (106) carries their text.
 */
public class DSAuthNotification extends AuthNotification
{
    public static final Parcelable.Creator<DSAuthNotification> CREATOR = new Parcelable.Creator<DSAuthNotification>() {
        @Override
        public DSAuthNotification createFromParcel(Parcel in) {
            return new DSAuthNotification(in);
        }

        @Override
        public DSAuthNotification[] newArray(int size) {
            return new DSAuthNotification[size];
        }
    };

    private final String tcMessage;

    public DSAuthNotification(int result)
    {
        this(result, null);
    }

    public DSAuthNotification(int result, String tcMessage)
    {
        super(result);
        this.tcMessage = tcMessage;
    }

    DSAuthNotification(Parcel in)
    {
        super(in);
        this.tcMessage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flag)
    {
        super.writeToParcel(dest, flag);
        dest.writeString(tcMessage);
    }
}

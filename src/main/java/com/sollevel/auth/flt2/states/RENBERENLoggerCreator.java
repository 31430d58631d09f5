package com.sollevel.auth.flt2.states;

import android.os.Parcel;
import android.os.Parcelable;

final class RENBERENLoggerCreator implements Parcelable.Creator<com.renberen.log.Logger>
{
    @Override
    public com.renberen.log.Logger createFromParcel(Parcel source)
    {
        // Nothing is read because RENBERENLogger writes no data; every unparcel yields a new logger.
        return new RENBERENLogger();
    }

    @Override
    public com.renberen.log.Logger[] newArray(int size)
    {
        return new com.renberen.log.Logger[size];
    }
}

package com.sollevel.auth.flt2.states;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries no state, so parcelling writes nothing and RENBERENLoggerCreator returns a new instance.
 */
class RENBERENLogger implements com.renberen.log.Logger
{
    public static final Parcelable.Creator<com.renberen.log.Logger> CREATOR = new RENBERENLoggerCreator();

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
    }

    @Override
    public void info(String message)
    {
        android.util.Log.i("RENBERENLogger", message);
    }
}

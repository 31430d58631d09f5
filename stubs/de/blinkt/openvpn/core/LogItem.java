/*
 * Stand-in for the OpenVPN engine's log line (de.blinkt.openvpn.core.LogItem): a message with
 * its verbosity level (0 error ... 4 debug) and time, parcelable as the app hands it on.
 */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class LogItem implements Parcelable {
    private final int verbosityLevel;
    private final String message;
    private final long logtime;

    public LogItem(int verbosityLevel, String message) {
        this(verbosityLevel, message, System.currentTimeMillis());
    }

    private LogItem(int verbosityLevel, String message, long logtime) {
        this.verbosityLevel = verbosityLevel;
        this.message = message;
        this.logtime = logtime;
    }

    public int getVerbosityLevel() {
        return verbosityLevel;
    }

    public long getLogtime() {
        return logtime;
    }

    public String getString(Context context) {
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(verbosityLevel);
        dest.writeString(message);
        dest.writeLong(logtime);
    }

    public static final Creator<LogItem> CREATOR = new Creator<LogItem>() {
        @Override
        public LogItem createFromParcel(Parcel in) {
            return new LogItem(in.readInt(), in.readString(), in.readLong());
        }

        @Override
        public LogItem[] newArray(int size) {
            return new LogItem[size];
        }
    };
}

package com.sollevel.demeter;

import app.core.accumulator.Accumulator;
import app.core.model.ConnectionMode;
import app.wifi.manager.WifiNetwork;

import java.util.Locale;

/**
 * Reads what the connection engine recorded in a connection's accumulator (times in
 * milliseconds, the status code) and maps names and codes for the records. Times that were not
 * recorded are taken as now.
 */
class ConnectionInfo {

    private static long getTime(Accumulator accumulator, String name) {
        if (accumulator != null) {
            String value = accumulator.getValue(name);
            if (value != null) {
                try {
                    return Long.parseLong(value.trim());
                } catch (NumberFormatException e) {
                    // fall through to now
                }
            }
        }
        return System.currentTimeMillis();
    }

    static long getConnectionStartTime(Accumulator accumulator) {
        return getTime(accumulator, "ConnectionStartTimeMillis");
    }

    static long getConnectionEndTime(Accumulator accumulator) {
        return getTime(accumulator, "ConnectionEndTimeMillis");
    }

    static long getDisconnectEndTime(Accumulator accumulator) {
        return getTime(accumulator, "DisconnectTimeMillis");
    }

    static long getDhcpAcquiredTime(Accumulator accumulator) {
        return getTime(accumulator, "DhcpAcquiredTimeMillis");
    }

    static long getAmIOnTime(Accumulator accumulator, boolean start) {
        return getTime(accumulator, start ? "AmIOnStartTimeMillis" : "AmIOnEndTimeMillis");
    }

    static String getConnectionStatusCode(Accumulator accumulator) {
        return accumulator != null ? accumulator.getValue("connectionStatusCode") : null;
    }

    /**
     * 1 when the recorded status code is one of the successful login codes, 0 for any other code,
     * -1 when none was recorded.
     */
    static int getLoginResult(Accumulator accumulator) {
        String code = getConnectionStatusCode(accumulator);
        if (code == null) {
            return -1;
        }
        switch (code) {
            case "14407":
            case "17408":
            case "18408":
            case "18052":
            case "23000":
            case "21050":
                return 1;
            default:
                return 0;
        }
    }

    static String getConnectionModeLabel(ConnectionMode mode, WifiNetwork network) {
        return mode != null ? mode.toString().toLowerCase(Locale.US) : "";
    }

    /**
     * The provider id is the part of the in-flight auth method before the version, e.g.
     * "GC.1.3" gives "GC.1".
     */
    static String getProviderId(String authenticationMethod) {
        if (authenticationMethod == null) {
            return null;
        }
        String[] parts = authenticationMethod.split("\\.");
        return parts.length >= 2 ? parts[0] + "." + parts[1] : authenticationMethod;
    }

    /**
     * The detected activity type as reported; negative types become -1 (unknown).
     */
    static int getDetectedActivity(int activityType) {
        return activityType < 0 ? -1 : activityType;
    }

    /**
     * Confidence in percent as a rank: 0 below 25, 1 below 50, 2 below 75, 3 above.
     */
    static int getActivityRank(int confidence) {
        if (confidence < 25) {
            return 0;
        } else if (confidence < 50) {
            return 1;
        } else if (confidence < 75) {
            return 2;
        }
        return 3;
    }
}

package com.sollevel.demeter.records;

/**
 * Makes the builder of a record by its record code: 0 device, 1 geo, 14 inactive, 29 speed,
 * 30 session, 35 flight info, 36 Gogo flight info, 37 battery heartbeat. Other codes give null.
 */
public class ProfileModel {
    public static Object createBuilder(int recordCode) {
        switch (recordCode) {
            case 0:
                return new DeviceRecord.Builder();
            case 1:
                return new GeoRecord.Builder();
            case 14:
                return new InactiveRecord.Builder();
            case 29:
                return new SpeedRecord.Builder();
            case 30:
                return new SessionRecord.Builder();
            case 35:
                return new FlightInfoRecord.Builder();
            case 36:
                return new GogoFlightInfoRecord.Builder();
            case 37:
                return new BatteryRecord.Builder();
            default:
                return null;
        }
    }
}

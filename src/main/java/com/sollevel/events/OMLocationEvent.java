package com.sollevel.events;

/**
 * A location fix. Latitude and longitude travel as decimal strings; elapsed real time is in
 * nanoseconds since boot, as Location.getElapsedRealtimeNanos gives it.
 */
public class OMLocationEvent extends OMEvent {
    private final String lat;
    private final String lng;
    private final String provider;
    private final float accuracy;
    private final long elapsedRealTime;
    private final double altitude;
    private final float bearing;
    private final float speed;

    public OMLocationEvent(String lat, String lng, String provider, float accuracy, long elapsedRealTime, double altitude, float bearing,
            float speed) {
        this.lat = lat;
        this.lng = lng;
        this.provider = provider;
        this.accuracy = accuracy;
        this.elapsedRealTime = elapsedRealTime;
        this.altitude = altitude;
        this.bearing = bearing;
        this.speed = speed;
    }

    public String getLat() {
        return lat;
    }

    public String getLong() {
        return lng;
    }

    public String getProvider() {
        return provider;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public long getElapsedRealTime() {
        return elapsedRealTime;
    }

    public double getAltitude() {
        return altitude;
    }

    public float getBearing() {
        return bearing;
    }

    public float getSpeed() {
        return speed;
    }
}

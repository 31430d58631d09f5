package app.core.util;

/**
 * The battery's charge, in percent, and whether it is charging, at one moment.
 */
public class BatteryStatus {

    private final float batteryPercent;
    private final boolean charging;

    public BatteryStatus(float batteryPercent, boolean charging) {
        this.batteryPercent = batteryPercent;
        this.charging = charging;
    }

    public float getBatteryPercent() {
        return batteryPercent;
    }

    public boolean isCharging() {
        return charging;
    }
}

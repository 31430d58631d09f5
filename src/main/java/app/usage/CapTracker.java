package app.usage;

import android.content.Context;
import android.content.Intent;

import app.device.Logger2;

/**
 * Follows the mobile data used in the billing period against the profile's limit. With warnings
 * on, crossing 80%, 90% and 100% of the limit raises a usage alert, once per threshold and
 * period.
 */
class CapTracker {

    private static final String TAG = "OM.CapTracker";
    private static final int[] THRESHOLDS = { 80, 90, 100 };

    private final Context context;
    private boolean warn = false;
    private long cap = 0;
    private int startDate = 1;
    private long usedBytes = 0;
    private TrafficCounters lastCounters;
    private int lastThresholdWarned = 0;

    CapTracker(Context context) {
        this.context = context;
    }

    /**
     * Sets the limit and what the period already used.
     */
    synchronized void setParameters(boolean warn, long cap, long startValue, int startDate) {
        this.warn = warn;
        this.cap = cap;
        this.usedBytes = startValue;
        this.startDate = startDate;
    }

    synchronized void resetWarnings() {
        lastThresholdWarned = 0;
    }

    /**
     * The mobile counters from which the next process call counts.
     */
    synchronized void setLastCounters(TrafficCounters counters) {
        lastCounters = (counters != null) ? new TrafficCounters(counters.getBytesTx(), counters.getBytesRx()) : null;
    }

    /**
     * Adds the mobile bytes since the last counters and raises the alert of a threshold just
     * crossed.
     */
    synchronized void process(TrafficCounters counters) {
        if (counters == null) {
            return;
        }
        if (lastCounters != null) {
            long delta = counters.getTotalBytes() - lastCounters.getTotalBytes();
            usedBytes += (delta >= 0) ? delta : counters.getTotalBytes();
        }
        setLastCounters(counters);
        if (!warn || cap <= 0) {
            return;
        }
        int percent = (int) (usedBytes * 100 / cap);
        int crossed = 0;
        for (int threshold : THRESHOLDS) {
            if (percent >= threshold) {
                crossed = threshold;
            }
        }
        if (crossed > lastThresholdWarned) {
            lastThresholdWarned = crossed;
            Logger2.i(TAG, "usage threshold reached: ", crossed);
            Intent intent = new Intent("com.fendaTro.OpenMobile.Usage.Alert");
            intent.setPackage(context.getPackageName());
            intent.putExtra("threshold", crossed);
            context.sendBroadcast(intent);
        }
    }

    synchronized boolean getWarn() {
        return warn;
    }

    synchronized long getCap() {
        return cap;
    }

    synchronized int getStartDate() {
        return startDate;
    }
}

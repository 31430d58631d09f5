package app.core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import app.core.events.EventBus;
import app.device.Logger2;

import com.sollevel.events.OMBatteryStatusEvent;

/**
 * Follows the battery (ACTION_BATTERY_CHANGED) once start has been called, keeps its latest
 * status, and broadcasts an OMBatteryStatusEvent whenever charging starts or stops.
 */
public class BatteryMonitor extends BroadcastReceiver {

    private static final String TAG = "OM.BatteryMonitor";

    private static BatteryMonitor instance;
    private static volatile BatteryStatus currentStatus;

    /**
     * Registers the monitor once. The battery broadcast is sticky, so the current status is known
     * as soon as this returns.
     */
    public static synchronized void start(Context context) {
        if (instance == null) {
            instance = new BatteryMonitor();
            Context appContext = (context.getApplicationContext() != null) ? context.getApplicationContext() : context;
            Intent sticky = appContext.registerReceiver(instance, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (sticky != null) {
                update(sticky);
            }
        }
    }

    /**
     * The latest status; null before start or before the first battery broadcast.
     */
    public static BatteryStatus getCurrentBatteryStatus() {
        return currentStatus;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            update(intent);
        }
    }

    private static void update(Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        float percent = (level >= 0 && scale > 0) ? (level * 100f) / scale : 0f;
        boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;

        BatteryStatus previous = currentStatus;
        currentStatus = new BatteryStatus(percent, charging);
        if (previous == null || previous.isCharging() != charging) {
            Logger2.i(TAG, "battery ", percent, "%, charging = ", charging);
            EventBus.getInstance().broadcast(new OMBatteryStatusEvent(charging));
        }
    }
}

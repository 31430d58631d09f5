/*
 * Keeps this service alive by asking AlarmManager to start it again after a fixed interval.
 * onCreate reads the interval and sets the first alarm. On API 23 and later the alarm fires once
 * and is set again each time a start carries the smc_alarm_service extra. Older versions get one
 * repeating alarm.
 */
package com.sollevel.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import de.telekom.gca.R;
import app.device.Logger2;

/**
 * Service that sets an alarm which starts this service again
 * after the service checker interval.
 */
public class KeepAliveService extends Service {
    private static String logTag = "SMC.KeepAliveService";
    private static AlarmManager alarmManager;
    private static PendingIntent alarmIntent;
    private int intervalMillis = 0; 
    protected Context appContext;
    
    @Override
    public IBinder onBind(Intent intent) {
	//we don't use this, but the required method
	return null;
    }

    @Override
    public void onCreate() { 
        Logger2.i(logTag, "onCreate");
	super.onCreate();
        appContext = getApplicationContext();

        // Seconds become milliseconds in int arithmetic, e.g. a resource value of 300 gives
        // 300000.
        intervalMillis = appContext.getResources().getInteger(R.integer.service_checker_interval_secs)*1000;
        scheduleAlarm();
    }

    @Override
    public void onDestroy() {
	Logger2.i(logTag, "onDestroy");
       	super.onDestroy();
    }

    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
	int ret = super.onStartCommand(intent, flags, startId);

	if (intent!= null) {
	    if (intent.getBooleanExtra("smc_alarm_service", false)) {
		Logger2.i(logTag, "KeepAliveService started from alarm service.");
		// Below API 23 the alarm already repeats, so it is not scheduled again.
		if (Build.VERSION.SDK_INT >= 23) {
		    scheduleAlarm();
		}
	    } else {
		Logger2.i(logTag, "KeepAliveService NOT from alarm service.");
		}
	} else {
	    Logger2.i(logTag, "KeepAliveService::onStartCommand - intent is null.");
	}
	return ret;
    }

    private void scheduleAlarm() {
        alarmManager = (AlarmManager)appContext.getSystemService(ALARM_SERVICE);
        Intent alarmIntentIn = new Intent(appContext, KeepAliveService.class);

        alarmIntentIn.putExtra("smc_alarm_service", true);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each call replaces
        // the earlier alarm.
        alarmIntent = PendingIntent.getService(appContext, 0, alarmIntentIn, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= 23) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + intervalMillis, alarmIntent);
        } else {  // Other SDK versions
            // The first trigger is the current time, so the service starts again almost at once,
            // then once per interval.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
                    intervalMillis, alarmIntent);
        }
        Logger2.i(logTag, "Alarm set for Service checker");
    }
}

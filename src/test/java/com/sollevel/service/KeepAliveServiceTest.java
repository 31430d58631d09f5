package com.sollevel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The started app starts its keep-alive service, which sets an alarm that starts it again after
 * the service checker interval (900 s); the service it starts knows it came from the alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveServiceTest {

    @Test
    public void startedAppKeepsItsServiceAliveByAlarm() {
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !KeepAliveService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull("the app did not start the keep-alive service", started);

        long now = SystemClock.elapsedRealtime();
        ServiceController<KeepAliveService> service = Robolectric.buildService(KeepAliveService.class, started).create().startCommand(0, 1);

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = keepAliveAlarm(alarms);
        assertNotNull("no alarm set", alarm);
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        assertTrue(alarm.isAllowWhileIdle());
        assertEquals(now + 900 * 1000L, alarm.getTriggerAtMs());
        assertTrue(shadowOf(alarm.operation).isServiceIntent());
        assertTrue(shadowOf(alarm.operation).getSavedIntent().getBooleanExtra("smc_alarm_service", false));

        // the alarm goes off once and starts the service again, which sets the next one
        alarms.cancel(alarm.operation);
        service.withIntent(shadowOf(alarm.operation).getSavedIntent()).startCommand(0, 2);
        assertNotNull("no next alarm", keepAliveAlarm(alarms));
    }

    private static ShadowAlarmManager.ScheduledAlarm keepAliveAlarm(AlarmManager alarms) {
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(scheduled.operation).getSavedIntent();
            if (intent.getComponent() != null && KeepAliveService.class.getName().equals(intent.getComponent().getClassName())) {
                alarm = scheduled;
            }
        }
        return alarm;
    }
}

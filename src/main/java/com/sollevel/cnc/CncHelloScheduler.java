package com.sollevel.cnc;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.wifi.core.DeviceCheckFactory;
import app.wifi.core.WifiOperationException;
import com.sollevel.jsonlog.logging.CncTransaction;

/**
 * This class contains helpers to schedule hello using the Job/Alarm Scheduler
 * Android versions 5.0 and above use the "schedule()" function
 * This is not available below that, so create a repeating alarm
 */
/*package*/ class CncHelloScheduler
    {

    // Id of the scheduled hello job
    private static final int JOB_ID = 1000;

    // Request code of the hello alarm
    private static final int ALARM_OFFSET = 30;

    private static final String TAG = "SMC.CncHelloScheduler";

    /**
     * Schedules the hello message, as a job or as a repeating alarm depending on the Android version
     * @param miniumLatency The minimum duration after which hello is scheduled to be executed
     * @param trigger The hello call back function would be executed after this
     * @param context
     */
    static void scheduleHello(long miniumLatency, long trigger,final Context context) {
            // Jobs need API 21. Older devices fall back to an alarm that starts at trigger and
            // repeats every miniumLatency.
            if (Build.VERSION.SDK_INT
                    >= Build.VERSION_CODES.LOLLIPOP) {
                scheduleJob(miniumLatency, context);
            } else {
                scheduleAlarm(trigger, miniumLatency, context);
            }
    }

    /**
     * JobScheduler is used for 21 and above
     * @param latency
     * @param context
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void scheduleJob(long latency, Context context) {

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ComponentName componentName
                = new ComponentName(context, HelloJobService.class);
        // A job built only with a minimum latency runs once, not periodically, unlike the alarm
        // path.
        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, componentName);
        builder.setMinimumLatency(latency);
        // A persisted job requires the RECEIVE_BOOT_COMPLETED permission, or schedule() throws.
        builder.setPersisted(true); // Make the hello scheduler service run after reboot of the system

        // If the service is unavailable, nothing is scheduled and nothing is logged.
        if (jobScheduler != null) {
            jobScheduler.cancel(JOB_ID); // Remove any previously scheduled hello
            CncTransaction.i(TAG, "Hello job scheduled");
            jobScheduler.schedule(builder.build());
        }

    }

    private static void scheduleAlarm(long trigger, long miniumLatency, Context context)
        {
        Intent alarmIntent = new Intent(context, HelloCallReceiver.class);
        alarmIntent.setAction(HelloCallReceiver.INITIATE_HELLO_ACTION);
        // The request code together with the intent's target and action identifies this
        // PendingIntent, so cancel() below matches an alarm set earlier by this method.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                ALARM_OFFSET, alarmIntent, 0);

        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (manager != null) {
            manager.cancel(pendingIntent); // Remove any previously scheduled hello
            CncTransaction.i(TAG, "Hello alarm set");
            // RTC takes trigger as wall-clock epoch milliseconds and does not wake a sleeping
            // device.
            manager.setRepeating(AlarmManager.RTC, trigger,
                    miniumLatency, pendingIntent);

            }
        }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static class HelloJobService extends JobService
        {
        @Override
        public boolean onStartJob(JobParameters params)
            {
            CncTransaction.i(TAG, "Cnc Hello scheduler job Started");
            // onStartJob is called on the application's main thread, so periodicHello runs
            // synchronously on it.
            try{
            ((CncMediator) CncMediator.getInstance(DeviceCheckFactory.getApplicationContext())).periodicHello();
            } catch (WifiOperationException e) {
                // Some error occurred in wifi operation
                CncTransaction.e(TAG, e.getMessage());
            }

            return false;
            }

        @Override
        public boolean onStopJob(JobParameters params)
            {
            CncTransaction.i(TAG, "Cnc Hello scheduler job Stopped");
            // Returning false means the job is not rescheduled when the system stops it.
            return false;
            }
        }

    public static class HelloCallReceiver extends BroadcastReceiver
        {
        public static final String INITIATE_HELLO_ACTION = "com.sollevel.cnc.HelloCallReceiver.INITIATE_HELLO_ACTION";


        @Override
        public void onReceive(Context context, Intent intent) {
            // onReceive runs on the main thread, so the hello call is moved to a new thread and
            // onReceive returns at once.
            new Thread(new HelloCallRunnable(this, context)).start();
            }
        }

    }

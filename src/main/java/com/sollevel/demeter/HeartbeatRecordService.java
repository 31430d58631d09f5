/*
 * Runs as a scheduled JobService. Each job start broadcasts a forced location request and then a
 * heartbeat record event on the shared EventBus, and immediately reports the job finished with a
 * reschedule request. The parameters of the running job are kept in a field so that jobFinished()
 * can report against them.
 */
package com.sollevel.demeter;

import android.app.job.JobParameters;
import android.app.job.JobService;

import app.device.Logger2;
import app.core.events.EventBus;

import com.sollevel.events.OMHeartBeatRecordEvent;
import com.sollevel.events.OMLocationRequestEvent;

public class HeartbeatRecordService extends JobService {

    private static String TAG = "HeartbeatRecordService";
    JobParameters jobParameters;

    private void broadcastHeartbeatRecord() {
        OMHeartBeatRecordEvent event = new OMHeartBeatRecordEvent();
        EventBus.getInstance().broadcast(event);
    }

    private void requestLocationUpdate() {
        OMLocationRequestEvent locationRequestEvent = new OMLocationRequestEvent(0, 0, true);
        locationRequestEvent.setForceUpdate(true);
        EventBus.getInstance().broadcast(locationRequestEvent);
    }

    public void jobFinished() {
        Logger2.i(TAG, "jobFinished...");
        // Passing true for needsReschedule asks the JobScheduler to run the job again under its
        // back-off policy.
        jobFinished(jobParameters, true);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger2.i(TAG, "onStartJob..");
        jobParameters = params;

        requestLocationUpdate();
        broadcastHeartbeatRecord();
        jobFinished();
        // Returned after jobFinished has already been reported for this job.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Logger2.i(TAG, "onStopJob..");
        // Returning true asks the scheduler to reschedule the job if the system stops it.
        return true;
    }
}

/*
 * Links profile and directory update jobs from the CNC job channel to the provisioning run that
 * carries them out. A job_available event for "profile-update" or "directory-update" is reported
 * IN_PROGRESS and starts provisioning: at once when the lookup was "user-initiated-update",
 * through the scheduled path otherwise. A job that arrives while updateStarted is set is held in
 * pendingJob instead. When provisioning reports PROVISION_COMPLETED, the callback listener reports
 * the job COMPLETED with a success flag, clears the shared flags and rebroadcasts the held job so
 * it runs through the same handler.
 */
package com.sollevel.cnc.update;

import android.content.Context;

import app.device.StringUtils;
import app.provision.ProvisionManager;
import app.provision.ProvisionManager.ProvisionResult;
import app.provision.ProvisionManager.ProvisionState;

import app.core.model.JobState;
import app.core.events.EventBus;
import app.core.events.EventRegistrar;
import app.core.subscriber.EventSubscriber;

import com.sollevel.cnc.CncJobReporter;
import com.sollevel.cnc.CncMediator;
import com.sollevel.cnc.JobLookUpResult;
import com.sollevel.cnc.jobs.Job;
import com.sollevel.events.OMCncJobEvent;
import com.sollevel.events.OMProvisionEvent;
import com.sollevel.jsonlog.logging.CncTransaction;

public class CncUpdateManager {

    /**
     * Set by startUpdate and cleared on completion; while true, new update jobs are held rather
     * than started.
     */
    private boolean updateStarted;
    /**
     * The completion callback reports a job only while this is true; both startUpdate and the
     * job_not_available branch set it.
     */
    private boolean provisionPending;

    /**
     * The job the completion report refers to; set by doUpdateImmediate's lookup or by a
     * job_available event, and the completion callback does nothing while it is null.
     */
    private Job updateJob;
    /**
     * Holds one waiting job only, so a second job arriving during an update replaces the first.
     */
    private Job pendingJob;
    private Context context;

    /**
     * Both listeners are registered here, so events are handled from construction on with no
     * further setup call.
     */
    public CncUpdateManager(Context context) {
        this.context = context;
        EventBus.getInstance().subscribe(OMCncJobEvent.class, new JobEventListener());
        new ProvisionCallbackListener().register();
    }

    private JobLookUpResult lookUpUpdateJob(String command, boolean opt) {
        return CncMediator.getInstance(context).performJobLookUp(command,opt);
    }

    /**
     * Both branches set the flags after the provisioning call, so the completion callback only
     * acts once a run has been requested.
     */
    private void startUpdate(boolean schedule) {
        if (schedule) {
            ProvisionManager.getInstance(context).doUpdate();
        } else {
            ProvisionManager.getInstance(context).doUpdateImmediate();
        }
        updateStarted = true;
        provisionPending = true;
    }

    public Job getUpdateJob(){
        return updateJob;
    }

    /**
     * A lookup that returns a job stores it and yields UPDATE_IS_AVAILABLE, a lookup still in
     * progress yields STATUS_UPDATE_IN_PROGRESS, and a null result or any other case yields
     * STATUS_NOT_POSSIBLE. This method starts no provisioning itself; that happens when the
     * matching job_available event arrives.
     */
    public ProvisionManager.ProvisionStatus doUpdateImmediate() {
        JobLookUpResult result = lookUpUpdateJob("user-initiated-update", true);
        if (result != null) {
            if (result.getLookUpJob() != null) {
                updateJob = result.getLookUpJob();
                if (updateJob != null) {
                    return ProvisionManager.ProvisionStatus.UPDATE_IS_AVAILABLE;
                }
            } else if (result.isLooking()) {
                return ProvisionManager.ProvisionStatus.STATUS_UPDATE_IN_PROGRESS;
            }
        }
        return ProvisionManager.ProvisionStatus.STATUS_NOT_POSSIBLE;
    }

    private class JobEventListener extends EventSubscriber<OMCncJobEvent> {
        @Override
        public void onEvent(OMCncJobEvent event) {
            synchronized (this) {
                if (event != null) {
                    switch (event.getType()) {
                        case job_available:
                            String cmd = event.getJob().getCommand();
                            String command = event.getLookUpCommand();
                            // Jobs for any other command fall through to the break and are ignored
                            // here.
                            if (cmd.equals("profile-update") || cmd.equals("directory-update")) {
                                CncTransaction.i("SMC.CncUpdateMgr", "Update job received for command", cmd);
                                if (!updateStarted) {
                                    updateJob = event.getJob();
                                    if (updateJob != null) {
                                        /**
                                         * sending report back instantly upon receiving job.
                                         */
                                        CncJobReporter.sendJobReport(updateJob.getJobId(), JobState.IN_PROGRESS, false, "");
                                        // The emptiness check keeps a null lookup command from
                                        // reaching equals; such jobs, like any lookup other than
                                        // "user-initiated-update", take the scheduled path.
                                        if (!StringUtils.isNullOrEmpty(command) && command.equals("user-initiated-update")) {
                                            startUpdate(false);
                                        } else {
                                            startUpdate(true);
                                        }
                                    }
                                } else {
                                    // An update is already underway, so this job waits for the
                                    // completion callback to rebroadcast it.
                                    pendingJob = event.getJob();
                                }
                            } 
                            break;
                        case job_not_available:
                            String lCommand = event.getLookUpCommand();
                            // Only a user-initiated lookup is answered: provisioning is marked
                            // pending and a completed, up-to-date intent is sent, so listeners of
                            // provision intents see the request finish.
                            if (lCommand.equals("user-initiated-update")) {
                                provisionPending = true;
                                ProvisionManager.getInstance(context).sendProvisionIntent(ProvisionManager.ProvisionState.PROVISION_COMPLETED, ProvisionManager.ProvisionResult.PROFILE_UP_TO_DATE);
                            }
                            break;
                    }
                }
            }
        }
    }


    private class ProvisionCallbackListener implements EventRegistrar.Listener {
        EventRegistrar registry = new EventRegistrar();

        private void register() {
            registry.register(this);
        }

        @Override
        public void onProvisionCallback(OMProvisionEvent event) {
            synchronized (this) {
                ProvisionState state = event.getOperationState();
                ProvisionResult result = event.getResult();
                boolean startUp = event.isStartUp();
                // Start-up events, and events arriving while no update job is held, are ignored.
                if (updateJob != null && !startUp) {
                    if (provisionPending && state == ProvisionState.PROVISION_COMPLETED) {
                        boolean isSuccess = false;
                        // Only PROFILE_UP_TO_DATE and SUCCESS count as success; every other result
                        // is reported as a failure, with the result name as the detail.
                        switch (result) {
                            case PROFILE_UP_TO_DATE:
                            case SUCCESS:
                                isSuccess = true;
                                break;
                        }
                        /**
                         * sending report upon completion of provision
                         */
                        CncJobReporter.sendJobReport(updateJob.getJobId(), JobState.COMPLETED, isSuccess, result.toString());
                        // The flags are cleared before the held job is rebroadcast, so the
                        // job_available handler finds updateStarted false and starts it instead of
                        // holding it again.
                        updateJob = null;
                        provisionPending = false;
                        updateStarted = false;

                        if (pendingJob != null) {
                            OMCncJobEvent omCncEvent = new OMCncJobEvent(pendingJob, OMCncJobEvent.CncJobType.job_available);
                            EventBus.getInstance().broadcast(omCncEvent);
                            pendingJob = null;
                        }
                    }
                }
            }
        }
    }
}

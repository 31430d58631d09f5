/*
 * Turns device-deactivate, device-suspend and device-resume jobs from cnc into changes of the
 * stored device status, and reports each job's progress back to cnc. A single instance, made by
 * getInstance, subscribes its JobEventListener to OMCncJobEvent and registers itself as the
 * ProvisionManager deactivate callback. For suspend and resume, the listener reports IN_PROGRESS,
 * runs handleDeviceCommand and then reports COMPLETED. For deactivate, it reports IN_PROGRESS and
 * starts deactivation, and the COMPLETED report is sent later from OnDeviceDeactivate. Status
 * changes go to the registered DeviceRegistrationCallback and are broadcast as an
 * ACADeviceRegistrationChangedEvent.
 */
package com.sollevel.cnc.device;

import android.content.Context;

import app.policy.ActivationState;
import app.provision.ProvisionManager;
import app.wifi.core.DeviceCheckFactory;
import app.wifi.core.WifiOperationException;

import app.core.events.EventBus;
import app.core.subscriber.EventSubscriber;
import app.sdk.registration.DeviceRegistrationCallback;
import app.core.model.JobState;

import com.sollevel.cnc.CncJobReporter;
import com.sollevel.cnc.CncMediator;
import com.sollevel.cnc.JobLookUpResult;
import com.sollevel.cnc.jobs.DeviceDeactivateJob;
import com.sollevel.cnc.storage.CncJobPrefs;
import com.sollevel.cnc.storage.CncPrefs;
import com.sollevel.events.OMCncJobEvent;
import com.sollevel.events.OMForceCollectLogsEvent;
import com.sollevel.events.wifi.ACADeviceRegistrationChangedEvent;
import com.sollevel.jsonlog.logging.CncTransaction;

/**
 * Handles the device-deactivate, device-suspend and device-resume jobs received from cnc
 * and keeps the device registration status up to date.
 */
public class CncDeviceStatusManager implements DeviceDeactivateListener
{
    /**
     * Created lazily by getInstance, so the subscription and the deactivate callback registration
     * made in the constructor exist once.
     */
    private static CncDeviceStatusManager instance;
    /**
     * Set by registerCallback; while it is null, status changes are only logged as an error.
     */
    private DeviceRegistrationCallback callback;
    private Context context;
    private final ActivationState deviceStatusStore;
    /**
     * Passed to ProvisionManager.deactivate; it is false until setSelectiveDelete is called and is
     * read only when a device-deactivate command runs.
     */
    private boolean selectiveDelete;

    /**
     * Private so that the event subscription and the callback registration below happen only
     * through getInstance.
     */
    private CncDeviceStatusManager(Context context)
    {
        this.context = context;
        deviceStatusStore = ActivationState.getInstance(context);
        EventBus.getInstance().subscribe(OMCncJobEvent.class, new JobEventListener());
        ProvisionManager.getInstance(context).setDeviceDeactivateCallBack(this);
    }

    private void notifyRegistrationStatus(int deviceStatus, boolean registered)
    {
        if (callback != null)
        {
            callback.handleDeviceRegistrationStatusChange(deviceStatus, registered);
        } else
            CncTransaction.e("SMC.CncDeviceStatus", "launchAcaSuspendedActivity : Callback is null!");
    }

    /**
     * Synchronized so that concurrent first calls cannot build two instances, each subscribing its
     * own listener; the context from the first call is kept and later contexts are ignored.
     */
    public static synchronized CncDeviceStatusManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new CncDeviceStatusManager(context);
        }

        return instance;
    }

    @Override
    public void OnDeviceDeactivate(boolean success)
    {
        // Looks up without waiting and sends COMPLETED only when a deactivate job is found that is
        // still IN_PROGRESS, passing success as the report's boolean flag; with no matching job
        // nothing is sent.
        JobLookUpResult result = CncMediator.getInstance(this.context).performJobLookUp("device-deactivate", false);
        if (result != null && result.getLookUpJob() != null)
        {
            DeviceDeactivateJob deactivateJob = (DeviceDeactivateJob) result.getLookUpJob();
            if (deactivateJob.getState() == JobState.IN_PROGRESS)
            {
                //Report the completed job to CNC
                CncJobReporter.sendJobReport(deactivateJob.getJobId(), JobState.COMPLETED, success, "");
            }
        }
    }

    /**
     * Applies one device command: it stores that command's status value, runs the matching side
     * effect and then tells the callback the resulting status. It returns true only for the three
     * known commands; any other string leaves the status as it is, notifies with statusChanged
     * false and returns false. Because retStatus is set last in each case, a
     * WifiOperationException thrown inside a case is logged, skips the notification and yields
     * false.
     */
    boolean handleDeviceCommand(String deviceCommand)
    {
        boolean statusChanged = false, retStatus = false;
        try
        {
            switch (deviceCommand)
            {
                // The forced log collection is broadcast before the status is stored and
                // deactivation starts.
                case "device-deactivate":
                    //Force a log collection
                    EventBus.getInstance().broadcast(new OMForceCollectLogsEvent(null, "activation",
                            "DEVICE_UNREGISTERED"));
                    deviceStatusStore.setDeviceStatus(2);
                    ProvisionManager.getInstance(context).deactivate(selectiveDelete);
                    statusChanged = true;

                    retStatus = true;
                    break;
                case "device-suspend":
                    deviceStatusStore.setDeviceStatus(3);
                    DeviceCheckFactory.suspend();
                    statusChanged = true;

                    retStatus = true;
                    break;
                case "device-resume":
                    deviceStatusStore.setDeviceStatus(1);
                    DeviceCheckFactory.resume();
                    statusChanged = true;

                    retStatus = true;
                    break;
            }
            // The status is read back from the store instead of reusing the value set in the case,
            // so an unknown command reports whatever status is already stored.
            int deviceStatus = deviceStatusStore.getDeviceStatus();
            notifyRegistrationStatus(deviceStatus, statusChanged);
        } catch (WifiOperationException e)
        {
            CncTransaction.e("SMC.CncDeviceStatus", e.getMessage());
        }

        return retStatus;
    }

    /**
     * The lookup result is not used here; the listener below broadcasts the stored status when a
     * job_not_available event carries the device-resume lookup command.
     */
    public void performDeviceStatusCheck()
    {
        //Looks up a pending device-resume job
        CncMediator.getInstance(context).performJobLookUp("device-resume", true);
    }

    /**
     * Replaces any earlier callback; passing null turns later notifications back into error log
     * entries.
     */
    public void registerCallback(DeviceRegistrationCallback callback)
    {
        this.callback = callback;
    }

    /**
     * Receives cnc job events; only the three device commands trigger work, but any available job
     * causes a status broadcast.
     */
    private class JobEventListener extends EventSubscriber<OMCncJobEvent>
    {
        @Override
        public void onEvent(OMCncJobEvent jobEvent)
        {
            // Locks this listener object, and the constructor creates only one, so events reaching
            // it are handled one at a time.
            synchronized (this)
            {
                if (jobEvent != null)
                {
                    switch (jobEvent.getType())
                    {
                        case job_available:
                            boolean retStatus = false;
                            switch (jobEvent.getJob().getCommand())
                            {
                                case "device-deactivate":
                                    CncTransaction.i("SMC.CncDeviceStatus", "Deactivate command received");
                                    CncJobReporter.sendJobReport(jobEvent.getJob().getJobId(), JobState.IN_PROGRESS,
                                            false, "");
                                    // The current cnc token is copied into the job preferences
                                    // before handleDeviceCommand starts deactivation. No COMPLETED
                                    // report is sent here; OnDeviceDeactivate sends it once the
                                    // deactivate callback fires.
                                    CncJobPrefs.getInstance(context).saveCncToken(CncPrefs.getInstance(context).getCncToken());
                                    handleDeviceCommand(jobEvent.getJob().getCommand());
                                    break;
                                case "device-suspend":
                                case "device-resume":
                                    CncTransaction.i("SMC.CncDeviceStatus", "Received Device command:", jobEvent.getJob().getCommand());
                                    CncJobReporter.sendJobReport(jobEvent.getJob().getJobId(), JobState.IN_PROGRESS,
                                            false, "");

                                    // The returned flag becomes the result of the COMPLETED
                                    // report, so a suspend or resume that failed is still reported
                                    // as completed, with false.
                                    retStatus = handleDeviceCommand(jobEvent.getJob().getCommand());
                                    CncJobReporter.sendJobReport(jobEvent.getJob().getJobId(), JobState.COMPLETED, retStatus, "");
                                    break;
                            }
                            // Runs for every available job, including commands not handled above,
                            // so listeners receive the stored status after each one.
                            EventBus.getInstance().broadcast(new ACADeviceRegistrationChangedEvent(deviceStatusStore.getDeviceStatus()));
                            break;

                        case job_not_available:
                            // broadcast the current device registration status
                            // when a resume or suspend look up found no job
                            String jobUid = jobEvent.getLookUpCommand();
                            // Lookups for any other command that find no job produce no broadcast.
                            if (
                                    jobUid.equals("device-resume")
                                            || jobUid.equals("device-suspend")
                                    )
                            {
                                EventBus.getInstance().broadcast(new ACADeviceRegistrationChangedEvent(deviceStatusStore.getDeviceStatus()));
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Must be called before a device-deactivate job arrives in order to affect that deactivation.
     */
    public void setSelectiveDelete(boolean selectiveDelete)
    {
        this.selectiveDelete = selectiveDelete;
    }
}

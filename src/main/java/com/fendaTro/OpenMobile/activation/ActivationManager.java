package com.fendaTro.OpenMobile.activation;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import app.policy.ActivationState;
import app.provision.ProvisionManager.ProvisionResult;
import app.provision.ProvisionManager.ProvisionState;
import app.core.model.JobState;
import app.core.events.EventBus;
import app.core.subscriber.EventSubscriber;
import app.core.events.EventRegistrar;

import com.fendaTro.OpenMobile.Ui.ActivationActivity;
import com.fendaTro.OpenMobile.Ui.ActivationBrowser;
import com.fendaTro.OpenMobile.Ui.WelcomeActivityEx;
import com.sollevel.cnc.CncController;
import com.sollevel.cnc.CncJobReporter;
import com.sollevel.cnc.CncMediator;
import com.sollevel.cnc.JobLookUpResult;
import com.sollevel.cnc.jobs.DeviceActivateJob;
import com.sollevel.events.OMCncJobEvent;
import com.sollevel.events.OMProvisionEvent;

/**
 * This class manages the flow of already received Activation jobs by all the UI entry points to
 * the App. Basically it acts as a bridge between UI entry points and the App's main activity for
 * activation of the job.
 * User can start the activation through Profile-pin ActivationActivity.
 * The ActivationBrowser apps can be received either via Referral code or by a click on the web url.
 * After getting the job, this manager checks to which entry point it needs to redirect the job
 * based on user's interaction with it. This way manager ensures job is only handed over to the
 * correct activity/browser.
 */


public class ActivationManager implements EventRegistrar.Listener
{
    /**
     * Only jobs and look-up misses whose command equals this value are handled; all other jobs are
     * left to other listeners.
     */
    private final String CNC_OP = "device-activate";
    private ActivationType        activationType;
    private EventRegistrar callbackRegistry;
    private ActivationBrowser.ActivationHandler browserHandler;
    private ActivationActivity.ActivationHandler activationHandler;
    private WelcomeActivityEx.MessageHandler welcomeHandler;

    private Context            context;
    private boolean            isReferral;
    private JobEventListener   jobListener;
    private Uri                uriData;


    /**
     * URI and URI_PROFILE_PIN both keep uriData but route jobs to different handlers: the browser
     * or the activation activity.
     */
    enum ActivationType
    {
        URI,
        REFERRER,
        WEBWIZARD,
        PROFILE_PIN,
        URI_PROFILE_PIN;
    }

    /**
     * Subscribes to job events and registers for provision callbacks at construction.
     * uninitialize() undoes both.
     */
    public ActivationManager(Context context)
    {
        callbackRegistry = new EventRegistrar();
        jobListener = new JobEventListener();

        this.context = context;

        EventBus.getInstance().subscribe(OMCncJobEvent.class, jobListener);
        callbackRegistry.register(this);
    }

    private class JobEventListener extends EventSubscriber<OMCncJobEvent>
    {
        @Override
        public void onEvent(OMCncJobEvent event)
        {
            // Locks the listener object itself. This serializes job events against each other but
            // not against the activateThrough calls.
            synchronized (this)
            {
                if (event == null)
                {
                    return;
                }

                switch (event.getType())
                {
                    case job_available:
                        if (event.getJob().getCommand().equals(CNC_OP))
                        {
                            // The cast relies on jobs with this command being DeviceActivateJob
                            // instances.
                            DeviceActivateJob job = (DeviceActivateJob) event.getJob();
                            dispatchJob(job);
                        }
                        break;
                    case job_not_available:
                        if (event.getLookUpCommand().equals(CNC_OP))
                        {
                            handleJobNotAvailable();
                        }
                        break;
                }
            }
        }
    }

    /**
     * A job arriving before any activateThrough call, or after a completed provision cleared
     * activationType, is dropped.
     */
    private void dispatchJob(DeviceActivateJob decActVal)
    {
        if (decActVal != null && activationType != null)
        {
            Handler handler = null;

            switch (activationType)
            {
                case PROFILE_PIN:
                case URI_PROFILE_PIN:
                    handler = activationHandler;
                    break;
                case WEBWIZARD:
                    handler = welcomeHandler;
                    break;
                case REFERRER:
                case URI:
                    handler = browserHandler;
                    break;
            }

            sendJobToHandler(decActVal, handler);
        }
    }

    /**
     * Reports the job as IN_PROGRESS before handing it off. The welcome screen takes code 2 for a
     * found job; the browser and activation activity take 3.
     */
    private void sendJobToHandler(DeviceActivateJob activateJob, Object uiHandler)
    {
        Message message = new Message();
        message.obj = activateJob;
        CncJobReporter.sendJobReport(activateJob.getJobId(), JobState.IN_PROGRESS, false, "");

        // Sends through the stored field for that screen. The activateThrough methods assign that
        // field before calling here, so both refer to the same handler.
        if (uiHandler instanceof WelcomeActivityEx.MessageHandler)
        {
            message.what = 2; // job found
            welcomeHandler.sendMessage(message);
        }
        else if (uiHandler instanceof ActivationBrowser.ActivationHandler)
        {
            message.what = ActivationBrowser.HMSG_PROCEED_ACTIVATION; // job found
            browserHandler.sendMessage(message);
        }
        else if (uiHandler instanceof ActivationActivity.ActivationHandler)
        {
            message.what = 3; // job found
            activationHandler.sendMessage(message);
        }
    }

    private boolean isJobLookingUp()
    {
        CncController mediator = CncMediator.getInstance(context);
        // Uses the look-up flag true, and only isLooking() from the result is used.
        JobLookUpResult lookUpResult = mediator.performJobLookUp(CNC_OP, true);
        return lookUpResult.isLooking();
    }

    /**
     * The not-found code depends on the receiver: 5 for the welcome screen, 2 for the browser and
     * activation activity.
     */
    private void handleJobNotAvailable()
    {
        Handler handler = null;

        if (activationType != null)
        {
            switch (activationType)
            {
                case PROFILE_PIN:
                case URI_PROFILE_PIN:
                    handler = activationHandler;
                    break;
                case WEBWIZARD:
                    welcomeHandler.sendEmptyMessage(5); // job not found
                    return;
                case REFERRER:
                case URI:
                    handler = browserHandler;
                    break;
            }

            handler.sendEmptyMessage(2); // job not found
        }

    }

    /**
     * Returns null when no activation job is held yet.
     */
    private DeviceActivateJob lookUpJob()
    {
        CncController mediator = CncMediator.getInstance(context);

        JobLookUpResult lookUpResult = mediator.performJobLookUp(CNC_OP, false);

        DeviceActivateJob activateJob = null;

        if (lookUpResult.getLookUpJob() != null)
        {
            activateJob = (DeviceActivateJob) lookUpResult.getLookUpJob();
        }

        return activateJob;
    }

    /**
     * Activation started through Welcome screen, if any job is already available
     * the api sends it to the UI for activation else checks if any job is being looked up
     *
     * @param activity handler of the welcome screen
     */
    public void activateThroughEmail(WelcomeActivityEx.MessageHandler activity)
    {
        // The handler and type are stored before the look-up, so a job arriving later on the event
        // bus is routed to this screen.
        welcomeHandler = activity;
        activationType = ActivationType.WEBWIZARD;
        DeviceActivateJob activateJob = lookUpJob();

        if (activateJob != null)
        {
            sendJobToHandler(activateJob, activity);
        }
        else
        {
            if (isJobLookingUp())
            {
                // The welcome screen uses 4 for look-up in progress and 5 for not found; the other
                // screens use 1 and 2.
                welcomeHandler.sendEmptyMessage(4); // job look-up in progress
            }
            else
            {
                welcomeHandler.sendEmptyMessage(5); // job not found
            }
        }
    }

    /**
     * Activation started through Openmobile Activation activity,
     * if any job is already available it is sent to the UI for activation, else the UI
     * is told whether a job is still being looked up or none was found
     *
     * @param activity ActivationHandler instance for UIthread to display the UI messages
     */
    public void activateThroughProfilePin(ActivationActivity.ActivationHandler activity)
    {
        activationHandler = activity;
        activationType = ActivationType.PROFILE_PIN;
        DeviceActivateJob activateJob = lookUpJob();

        if (activateJob != null)
        {
            sendJobToHandler(activateJob, activity);
        }
        else
        {
            if (isJobLookingUp())
            {
                activationHandler.sendEmptyMessage(1); // job look-up in progress
            }
            else
            {
                activationHandler.sendEmptyMessage(2); // job not found
            }
        }
    }

    /**
     * Activation started through App Download referral link, if any job is already available then
     * it is sent to the UI, else the UI is told whether a job is still being looked up
     * or none was found
     *
     * @param browser handler of the activation browser
     */
    public void activateThroughReferrerCode(ActivationBrowser.ActivationHandler browser)
    {
        this.browserHandler = browser;
        activationType = ActivationType.REFERRER;
        // isReferral stays true once set; nothing in this class resets it.
        isReferral = true;
        DeviceActivateJob activateJob = lookUpJob();

        if (activateJob != null)
        {
            sendJobToHandler(activateJob, browser);
        }
        else
        {
            if (isJobLookingUp())
            {
                browserHandler.sendEmptyMessage(ActivationBrowser.HMSG_CNC_HELLO_IN_PROGRESS); // job look-up in progress
            }
            else
            {
                browserHandler.sendEmptyMessage(ActivationBrowser.HMSG_CNC_ERROR); // job not found
            }
        }
    }

    /**
     * Activation initiated using uri parameters.
     * @param intent uri data
     */
    public void activateThroughUriData(ActivationBrowser.ActivationHandler browserHandler, Uri intent)
    {
        // Replaces any earlier browser handler, so jobs that arrive later go to this browser.
        this.browserHandler = browserHandler;
        activationType = ActivationType.URI;
        uriData = intent;
        DeviceActivateJob activateJob = lookUpJob();

        if(activateJob != null)
        {
            sendJobToHandler(activateJob, browserHandler);
        }
        else
        {
            if (isJobLookingUp())
            {
                this.browserHandler.sendEmptyMessage(ActivationBrowser.HMSG_CNC_HELLO_IN_PROGRESS); // job look-up in progress
            }
            else
            {
                this.browserHandler.sendEmptyMessage(ActivationBrowser.HMSG_CNC_ERROR); // job not found
            }
        }
    }

    /**
     * Activation initiated using uri parameters, handled by the activation activity.
     * @param intent uri data
     */
    public void activateThroughUriData(ActivationActivity.ActivationHandler activationHandler, Uri intent)
    {
        this.activationHandler = activationHandler;
        this.uriData = intent;
        activationType = ActivationType.URI_PROFILE_PIN;
        DeviceActivateJob activateJob = lookUpJob();
        if (activateJob != null)
        {
            sendJobToHandler(activateJob, activationHandler);
        }
        else
        {
            if (isJobLookingUp())
            {
                this.activationHandler.sendEmptyMessage(1); // job look-up in progress
            }
            else
            {
                this.activationHandler.sendEmptyMessage(2); // job not found
            }
        }
    }

    public Uri getUriData()
    {
        return uriData;
    }

    public boolean isIsReferral()
    {
        return isReferral;
    }

    @Override
    public void onProvisionCallback(OMProvisionEvent event)
    {
        ProvisionState operationState = event.getOperationState();
        ProvisionResult result = event.getResult();

        // The provision result is reported only when a job is held and provisioning has completed.
        DeviceActivateJob activateJob = lookUpJob();
        if(activateJob != null && operationState == ProvisionState.PROVISION_COMPLETED)
        {
            boolean state = false;
            switch (result)
            {
                case SUCCESS:
                    // Success is reported only when the activated state equals 2; otherwise no
                    // report is sent for SUCCESS.
                    state = ActivationState.getInstance(context).getAppActivatedState() == 2;
                    if(state)
                    {
                        CncJobReporter.sendJobReport(activateJob.getJobId(), JobState.COMPLETED,
                                                     true, "");
                    }
                    break;
                case ACTIVATION_ERROR:
                case INTERNAL_ERROR:
                case FAILED:
                    CncJobReporter.sendJobReport(activateJob.getJobId(), JobState.COMPLETED,
                                                 false, result.toString());
                    break;
                default:
                    break;
            }

            // Cleared after any completed provision with a held job, whatever the result. Later
            // job events are ignored until another activateThrough call.
            activationType = null;
        }
    }

    /**
     * Until this is called, the constructor's subscription and registration stay active.
     */
    public void uninitialize()
    {
        callbackRegistry.unregister();
        EventBus.getInstance().unsubscribe(jobListener);
    }
}

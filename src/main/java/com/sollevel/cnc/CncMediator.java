/*
 * Coordinates a device's exchanges with a command server. A "hello" request fetches pending jobs,
 * which are handed to a sequencer, and reports of completed jobs are acknowledged back to the
 * server. One state machine runs each hello round in order: initial, an optional eligibility
 * check, the network request, the message send, then back to initial. Rounds are triggered by
 * connection events, provisioning completion, periodic polling and explicit job look-ups. Shared
 * queues hold connection events, job reports awaiting acknowledgement and look-up commands that
 * arrived during a round. The last parsed hello response is kept so that later acknowledgements
 * reuse its token and message id.
 */
package com.sollevel.cnc;

import android.content.Context;
import android.net.Network;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sollevel.cnc.jobs.Job;
import com.sollevel.cnc.jobs.JobFactory;
import com.sollevel.cnc.CncJobHandler.JobReport;
import com.sollevel.cnc.response.CncResponse.CncJob;
import com.sollevel.cnc.response.CncResponse.HelloResponse;
import com.sollevel.cnc.response.CncResponse.JobAck;
import com.sollevel.cnc.response.CncResponse.MessageAck;
import com.sollevel.cnc.response.CncResponseParser;
import com.sollevel.cnc.storage.CncJobPrefs;
import com.sollevel.cnc.storage.CncPrefs;
import com.sollevel.events.OMCncJobEvent;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.events.OMProvisionEvent;
import com.sollevel.jsonlog.logging.CncTransaction;
import com.sollevel.statemachine.BaseState;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.statemachine.StateMachineEvent;
import connection.ConnectionManager;
import app.wifi.mds.MdsConnectionHelper;
import connection.NetworkTransportHelper.RequestState;
import app.core.events.AppLaunchEvent;
import app.core.events.EventBus;
import app.core.events.EventBus2;
import app.event.EventListener;
import net.ralmero.HttpResponse2;
import net.renvanix.NetworkAvailableListener;
import net.renvanix.NetworkTransport;
import app.policy.ActivationState;
import app.provision.ProvisionManager.ProvisionResult;
import app.provision.ProvisionManager.ProvisionState;
import app.core.subscriber.EventSubscriber;
import app.core.events.EventRegistrar;
import app.core.model.AckType;
import app.types.TransportType;
import app.device.StringUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Process-wide singleton that serves as both the controller callers use and the completion
 * listener the sequencer calls back through onJobCompletion.
 */
public class CncMediator implements JobCompletionListener, CncController{

    private static final String TAG = "SMC.CncMediator";

    /**
     * Each CONNECTED event is queued here. EligibilityState removes one when it starts a poll-time
     * hello, and flushAndFinish checks whether the queue is non-empty to decide between a retry
     * and ending the round.
     */
    private BlockingQueue<OMConnectionProgressEvent> connectionEvents = new LinkedBlockingQueue<OMConnectionProgressEvent>();
    /**
     * Job reports wait here while a hello round is in progress. flushJobs drains the whole queue
     * into a single acknowledgement.
     */
    private BlockingQueue<JobReport> pendingJobs = new LinkedBlockingQueue<>();
    /**
     * Look-up commands that arrived while a round was running. EligibilityState takes one of them
     * to start the next hello. reportUnmatched, flushAndFinish and postPendingJobs drain the rest,
     * broadcasting job_not_available for each command without a matching job.
     */
    private BlockingQueue<String> pendingCommands = new LinkedBlockingQueue<>();
        
    /**
     * Created once by getInstance and kept for the life of the process, together with the Context
     * passed on the first call.
     */
    private static CncController instance;
    private Context context;
    private CncInteractor cncClient;
    private HelloStateMachine stateMachine;
    private ConnectionProgressListener connectionListener;
    private EventListener<AppLaunchEvent> firstLaunchListener;
    private CncResponseParser responseParser;
    private CncSequencer jobCollector;
    /**
     * Set only when a hello response parses. The message send state and flushJobs read it for the
     * token and message id of their acknowledgements.
     */
    private AtomicReference<HelloResponse> lastHelloResponse = new AtomicReference<>();
    private final long retryDelayMs = 1000;
    private ProvisionListener provisionCallback = new ProvisionListener();
    private CncLogUploadHandler failureLogger;

    /**
     * Gates every hello path. The only change in this class is checkFirstLaunch setting it to
     * false while the first launch is incomplete.
     */
    boolean canSayHello = true;

    /**
     * The state machine's constructor calls start, so the machine is running once the mediator
     * exists. The sequencer receives this mediator as its completion listener.
     */
    private CncMediator(Context context) {
        this.context = context;
        cncClient = new CncInteractor(this.context);
        stateMachine = new HelloStateMachine(this.context, "SMC.CncMediator");
        responseParser = new CncResponseParser();
        jobCollector = new CncSequencer(context, this);
        failureLogger = new CncLogUploadHandler(context);
    }

    /**
     * Synchronized so that concurrent first calls still build only one mediator. Later calls
     * ignore their context argument.
     */
    public static synchronized CncController getInstance(Context context)
    {
        if(instance == null)
            instance = new CncMediator(context);
        return instance;
    }

    /**
     * Triggers a force hello if internet is available. How the connection is
     * checked depends on the activation state of the client.
     *
     * @param jobCommand the input job command
     * @return LookUpResult will return whether looks for a matching job and returns the matched job
     */
    private LookUpResult helloIfOnline(String jobCommand) {
        // For activation states 1, 2 or 3, connectivity comes from the connection manager's
        // isOnline. For any other state, either a Wi-Fi connection or an MDS connection counts as
        // online.
        int activationState = ActivationState.getInstance(context).getAppActivatedState();
        boolean result = false;
        if(activationState == 2 ||
                activationState == 3 ||
                activationState == 1)
            result = ConnectionManager.getInstance(context).isOnline();
        else
            result = (app.wifi.manager.ConnectionManager.getsInstance(context).isConnected() || MdsConnectionHelper.isMdsConnected(context));

        // Being online is not enough on its own: forceHello still returns a not-looking result
        // when canSayHello is false.
        if(result)
            return forceHello(jobCommand);

        CncTransaction.i(TAG, "Cannot initiate hello as internet is not available");
        return new LookUpResult(false, null);
    }

    /**
     * The method will look up for the job match for the input jobCommand.
     *
     * @param jobCommand the input job command
     * @param lookUpMdsJob whether to say hello when no matching job is found
     * @return LookUpResult will return whether looks for a matching job and returns the matched job
     */
    private LookUpResult lookUpJob(String jobCommand, boolean lookUpMdsJob) {
        // A job already held by the sequencer is returned with looking=false, because no hello is
        // needed to answer the caller.
        Job job = jobCollector.findJob(jobCommand);
        if(job != null)
            return new LookUpResult(false, job);

        // A miss triggers a hello only when lookUpMdsJob is true. Otherwise the caller gets no job
        // and no pending look-up.
        if(lookUpMdsJob)
            return helloIfOnline(jobCommand);

        CncTransaction.i(TAG, "job not found in the current job list.Need to say force hello");
        return new LookUpResult(false, null);
    }

    private Job findJob(CncJob job) {
        return JobFactory.getJob(job);
    }

    /**
     * Dispatches on the request id of the response. Per its logs, 20 is a hello, 21 a message
     * acknowledgement and 22 a job acknowledgement. MessageSendState calls it first with the hello
     * result and then with the message-ack result; sendAck calls it with the job-ack result.
     */
    private void handleHttpResponse(int resultCode, HttpResponse2 hresp, String jobCommand) {
        switch (resultCode) {
            case 21:
                CncTransaction.i(TAG, "Message Acknowledgement response", hresp.getResponseBody());
                MessageAck messageResponse = responseParser.parseMessageAckResponse(hresp.getResponseBody());
                // Jobs from the last hello reach the sequencer only after the server confirms the
                // message acknowledgement with status "success".
                if(messageResponse != null && messageResponse.getStatus().equals("success")) {
                    HelloResponse hello = lastHelloResponse.get();
                    if(hello != null) {
                        if(hello.getJobs().length > 0) {
                            dispatchJobs(hello);
                        }

                        // Runs even when the hello carried no jobs, so every waiting command then
                        // gets job_not_available.
                        reportUnmatched(hello, jobCommand);
                    }
                }
                break;
            case 22:
                CncTransaction.i(TAG, "Job Acknowledgement response", hresp.getResponseBody());
                JobAck jobAck = responseParser.parseJobAckResponse(hresp.getResponseBody());
                if(jobAck != null && jobAck.getStatus().equals("success")) {
                    // Each acknowledged id is removed from the sequencer. When clearJob returns
                    // false for an id, the loop just moves on without logging.
                    String[] ids = jobAck.getJobId();
                    if(ids.length > 0) {
                        for (String jid : ids) {
                            if(jobCollector.clearJob(jid)) {
                                CncTransaction.i(TAG, "Removed job with id=", jid);
                            }
                        }
                    }
                }
                break;
            case 20:
                CncTransaction.i(TAG, "Hello response", hresp.getResponseBody());
                // On a parsed hello, the message id is persisted and the response is stored before
                // handleHelloResponse schedules the next poll. The message send state relies on
                // this order when it reads lastHelloResponse.
                HelloResponse hrp = responseParser.parseHelloResponse(hresp.getResponseBody());
                if(hrp != null) {
                    CncJobPrefs.getInstance(context).setMessageId(hrp.getMessageId());
                    lastHelloResponse.set(hrp);
                    handleHelloResponse(hrp);
                }
                break;
        }
    }

    private void scheduleHelloPoll(long nextPoll, long nextCncHelloTimeInMs) {
        CncHelloScheduler.scheduleHello(nextPoll, nextCncHelloTimeInMs, context);
    }

    /**
     * Logs are uploaded only for HTTP codes 400 through 511 inclusive. For example, 404 uploads
     * with code "404", while 302 or 200 upload nothing.
     */
    private void logFailedResponse(HttpResponse2 hr) {
        if (hr.getResponseCode() >= 400 && hr.getResponseCode() <= 511) {
            CncTransaction.i(TAG, "uploading logs as cnc request has failed");
            String err = hr.getResponseBody();
            String action = "REQUEST_FAILED";
            int activationState = ActivationState.getInstance(context)
                    .getAppActivatedState();
            // Activation state 2 maps to "active", 3 to "inactive" and any other value to
            // "unactive".
            String activation = (activationState == 2)
                    ? "active"
                    : ((activationState == 3)
                    ? "inactive"
                    : "unactive");
            failureLogger.uploadLogs(action, err, activation, String.valueOf(hr.getResponseCode()));
        }
    }

    private void handleHelloResponse(HelloResponse hrp) {
        // nextPoll is in seconds. For example, nextPoll 3600 gives 3,600,000 ms, and the next
        // hello time becomes the current time plus 3,600,000.
        long nextPollInMs = hrp.getNextPoll() * 1000L;
        long nextCncHelloTimeInMs = System.currentTimeMillis() + nextPollInMs;

        int activationState = ActivationState.getInstance(context)
                .getAppActivatedState();
        // Only activation states 2 and 3 persist the poll values and schedule the next hello.
        // EligibilityState later compares the current time against the persisted next-hello time.
        if (activationState == 2 || activationState == 3) {
            CncPrefs.getInstance(context).setNextCncHelloPollValue(nextPollInMs);
            CncPrefs.getInstance(context).setNextCncHelloPollTimeInMs(nextCncHelloTimeInMs);
            scheduleHelloPoll(nextPollInMs, nextCncHelloTimeInMs);
        }

        // The token from the hello is stored only when none is saved yet, so a later hello never
        // overwrites an existing token.
        if(StringUtils.isNullOrEmpty(CncPrefs.getInstance(context).getCncToken()))
            storeCncToken(hrp.getCncToken());
    }

    /**
     * A command counts as matched when some job in the hello has the same command or a related one
     * per isCommandRelated. The caller's own command is checked first, then every queued command.
     * Only unmatched commands are broadcast; matched ones are left to the dispatched jobs.
     */
    private void reportUnmatched(HelloResponse hrp, String jobCommand) {
        boolean matched = false;
        if(!StringUtils.isNullOrEmpty(jobCommand)) {
            matched = hasMatchingJob(jobCommand, hrp);
            if (!matched)
                broadcastJobNotAvailable(jobCommand);
        }

        // Drains the queue completely. take runs only after a non-empty check, so within this loop
        // it returns without waiting.
        while(!pendingCommands.isEmpty()) {
            try {
                String comm = pendingCommands.take();
                matched = hasMatchingJob(comm, hrp);
                if (!matched)
                    broadcastJobNotAvailable(comm);
            } catch (InterruptedException e) {
                CncTransaction.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Only CONNECTED acts. The event is queued before helloIfEligible so that EligibilityState and
     * flushAndFinish can see it during the round it triggers.
     */
    private void onConnectionProgress(OMConnectionProgressEvent event) {
        if(event != null) {
            switch (event.getStatus()) {
                case CONNECTED:
                    connectionEvents.add(event);
                    helloIfEligible();
                    break;
            }
        }
    }

    /**
     *
     * @param cnctoken CNC token
     * @param msgid Message id associated with this change set
     * @param jobs reports of the completed jobs to acknowledge
     */
    private void sendAck(String cnctoken, String msgid, JsonArray jobs) {
        // Sends a job-type acknowledgement for the given reports. On HTTP 200 the response goes
        // back through handleHttpResponse, where request id 22 clears the acknowledged jobs. Other
        // codes go to the failure log upload, and a null response is ignored.
        HttpResponse2 ackJob = cncClient.sendAckMessage(cnctoken, msgid, jobs, AckType.job, false);
        if(ackJob != null) {
            if(ackJob.getResponseCode() == 200)
                handleHttpResponse(ackJob.getRequestId(), ackJob, "");
            else
                logFailedResponse(ackJob);
        }
    }

    /**
     * Hellos are blocked only when isCalledByApp is false and the first launch is still pending.
     * In that case a listener for AppLaunchEvent is attached.
     */
    private void checkFirstLaunch(boolean isCalledByApp) {
        if(!isCalledByApp ) {
            if(ActivationState.getInstance(context).isFirstLaunch()) {
                canSayHello = false;
                CncTransaction.i(TAG, "First Launch not Completed. canSayHello = false");
                //wait for the first launch to complete
                firstLaunchListener = new FirstLaunchListener(this, AppLaunchEvent.class);
                EventBus2.getInstance().attachListener(firstLaunchListener);
            }
            else {
                CncTransaction.i(TAG, "Initialization is from App. canSayHello = true");
            }
        }
        else {
            CncTransaction.i(TAG, "Initialization is from sdk. canSayHello = true");
        }
    }

    /**
     * Linear scan over the hello's jobs that stops at the first exact or related match. A hello
     * with no jobs yields false.
     */
    private boolean hasMatchingJob(String command, HelloResponse helloResponse) {
        boolean result = false;
        for(CncJob job: helloResponse.getJobs()) {
            if(job.getCommand().equals(command) || isCommandRelated(command, job.getCommand())) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Example: "user-initiated-update" matches a job command of "profile-update" or
     * "directory-update", and "user-initiated-entitlement-update" matches "entitlement-update".
     * Any other look-up command relies on exact equality in hasMatchingJob.
     */
    private boolean isCommandRelated(String lookupCommand, String jobCommand) {
        boolean related = false;
        switch (lookupCommand) {
            case "user-initiated-update":
                related = jobCommand.equals("profile-update");
                related |= jobCommand.equals("directory-update");
                break;
            case "user-initiated-entitlement-update":
                related = jobCommand.equals("entitlement-update");
                break;
        }

        return related;
    }

    /**
     * Returns looking=true both when a hello starts and when the command is queued behind a
     * running round. It returns looking=false only when canSayHello is false.
     */
    private LookUpResult forceHello(String command) {
        if(canSayHello()) {
            CncTransaction.i(TAG, "Initiating force look up hello for command", command);

            if(isHelloInProgress()) {
                CncTransaction.i(TAG, "Hello is already in progress state.Adding to the queue.");
                pendingCommands.add(command);
                return new LookUpResult(true, null);
            }

            CncTransaction.i(TAG, "force hello request started");
            startHelloRequest(command);
            return new LookUpResult(true, null);
        }

        return new LookUpResult(false, null);
    }

    /**
     * looking tells the caller that a hello was started or queued on its behalf. When no job
     * matches, the answer comes later as a job_not_available broadcast. job is non-null only when
     * the sequencer already held the job.
     */
    private class LookUpResult implements JobLookUpResult {
        private boolean looking;
        private Job job;
        private LookUpResult(boolean looking, Job job) {
            this.looking = looking;
            this.job = job;
        }

        @Override
        public Job getLookUpJob() {
            return job;
        }

        @Override
        public boolean isLooking() {
            return looking;
        }
    }

    /**
     * The process event moves the machine from the network request state to the message send
     * state, carrying the response and the round's command.
     */
    private void postHelloResponse(int resultCode, HttpResponse2 hresp, String jobCommand) {
        HelloRequestProcessStateEvent stateEvent = new HelloRequestProcessStateEvent(resultCode, hresp, jobCommand);
        stateMachine.postEvent(stateEvent);
    }

    /**
     * Subscribed at most once, in initialize, while connectionListener is still null.
     */
    private class ConnectionProgressListener extends EventSubscriber<OMConnectionProgressEvent> {

        @Override
        public void onEvent(OMConnectionProgressEvent omConnectionProgressEvent) {
            if(omConnectionProgressEvent != null)
                onConnectionProgress(omConnectionProgressEvent);
        }
    }

    /**
     * Reacts only to a successful PROVISION_COMPLETED that is not a startup event, and only when
     * activation state is 2. The hello then passes through the eligibility check.
     */
    private class ProvisionListener implements EventRegistrar.Listener {
        EventRegistrar eventBus = new EventRegistrar();

        private void register() {
            eventBus.register(this);
        }

        @Override
        public void onProvisionCallback(OMProvisionEvent omProvisionEvent) {
            ProvisionState state = omProvisionEvent.getOperationState();
            ProvisionResult result = omProvisionEvent.getResult();
            if(state == ProvisionState.PROVISION_COMPLETED && result == ProvisionResult.SUCCESS && !omProvisionEvent.isStartUp()) {
                int activationState = ActivationState.getInstance(context).getAppActivatedState();
                if (activationState == 2) {
                    CncTransaction.i(TAG, "Activation Completed. Need to do hello.");
                    helloIfEligible();
                }
            }
        }
    }

    /**
     * Each server job goes through JobFactory, and nulls are dropped. When the hello listed jobs,
     * the sequencer receives the list even if every entry was dropped and the list is empty.
     */
    private void dispatchJobs(HelloResponse hrp) {
        ArrayList<Job> collected = new ArrayList<Job>();
        if(hrp.getJobs().length > 0) {
            for(CncJob rjob: hrp.getJobs()) {
                Job job = findJob(rjob);
                if(job != null) {
                    collected.add(job);
                }
            }

            jobCollector.handleJobs(collected);
        }
    }

    /**
     * Any state other than initial counts as in progress, including the eligibility check.
     */
    private boolean isHelloInProgress() {
        return stateMachine.getCurrentState() != stateMachine.getInitialState();
    }

    private boolean canSayHello() {
        return canSayHello;
    }

    /**
     * For activation states other than 2 and 3, a plain hello starts directly and skips the
     * poll-time check in EligibilityState.
     */
    private void helloIfUnactivated() {
        int activationState = ActivationState.getInstance(context).getAppActivatedState();
        if(activationState != 2 && activationState != 3) {
            if(canSayHello()) {
                CncTransaction.i(TAG, "UnActivated client. Need to do force Hello");
                startHelloRequest("");
            }
        }
    }

    /**
     * Package-private entry for scheduled polls. It requires a Wi-Fi connection, or an MDS
     * connection that is not roaming, and it posts the start event directly rather than the
     * eligibility event.
     */
    void periodicHello() {
        if(app.wifi.manager.ConnectionManager.getsInstance(context).isConnected()|| (MdsConnectionHelper.isMdsConnected(context) && !MdsConnectionHelper.isMdsRoaming(context))) {
            if(canSayHello()) {
                CncTransaction.i(TAG, "Periodic Hello is triggered. canSayHello = true");
                startHelloRequest("");
            }
            else
                CncTransaction.i(TAG, "canSayHello = false.");
        }
    }

    /**
     * An empty command means a plain hello with no look-up attached. The transition table accepts
     * the start event only from the initial and eligibility states.
     */
    final void startHelloRequest(String command) {
        HelloRequestStartStateEvent startEvent = new HelloRequestStartStateEvent(command);
        stateMachine.postEvent(startEvent);
    }

    private void broadcastJobNotAvailable(String command) {
        // The event carries no job, only the command that could not be matched.
        OMCncJobEvent event = new OMCncJobEvent(null, OMCncJobEvent.CncJobType.job_not_available, command);
        EventBus.getInstance().broadcast(event);
    }

    /**
     * Goes through EligibilityState, so a connection or provisioning trigger respects the stored
     * next-poll time.
     */
    private void helloIfEligible() {
        if(canSayHello())
            postEligibilityEvent();
        else
            CncTransaction.i(TAG, "canSayHello = false");
    }

    private void storeCncToken(String cncTokenVal) {
        CncPrefs.getInstance(context).setCncToken(cncTokenVal);
    }

    /**
     * Shares the mediator's monitor with onJobCompletion. Each report is serialized by Gson and
     * reparsed into a JsonObject so that all reports travel in one array. An empty queue sends
     * nothing.
     */
    private synchronized void flushJobs() {
        Gson gson = new Gson();
        JsonArray jobsArray = new JsonArray();
        try {
            while (!pendingJobs.isEmpty()) {
                JobReport rp = pendingJobs.take();
                String json = gson.toJson(rp);
                JsonObject object = new JsonParser().parse(json).getAsJsonObject();
                jobsArray.add(object);
            }
        } catch (InterruptedException e) {
            CncTransaction.e(TAG, e.getMessage());
        }

        // The token and message id come from the last hello when one is held. Otherwise the token
        // comes from CncPrefs, falling back to the last saved job-prefs token when empty, and the
        // message id comes from the last one in job prefs.
        if(jobsArray.size() > 0) {
            HelloResponse hrp = lastHelloResponse.get();
            if(hrp != null) {
                sendAck(hrp.getCncToken(), hrp.getMessageId(), jobsArray);
            }
            else {
                String cnctoken = CncPrefs.getInstance(context).getCncToken();
                sendAck(StringUtils.isNullOrEmpty(cnctoken)?
                        CncJobPrefs.getInstance(context).getLastSavedCncToken(): cnctoken,
                        CncJobPrefs.getInstance(context).getLastMessageId(), jobsArray);
            }
        }
    }

    private void postEligibilityEvent() {
        HelloRequestEligibilityStateEvent startEvent = new HelloRequestEligibilityStateEvent();
        stateMachine.postEvent(startEvent);
    }

    private void postDoneEvent() {
        HelloRequestDoneStateEvent doneEvent = new HelloRequestDoneStateEvent();
        stateMachine.postEvent(doneEvent);
    }

    private void postRetryEvent() {
        // The retry event returns the machine from the network request state to the eligibility
        // check.
        HelloRequestRetryStateEvent startEvent = new HelloRequestRetryStateEvent();
        stateMachine.postEvent(startEvent);
    }

    @Override
    public void onJobCompletion(ArrayList<JobReport> reports) {

        // Reports are always queued first. During a round they wait until a later flushJobs, for
        // example on the next completion outside a round or through sendQueuedJobs when the next
        // network request has sequencer jobs.
        synchronized(this) {
            if (reports.size() > 0) {
                pendingJobs.addAll(reports);
                //if hello in progress, dont send the acknowledgement now
                if (isHelloInProgress())
                    return;

                flushJobs();
            }

        }
    }

    @Override
    public void initialize(boolean isCalledApp) {
        // The first-launch check runs before helloIfUnactivated so that a pending first launch
        // blocks that immediate hello. The provision listener is registered on every call.
        checkFirstLaunch(isCalledApp);
        helloIfUnactivated();
        if(connectionListener == null) {
            connectionListener = new ConnectionProgressListener();
            EventBus.getInstance().subscribe(OMConnectionProgressEvent.class, connectionListener);
        }
        provisionCallback.register();
    }

    @Override
    public LookUpResult performJobLookUp(String command, boolean lookUpMdsJob) {
        LookUpResult result = null;
        if(!StringUtils.isNullOrEmpty(command)) {
            CncTransaction.i(TAG, "Performing job look up for:", command);
            switch(command){
                case "update-on-sw-upgrade":
                    result = forceHello(command);
                    break;
                case "user-initiated-update":
                case "user-initiated-entitlement-update":
                    result = helloIfOnline(command);
                    break;
                default:
                    result = lookUpJob(command, lookUpMdsJob);
                    break;
            }
        }
        else {
            CncTransaction.i(TAG, "Look up command is empty");
            result = new LookUpResult(false, null);
        }

        return result;
    }

    /**
     * Below are the different cnc states for processing a hello request.
     */
    class InitialState extends CncState {
        InitialState(StateMachine m) {
            super(InitialState.class.getName(), m);
        }
    }

    class FinalState extends CncState {

        FinalState(StateMachine m) {
            super(FinalState.class.getName(), m);
        }
    }

    /**
     * Common base for the hello states, giving each the mediator's log tag.
     */
    class CncState extends BaseState {
        // Log tag of the hello states.
        final String tag = TAG;

        CncState(String name, StateMachine m) {
            super(name, m);
        }
    }

    /**
     * Decides whether a round really needs a hello. It starts one when the stored next-poll time
     * has passed, otherwise starts one for a single queued look-up command, and otherwise ends the
     * round.
     */
    private class EligibilityState extends CncState {

        EligibilityState(StateMachine m) {
            super(EligibilityState.class.getName(), m);
        }

        @Override
        public void onEnter() {
            super.onEnter();
            CncTransaction.i(tag, EligibilityState.class.getName() + ".onEnter");

            // Example: with a stored poll time of 1,000,000 ms and a current time of 1,000,500 ms,
            // a plain hello starts and one queued connection event is consumed, because this hello
            // answers it.
            if(System.currentTimeMillis() > CncPrefs.getInstance(context).getNextCncHelloPollTimeInMs()) {
                startHelloRequest("");
                if(!connectionEvents.isEmpty())
                    connectionEvents.remove();
            }
            else if (!pendingCommands.isEmpty()) {
                CncTransaction.i(tag, "Force look up queue is not empty. Need to start hello request");
                try {
                    // Only one queued command is taken per round. The rest stay queued and are
                    // reported by reportUnmatched, flushAndFinish or postPendingJobs when this
                    // round ends.
                    String command = pendingCommands.take();
                    startHelloRequest(command);
                } catch (InterruptedException e) {
                    CncTransaction.e(tag, e.getMessage());
                }
            } else {
                CncTransaction.i(tag, "Not eligible to say hello as current time is less than next cnc poll time");
                // The done event returns the machine to the initial state without contacting the
                // server.
                postDoneEvent();
            }
        }

        @Override
        public void onExit() {
            super.onExit();
            CncTransaction.i(tag, EligibilityState.class.getName() + ".onExit");
        }
    }

    /**
     * Scheduled 5000 ms after startTimeout. If the cellular network has not arrived by then, it
     * releases the network request and ends the round; queued turning false lets startTimeout
     * schedule a fresh task.
     */
    private class NetworkTimeoutTask extends TimerTask {
        private boolean queued = true;

        public boolean isTimerQueued() {
            return queued;
        }
        @Override
        public void run() {
            CncTransaction.i(TAG, "Network Request Timed Out");

            NetworkTransport.getInstance(context).releaseNetwork();

            postDoneEvent();

            queued = false;
        }
    }

    /**
     * Sends any queued job acknowledgements and then the hello. When the mobile data path applies,
     * the hello may instead wait for OnNetworkAvailable, bounded by the timeout task.
     */
    private class NetworkRequestState extends CncState implements NetworkAvailableListener
    {

        /**
         * The command from the start payload. flushAndFinish reports it as unmatched when the
         * hello fails, and the success path forwards it to the message send state.
         */
        private String pendingMsgCommand;
        private Timer timer;
        private NetworkTimeoutTask timeoutTask;
        /**
         * Guards timer and timeoutTask, which the timer thread, the network callback and the state
         * machine can touch.
         */
        private final Object timerLock = new Object();

        /**
         * Reset on each entry and set true only when the start payload carries a non-empty
         * command. It is passed to sendHelloMessage.
         */
        private boolean isWifiTransport = false;

        NetworkRequestState(StateMachine m) {
            super(NetworkRequestState.class.getName(), m);
        }

        private void handleHelloHttpResponse(int resultCode, HttpResponse2 hresp) {
            // Only request id 20 with HTTP 200 moves on to the message send state. On any other
            // result flushAndFinish posts retry or done first, and the failure log upload follows.
            if(resultCode == 20 && hresp.getResponseCode() == 200) {
                postHelloResponse(resultCode, hresp, pendingMsgCommand);
            } else {
                CncTransaction.i(tag, "Failed to get http response. Http error code:", hresp.getResponseCode());
                flushAndFinish();
                logFailedResponse(hresp);
            }
        }

        private void sendQueuedJobs() {
            // Adds the sequencer's jobs into pendingJobs and flushes. The flush also carries any
            // reports already waiting there. Nothing is flushed when the sequencer holds no jobs.
            if(jobCollector.getJobs().size() > 0) {
                pendingJobs.addAll(jobCollector.getJobs());
                flushJobs();
            }
        }

        private void sendHello(boolean isWifiTransport) {
            // canSayHello is checked again because the round may have been triggered before the
            // flag changed. A null response ends the round.
            if(canSayHello()) {
                HttpResponse2 hresp = cncClient.sendHelloMessage(isWifiTransport);
                if(hresp != null)
                    handleHelloHttpResponse(hresp.getRequestId(), hresp);
                else {
                    CncTransaction.i(tag, "Hello response is null.");
                    postDoneEvent();
                }
            }
            else {
                postDoneEvent();
            }
        }

        /**
         * Broadcasts job_not_available for every queued command and for the round's own command.
         * matchedCommand ends true exactly when pendingMsgCommand is non-empty, so a retry is
         * posted only for a plain hello while a connection event is queued. Example: a failed
         * periodic hello with one CONNECTED event queued goes back to the eligibility check.
         */
        private void flushAndFinish() {
            boolean matchedCommand = false;
            if(!pendingCommands.isEmpty()) {
                while (!pendingCommands.isEmpty()) {
                    try {
                        String cmd = pendingCommands.take();
                        broadcastJobNotAvailable(cmd);
                    } catch (InterruptedException e) {
                        CncTransaction.e(tag, e.getMessage());
                    }
                }
            }
            matchedCommand = true;

            if(!StringUtils.isNullOrEmpty(pendingMsgCommand)) {
                broadcastJobNotAvailable(pendingMsgCommand);
            }
            else
                matchedCommand = false;

            if(!connectionEvents.isEmpty() && !matchedCommand)
                postRetryEvent();
            else
                postDoneEvent();
        }

        /**
         * On API level 21 and above, requests a cellular transport with this state as the listener
         * and returns true on every path, so the caller does not send a second hello. AVAILABLE
         * sends the hello at once when a transport network exists, REQUESTED waits for the
         * callback under a timeout, and any other state ends the round. Below API level 21 it
         * returns false and the caller sends normally.
         */
        private boolean tryMobileDataHello() {

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                RequestState state = NetworkTransport.getInstance(context).requestNetwork((TransportType.TRANSPORT_NETWORK_CELLULAR), this);
                if(state == RequestState.AVAILABLE) {
                    Network wifiOnly = NetworkTransport.getInstance(context).getTransportNetwork();
                    if(wifiOnly != null) {
                        CncTransaction.i(tag, "Transport Available. Sending request through mobile data");
                        sendHello(isWifiTransport);
                    }
                    else
                        postDoneEvent();
                }
                else if(state == RequestState.REQUESTED) {
                    CncTransaction.i(tag, "Requesting transport through mobile data");
                    startTimeout();
                }
                else
                    postDoneEvent();

                return true;
            }

            return false;
        }

        private void startTimeout() {
            // A task that has not run yet is kept, so repeated requests do not stack timers.
            // cancelTimeout nulls timeoutTask, so after a cancel the next call always schedules a
            // new task.
            if(timeoutTask != null) {
                if(timeoutTask.isTimerQueued())
                    return;
            }

            cancelTimeout();
            synchronized (timerLock) {
                CncTransaction.i(tag, "Timer Started");
                timer = new Timer();

                timeoutTask = new NetworkTimeoutTask();

                timer.schedule(timeoutTask, 5000);
            }
        }

        @Override
        public void OnNetworkAvailable(Network wifiOnly) {
            // The timeout is cancelled first so that it cannot post done while this hello is
            // running. Acknowledgements go out before the hello.
            cancelTimeout();
            sendQueuedJobs();
            sendHello(isWifiTransport);
        }

        void cancelTimeout() {
            // cancel stops the timer thread, and purge drops its cancelled tasks. Both run under
            // timerLock, so startTimeout never sees a half-cleared timer.
            synchronized (timerLock) {
                if (timer != null) {
                    CncTransaction.i(tag, "Resetting timer");

                    timeoutTask = null;
                    timer.cancel();
                    timer.purge();
                    timer = null;
                }
            }
        }

        @Override
        public void onEnter() {
            super.onEnter();
            // This state object is reused across rounds, so the transport flag is reset here.
            // pendingMsgCommand changes only when the payload is a HelloStartPayload.
            isWifiTransport = false;
            com.sollevel.statemachine.Payload payload = super.getPayload();
            if(payload != null) {
                if(payload instanceof HelloStartPayload) {
                    String command = ((HelloStartPayload) payload).getCommand();
                    pendingMsgCommand = command;
                    if(!StringUtils.isNullOrEmpty(pendingMsgCommand))
                        isWifiTransport = true;
                }
            }

            // the mobile data transport is tried only when MDS is connected and the adapter is associated
            ConnectionManager connectionMngr = ConnectionManager.getInstance(context);
            boolean canTryMobileData = connectionMngr.isMdsConnected() && connectionMngr.isAssociated();

            // When both conditions hold, tryMobileDataHello decides how the hello is sent.
            // Otherwise acknowledgements and the hello go out directly.
            if(canTryMobileData) {
                if(!tryMobileDataHello()) {
                    sendQueuedJobs();
                    sendHello(isWifiTransport);
                }
            }
            else {
                sendQueuedJobs();
                sendHello(isWifiTransport);
            }
        }

        @Override
        public void onExit() {
            super.onExit();
            CncTransaction.i(tag, NetworkRequestState.class.getName()+".onExit");
        }
    }

    /**
     * Processes the hello response, then acknowledges the message with the token and message id of
     * the last hello. forField is true when the round carried a look-up command. Each path through
     * an accepted payload posts done.
     */
    private class MessageSendState extends CncState {

        private String pendingCommand;

        MessageSendState(StateMachine m) {
            super(MessageSendState.class.getName(), m);
        }

        /**
         * When the message acknowledgement fails, the round's command and every queued command get
         * job_not_available, because no jobs are dispatched in that case.
         */
        private void postPendingJobs() {
            if(!StringUtils.isNullOrEmpty(pendingCommand))
                broadcastJobNotAvailable(pendingCommand);

            while(!pendingCommands.isEmpty()) {
                try {
                    String command = pendingCommands.take();
                    broadcastJobNotAvailable(command);
                }
                catch (InterruptedException e){
                    CncTransaction.e(tag, e.getMessage());
                }
            }
        }

        private void handleMessageResponse(int resultCode, HttpResponse2 hresp) {
            // Only request id 21 with HTTP 200 dispatches the jobs and reports unmatched commands.
            // Done is posted either way.
            if(resultCode == 21 && hresp.getResponseCode() == 200) {
                handleHttpResponse(resultCode, hresp, pendingCommand);
            } else {
                CncTransaction.i(tag, "Failed to get http response. Http error code:", hresp.getResponseCode());
                postPendingJobs();
                logFailedResponse(hresp);
            }
            postDoneEvent();
        }

        @Override
        public void onEnter() {
            super.onEnter();
            CncTransaction.i(tag, MessageSendState.class.getName()+".onEnter");

            com.sollevel.statemachine.Payload payload = super.getPayload();
            if(payload != null && payload instanceof HelloResponsePayload) {
                HelloResponsePayload helloResp = (HelloResponsePayload)payload;
                pendingCommand = helloResp.getCommand();
                boolean forField = !StringUtils.isNullOrEmpty(pendingCommand);
                // Must run before lastHelloResponse is read, because it stores this round's
                // response. If parsing fails, the previously stored response is used instead.
                handleHttpResponse(helloResp.getResultCode(), helloResp.getResponse(), helloResp.getCommand());
                HelloResponse hrp = lastHelloResponse.get();
                if(hrp != null) {
                    HttpResponse2 hresp = cncClient.sendAckMessage(hrp.getCncToken(), hrp.getMessageId(), null, AckType.message, forField);
                    if(hresp != null)
                        handleMessageResponse(hresp.getRequestId(), hresp);
                    else {
                        postDoneEvent();
                    }
                }
                else {
                    postDoneEvent();
                }
            }
        }

        @Override
        public void onExit() {
            super.onExit();
            CncTransaction.i(tag, MessageSendState.class.getName()+".onExit");
        }
    }

    /**
     * onEvent returns true for each of the five hello event types and false for any other event
     * class.
     */
    private class HelloStateMachine extends StateMachine {
        private InitialState initialState3;
        private FinalState finalState3;
        private MessageSendState messageState;
        private NetworkRequestState helloState;
        private EligibilityState eligibilityState;


        HelloStateMachine(Context context, String owner) {
            super(context, HelloStateMachine.class.getName(),owner);
            super.start();
        }

        @Override
        protected void createStates() {
            initialState3 = new InitialState(this);
            eligibilityState = new EligibilityState(this);
            helloState = new NetworkRequestState(this);
            messageState = new MessageSendState(this);
            finalState3 = new FinalState(this);
        }

        @Override
        public BaseState getFinalState() {
            return finalState3;
        }

        @Override
        public BaseState getInitialState() {
            return initialState3;
        }

        @Override
        public String getOwnerName() {
            return null;
        }

        @Override
        protected void initializeTransitionTable() {
            // From initial, the eligibility event leads to the check and the start event to the
            // network request. The check either ends the round or starts one. The network request
            // moves to message send, retries through the check or ends the round. Message send
            // always returns to initial.
            addTransition(HelloRequestEligibilityStateEvent.class, initialState3, eligibilityState);
            addTransition(HelloRequestStartStateEvent.class, initialState3, helloState);
            addTransition(HelloRequestDoneStateEvent.class, eligibilityState, initialState3);
            addTransition(HelloRequestStartStateEvent.class, eligibilityState, helloState);
            addTransition(HelloRequestProcessStateEvent.class, helloState, messageState);
            addTransition(HelloRequestRetryStateEvent.class, helloState, eligibilityState);
            addTransition(HelloRequestDoneStateEvent.class, helloState, initialState3);
            addTransition(HelloRequestDoneStateEvent.class, messageState, initialState3);
        }

        @Override
        protected boolean onEvent(StateMachineEvent e) {
            if(e.getClass().equals(HelloRequestEligibilityStateEvent.class)) {
                return allowEligibility();
            }
            else if (e.getClass().equals(HelloRequestStartStateEvent.class)) {
                return allowStart();
            }
            else if (e.getClass().equals(HelloRequestProcessStateEvent.class)) {
                return allowProcess();
            }
            else if (e.getClass().equals(HelloRequestDoneStateEvent.class)) {
                return allowDone();
            }
            else if (e.getClass().equals(HelloRequestRetryStateEvent.class)) {
                return allowRetry();
            }

            return false;
        }

        private boolean allowEligibility() {
            return true;
        }

        private boolean allowStart() {
            return true;
        }

        private boolean allowProcess() {
            return true;
        }

        private boolean allowDone() {
            return true;
        }

        private boolean allowRetry() {
            return true;
        }
    }

    /**
     * Carries the look-up command, empty for a plain hello, from startHelloRequest into
     * NetworkRequestState.
     */
    private class HelloStartPayload extends com.sollevel.statemachine.Payload {
        private String command;
        private HelloStartPayload(String command) {
            this.command = command;
        }

        private String getCommand() {
            return command;
        }
    }

    /**
     * Carries the request id, the raw response and the round's command from the network request
     * state into MessageSendState.
     */
    private class HelloResponsePayload extends com.sollevel.statemachine.Payload {
        private int resultCode;
        private HttpResponse2 response;
        private String command;

        private HelloResponsePayload(int resultCode, HttpResponse2 response, String command) {
            this.resultCode = resultCode;
            this.response = response;
            this.command = command;
        }

        private String getCommand() {
            return command;
        }

        private int getResultCode() {
            return resultCode;
        }

        private HttpResponse2 getResponse() {
            return response;
        }
    }

    /**
     * Each event class sets the inherited payload field, which the target state reads through
     * getPayload on entry.
     */
    private class HelloRequestStartStateEvent extends StateMachineEvent {
        HelloRequestStartStateEvent(String command) {
            super(HelloRequestStartStateEvent.class.getName());
            payload = new HelloStartPayload(command);
        }
    }

    private class HelloRequestProcessStateEvent extends StateMachineEvent {
        HelloRequestProcessStateEvent(int resultCode, HttpResponse2 helloResponse, String command) {
            super(HelloRequestProcessStateEvent.class.getName());
            payload = new HelloResponsePayload(resultCode, helloResponse, command);
        }
    }

    private class HelloRequestEligibilityStateEvent extends StateMachineEvent {
        HelloRequestEligibilityStateEvent() {
            super(HelloRequestEligibilityStateEvent.class.getName());
        }
    }

    private class HelloRequestDoneStateEvent extends StateMachineEvent {
        HelloRequestDoneStateEvent() {
            super(HelloRequestDoneStateEvent.class.getName());
        }
    }

    private class HelloRequestRetryStateEvent extends StateMachineEvent {
        HelloRequestRetryStateEvent() {
            super(HelloRequestRetryStateEvent.class.getName());
        }
    }
}

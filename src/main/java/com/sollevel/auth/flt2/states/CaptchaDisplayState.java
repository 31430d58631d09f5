/*
 * Runs the captcha step of the FLT2 flow as a state-machine state. On entry it subscribes to
 * CaptchaResultEvent, checks that the captcha activity and this app's launch receiver both
 * resolve, and broadcasts a launch intent carrying the activity intent; otherwise it fails at once
 * with 26006. Results return through CaptchaCallbackListener and the EventBus to the inner
 * listener, which posts a validation event on success or a failure event with 26006 or 26007. On
 * exit it unsubscribes and asks for the captcha to be dismissed.
 */
package com.sollevel.auth.flt2.states;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import app.device.Logger2;
import app.device.TimeUtils;

import app.core.accumulator.LeafAccumulator;
import app.core.events.EventBus;
import app.core.subscriber.EventSubscriber;

import com.sollevel.auth.flt2.Flt2StateMachine;
import com.sollevel.auth.flt2.payload.CaptchaPayload;
import com.sollevel.auth.flt2.events.CaptchaResultEvent;
import com.sollevel.auth.flt2.events.CaptchaValidationEvent;
import com.sollevel.auth.flt2.events.CaptchaValidationFailedEvent;
import com.sollevel.statemachine.BaseState;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.statemachine.StateMachineEvent;
import com.renberen.captcha.CaptchaActivity;
import com.renberen.captcha.OnCaptchaResultCallback;

public class CaptchaDisplayState extends BaseState
{
    /**
     * Created anew on each entry and kept so that onExit unsubscribes the same instance onEnter
     * subscribed.
     */
    private CaptchaResultListener captchaListener;

    public CaptchaDisplayState(StateMachine machine)
    {
        super("FLT2CaptchaDisplayState", machine);
    }

    /**
     * Sends the dismiss action by local broadcast only when queryBroadcastReceivers returns a
     * non-null list, even an empty one.
     */
    private void dismissCaptcha()
    {
        Intent intent = new Intent("com.renberen.DISMISS_CAPTCHA");

        PackageManager pkgManager = super.appContext.getPackageManager();
        List<ResolveInfo> receivers = pkgManager.queryBroadcastReceivers(intent, 0);
        if(receivers != null)
        {
            LocalBroadcastManager.getInstance(super.appContext).sendBroadcast(intent);
        }
    }

    /**
     * Records the code with connection status "0" in the accumulator, then posts the failure event
     * carrying that same accumulator so the recorded result travels with it.
     */
    private void postValidationFailure(int errorCode)
    {
        addAuthenticationResult(errorCode, "0");

        StateMachineEvent event = new CaptchaValidationFailedEvent(errorCode);
        event.setAccumulator(super.getAccumulator());
        super.postEvent(event);
    }

    private void postValidation(String JSessionId, String originatingServer)
    {
        StateMachineEvent event = new CaptchaValidationEvent(JSessionId, originatingServer);
        event.setAccumulator(super.getAccumulator());
        super.postEvent(event);
    }

    /**
     * Appends four leaves: the numeric status as a string, the status text, and the end time both
     * as formatted text and as epoch milliseconds.
     */
    protected void addAuthenticationResult(int status, String statusStr)
    {
        accumulator.addLeafAccumulator(new LeafAccumulator("connectionStatusCode", status + ""));
        accumulator.addLeafAccumulator(new LeafAccumulator("connectionStatus", statusStr));
        accumulator.addLeafAccumulator(new LeafAccumulator("ConnectionEndTime", TimeUtils.getCurrentTime()));
        accumulator.addLeafAccumulator(new LeafAccumulator("ConnectionEndTimeMillis",
                    Long.toString(System.currentTimeMillis())));
    }

    @Override
    public void onEnter()
    {
        super.onEnter();

        // Subscribes before the launch broadcast so a result sent back by the captcha screen has a
        // listener waiting.
        captchaListener = new CaptchaResultListener();
        EventBus.getInstance().subscribe(CaptchaResultEvent.class, captchaListener);

        String networkName = "";
        CaptchaPayload payload = (CaptchaPayload)getPayload();
        if(payload != null)
        {
            networkName = payload.getNetworkName();
        }

        Flt2StateMachine stateMachine = (Flt2StateMachine) machine;
        boolean started = false;

        Intent intent = new Intent("com.renberen.captcha.action.LAUNCH");
        boolean intentExists = false;
        // resolveActivity returns null when no activity answers the launch action.
        if(appContext.getPackageManager().resolveActivity(intent, 0) != null)
        {
        	intentExists = true;
        }
        
        String APP_EALLNETWORKS_CAPTCHA_KEY = "com.renberen.LAUNCH_CAPTCHA";
        Intent original = new Intent(APP_EALLNETWORKS_CAPTCHA_KEY);
        // Restricting the broadcast to this app's own package means only a receiver declared in
        // this app counts.
        original.setPackage(appContext.getApplicationInfo().packageName);

        List<ResolveInfo> receivers =
                appContext.getPackageManager().queryBroadcastReceivers(original, 0);
        boolean receiverExists = false;
        if(receivers != null && !receivers.isEmpty())
        {
            receiverExists = true;
        }
        
        // Both checks must pass; an app that declares the activity but no receiver falls through
        // to the 26006 failure below.
        if(intentExists && receiverExists)  
        {
            intent.setClass(appContext, CaptchaActivity.class);
            intent.putExtra(CaptchaActivity.networkNameExtra, networkName);
            // The callback and logger are Parcelable, so they can be carried to the activity as
            // extras.
            intent.putExtra(CaptchaActivity.resultExtra, new CaptchaCallbackListener());
            intent.putExtra(CaptchaActivity.loggerExtra, new RENBERENLogger());

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // the app's receiver launches the captcha activity carried in the extra
            Intent original2 = original;
            original2.putExtra(Intent.EXTRA_INTENT, intent);
            original2.putExtra("ssid", networkName);
            original2.putExtra("hasForegroundData", stateMachine.isVisibilityListenerRegistered());
            original2.putExtra("isForeground", stateMachine.isForeground());
            original2.putExtra("inherited", stateMachine.isUserInitiatedConnection());
            appContext.sendBroadcast(original2);
            started = true;
        }

        if(!started)
        {
            Logger2.i(ownerName, stateName, "Support library not properly integrated. CaptchaActivity exists = ", intentExists,
            		", CaptchaReceiver exists = ", receiverExists);
            postValidationFailure(26006);
        }
    }

    @Override
    public void onExit()
    {
        super.onExit();
        // Removes the listener created in onEnter, so results arriving after this state is left
        // are ignored.
        EventBus.getInstance().unsubscribe(captchaListener);
        dismissCaptcha();
    }

    @Override
    public void onTimeout()
    {
        super.onTimeout();
        Logger2.i(ownerName, stateName, "Captcha Timeout occurred");
        // A state timeout is reported the same way as a captcha timeout, with 26007.
        postValidationFailure(26007);
    }

    private class CaptchaResultListener extends EventSubscriber<CaptchaResultEvent>
    {
        @Override
        public void onEvent(CaptchaResultEvent event)
        {
            // Any result other than SUCCESS, FAILED or TIMEOUT is ignored, leaving the state
            // waiting for another event or its timeout.
            OnCaptchaResultCallback.Result result = event.getResult();
            if(result == OnCaptchaResultCallback.Result.SUCCESS)
            {
                Logger2.i(ownerName, stateName, "received captcha success");

                CaptchaPayload payload = (CaptchaPayload)getPayload();
                postValidation(payload.getJSessionId(), payload.getOriginatingServer());
            }
            else if(result == OnCaptchaResultCallback.Result.FAILED)
            {
                Logger2.i(ownerName, stateName, "received, captcha failed");
                postValidationFailure(26006);
            }
            else if(result == OnCaptchaResultCallback.Result.TIMEOUT)
            {
                Logger2.i(ownerName, stateName, "received, captcha timeout");
                postValidationFailure(26007);
            }
        }
    }
}

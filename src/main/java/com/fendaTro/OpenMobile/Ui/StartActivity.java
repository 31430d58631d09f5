/*
 * Entry activity that sends the user, on launch, to the activation browser, an activation code
 * screen, a what's-new screen or the networks screen. onCreate broadcasts a launch event, which
 * also records whether the app is activated, and routing depends on that flag. On a first launch
 * it shows the splash layout, posts a delayed runnable and listens for provisioning events; on
 * later launches it routes right away. Routing is done by routeAfterLaunch, which finishes the
 * activity on every path except the referrer one. The activity also finishes itself on pause or
 * resume outside the first launch, and whenever it is recreated from saved state.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.Window;
import android.view.WindowManager;

import com.fendaTro.OpenMobile.App;
import com.sollevel.aca.AcaMigrationManager;
import com.sollevel.events.OMAppLaunchedEvent;

import app.core.events.AppLaunchEvent;
import app.event.AppLaunchRequest;
import app.core.events.EventBus;
import app.core.events.EventBus2;
import app.event.EventListener;
import app.core.events.ProvisionEventType;
import app.policy.ActivationState;
import app.policy.ActiveProfileManager;
import app.device.DeviceUtils;
import app.device.Logger2;

import de.telekom.gca.R;

public class StartActivity extends BaseActivity
{
    /**
     * Attached and detached again in onStart and onStop, so it only gets events while the activity
     * is visible; it stays null until registerListeners runs.
     */
    EventListener<AppLaunchEvent> eventListener = null;
    EventListener<ProvisionEventType> provisionListener = null;
    private static String TAG = "OM.StartActivity";
    /**
     * Read from the intent extra "RETURN_TO_PREV_ACTIVITY"; when true, routing skips the referrer
     * and ACA branches and does not launch the networks screen.
     */
    private boolean returnToPrevActivity;
    private boolean activationReferrer = false;
    /**
     * Set by broadcastAppLaunched from the activation state, so it must run before
     * routeAfterLaunch reads it.
     */
    boolean appActivated = false;

    final void registerListeners()
    {

        // The subscriber is attached before the request is sent, so a reply dispatched at once is
        // not lost.
        eventListener = new StartTncAcceptSubscriber(this,AppLaunchEvent.class);
        EventBus2.getInstance().attachListener (eventListener);

        // request a AppLaunchEvent
        EventBus2.getInstance().dispatchEvent( new AppLaunchRequest(), 4 );

    }

    private void launchActivationBrowser()
    {
        Intent activationIntent = new Intent(getApplicationContext(), ActivationBrowser.class);
        // Tells the browser whether it was opened because of a referrer token; only the referrer
        // branch of routeAfterLaunch sets this to true first.
        activationIntent.putExtra("browser_activation_referrer",activationReferrer);
        Logger2.ui(Logger2.getTag(this), "Launching Activation Browser....");
        activationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(activationIntent);
    }

    private void launchWhatsNew()
    {
        Intent whatsNewItent = new Intent(getApplicationContext(), WhatsNewActivity.class);
        whatsNewItent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(whatsNewItent);
    }

    final void routeAfterLaunch()
    {
        final ActivationState activationState         = ActivationState.getInstance(getApplicationContext());

        // First launch is marked done before any branch, so every later start takes the
        // non-first-launch path in onCreate.
        activationState.setFirstLaunchDone();

        final String referrerToken = activationState.getReferrerToken();
        final ActiveProfileManager profileManager =  ActiveProfileManager.getInstance(getApplicationContext());
        if (!returnToPrevActivity)
        {
            // Example: a token "NotFound", in any case, or one containing "utm_source" skips this
            // branch, as does an activated app; any other token opens the activation browser and
            // returns without finishing.
            if (!referrerToken.equalsIgnoreCase("NotFound") &&
                    !referrerToken.contains("utm_source")  &&  !appActivated)
            {

                activationReferrer = true;
                launchActivationBrowser();
                return;
            }

            // attempt to launch the ACA UI, and only continue the normal launch if no ACA UI was launched.
            final AcaMigrationManager.AcaUiState acaUiState =
                    AcaMigrationManager.getInstance(getApplicationContext()).launchAcaUI();

            // Any state other than NONE finishes this activity, even one with no matching case
            // that launches nothing.
            if(AcaMigrationManager.AcaUiState.NONE != acaUiState)
            {
                switch (acaUiState)
                {
                    case ENTER_ACTIVATION_CODE:
                        launchCodeValidationActivity();
                        break;

                    case ACTIVATION_CODE_ENTERED:
                        launchActivationBrowser();
                        break;

                    default:
                        break;

                }
                //close the start activity
                finish();
                return;
            }
        }

        final App app = (App) App.getContext();

        boolean displayed = profileManager.isWhatsNewDisplayed();

        // The what's-new screen is shown only while the app asks for it and the profile has not
        // recorded it as shown; this activity then finishes and returns early.
        if(app.showWhatsNewActivity() && !displayed)
        {
             launchWhatsNew();
             finish();
             return;
        }

        // With the default bundle the splash is recorded as already shown.
        if(activationState.isDefaultBundle())
        {
            app.setSplashDisplayed(true);
        }

        if(!returnToPrevActivity)
        {
            super.launchNetworksActivity();
        }
        else
        {
            Logger2.ui(Logger2.getTag(this), "Returning to previous activity....");
        }
        finish();
        // The event listener is detached here as well, since routing is done once it finishes.
        EventBus2.getInstance().detachListener (eventListener);
    }

    private void broadcastAppLaunched()
    {
        try
        {
            ActivationState activationState         = ActivationState.getInstance(getApplicationContext());
            ActiveProfileManager profileManager =  ActiveProfileManager.getInstance(getApplicationContext());
            long launchTime                         = profileManager.getLaunchTime();
            String clientId                         = activationState.getClientID();
            int activatedState                      = activationState.getAppActivatedState();
            String profileId                        = profileManager.getProfileID();
            String deviceId = DeviceUtils.getSecuredDeviceId(this.getApplicationContext());
            // Only activated state 2 counts as activated; any exception in this block is logged
            // and leaves appActivated unchanged.
            appActivated = (activatedState == 2)?true:false;

            OMAppLaunchedEvent appLaunchEvent = new OMAppLaunchedEvent("manual",clientId,
                    appActivated,profileId,deviceId,launchTime);
            EventBus.getInstance().broadcast(appLaunchEvent);
        }
        catch (Exception e){
            Logger2.e(TAG, e.getMessage());
        }
    }

    final void unregisterListeners()
    {
        EventBus2.getInstance().detachListener(eventListener);
        EventBus2.getInstance().detachListener(provisionListener);
    }

    private void launchCodeValidationActivity()
    {
        Intent codeValidationIntent = new Intent(getApplicationContext(), ActivationCodeVerificationActivity.class);
        codeValidationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(codeValidationIntent);
    }

    @Override
    public void onBackPressed()
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setFullscreen();
        super.onCreate(savedInstanceState);
        Logger2.i(Logger2.getTag(this), "onCreate");

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
            actionBar.hide();

        // onSaveInstanceState always stores this flag, so an instance rebuilt from saved state
        // finishes at once instead of routing again.
        if (savedInstanceState != null && savedInstanceState.getBoolean("FINISH_ACTIVITY"))
        {

            Logger2.ui(Logger2.getTag(this), "RESTORED FROM SAVED INSTANCE: Finishing it");
            finish();
            return;
        }

        // Reset before the first-launch branch reads the extra; the non-first-launch path routes
        // with it false.
        returnToPrevActivity = false;

        broadcastAppLaunched();

        // On a first launch, StartRunnable is posted to run after two seconds while provisioning
        // events are watched; otherwise routing happens right away.
        if(App.isFirstLaunch())
        {

            new Handler().postDelayed(new StartRunnable(this), 2000L);

            Bundle extras = getIntent().getExtras();
            if (extras != null)
            {
                returnToPrevActivity = extras.getBoolean("RETURN_TO_PREV_ACTIVITY", false);
            }
            setContentView(R.layout.splash_activity);

            provisionListener = new StartTncEventSubscriber (this,ProvisionEventType.class);
            EventBus2.getInstance().attachListener (provisionListener);
        }
        else
        {
            Logger2.i(TAG, "T&C already accepted by the user.");
            routeAfterLaunch();
        }

    }

    @Override
    protected void onDestroy()
    {
        unregisterListeners();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // The new intent replaces the stored one so onResume reads the latest
        // RETURN_TO_PREV_ACTIVITY extra.
        setIntent(intent);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Outside the first launch this screen never stays in the back stack once it leaves the
        // foreground.
        if(!App.isFirstLaunch())
        {
            finish();            
        }
    }

    @Override
    protected void onResume()
    {
        // The flag from the base class is cleared before the base onResume runs.
        pendingRedirect = false;
        super.onResume();

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            returnToPrevActivity = extras.getBoolean("RETURN_TO_PREV_ACTIVITY", false);
        }

        if (!App.isFirstLaunch())
        {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (outState != null)
            outState.putBoolean("FINISH_ACTIVITY", true);
    }

    @Override
    protected void onStart()
    {
        EventBus2.getInstance().attachListener (eventListener);
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        EventBus2.getInstance().detachListener (eventListener);
    }

    public void setFullscreen()
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        String manufacturer = Build.MANUFACTURER;
        // A null manufacturer, or one equal to "AMAZON" in any letter case, keeps the window out
        // of fullscreen; the no-title feature is still requested.
        if (manufacturer != null && !manufacturer.equalsIgnoreCase("AMAZON"))
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    
}

/*
 * Runs the activation screen: the user enters a profile ID, a PIN and, in unbranded builds, an
 * email, or a link arrives as intent data, and either path ends in ProvisionManager.doProvision.
 * Results come back in three ways: ActivationHandler messages from ActivationManager when the app
 * is not yet activated, provision events in onProvisionCallback, and the LoadDatabaseTask result
 * in onTaskComplete. The fields activationMode, mIsProvision, mProvisionPending, provisionBusy and
 * corruptPkg are shared by these paths and decide which dialog appears, what the OK button of a
 * message dialog does and which screen opens next. onCreate must build the dialog helper, views,
 * event listener, handler and activator before onResume uses them, and onDestroy detaches the
 * listener and releases the activator.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fendaTro.OpenMobile.App;
import com.fendaTro.OpenMobile.ServiceEnqueuer;
import com.fendaTro.OpenMobile.TaskCallback;
import com.fendaTro.OpenMobile.activation.ActivationManager;
import com.fendaTro.OpenMobile.connection.ConnectionUtil;
import com.fendaTro.OpenMobile.Ui.dialog.ActivationDialogHelper;
import com.fendaTro.OpenMobile.Ui.dialog.InvalidPinDialogFragment;
import com.fendaTro.OpenMobile.Ui.dialog.MessageDialogFragment;
import com.sollevel.events.OMProvisionEvent;
import com.sollevel.events.OMReplaceProfileEvent;
import com.sollevel.service.ClientProvisioning;

import app.device.Logger2;
import app.device.ObfuscationUtil;
import app.device.SdkUtil;
import app.device.StringUtils;
import app.policy.ActiveProfileManager;
import app.policy.ActivationState;
import app.provision.ProvisionManager;
import app.provision.ProvisionManager.ProvisionResult;
import app.provision.ProvisionManager.ProvisionState;
import app.provision.ProvisionManager.ProvisionStatus;
import app.provision.ProvisionParams;
import app.wifi.manager.ConnectionManager;
import app.wifi.mds.MdsConnectionHelper;
import app.core.activation.ActivationType;
import app.core.events.ProvisionEventType;
import app.core.events.EventBus;
import app.core.events.EventBus2;
import app.event.EventListener;

import de.telekom.gca.R;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as its own click, touch and text-change listener, as the listener for the invalid-PIN and
 * message dialogs, and as the callback of LoadDatabaseTask, so all user and async input for
 * activation flows through this one instance.
 */
public class ActivationActivity extends BaseActivity implements View.OnClickListener, InvalidPinDialogFragment.InvalidPinListener, MessageDialogFragment.OkListener, View.OnTouchListener, TaskCallback<Boolean>, TextWatcher
{
    private TextView profileIdTV;
    /**
     * Starts as an empty string rather than null, so initViews can call profileId.length() to set
     * the OK button state without a null check.
     */
    private String profileId = "";
    private TextView pinTV;
    private String pin = "";
    /**
     * Holds the last value read from the email field, which readEmailField also stores in
     * ActiveProfileManager.
     */
    private String email = "";
    private TextView emailTV;
    private TextView messageTV;

    /**
     * mProvisionPending is set once a link-driven provisioning is started, so a later onResume
     * re-shows the last provision status; mIsProvision is true only for links with the clientx
     * scheme and selects StartActivity over NetworksActivity in openNextScreen.
     */
    private boolean mProvisionPending = false, mIsProvision = false;
    /**
     * Read from the replace_profile intent extra in onResume; when true, Cancel broadcasts ABORTED
     * and field-based provisioning broadcasts COMPLETE on EventBus.
     */
    boolean replaceProfile = false;
    /**
     * currProvResult and currProvState are written only inside the synchronized block of
     * onProvisionCallback, so each event's state and result are stored together.
     */
    private ProvisionResult currProvResult = ProvisionResult.NONE;
    private ProvisionState currProvState = ProvisionState.NONE;

    private EventListener<ProvisionEventType> provFinishedSubscriber = null;
    /**
     * Set when LoadDatabaseTask reports false; afterwards OK in DEFAULT_ACTIVATE mode closes the
     * app instead of starting the load again.
     */
    private boolean corruptPkg;

    // Activation
    private ActivationManager activator;
    private ActivationHandler mHandler; // handles messages from activation manager
    private boolean isRegistered; // passed on to the next screen

    /**
     * Set when doProvision returns STATUS_BUSY; onClickOk in USER_DRIVEN mode then moves the task
     * to the back and clears the flag.
     */
    private boolean provisionBusy;

    public final Pattern EMAIL_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" + "\\@" + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(" + "\\." + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");

    private LinearLayout mainLayout;
    private Button okButton;
    private Button cancelButton;

    /**
     * Static application context set in onCreate and used for the ActivationState and
     * ActiveProfileManager lookups and for enqueuing silent provisioning, so these do not hold on
     * to the activity itself.
     */
    private static Context appContext;
    private ActivationDialogHelper ui;

    /**
     * Starts as NONE; onResume sets URL_DRIVEN when a link arrives, the OK button sets USER_DRIVEN
     * and activate-later sets DEFAULT_ACTIVATE, and this value picks the dialog variants and the
     * action of onClickOk.
     */
    private ActivationType activationMode = ActivationType.NONE;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        show(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        show(WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING);

        // A saved state carries finish_activity only when a clientx link was being handled, so a
        // recreated screen closes at once instead of restarting that flow; ui and activator then
        // stay null, which is why onDestroy checks activator for null.
        if (savedInstanceState != null && savedInstanceState.getBoolean("finish_activity"))
        {
            Logger2.i("OM.ActivationActivity", "RESTORED FROM SAVED INSTANCE: Finishing it");
            finish();
            return;
        }
        // The dialog helper is built before initViews and the handler and activator last, because
        // onResume and the click handlers use all of them.
        ui = new ActivationDialogHelper(getSupportFragmentManager(), appContext);
        initViews();
        // The subscriber receives ProvisionEventType events from EventBus2 and is detached again
        // in onDestroy.
        provFinishedSubscriber = new ActivationFinishSubscriber(this, ProvisionEventType.class);
        EventBus2.getInstance().attachListener(provFinishedSubscriber);
        mHandler = new ActivationHandler(this);
        // The activator receives mHandler in its activate calls and reports back through messages
        // 1, 2 and 3, which ActivationHandler dispatches.
        activator = new ActivationManager(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The flag is written only while a clientx link provision is active; in any other case a
        // recreated activity runs the normal setup.
        if (mIsProvision && outState != null)
        {
            Logger2.i("OM.ActivationActivity", "onSaveInstanceState: setting FINISH_ACTIVITY true");
            outState.putBoolean("finish_activity", true);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        Logger2.d("LOG", "On Text changed");
        // The OK button is enabled when the profile ID is not empty and, in unbranded builds with
        // a visible email field, the email is not empty either; for example, profile ID 123 with
        // an empty visible email field leaves OK disabled. Branded builds check only the profile
        // ID, and they register no listener on the email field.
        boolean enableBtn = false;
        if (!StringUtils.isNullOrEmpty(profileIdTV.getText().toString()))
        {
            enableBtn = true;
        }
        else
        {
            enableBtn = false;
        }
        if (!App.isBranded())
        {
            if (emailTV.getVisibility() == View.VISIBLE)
            {
                if (!StringUtils.isNullOrEmpty(emailTV.getText().toString()))
                {
                    enableBtn = enableBtn && true;
                }
                else
                {
                    enableBtn = enableBtn && false;
                }
            }

            okButton.setEnabled(enableBtn);
        }
        else
        {
            okButton.setEnabled(enableBtn);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public void afterTextChanged(Editable s)
    {
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Replaces the stored intent so that onResume, which runs after this, reads the new link
        // or extras instead of those of the first launch.
        setIntent(intent);
    }

    @Override
    protected void onResume()
    {
        pendingRedirect = false;
        super.onResume();

        boolean isWiFiConnected = ConnectionUtil.isWiFiConnected();
        Logger2.d("OM.ActivationActivity", "wifi connected?", isWiFiConnected);

        // On a first launch without a silent link, StartActivity is brought forward for the terms
        // step and nothing else runs; the intent data is not cleared, so a later onResume still
        // finds the link.
        if (needTermsAndConditionsAcceptance())
        {
            launchStartActivity();
            return;
        }

        Intent mIntent = getIntent();

        // Prefill the profile id
        if (mIntent != null)
        {
            // A profile_id extra prefills the field and moves focus to the PIN so the user only
            // has to type the PIN.
            String prefilledProfileId = mIntent.getStringExtra("profile_id");
            if (!StringUtils.isNullOrEmpty(prefilledProfileId))
            {
                profileIdTV.setText(prefilledProfileId);
                pinTV.requestFocus();
            }
        }

        // Link path: the data is handled here once and then cleared, so the next onResume takes
        // the extras branch instead.
        if ((mIntent != null) && (mIntent.getData() != null))
        {
            Uri dataProvisionUri = mIntent.getData();
            activationMode = ActivationType.URL_DRIVEN;

            // If it is not a clientx provisioning link,
            // show the message alert dialog that makes the application exit.
            boolean activated = ActivationState.getInstance(appContext).getAppActivatedState() == 2;
            // mIsProvision still holds the value from earlier link handling here, because
            // handleIntentUri sets it only further down; the already-activated dialog is shown and
            // the link is processed anyway.
            if (activated && !mIsProvision)
            {
                ui.showAlreadyActivated();
            }

            // If already activated, handle the link directly
            if (isAlreadyActivated())
            {
                handleIntentUri(dataProvisionUri);
            }
            else
            {
                activator.activateThroughUriData(mHandler, dataProvisionUri);
            }
            mIntent.setData(null);
        }
        else
        {
            // finish defaults to true, so in activation state 2 the screen moves on unless the
            // caller passed finish=false; otherwise a pending provision re-shows its last known
            // status, such as progress or an error, when the user returns.
            boolean finish = true;
            if (mIntent != null)
            {
                finish = mIntent.getBooleanExtra("finish", true);
                replaceProfile = mIntent.getBooleanExtra("replace_profile", false);
            }
            if (finish && ActivationState.getInstance(appContext).getAppActivatedState() == 2)
            {
                mProvisionPending = false;
                openNextScreen();
            }
            else if (mProvisionPending)
            {
                handleProvisionStatus(ProvisionManager.getInstance(appContext).getLastProvisionStatus());
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.btnOk:
        {
            Logger2.ui("OM.ActivationActivity", "ok");
            // OK needs either a ConnectionManager connection or an MDS connection; without both
            // only the no-connection message appears and no activation starts.
            boolean isConnected = ConnectionManager.getsInstance(getApplicationContext()).isConnected();

            if (isConnected || MdsConnectionHelper.isMdsConnected(getApplicationContext()))
            {
                if (!App.isBranded())
                {
                    // In unbranded builds the whole email string must match EMAIL_PATTERN before
                    // any activation; on failure the error dialog gets the default-bundle flag
                    // only when the app is not in activation state 2.
                    boolean isEmailValid = isValidEmail(emailTV.getText().toString());
                    if (isEmailValid)
                    {
                        activationMode = ActivationType.USER_DRIVEN;
                        // In states 2 or 3 handleIntentUri(null) provisions straight from the
                        // fields; otherwise ActivationManager activates first and its message 3
                        // continues through handleIntentUri.
                        if (isAlreadyActivated())
                        {
                            handleIntentUri(null);
                        }
                        else
                        {
                            activator.activateThroughProfilePin(mHandler);
                        }
                    }
                    else
                    {
                        ActivationState state = ActivationState.getInstance(getApplicationContext());
                        boolean activated = state.getAppActivatedState() == 2;
                        ui.showInvalidEmailError(state.isDefaultBundle() && !activated);
                    }
                }
                else
                {
                    activationMode = ActivationType.USER_DRIVEN;
                    if (isAlreadyActivated())
                    {
                        handleIntentUri(null);
                    }
                    else
                    {
                        activator.activateThroughProfilePin(mHandler);
                    }
                }
                break;
            }
            else
            {
                showNoInternetMessage();
            }
            // Without a connection only the message is shown
            break;
        }
        case R.id.btnCancel:
            Logger2.ui("OM.ActivationActivity", "cancel");
            // Cancel in a replace-profile flow broadcasts ABORTED on EventBus before closing, so
            // listeners there learn that the replacement was dropped.
            if (replaceProfile)
            {
                EventBus.getInstance().broadcast(new OMReplaceProfileEvent(OMReplaceProfileEvent.ReplaceProfileState.ABORTED));
            }
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.i("OM.ActivationActivity", "onActivityResult");
        // Any result for request code 11 closes this screen, whatever the result code.
        if (requestCode == 11)
        {
            finish();
        }
    }

    /*
     * @see
     * com.fendaTro.OpenMobile.Ui.dialog.InvalidPinDialogFragment.InvalidPinListener
     * #onClickTryAgain()
     */
    @Override
    public void onClickTryAgain()
    {
    }

    /*
     * @see
     * com.fendaTro.OpenMobile.Ui.dialog.MessageDialogFragment.OkListener#onClickOk
     * ()
     */
    @Override
    public void onClickOk()
    {
        // In USER_DRIVEN mode the dialog's OK keeps the screen open and, only while a provision is
        // busy, sends the task to the back; in DEFAULT_ACTIVATE mode without a corrupt package it
        // starts the database load, whose result arrives in onTaskComplete. A corrupt package and
        // every other mode fall through to finish and moveTaskToBack.
        switch (activationMode)
        {
        case USER_DRIVEN:
            if (provisionBusy)
            {
                Logger2.i("OM.ActivationActivity", "Provision in progress.Exiting");
                moveTaskToBack(true);
                provisionBusy = false;
            }
            return;
        case DEFAULT_ACTIVATE:
            if (corruptPkg)
            {
                break;
            }
            ui.showLoadingProgress();
            new LoadDatabaseTask(this).execute(ProvisionManager.getInstance(getApplicationContext()));
            return;
        default:
            Logger2.i("OM.ActivationActivity", "Activation link failed. Exiting");
        }
        finish();
        moveTaskToBack(true);
    }

    @Override
    public void onClickActivateLater()
    {
        // Setting DEFAULT_ACTIVATE makes the OK of the activate-later message start the database
        // load in onClickOk.
        ui.showActivateLaterMessage();
        activationMode = ActivationType.DEFAULT_ACTIVATE;
    }

    @Override
    public void onProvisionCallback(OMProvisionEvent omProvisionEvent)
    {
        // The lock on this keeps the state and result of one event together and covers the
        // superclass callback as well.
        synchronized (this)
        {
            currProvState = omProvisionEvent.getOperationState();
            currProvResult = omProvisionEvent.getResult();
            Logger2.i("OM.ActivationActivity", "state:", currProvState, "result:", currProvResult);

            // A finished provision is mapped to a screen: SUCCESS opens the next screen; invalid
            // profile ID, mode or PIN show the parameter error for clientx links, the link PIN
            // alert for other links and the profile/PIN error for manual entry; results not listed
            // show the install error.
            if (currProvState == ProvisionState.PROVISION_COMPLETED)
            {
                // Provision completed
                boolean isUrlDriven = (activationMode == ActivationType.URL_DRIVEN);
                switch (currProvResult)
                {
                case SUCCESS:
                    openNextScreen();
                    break;
                case SERVER_ERROR:
                    ui.showServerError();
                    break;
                case NO_INTERNET_CONNECTION:
                    ui.showNoConnectionMessage(isUrlDriven);
                    break;
                case INVALID_PROFILEID:
                case INVALID_PROFILE_MODE:
                case INVALID_PIN:
                    if (mIsProvision)
                    {
                        ui.showInvalidParamError();
                    }
                    else
                    {
                        if (isUrlDriven)
                        {
                            ui.showInvalidPinAlertForUrlActivation();
                        }
                        else
                        {
                            ActivationState state = ActivationState.getInstance(appContext);
                            boolean activated = state.getAppActivatedState() == 2;
                            ui.showInvalidProfilePinError(state.isDefaultBundle() && !activated);
                        }
                    }
                    break;
                default:
                    ui.showInstallError();
                }
            }
            else if (currProvState == ProvisionState.DOWNLOADED_RESOURCES)
            {
                ui.showLoadingProgress();
            }
            super.onProvisionCallback(omProvisionEvent);
        }
    }

    @Override
    protected void onDestroy()
    {
        // unsubscribe for provision callback event
        EventBus2.getInstance().detachListener(provFinishedSubscriber);

        // close out any outstanding activation operations
        if (activator != null)
        {
            activator.uninitialize();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Handles the link data once the app is activated; without data the
     * profile ID and PIN from the UI are provisioned.
     */
    private void handleIntentUri(Uri uri)
    {
        // A clientx link provisions from its own parameters, any other scheme takes pid and pin
        // from the query to fill the fields, and a null link provisions from whatever the fields
        // already hold.
        if (uri != null)
        {
            String scheme = uri.getScheme();
            mIsProvision = "clientx".equalsIgnoreCase(scheme);
            Logger2.i("OM.ActivationActivity", "scheme is: ", scheme, " mIsProvision is: ", Boolean.toString(mIsProvision));
            if (mIsProvision)
            {
                // silentmode=Y runs provisioning in a background service and sends the task to the
                // back, so no dialogs are shown; enqueueSilentProvision also sets
                // mProvisionPending.
                if (isSilentUri(uri))
                {
                    ActivationState.getInstance(appContext).setDoingSilentProvision(true);
                    enqueueSilentProvision(uri);
                    moveTaskToBack(true);
                }
                else
                {
                    provisionFromUri(uri);
                    // Marking the provision pending lets onResume re-show the last status if the
                    // user leaves and comes back.
                    mProvisionPending = true;
                }
            }
            else
            {
                profileId = uri.getQueryParameter("pid");
                pin = uri.getQueryParameter("pin");
                // Missing query values become empty strings so applyPinFromLink can decode the PIN
                // and test the profile ID length.
                if (this.profileId == null)
                {
                    this.profileId = "";
                }
                if (this.pin == null)
                {
                    this.pin = "";
                }
                applyPinFromLink();
            }
        }
        else
        {
            // Manual activation uses PIN_PROFILEID mode; in a replace-profile flow COMPLETE is
            // broadcast right after doProvision returns, whatever status it gave.
            provisionWithMode(ActivationType.PIN_PROFILEID);

            if (replaceProfile)
            {
                EventBus.getInstance().broadcast(new OMReplaceProfileEvent(OMReplaceProfileEvent.ReplaceProfileState.COMPLETE));
            }
        }
    }

    /**
     * Starts provisioning with the parameters of the link.
     */
    private void provisionFromUri(Uri uri)
    {
        // Reads every provisioning value from the link's query; the locals shadow the profileId
        // and pin fields, so those fields keep their values.
        String profileId, pin, autologin, domain, prefix, username, password;
        String test, obfuscation, version;
        boolean param_error = false;

        if (uri != null)
        {
            profileId = uri.getQueryParameter("pid");
            Logger2.i("OM.ActivationActivity", "pid is:" + profileId);

            pin = uri.getQueryParameter("pin");
            Logger2.d(1, "OM.ActivationActivity", "pin is:" + SdkUtil.addEncDelimiter(pin));

            test = uri.getQueryParameter("test");

            username = uri.getQueryParameter("username");

            password = uri.getQueryParameter("password");

            domain = uri.getQueryParameter("domain");

            prefix = uri.getQueryParameter("prefix");

            autologin = uri.getQueryParameter("autologin");

            obfuscation = uri.getQueryParameter("obfuscation");

            version = uri.getQueryParameter("version");

            boolean obfuscated = (obfuscation != null) && obfuscation.equalsIgnoreCase("Y");

            if (obfuscated)
            {
                // Decode password if it is obfuscated
                if (!StringUtils.isNullOrEmpty(password))
                {
                    String temp = Uri.decode(password);
                    if (!StringUtils.isNullOrEmpty(version) && version.equals("2"))
                    {
                        password = ObfuscationUtil.unObfuscateDatav2(temp);
                    }
                    else
                    {
                        password = ObfuscationUtil.unObfuscateData(temp);
                    }
                    if (password == null)
                    {
                        Logger2.i("OM.ActivationActivity", "invalid parameter");
                        param_error = true;
                        ui.showInvalidParamError();
                    }
                }
            }
            // autologin = Y or N, if given
            if ((autologin != null) && !autologin.equalsIgnoreCase("Y") && !autologin.equalsIgnoreCase("N"))
            {
                param_error = true;
                ui.showInvalidParamError();
            }
            // test = Y or N, if given together with a pid
            else if (!StringUtils.isNullOrEmpty(profileId) && (test != null) && !test.equalsIgnoreCase("Y") && !test.equalsIgnoreCase("N"))
            {
                param_error = true;
                ui.showInvalidParamError();
            }

            boolean isTest = false;
            boolean isAutologin = true;

            if (!param_error)
            {
                // setPlmn is true whenever autologin is present, even when it is N, while
                // isAutologin is true only for Y; for example autologin=N gives true and false,
                // and no autologin gives false and false.
                boolean setPlmn = (autologin != null);
                isAutologin = (autologin == null) ? false : autologin.equalsIgnoreCase("Y");
                ProvisionParams provParams = new ProvisionParams(prefix, username, domain, password, setPlmn, isAutologin);
                // Launch provision service
                isTest = (test == null) ? false : test.equalsIgnoreCase("Y");

                // A missing PIN is sent as an empty string, together with an empty email, the
                // link's test flag, the ProvisionParams and URL_DRIVEN mode.
                if (pin == null)
                {
                    pin = "";
                }

                ProvisionManager pm = ProvisionManager.getInstance(getApplicationContext());
                ProvisionStatus status = pm.doProvision(profileId, pin, "", isTest, provParams, true, ActivationType.URL_DRIVEN);
                // Only these three statuses show a dialog here; the final outcome arrives later
                // through onProvisionCallback.
                if (status == ProvisionStatus.STATUS_PROVISION_IN_PROGRESS)
                {
                    ui.showProvisionProgress();
                }
                else if (status == ProvisionStatus.STATUS_BUSY)
                {
                    provisionBusy = true;
                    ui.showProvisionBusy();
                }
                else if (status == ProvisionStatus.STATUS_NOT_POSSIBLE)
                {
                    ui.showNoConnectionMessage(false);
                }
            }

        }
    }

    // Checks for valid email
    private boolean isValidEmail(String email)
    {
        // matches() tests the whole input, so trailing text after a valid address makes it fail.
        Matcher matcher1 = EMAIL_PATTERN.matcher(email);
        return matcher1.matches();
    }

    private void showNoInternetMessage()
    {
        boolean urlActivation = (activationMode == ActivationType.URL_DRIVEN);
        ui.showNoConnectionMessage(urlActivation);
    }

    /** Provisions with the values from the UI fields */
    private void provisionWithMode(ActivationType mode)
    {
        // Reading the fields also stores the profile ID and email in ActiveProfileManager; unlike
        // link provisioning there are no ProvisionParams, the flag is false and test mode comes
        // from App.
        String pid = readProfileIdField();
        String pin = readPinField();
        String email = readEmailField();
        boolean isTest = App.isTestMode();
        ProvisionManager pm = ProvisionManager.getInstance(getApplicationContext());
        ProvisionStatus status = pm.doProvision(pid, pin, email, isTest, null, false, mode);
        if (status == ProvisionStatus.STATUS_PROVISION_IN_PROGRESS)
        {
            ui.showProvisionProgress();
        }
        else if (status == ProvisionStatus.STATUS_BUSY)
        {
            provisionBusy = true;
            ui.showProvisionBusy();
        }
        else if (status == ProvisionStatus.STATUS_NOT_POSSIBLE)
        {
            ui.showNoConnectionMessage(false);
        }
    }

    /** Fill in profile ID & PIN fields on UI from the link */
    private void applyPinFromLink()
    {
        try
        {
            // Turns percent escapes back into characters, for example 12%2B3 into 12+3, and a
            // plain + into a space; when decoding fails, such as on a broken % sequence, the raw
            // PIN is kept and only logged.
            pin = URLDecoder.decode(pin, "UTF-8");
        }
        catch (Exception e)
        {
            Logger2.e("OM.ActivationActivity", "PIN URL decoding error: " + e.toString());
        }
        // Now execute the provisioning
        if (profileId != null && profileId.length() > 0)
        {
            profileIdTV.setText(profileId);
            pinTV.setText(pin);
            provisionWithMode(ActivationType.EMAIL);
        }
    }

    // Triple tap in the bottom left corner enables the test mode
    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        // Once test mode is on, every touch is consumed without counting taps.
        if (App.isTestMode())
        {
            return true;
        }
        // The tap zone is the left 30 % of the layout's width below 90 % of its height; on a 1080
        // by 1920 layout that is x below 324 and y above 1728.
        int totalWidth = mainLayout.getWidth();
        int totalHeight = mainLayout.getHeight();

        // Bottom left area: left 30% of the width, below 90% of the height
        int bottomLeftWidthPercent = 30;
        int bottomLeftHeightPercent = 90;

        final int tapTimeOut = 500; // time out 500 milliseconds

        // Area on screen within which triple tap to be registered.
        double bottomLeftWTotal = totalWidth * ((double) bottomLeftWidthPercent / (double) 100);
        double bottomLefttHTotal = totalHeight * ((double) bottomLeftHeightPercent / (double) 100);

        if ((event.getX() < bottomLeftWTotal) && (event.getY() > bottomLefttHTotal))
        {
            // Count taps only bottom Left area.
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                // Taps are counted on ACTION_UP, but the gap check below runs for every event
                // inside the zone, comparing this event's down time with the stored one and
                // resetting the count when the gap reaches 500 ms.
                tapCount++;
            }
            switch (tapCount)
            {
            case 1:
                lastTapTime = event.getDownTime();
                break;
            default:
                if (tapCount >= 2)
                {
                    lastTapTime = event.getDownTime() - lastTapTime;
                    Logger2.i("OM.ActivationActivity", new Object[] { "Time Diff:" + String.valueOf(lastTapTime) });
                    if (lastTapTime >= tapTimeOut)
                    {
                        tapCount = 0;
                        Logger2.i("OM.ActivationActivity", "reset back");
                    }
                    else
                    {
                        lastTapTime = event.getDownTime();
                    }
                }
                break;
            }

            // Three taps with gaps under 500 ms, for example down times 1000, 1300 and 1600, turn
            // on the test profile mode in ActiveProfileManager and App and reset the count.
            if (tapCount == 3)
            {
                ActiveProfileManager apm = ActiveProfileManager.getInstance(getApplicationContext());
                apm.setTestProfileMode(true);
                Toast.makeText(this, "test  enabled", Toast.LENGTH_SHORT).show();
                tapCount = 0;
                App.setTestMode(true);
            }
        }
        // Every touch on the main layout is reported as consumed, whether or not it lies in the
        // tap zone.
        return true;
    }

    private String readProfileIdField()
    {
        // Besides returning the text, this updates the profileId field and stores the value in
        // ActiveProfileManager.
        profileId = profileIdTV.getText().toString();
        ActiveProfileManager.getInstance(appContext).setProfileID(profileId);
        return profileId;
    }

    private String readPinField()
    {
        pin = pinTV.getText().toString();
        return pin;
    }

    private String readEmailField()
    {
        email = emailTV.getText().toString();
        ActiveProfileManager.getInstance(appContext).setEmail(email);
        return email;
    }

    private void initViews()
    {
        // The email field gets the text listener only in unbranded builds, and OK starts enabled
        // only if profileId already holds text, which on first creation it does not.
        setContentView(R.layout.client_auth_activity);

        // Linear layout of activity - needed for touch event
        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        mainLayout.setOnTouchListener(this);

        okButton = (Button) findViewById(R.id.btnOk);
        cancelButton = (Button) findViewById(R.id.btnCancel);

        profileIdTV = (TextView) findViewById(R.id.profileid_edit);
        profileIdTV.setText(profileId);
        pinTV = (TextView) findViewById(R.id.pin_edit);
        emailTV = (TextView) findViewById(R.id.email_edit);
        messageTV = (TextView) findViewById(R.id.client_message);
        emailTV.setText(email);
        if(App.isBranded())
        {
            messageTV.setText(R.string.branded_client_auth_message_);
        }
        else
        {
            messageTV.setText(R.string.client_auth_message);
            emailTV.addTextChangedListener(this);
        }
        okButton.setEnabled(profileId.length() > 0);

        profileIdTV.addTextChangedListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private boolean isAlreadyActivated()
    {
        // States 2 and 3 count as activated
        int activatedState = ActivationState.getInstance(getApplicationContext()).getAppActivatedState();
        return (activatedState == 2 || activatedState == 3);
    }

    private void launchStartActivity()
    {
        // REORDER_TO_FRONT brings an existing StartActivity forward instead of creating another,
        // and the extra tells it to return here afterwards.
        Intent intent = new Intent(this, StartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("RETURN_TO_PREV_ACTIVITY", true);
        startActivity(intent);
    }

    /**
     * Closes this screen and opens the next one.
     */
    private void openNextScreen()
    {
        // This screen finishes before the next starts; clientx links go to StartActivity and every
        // other activation to NetworksActivity, with CLEAR_TOP and the isRegistered value.
        finish();
        Intent intent = null;
        // A clientx provisioning link leads to the start screen,
        // any other activation to the networks screen.
        if (mIsProvision)
        {
            intent = new Intent(getApplicationContext(), StartActivity.class);
        }
        else
        {
            intent = new Intent(getApplicationContext(), NetworksActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("IS_REGISTERED", isRegistered);
        startActivity(intent);
    }

    /**
     * Handles the status of the last provisioning
     */
    private void handleProvisionStatus(ProvisionStatus status)
    {
        // Maps the stored status of the last provisioning to the same dialogs that provision
        // events use; statuses not listed are only logged.
        boolean isUrlActivation = (activationMode == ActivationType.URL_DRIVEN);
        switch (status)
        {
        case STATUS_CONFIGURATION_IN_PROGRESS:
            ui.showLoadingProgress();
            break;
        case STATUS_PROVISION_IN_PROGRESS:
            ui.showProvisionProgress();
            break;
        case STATUS_ACTIVATION_ERROR:
        case STATUS_INTERNAL_ERROR:
        case STATUS_PROVISION_FAILED:
            ui.showInstallError();
            break;
        case STATUS_NOT_POSSIBLE:
            ui.showNoConnectionMessage(isUrlActivation);
            break;
        case STATUS_INVALID_PROFILE_MODE:
        case STATUS_INVALID_PIN:
        case STATUS_INVALID_PROFILE:
            ActivationState state = ActivationState.getInstance(getApplicationContext());
            boolean activated = state.getAppActivatedState() == 2;
            boolean showDefaultMsg = state.isDefaultBundle() && !activated;
            if (isUrlActivation)
            {
                ui.showInvalidPinAlertForUrlActivation();
            }
            else
            {
                ui.showInvalidProfilePinError(showDefaultMsg);
            }
            break;
        case STATUS_SERVER_ERROR:
            ui.showServerError();
            break;
        default:
            Logger2.i("OM.ActivationActivity", status.toString());
            break;
        }

    }

    /**
     * Determines whether the terms and conditions still have to be accepted.
     * A silent provisioning link skips this.
     * 
     * @return true if activity should be interrupted to get value
     */
    private boolean needTermsAndConditionsAcceptance()
    {
        // Reads the data of the current intent, so a silent link bypasses the terms step even on a
        // first launch.
        Uri data = getIntent().getData();
        boolean isSilent = isSilentUri(data);
        return !isSilent && App.isFirstLaunch();
    }

    // A link with silentmode=Y is provisioned in the background
    private boolean isSilentUri(Uri data)
    {
        // A null link or any silentmode value other than Y, in any case, counts as not silent.
        return (data != null) && "Y".equalsIgnoreCase(data.getQueryParameter("silentmode"));
    }

    private boolean enqueueSilentProvision(Uri data)
    {
        if (data != null)
        {
            String fixedString = data.toString().replace(".com?", "?");

            Intent i = new Intent(appContext, ClientProvisioning.class);
            i.setData(Uri.parse(fixedString));
            ServiceEnqueuer.enqueueWork(appContext, 10341, i);
            Logger2.i("OM.ActivationActivity", "enqueued Provisioning service");
            mProvisionPending = true;
            return true;
        }
        else
        {
            Logger2.e("OM.ActivationActivity", "data is null");
            return false;
        }

    }

    @Override
    public void onTaskComplete(Boolean result)
    {
        // A successful database load opens the next screen; a failed one shows the corrupt-package
        // dialog and sets corruptPkg so the next OK closes the app.
        if (result)
        {
            openNextScreen();
        }
        else
        {
            ui.showCorruptPackage();
            corruptPkg = true;
        }
    }

    /**
     * Holds the activity only through a WeakReference, so queued messages do not keep a destroyed
     * activity alive, and each case does nothing when the activity is gone.
     */
    public static class ActivationHandler extends Handler
    {
        private final WeakReference<ActivationActivity> activityRef;

        private ActivationHandler(ActivationActivity activity)
        {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            ActivationActivity holder = this.activityRef.get();
            switch (msg.what)
            {
            case 3: // continue with the link data
                if (holder != null)
                {
                    // Continues with the link data the activator kept, which handleIntentUri
                    // treats as manual activation when it is null.
                    holder.handleIntentUri(holder.activator.getUriData());
                }
                break;
            case 1: // show progress
                if (holder != null)
                {
                    holder.ui.showLoadingProgress();
                }
                break;
            case 2: // install error
                if (holder != null)
                {
                    holder.ui.showInstallError();
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Static, so the tap count and last tap time are shared by every instance of this screen and
     * survive its recreation.
     */
    private static long lastTapTime = 0;
    private static int tapCount = 0;
}

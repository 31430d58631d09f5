/*
 * Runs the extended welcome screen: an onboarding video in unbranded builds, an auto-advancing
 * slideshow of info texts, and buttons for code, email and later activation plus privacy
 * information. The three activation buttons first check RootDetector and show a rooted-device
 * alert instead. Email activation checks connectivity and then runs a ConnectionTester test. The
 * test's callback posts a message to MessageHandler, which closes the progress dialog and then
 * starts ActivationManager or shows the no-internet alert. Each alert's caller records a
 * DialogState in currentState, and onClickOk acts on that state when the user confirms.
 */
package com.fendaTro.OpenMobile.Ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.core.AppServices;
import app.policy.ActivationState;
import app.provision.ProvisionManager;
import app.wifi.manager.ConnectionManager;
import app.wifi.mds.MdsConnectionHelper;
import app.core.connection.probe.ConnectionTester;

import com.fendaTro.OpenMobile.App;
import com.fendaTro.OpenMobile.activation.ActivationManager;
import com.fendaTro.OpenMobile.support.ImprintPrivacyDataUtil;
import com.fendaTro.OpenMobile.support.RootDetector;
import com.fendaTro.OpenMobile.Ui.dialog.DialogHelper;
import com.fendaTro.OpenMobile.Ui.dialog.MessageDialogFragment;
import com.fendaTro.OpenMobile.Ui.roboto.FontCache;
import com.fendaTro.OpenMobile.Ui.roboto.RobotoButtonView;
import com.fendaTro.OpenMobile.Ui.view.NonSwipeableCirclePageIndicator;
import com.fendaTro.OpenMobile.Ui.view.NonSwipeableViewPager;
import com.fendaTro.OpenMobile.Ui.view.ProgressDialogView;
import com.fendaTro.OpenMobile.Ui.view.ResizedVideoView;
import com.sollevel.cnc.jobs.DeviceActivateJob;
import com.sollevel.events.OMProvisionEvent;

import de.telekom.gca.R;

import java.lang.ref.WeakReference;
import java.util.Timer;

public class WelcomeActivityEx extends BaseActivity implements
        View.OnClickListener, MessageDialogFragment.OkListener,
        ConnectionTester.ConnectionCallback {

	/**
	 * Slide texts from the welcome_infos array; their count sets the pager's page count and the
	 * turning point in advancePage.
	 */
	private String[] infoTexts;
    /**
     * onTestAmIOnCallback sends MSG_EMAIL_ACTIVATION and MSG_NO_INTERNET; the handler also reacts
     * to the other three codes, and for MSG_CNC_RETURNED it expects a DeviceActivateJob in obj.
     */
    private static final int MSG_EMAIL_ACTIVATION = 1;
    private static final int MSG_CNC_RETURNED     = 2;
    private static final int MSG_NO_INTERNET      = 3;
    private static final int MSG_CNC_RUNNING      = 4;
    private static final int MSG_CNC_ERROR        = 5;
	/**
	 * A new one is created for each email activation; onDestroy uninitializes the last one.
	 */
	private ActivationManager emailActivator;

    private DialogHelper alertHelper;
    private RobotoButtonView   activateEmailButton;
    private ProgressDialogView progressDialog;
    private Button activateCodeButton;
    private RobotoButtonView activateLaterButton;
    /**
     * Tells onClickOk which alert was shown; showDefaultErrorMessage and showProvisionInProgress
     * leave it to their callers to set.
     */
    private DialogState        currentState;

    private NonSwipeableViewPager viewPager;
    private NonSwipeableCirclePageIndicator pageIndicator;
    /**
     * currentPage and forward drive the back-and-forth stepping in advancePage; startSlideshow
     * resets both.
     */
    private int currentPage = 0;
    private Timer slideTimer = null;
    private boolean forward = true;
    /**
     * Defaults to true; the intent's task_to_back extra can turn off moving the task back on Back.
     */
    private boolean taskToBackEx = true;

    /**
     * Created in onCreate, so it is bound to the main thread's looper.
     */
    private MessageHandler mHandler;
	private RobotoButtonView privacyPolicyButton;
    private ResizedVideoView videoView;



    /**
     * Local connectivity is checked first; only when connected is the progress dialog shown and a
     * ConnectionTester test run with argument 2, whose result arrives in onTestAmIOnCallback.
     */
    private void testConnectionThenActivate()
    {
        if (!isConnected())
           showNoInternetMessage();
       else {
            if (!isFinishing())
                progressDialog.show();
            // The callback is registered before the test starts and unregistered again in
            // onTestAmIOnCallback.
            connectionTester.registerCallback(this);
            connectionTester.testConnection(getApplicationContext(), 2);
        }
    }

    private void setVideoSize(int width, int height) {
        videoView.setDimensions(width, height);
        // The view's own dimensions and the surface holder's fixed buffer size are set to the same
        // values.
        videoView.getHolder().setFixedSize(width, height);
    }

    private final void launchActivationBrowser(String url) {
        Intent intent = new Intent(this, ActivationBrowser.class);
        intent.putExtra("ACTIVATION_URL", url);
        // If ActivationBrowser is already in the task, the activities above it are closed rather
        // than stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    private void startSlideshow()
    {
        currentPage = 0;
        forward = true;
        // A new Timer is created on every resume and cancelled in onPause; SlideTimerTask first
        // runs after 500 ms and then every 4000 ms.
        slideTimer = new Timer();

        // autoscroll to the next slide
        slideTimer.schedule(new SlideTimerTask(this), 500, 4000);
    }


    private void loadBundle() {
        // BundleLoader runs on a named background thread, so the UI thread is not blocked while
        // the bundle loads.
        new AppServices.NamedThread(new BundleLoader(this), "OM.loadBundle").start();
    }

	private void playVideo() {
		// The URI addresses the raw onboarding video inside this app's own package by its resource
		// id.
		Uri uri = Uri.parse("android.resource://" + getPackageName()
				+ "/" + R.raw.openmobile_onboarding);
		videoView.setVideoURI(uri);
		videoView.start();
        videoView.setOnPreparedListener(new LoopingPlayerListener(this));
    }

    @SuppressLint("NewApi")
    private void setVideoSizeToScreen()  {

        Display display = getWindowManager().getDefaultDisplay();
        int width,height;
        Point point = new Point();
        display.getSize(point);
        width = point.x;
        height = point.y;
        AppServices.Logger2.d("OM.WelcomeActivityEx", new Object[]{"width=", width, ", height=", height});
        // The video is 50 pixels shorter than the display, so a 1080x1920 display gives a
        // 1080x1870 video.
        setVideoSize(width, height - 50);
    }

    private void showCncHelloProgress()
    {
        if (!isFinishing())
          progressDialog.show();
    }


    final void advancePage()
    {

        // With three texts, the pages shown are 0, 1, 2, 2, 1, 0, 0, 1, and so on. currentPage
        // reaches the text count after the last forward step and never goes past it, so no page
        // beyond the last is requested.
        if (currentPage == infoTexts.length)
            forward = false;
        else if (currentPage == 0)
            forward = true;

        if (forward)
            viewPager.setCurrentItem(currentPage++, true);
        else
            viewPager.setCurrentItem(--currentPage, true);

    }

    private void showRootedDeviceError() {
        AppServices.Logger2.i("OM.WelcomeActivityEx", new Object[]{"Rooted device found...Exiting app."});
        // ROOTED_DEVICE makes onClickOk send the user to the home screen and finish this activity.
        currentState = DialogState.ROOTED_DEVICE;
        String title        = getString(R.string.rooted_device_found);
        String errorMessage = getString(R.string.rooted_device_found_message);
        alertHelper.showOkAlert(title, errorMessage, false,
                MessageDialogFragment.MessageLevel.ERROR);
    }

    private final void startEmailActivation() {
        // Each attempt gets a fresh ActivationManager, which receives mHandler.
        emailActivator = new ActivationManager(this);
        emailActivator.activateThroughEmail(mHandler);
    }

    private boolean isConnected() {
        boolean result = false;
        // Either an MDS connection or a ConnectionManager connection counts as connected.
        result = MdsConnectionHelper.isMdsConnected(getApplicationContext()) ||
        ConnectionManager.getsInstance(getApplicationContext()).isConnected();

        if (result) AppServices.Logger2.i("OM.WelcomeActivityEx", new Object[]{"connected!"});

        return result;
    }
    private void launchCodeValidationActivity()
    {
        Intent intent = new Intent(this, ActivationCodeVerificationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        isConnected();
        if (v.equals(activateCodeButton)) {
            AppServices.Logger2.ui("OM.WelcomeActivityEx", "activate");
            // The rooted-device check runs before any activation path is started.
            if (!RootDetector.isRootedDevice()) {
                launchCodeValidationActivity();
            }
            else
                showRootedDeviceError();

        } else if (v.equals(activateLaterButton)) {
            AppServices.Logger2.ui("OM.WelcomeActivityEx", "activate later");
            if (!RootDetector.isRootedDevice()) {
                // While provisioning or configuration is running, LOADING is recorded so that OK
                // falls to onClickOk's default branch. Otherwise showActivateDefaultMessage
                // records DEFAULT_ACTIVATE, whose OK starts loading the bundle.
                ProvisionManager.ProvisionStatus status = ProvisionManager.getInstance(getApplicationContext())
                        .getLastProvisionStatus();
                if (status == ProvisionManager.ProvisionStatus.STATUS_PROVISION_IN_PROGRESS ||
                        status == ProvisionManager.ProvisionStatus.STATUS_CONFIGURATION_IN_PROGRESS) {
                    AppServices.Logger2.i("OM.WelcomeActivityEx", new Object[]{"Provisioning operation is in progress"});
                    currentState = DialogState.LOADING;
                    showProvisionInProgress();
                } else
                    showActivateDefaultMessage();
            }
            else
                showRootedDeviceError();

        } else if (v.equals(activateEmailButton)) {
            if (!RootDetector.isRootedDevice()) {
                testConnectionThenActivate();
            } else
                showRootedDeviceError();
        }
        else if (v.equals(privacyPolicyButton)) {
            Intent intent;
            // The data-privacy screen with page 2 is used when its file exists; otherwise
            // LegalActivity opens with page 1.
            if(ImprintPrivacyDataUtil.isDataPrivacyFilePresent()) {
                intent = new Intent(this, ImprintDataPrivacyActivity.class);
                intent.putExtra("Pageview", 2);
            }
            else {
                intent = new Intent(this, LegalActivity.class);
                intent.putExtra("Pageview", 1);
            }
            startActivity(intent);
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set the content view to contain our UI's view
		setContentView(R.layout.welcome_ex_activity);
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

		Intent intent = getIntent();
		if (intent != null)
			taskToBackEx = intent.getBooleanExtra("task_to_back", true);

        alertHelper = new DialogHelper(getSupportFragmentManager());
        activateCodeButton = (RobotoButtonView) findViewById(R.id.btn_activateCode);
        activateLaterButton = (RobotoButtonView) findViewById(R.id.btn_activate_later);
        activateEmailButton = (RobotoButtonView) findViewById(R.id.btn_activateEmail);
        privacyPolicyButton = (RobotoButtonView) findViewById(R.id.btn_privacyPolicy);
        videoView = (ResizedVideoView) findViewById(R.id.video_viewer);
        // The video is sized to the display before the slideshow pager is set up.
        setVideoSizeToScreen();

        infoTexts     = getResources().getStringArray(R.array.welcome_infos);
        viewPager     = (NonSwipeableViewPager) findViewById(R.id.view_pager);
        pagerAdapter  = new InfoPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        pageIndicator = (NonSwipeableCirclePageIndicator)findViewById(R.id.indicator);
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setFillColor(getResources().getColor(R.color.pager_txt_color));
        activateCodeButton.setOnClickListener(this);
        activateEmailButton.setOnClickListener(this);
        activateLaterButton.setOnClickListener(this);
        privacyPolicyButton.setOnClickListener(this);


        // The handler, tester and progress dialog are created here, before any click can reach
        // testConnectionThenActivate.
        mHandler = new MessageHandler(this);

        connectionTester = new ConnectionTester();
        progressDialog = new ProgressDialogView(this);

    }

    @Override
    protected void onDestroy() {
        // Only an activator created by an email activation needs releasing.
        if (emailActivator != null) emailActivator.uninitialize();

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event) {
        if (taskToBackEx && keyCode == KeyEvent.KEYCODE_BACK) {
            boolean success = moveTaskToBack(true);
            AppServices.Logger2.i("OM.WelcomeActivityEx", new Object[]{"moveTaskToBack returned ", success});
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	protected void onPause() {
		super.onPause();
		// Playback is stopped only in unbranded builds, which are the only ones that start it in
		// onResume.
		if (!App.isBranded()) videoView.stopPlayback();
        // The pager returns to page 0 to match the counter that startSlideshow resets on the next
        // resume, and the timer created there is cancelled.
        viewPager.setCurrentItem(0);
        slideTimer.cancel();

	}

    @Override
    public void onProvisionCallback(OMProvisionEvent event)
    {
        ProvisionManager.ProvisionResult result;
        ProvisionManager.ProvisionState operationState = event.getOperationState();
        result =                        event.getResult();

        // Only a completed provisioning is acted on. SUCCESS opens the networks screen; any other
        // result records INVALID_PACKAGE and shows the corrupt-package error. The event is passed
        // to the superclass in every case.
        if (operationState == ProvisionManager.ProvisionState.PROVISION_COMPLETED) {
            switch (result) {
                case SUCCESS:
                    super.launchNetworksActivity();
                    break;
                default:
                    currentState = DialogState.INVALID_PACKAGE;
                    showDefaultErrorMessage();
                    break;
            }
        }
        super.onProvisionCallback(event);

    }

    @Override
	protected void onResume() {
		super.onResume();

		// Branded builds hide the video view instead of playing it.
		if (!App.isBranded()) {
            playVideo();
        }
        else {
            videoView.setVisibility(View.INVISIBLE);
        }

        startSlideshow();

        ActivationState activationState = ActivationState.getInstance(App.getContext());
        int state = activationState.getAppActivatedState();
        // The root check takes priority over the activation state. States 2 and 3 open the
        // networks screen, clear the silent-provisioning flag if it is set, and finish this
        // screen.
        if (RootDetector.isRootedDevice()) {
            showRootedDeviceError();

        }
        // already activated
        else if (state == 2 || state == 3) {
            launchNetworksActivity();
            if (activationState.getDoingSilentProvision())
                activationState.setDoingSilentProvision(false);
            AppServices.Logger2.i("OM.WelcomeActivityEx", new Object[]{"finish()"});
            finish();
        }
	}

    @Override
    public void onTestAmIOnCallback(ConnectionTester.ConnectionResult status, int type) {
        // CONNECTED leads to email activation and any other result to the no-internet alert.
        // Posting to mHandler runs that work on the main thread, whatever thread delivers this
        // callback.
        if (status == ConnectionTester.ConnectionResult.CONNECTED)
            mHandler.sendEmptyMessage(MSG_EMAIL_ACTIVATION);
        else
            mHandler.sendEmptyMessage(MSG_NO_INTERNET);
        connectionTester.unregistercallback();
    }

    public static class MessageHandler extends Handler {

        /**
         * A weak reference, so a pending message does not keep a destroyed activity reachable;
         * each case checks for null before using it.
         */
        private final WeakReference<WelcomeActivityEx> activityRef;
        private MessageHandler(WelcomeActivityEx activity) {
            activityRef = new WeakReference<WelcomeActivityEx>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            WelcomeActivityEx activity = this.activityRef.get();
            // Every message first closes the progress dialog, including MSG_CNC_RUNNING, which
            // then shows it again; any exception from this step is only logged.
            try {
                if (activity != null) {
                    Dialog pd = activity.progressDialog;
                    if (pd != null && pd.isShowing())
                            pd.dismiss();
                }
            }
            catch (Exception e) {
                AppServices.Logger2.i("OM.WelcomeActivityEx", new Object[]{"Exception: ", e.getMessage()});
            }

            switch (message.what) {
                case MSG_EMAIL_ACTIVATION:
                    if (activity != null) {
                        AppServices.Logger2.i("OM.WelcomeActivityEx", new Object[]{"launching wizard"});
                        activity.startEmailActivation();
                    }
                    break;

                case MSG_CNC_RETURNED:
                    if (activity != null) {
                        AppServices.Logger2.i("OM.WelcomeActivityEx", new Object[]{"launching wizard"});
                        // obj must be a DeviceActivateJob here, or the cast throws.
                        String url = ((DeviceActivateJob)message.obj).getWebWizardActivationUrl();

                        activity.launchActivationBrowser(url);
                    }
                    break;

                case MSG_NO_INTERNET:
                    if (activity != null) {
                        AppServices.Logger2.e("OM.WelcomeActivityEx", "no connection");
                        activity.showNoInternetMessage();
                    }
                    break;

                case MSG_CNC_RUNNING:
                    if (activity != null) {
                        AppServices.Logger2.i("OM.WelcomeActivityEx", new Object[]{"Cnc hello in progress"});
                        activity.showCncHelloProgress();
                    }
                    break;

                case MSG_CNC_ERROR:
                    if (activity != null) {
                        activity.showCncErrorMessage();
                    }
                    break;
            }
        }
    }

    public void showActivateDefaultMessage() {

        // DEFAULT_ACTIVATE makes OK show the configuring progress and load the bundle.
        currentState = DialogState.DEFAULT_ACTIVATE;
        String title   = getString(R.string.entity_name);
        String message = String.format(
                getResources().getString(R.string.activation_notification),
                getResources().getString(R.string.entity_name));
        alertHelper.showOkAlert(title, message, false,
                MessageDialogFragment.MessageLevel.INFO);
    }


    public void showCncErrorMessage()
    {
        // For CNC_ERROR, onClickOk takes no further action.
        currentState = DialogState.CNC_ERROR;
        String title = getString(R.string.default_activation_err_title);
        String message = getString(R.string.ins_error_msg);
        alertHelper.showOkAlert(title, message, true, MessageDialogFragment.MessageLevel.ERROR);
    }

    public void showDefaultErrorMessage()
    {
        // The caller records INVALID_PACKAGE, so OK reaches onClickOk's default branch, which
        // finishes and moves the task back.
        String title   = getString(R.string.default_activation_err_title);
        String message = getString(R.string.client_package_corrupt);
        alertHelper.showOkAlert(title, message, false, MessageDialogFragment.MessageLevel.ERROR);
    }

    public void showNoInternetMessage() {
        // For NO_INTERNET, onClickOk takes no further action.
        currentState = DialogState.NO_INTERNET;
        String title = getString(R.string.client_conn_error);
        String message = getString(R.string.conn_error_msg);
        alertHelper.showOkAlert(title, message, true, MessageDialogFragment.MessageLevel.ERROR);

    }

    @Override
    public void onClickOk() {
        String title;
        String message;

        // LOADING and INVALID_PACKAGE have no case of their own and take the default branch.
        switch (currentState) {
            case DEFAULT_ACTIVATE:
                title = getString(R.string.client_configure_state);
                message = getString(R.string.client_configure_msg);
                alertHelper.showProgressMessage(title, message, false);
                loadBundle();
                break;

            case NO_INTERNET:
               break;

            case CNC_ERROR:
                break;

            case ROOTED_DEVICE:
                // Starts the home screen with CLEAR_TOP and then finishes this activity.
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startMain);
                finish();
                break;

            default:
                // The activity finishes and its task is moved to the background.
                finish();
                moveTaskToBack(true);
                break;
        }
    }

    public void showProvisionInProgress() {

        String message = getString(R.string.client_configure_msg);
        String title   = getString(R.string.client_configure_state);
        alertHelper.showOkAlert(title, message, false, MessageDialogFragment.MessageLevel.INFO);
    }

    /**
     * Which alert the screen showed last, read by onClickOk.
     */
    enum DialogState          {
        LOADING,
        INVALID_PACKAGE,
        DEFAULT_ACTIVATE,
        NO_INTERNET,
        CNC_ERROR,
        ROOTED_DEVICE
    }

    private ConnectionTester    connectionTester;
    private InfoPagerAdapter pagerAdapter;
    private final int firstPage = 1;
    private final int secondPage = 2;




    /**
     * Builds one TextView per info text on demand; the view itself is returned as the page key.
     */
    private class InfoPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return infoTexts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // An identity check works because instantiateItem returns the very view it added.
            return view == ((TextView)object);
        }

        @SuppressLint("NewApi")
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView text = new TextView(App.getContext());
            // Text size 18 is in scaled pixels, and the view is added at index 0 of the pager.
            text.setTypeface(FontCache.obtaintTypeface(App.getContext(), 4));
            text.setText(infoTexts[position]);
            text.setTextColor(getResources().getColor(R.color.pager_txt_color));
            text.setTextSize(18);
            text.setGravity(Gravity.CENTER_HORIZONTAL);
            ((ViewPager) container).addView(text, 0);
            return text;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((TextView)object);
        }
    }

}

/*
 * Shows the splash screen while provisioning runs, then moves on to the networks screen or to a
 * dialog. Two sources drive it: provisioning callbacks from the base class, and an inner handler
 * that checks the stored bundle state each time the activity resumes. The handler and the
 * callbacks share one dialog helper, so progress and error dialogs come from one place. When the
 * bundle is neither processing nor failed, the handler waits three seconds and then launches the
 * networks screen. Back presses are ignored, and confirming the message dialog sends the whole
 * task to the background.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.fendaTro.OpenMobile.App;
import com.fendaTro.OpenMobile.Ui.dialog.ActivationDialogHelper;
import com.fendaTro.OpenMobile.Ui.dialog.MessageDialogFragment;
import com.sollevel.events.OMProvisionEvent;

import app.provision.ProvisionManager;
import app.device.Logger2;

import de.telekom.gca.R;

import java.lang.ref.WeakReference;

public class SplashActivity extends BaseActivity implements MessageDialogFragment.OkListener
{

    /**
     * Created in onCreate and shared with the timeout handler, so both paths show their dialogs
     * through one helper.
     */
    private ActivationDialogHelper provisionDialogs;
    @SuppressWarnings("FieldCanBeLocal")
    private ProvisionTimeoutHandler timeoutHandler;


    /**
     * Left empty so the back key cannot leave the splash screen while provisioning is still
     * running.
     */
    @Override
    public void onBackPressed()
    {

    }

    @Override
    public void onClickOk()
    {
        // Moves the whole task to the background instead of finishing, so the activity stays in
        // place behind it.
        moveTaskToBack(true);
    }


    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        // Window features must be requested before any content is set, so both calls come before
        // super.onCreate and setContentView.
        setFullscreen();
        setNoTitle();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_activity);

        provisionDialogs = new ActivationDialogHelper(getSupportFragmentManager(), this);

        // sets up a timer to afford the splash screen sufficient visibility time.
        timeoutHandler = new ProvisionTimeoutHandler(this, provisionDialogs);

    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onPostResume()
    {
        super.onPostResume();

        // checks the provisioning state right away.
        timeoutHandler.sendEmptyMessage(0);
    }

    @Override
    public void onProvisionCallback(OMProvisionEvent event)
    {
        ProvisionManager.ProvisionState state = event.getOperationState();
        ProvisionManager.ProvisionResult result = event.getResult();

        Logger2.i("OM.SplashActivity", "state:", state, "result:", result);

        // Resource download switches to the loading dialog; completion picks a target by result;
        // any other state only reaches the base class.
        if (state == ProvisionManager.ProvisionState.DOWNLOADED_RESOURCES)
        {
            provisionDialogs.showLoadingProgress();
        } else if (state == ProvisionManager.ProvisionState.PROVISION_COMPLETED)
        {
            switch (result)
            {
                case SUCCESS:
                    super.launchNetworksActivity();
                    break;

                case NO_INTERNET_CONNECTION:
                    provisionDialogs.showNoConnectionMessage(false);
                    break;

                case FAILED:
                case ACTIVATION_ERROR:
                case INTERNAL_ERROR:
                    provisionDialogs.showInstallError();
                    break;
            }
        }

        // The base class always receives the event, after this screen has reacted to it.
        super.onProvisionCallback(event);
    }

    @Override
    protected void onResume()
    {
        // The flag from the base class is cleared before the base onResume runs, so that onResume
        // sees it as false.
        pendingRedirect = false;
        super.onResume();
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

    public void setNoTitle()
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Static with only a weak reference to the activity, so delayed messages do not keep a
     * destroyed activity in memory.
     */
    private static class ProvisionTimeoutHandler extends Handler
    {
        private final WeakReference<SplashActivity> activityRef;
        private ActivationDialogHelper dialogs;

        ProvisionTimeoutHandler(SplashActivity activity, ActivationDialogHelper dialogs)
        {
            this.activityRef = new WeakReference<SplashActivity>(activity);
            this.dialogs = dialogs;
        }

        @Override
        public void handleMessage(Message msg)
        {
            Logger2.i("OM.SplashActivity", "timeout elapsed");
            super.handleMessage(msg);
            Context context = App.getContext();
            // Message 1 is the delayed follow-up queued below; it launches the networks screen
            // only if the activity still exists.
            if (msg.what == 1)
            {
                Logger2.e("OM.SplashActivity", "finishing");
                if (activityRef.get() != null)
                {
                    activityRef.get().launchNetworksActivity();
                }
                return;
            }

            ProvisionManager provisionManager = ProvisionManager.getInstance(context);

            Logger2.e("OM.SplashActivity", "Status: " + provisionManager.getLastProvisionStatus());

            ProvisionManager.BundleState state = provisionManager.getBundleState();
            // PROCESSING shows the loading dialog and FAILED shows the install error, and neither
            // queues a follow-up; any other state posts message 1 after 3000 ms.
            if (state == ProvisionManager.BundleState.PROCESSING)
            {
                dialogs.showLoadingProgress();
            } else if (state == ProvisionManager.BundleState.FAILED)
            {
                dialogs.showInstallError();
            } else
            {
                sendEmptyMessageDelayed(1, 3000);
            }
        }
    }

}

/*
 * Shows the welcome screen that offers activation now or later. The activate button opens
 * ActivationActivity. The later button shows an exit dialog if provisioning or configuration is
 * already running; otherwise it shows a confirmation whose OK starts LoadDatabaseTask with this
 * activity as its callback. onTaskComplete then either finishes and opens the networks screen or
 * shows an error. progressDialog is shared across these steps and cleared in onPause and
 * onTaskComplete, and onResume closes the screen once the activation state reads 2.
 */
package com.fendaTro.OpenMobile.Ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.support.v7.app.ActionBar;

import app.core.AppServices;
import app.policy.ActivationState;
import app.provision.ProfileUtils;
import app.provision.ProvisionManager;

import com.fendaTro.OpenMobile.App;
import com.fendaTro.OpenMobile.TaskCallback;

import de.telekom.gca.R;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener,
        ActivityDialogController.ButtonListener, TaskCallback<Boolean> {


    private TextView urlTextView;
    private TextView welcomeMessageView;
    private TextView activateLaterTextView;
    /**
     * Created by showActivationProgress and reused by onClickOk for the configuring message;
     * onPause and onTaskComplete dismiss it and set it back to null.
     */
    ActivityDialogController progressDialog;
    private Button activateButton;
    private Button activateLaterButton;

    /**
     * Set in onCreate only for unbranded builds with the help link enabled; otherwise it stays
     * null.
     */
    String helpLinkUrl;
    /**
     * Defaults to true; the launching intent's task_to_back extra can turn off moving the task to
     * the background on Back.
     */
    private boolean taskToBack = true;

    private void showActivationProgress() {

        // The activity is passed as the button listener, so the dialog's buttons lead to onClickOk
        // and onClickCancel.
        progressDialog = new ActivityDialogController(this, this);
        progressDialog.showDialogWithButtons(
                getString(R.string.entity_name),
                String.format(
                        getResources().getString(R.string.activation_notification),
                        getResources().getString(R.string.entity_name)),
                true);

    }

    @Override
    public void onClick(View v) {

        if (v.equals(activateButton)) {
            AppServices.Logger2.ui("OM.WelcomeActivity", "activate");
            Intent intent = new Intent(this, ActivationActivity.class);
            startActivity(intent);
        }
        else if (v.equals(activateLaterButton)) {
            AppServices.Logger2.ui("OM.WelcomeActivity", "activate later");
            // While a provisioning or configuration run is in progress, only an informational
            // dialog with WelcomeExitListener on OK is shown and no new run starts.
            ProvisionManager.ProvisionStatus status = ProvisionManager.getInstance(getApplicationContext())
                    .getLastProvisionStatus();
            if (status == ProvisionManager.ProvisionStatus.STATUS_PROVISION_IN_PROGRESS ||
                    status == ProvisionManager.ProvisionStatus.STATUS_CONFIGURATION_IN_PROGRESS) {
                AppServices.Logger2.i("OM.WelcomeActivity", new Object[]{"Provisioning operation is in progress"});

                new AlertDialog.Builder(this)
                        .setMessage(R.string.client_configure_msg)
                        .setTitle(getResources().getString(R.string.client_configure_state))
                        .setPositiveButton(android.R.string.ok,
                                new WelcomeExitListener(this)).show();

            } else {
                showActivationProgress();
            }
        }
    }

    @Override
    public void onClickCancel() {
        progressDialog.dismiss();
    }

    @Override
    public void onClickOk() {
        ProvisionManager provisionManager = ProvisionManager.getInstance(getApplicationContext());
        // The same dialog is switched to the configuring message before the task starts, so it
        // stays up until onTaskComplete dismisses it.
        progressDialog.showDialog(getString(R.string.client_configure_state),
                getString(R.string.client_configure_msg));
        // This activity is the task's TaskCallback and the ProvisionManager is its input.
        new LoadDatabaseTask(this).execute(provisionManager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once and used both for the log line and for the help-link decision below.
        boolean isBranded = App.isBranded();
        if (!isBranded)
            AppServices.Logger2.i("OM.WelcomeActivity", new Object[]{"is an acme app"});
        setContentView(R.layout.welcome_activity);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.hide();

        Intent intent = getIntent();
        // Without an intent, the default of true is kept.
        if (intent != null)
            taskToBack = intent.getBooleanExtra("task_to_back", true);

        TextView activateText = (TextView)findViewById(R.id.activateText);
        urlTextView = (TextView)findViewById(R.id.urlText);
        // The help link is wired only when unbranded and the resource flag allows it; otherwise
        // the generic activation text is shown and the link view is hidden.
        if (!isBranded && getResources().getBoolean(R.bool.enable_activation_help_link)) {
            helpLinkUrl = getApplicationContext().getResources().getString(R.string.activation_help_link_url);
            urlTextView.setOnClickListener(new WelcomeLinkClickListener(this));
        }
        else {
            activateText.setText(R.string.activate_account_message);
            urlTextView.setVisibility(View.GONE);

        }

        activateButton      = (Button)findViewById(R.id.activateLabel);
        activateLaterButton = (Button)findViewById(R.id.activateLaterLabel);
        welcomeMessageView  = (TextView)findViewById(R.id.welcome_message);
        activateLaterTextView = (TextView)findViewById(R.id.activateLaterText);


        // Three layouts follow: with the default bundle, the later button gets this listener; with
        // neither the default bundle nor a non-empty profile, the later button, divider and later
        // text are removed from their parents; with a profile but no default bundle, they stay in
        // the layout but the button gets no listener.
        Boolean doProfilePresent = ProfileUtils.isNonEmptyProfilePresent(getApplicationContext());
        ActivationState activationState = ActivationState.getInstance(getApplicationContext());
        if (activationState.isDefaultBundle())
            activateLaterButton.setOnClickListener(this);
        else if (!doProfilePresent) {
            AppServices.Logger2.i("OM.WelcomeActivity", new Object[]{"Default view not shown"});
            ViewGroup group = (ViewGroup)activateLaterButton.getParent();
            group.removeView(activateLaterButton);

            ImageView lineView = (ImageView)findViewById(R.id.divider_line);
            group = (ViewGroup)lineView.getParent();
            group.removeView(lineView);

            TextView laterText = (TextView)findViewById(R.id.activateLaterText);
            group = (ViewGroup)laterText.getParent();
            group.removeView(laterText);
        }

        activateButton.setOnClickListener(this);

        TextView welcomeMessage = (TextView)findViewById(R.id.welcome_title);
        // Each of the three format strings receives the entity name as its only argument.
        String message = String.format(
                getResources().getString(R.string.welcome_title),
                getResources().getString(R.string.entity_name));
        welcomeMessage.setText(message);

        message = String.format(
                getResources().getString(R.string.welcome_message),
                getResources().getString(R.string.entity_name));
        welcomeMessageView.setText(message);

        message = String.format(
                getResources().getString(R.string.activate_later_message),
                getResources().getString(R.string.entity_name));
        // The field still refers to the view even when it was removed from the layout above, so
        // setting its text here does not fail.
        activateLaterTextView.setText(message);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first moves the whole task to the background when taskToBack is set; the key is
        // still passed to the superclass afterwards.
        if (taskToBack && keyCode == KeyEvent.KEYCODE_BACK) {
            boolean success = moveTaskToBack(true);
            AppServices.Logger2.i("OM.WelcomeActivity", new Object[]{"moveTaskToBack returned ", success});
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The open dialog is closed on pause and the field cleared, so a later onTaskComplete
        // finds null and skips its own dismissal.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivationState state = ActivationState.getInstance(getApplicationContext());
        // Only state 2 closes this screen here; any other value leaves it open.
        int currentState = state.getAppActivatedState();
        // already activated
        if (currentState == 2) {
            AppServices.Logger2.i("OM.WelcomeActivity", new Object[]{"finish()"});
            finish();
        }
    }

    @Override
    public void onTaskComplete(Boolean aResult) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // On true, this screen finishes before the networks screen is launched; on false, an error
        // alert with WelcomeDismissListener on OK is shown and the screen stays open.
        if (aResult) {
            finish();
            launchNetworksActivity();
        }
        else {
            String message = getString(R.string.client_package_corrupt);
            new AlertDialog.Builder(this)
                    .setMessage( message)
                    .setTitle(getResources().getString(R.string.default_activation_err_title))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.ok,
                            new WelcomeDismissListener(this)).show();
        }
    }
}

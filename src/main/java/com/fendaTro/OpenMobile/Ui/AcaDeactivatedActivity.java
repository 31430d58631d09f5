/*
 * Shows the screen for an account whose stored ACA UI state is DEACTIVATED, with a help button and
 * a need-help line built from UiUtil.getHelpAddress. On a first launch in any other state,
 * onCreate sends the user to StartActivity and finishes before any layout is set. The help button
 * is handled by AcaDeactivatedHelpClickListener, which is built with this activity, and
 * launchWelcomeActivity starts the welcome flow through WelcomeLauncher. Resuming clears
 * pendingRedirect and closes the ACA notification, and Back hides the task instead of finishing.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fendaTro.OpenMobile.App;
import com.fendaTro.OpenMobile.Ui.roboto.RobotoTextView;
import com.sollevel.aca.AcaMigrationManager;

import app.device.Logger2;
import app.policy.AcaStateStore;

import de.telekom.gca.R;

public class AcaDeactivatedActivity extends BaseActivity {

    /**
     * Application context, cached in onCreate and later passed to UiUtil.getHelpAddress.
     */
    Context appContext;
    private RobotoTextView needHelpView;
    private TextView titleView;
    private Button helpButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();

        // The stored value is an index into AcaUiState.values(). A stored 0 maps to the first
        // declared constant, and an index past the last constant throws here, before the redirect
        // check runs.
        AcaMigrationManager.AcaUiState acaState = AcaMigrationManager.AcaUiState.values()[AcaStateStore.getAcaUIState(appContext)];
        //If the app was not already running and the account is not deactivated, redirect to the Start Page.
        if (App.isFirstLaunch() && acaState!=AcaMigrationManager.AcaUiState.DEACTIVATED) {
            Intent startIntent = new Intent(this, StartActivity.class);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(startIntent);
            finish();
            // Without this return, the layout and view lookups below would still run on an
            // activity that is already finishing.
            return;
        }
        setTitle(R.string.aca_account_updates,false);
        setContentView(R.layout.aca_deactivated);

        helpButton = (Button) findViewById(R.id.btn_help_activate);
        helpButton.setOnClickListener(helpClickListener);
        titleView = (TextView) findViewById(R.id.aca_deactivate_title);
        titleView.setText(String.format(getString(R.string.aca_deactivate_title), getString(R.string.entity_name)));
        needHelpView = (RobotoTextView) findViewById(R.id.aca_need_help);
        needHelpView.setText(String.format(getString(R.string.aca_need_help), UiUtil.getHelpAddress(appContext)));
    }

    /**
     * This is a field initializer, so it runs at construction, before onCreate attaches the
     * listener to helpButton.
     */
    private View.OnClickListener helpClickListener = new AcaDeactivatedHelpClickListener(this);
    final void launchWelcomeActivity(){
        Logger2.i("OM.AcaDeactivatedActivity", "launch WelcomeActivityEx activity");
        new WelcomeLauncher().startActivity(this);
    }

    @Override
    protected void onResume() {
        // This is cleared before super.onResume, so BaseActivity's resume logic already sees it as
        // false.
        pendingRedirect = false;
        super.onResume();
        App app = (App)getApplicationContext();
        app.closeAcaNotification();
    }

    @Override
    public void onBackPressed() {
        // moveTaskToBack(true) keeps this activity alive in the background, so Back cannot return
        // to an earlier screen in the flow.
        moveTaskToBack(true);
    }
}

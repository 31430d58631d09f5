/*
 * Shows the confirmation screen for the SUCCEEDED ACA state, with a got-it button and a help line.
 * On a first launch in any other state, onCreate sends the user to StartActivity and finishes
 * before setting a layout. The button is handled by AcaSucceededClickListener, which is built with
 * this activity. launchNetworksActivity overrides the base version and starts NetworksActivity in
 * a fresh task. Resume clears pendingRedirect and closes the ACA notification, and Back hides the
 * task.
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

public class AcaSucceededActivity extends BaseActivity {

    /**
     * Application context, cached in onCreate and passed to UiUtil.getHelpAddress.
     */
    Context appContext;
    private Button gotItButton;
    private TextView successTitleView;
    private RobotoTextView needHelpView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();

        // The stored value is an index into AcaUiState.values(); an index past the last constant
        // throws here, before the check below.
        AcaMigrationManager.AcaUiState acaState = AcaMigrationManager.AcaUiState.values()[AcaStateStore.getAcaUIState(appContext)];
        //If the app was not already running and the migration has not succeeded, redirect to the Start Page.
        if (App.isFirstLaunch() && acaState!=AcaMigrationManager.AcaUiState.SUCCEEDED) {
            Intent startIntent = new Intent(this, StartActivity.class);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(startIntent);
            finish();
            // Without this return, the layout and listener setup would run on an activity that is
            // already finishing.
            return;
        }
        setTitle(R.string.aca_account_updates,false);
        setContentView(R.layout.aca_succeeded);

        gotItButton = (Button) findViewById(R.id.btn_got_it);
        gotItButton.setOnClickListener(gotItClickListener);

        successTitleView = (TextView) findViewById(R.id.aca_success_title);
        successTitleView.setText(String.format(getString(R.string.aca_success_title), getString(R.string.entity_name)));

        needHelpView = (RobotoTextView) findViewById(R.id.aca_need_help);
        needHelpView.setText(String.format(getString(R.string.aca_need_help), UiUtil.getHelpAddress(appContext)));
    }

    /**
     * Field initializer, so it exists before onCreate attaches it to gotItButton.
     */
    private View.OnClickListener gotItClickListener = new AcaSucceededClickListener(this);

    @Override
    protected void launchNetworksActivity(){
        Logger2.i("OM.AcaSucceededActivity", "launch networks activity");
        Intent networksIntent = new Intent(this,NetworksActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the existing task, so NetworksActivity becomes
        // its root and Back from it cannot return to the ACA screens.
        networksIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(networksIntent);
    }

    @Override
    protected void onResume() {
        // Cleared before super.onResume so BaseActivity's resume logic sees it as false.
        pendingRedirect = false;
        super.onResume();
        App app = (App)getApplicationContext();
        app.closeAcaNotification();
    }

    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }
}

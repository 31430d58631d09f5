/*
 * Shows the intro screen saying the authentication process was updated, with a continue button
 * handled by ContinueClickListener2, which is built with this activity. Unlike the other ACA
 * screens here, it sends every first launch to StartActivity, whatever the stored state. It keeps
 * the "domainList" extra it was started with, and launchEmailInputActivity forwards a list to
 * AcaEmailAddressInputActivity. A provision receiver lives from onCreate to onDestroy and closes
 * the screen once provisioning succeeds. Resume clears pendingRedirect and closes the ACA
 * notification, and Back hides the task.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fendaTro.OpenMobile.App;
import com.sollevel.events.OMProvisionEvent;

import app.device.Logger2;
import app.core.events.EventBus;
import app.core.subscriber.EventSubscriber;
import app.provision.ProvisionManager.ProvisionState;
import app.provision.ProvisionManager.ProvisionResult;

import de.telekom.gca.R;

import java.util.ArrayList;

public class AcaEmailVerificationStartActivity extends BaseActivity {
    private Context appContext;
    ArrayList<String> domainList;
    private TextView descriptionView;
    private TextView titleView;
    private ProvisionEventReceiver provisionReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //If the app was not already running, redirect to the Start Page.
        if (App.isFirstLaunch()) {
            Intent startIntent = new Intent(this, StartActivity.class);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(startIntent);
            finish();
            // After this return, provisionReceiver stays null, so the null check in onDestroy
            // skips the unsubscribe.
            return;
        }

        if (provisionReceiver != null) {
            EventBus.getInstance().unsubscribe(provisionReceiver);
        }
        provisionReceiver = new ProvisionEventReceiver();
        EventBus.getInstance().subscribe(OMProvisionEvent.class, provisionReceiver);
        appContext = getApplicationContext();

        setTitle(R.string.aca_account_updates,false);

        // Null when the extra is absent. launchEmailInputActivity accepts null and passes it on
        // unchanged.
        domainList = getIntent().getStringArrayListExtra("domainList");
        setContentView(R.layout.aca_email_verification_start);
        continueButton = (Button) findViewById(R.id.btn_continue);
        continueButton.setOnClickListener(continueClickListener);

        titleView = (TextView) findViewById(R.id.aca_auth_process_updated_title);
        titleView.setText(String.format(getString(R.string.aca_auth_process_updated_title), getString(R.string.entity_name)));

        descriptionView = (TextView)findViewById(R.id.aca_auth_process_updated_description);

        // entity_name is passed twice to fill two placeholders in the format string. Supplying
        // fewer arguments than placeholders would throw MissingFormatArgumentException.
        descriptionView.setText(String.format(getString(R.string.aca_auth_process_updated_description), getResources().getString(R.string.entity_name), getResources().getString(R.string.entity_name)));

    }

    /**
     * A null list is stored as a null extra, so the input screen then shows its free-form email
     * field. With FLAG_ACTIVITY_CLEAR_TOP, if an AcaEmailAddressInputActivity is already in this
     * task, the activities above it are cleared.
     */
    final void launchEmailInputActivity(ArrayList<String> domainList){
        Logger2.i("OM.AcaEmailVerificationStartActivity", "launchEmailInputActivity");
        if (domainList != null) {
            Logger2.i("OM.AcaEmailVerificationStartActivity", "domainList = ", domainList.toString());
        }
        Intent intent = new Intent(appContext, AcaEmailAddressInputActivity.class);
        intent.putStringArrayListExtra("domainList", domainList);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    /**
     * Field initializer, so it exists before onCreate attaches it to continueButton.
     */
    private View.OnClickListener continueClickListener = new ContinueClickListener2(this);

    @Override
    protected void onDestroy() {
        if (provisionReceiver != null) {
            EventBus.getInstance().unsubscribe(provisionReceiver);
            provisionReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        pendingRedirect = false;
        super.onResume();
        App app = (App)getApplicationContext();
        app.closeAcaNotification();
    }

    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    /**
     * Declared after its first use in the source, which is fine because it is only assigned in
     * onCreate.
     */
    private Button continueButton;

    /**
     * Closes the screen only on PROVISION_COMPLETED with SUCCESS; other provision events do
     * nothing.
     */
    private class ProvisionEventReceiver extends EventSubscriber<OMProvisionEvent> {
        public void onEvent(OMProvisionEvent event) {
            if(event.getOperationState() == ProvisionState.PROVISION_COMPLETED
                    && event.getResult() == ProvisionResult.SUCCESS){
                Logger2.i("OM.AcaEmailVerificationStartActivity", "Received provision success, finishing the email verfication start activity");
                finish();
            }
        }
    }
}

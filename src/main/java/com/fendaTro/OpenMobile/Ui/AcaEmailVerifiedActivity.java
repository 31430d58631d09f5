/*
 * Shows the pending screen for the EMAIL_VERIFIED ACA state, with a description, a help line and
 * two link-styled actions. On a first launch in any other state, onCreate redirects to
 * StartActivity and finishes. The "try again" view is handled by AcaEmailVerifiedClickListener and
 * the "tap here" view by AcaActivationCodeClickListener, and both listeners are built with this
 * activity. launchEmailInputActivity reopens email entry with the domain list this screen
 * received, and launchCodeValidationActivity opens ActivationCodeVerificationActivity. A provision
 * receiver, registered after the redirect check, closes the screen once provisioning succeeds.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.WindowManager;
import android.widget.TextView;

import com.fendaTro.OpenMobile.App;
import com.fendaTro.OpenMobile.Ui.roboto.RobotoTextView;
import com.sollevel.aca.AcaMigrationManager;
import com.sollevel.events.OMProvisionEvent;

import app.device.Logger2;
import app.policy.AcaStateStore;
import app.core.events.EventBus;
import app.core.subscriber.EventSubscriber;
import app.provision.ProvisionManager.ProvisionState;
import app.provision.ProvisionManager.ProvisionResult;

import de.telekom.gca.R;

import java.util.ArrayList;

public class AcaEmailVerifiedActivity extends BaseActivity {

    private TextView descriptionView;
    private TextView tryAgainView;
    private TextView tapHereView;
    ArrayList<String> domainList;
    // need help for pending
    private RobotoTextView needHelpView;
    private ProvisionEventReceiver provisionReceiver;


    /**
     * Application context, cached in onCreate and used for the launch intents and the help
     * address.
     */
    Context appContext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        // The stored value is an index into AcaUiState.values(); an index past the last constant
        // throws here, before the redirect check.
        AcaMigrationManager.AcaUiState acaState = AcaMigrationManager.AcaUiState.values()[AcaStateStore.getAcaUIState(appContext)];
        //If the app was not already running and the email is not verified, redirect to the Start Page.
        if (App.isFirstLaunch() && acaState!=AcaMigrationManager.AcaUiState.EMAIL_VERIFIED) {
            Intent startIntent = new Intent(this, StartActivity.class);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(startIntent);
            finish();
            return;
        }
        // The receiver is subscribed only after the redirect check, so a redirected instance has
        // nothing to unsubscribe in onDestroy.
        if (provisionReceiver != null) {
            EventBus.getInstance().unsubscribe(provisionReceiver);
        }
        provisionReceiver = new ProvisionEventReceiver();
        EventBus.getInstance().subscribe(OMProvisionEvent.class, provisionReceiver);
        setTitle(R.string.aca_account_updates, false);
        show(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // May be null; it is kept so launchEmailInputActivity can forward the same list later.
        domainList = getIntent().getStringArrayListExtra("domainList");

        setContentView(R.layout.aca_email_verified);

        tryAgainView = (TextView)findViewById(R.id.try_again);
        // The empty-href anchor only gives the text a link style. No movement method is set, so
        // the tap is handled by the OnClickListener on the view, not by the anchor.
        tryAgainView.setText(Html.fromHtml("<a href=>" + getString(R.string.aca_email_not_received_try_again) + "</a>"));
        tryAgainView.setOnClickListener(new AcaEmailVerifiedClickListener(this));

        tapHereView = (TextView)findViewById(R.id.tap_here);
        tapHereView.setText(Html.fromHtml("<a href=>" + getString(R.string.aca_enter_activation_code_tap_here) + "</a>"));
        tapHereView.setOnClickListener(new AcaActivationCodeClickListener(this));

        descriptionView = (TextView)findViewById(R.id.aca_pending_description);
        String bodyPendingView = String.format(getString(R.string.aca_pending_description), getString(R.string.entity_name));
        descriptionView.setText(bodyPendingView);

        needHelpView = (RobotoTextView) findViewById(R.id.aca_need_help);
        needHelpView.setText(String.format(getString(R.string.aca_need_help), UiUtil.getHelpAddress(appContext)));

    }

    /**
     * A null list is forwarded as a null extra, which makes the input screen show its free-form
     * email field. CLEAR_TOP clears any activities above an existing input screen in this task.
     */
    final void launchEmailInputActivity(ArrayList<String> domainList){
        Logger2.i("OM.AcaEmailVerifiedActivity", "launchEmailInputActivity");
        if (domainList != null) {
            Logger2.i("OM.AcaEmailVerifiedActivity", "domainList = ", domainList.toString());
        }
        Intent intent = new Intent(appContext, AcaEmailAddressInputActivity.class);
        intent.putStringArrayListExtra("domainList", domainList);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * With CLEAR_TOP, an ActivationCodeVerificationActivity already in the task has everything
     * above it cleared rather than having a second copy stacked on top.
     */
    final void launchCodeValidationActivity(){
        Intent codeValidationStartIntent = new Intent(appContext,ActivationCodeVerificationActivity.class);
        codeValidationStartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(codeValidationStartIntent);
    }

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
        // Keeps this activity alive in the background, so Back cannot leave the pending step.
        moveTaskToBack(true);
    }

    /**
     * Finishes only on PROVISION_COMPLETED together with SUCCESS; all other provision events are
     * ignored.
     */
    private class ProvisionEventReceiver extends EventSubscriber<OMProvisionEvent> {
        public void onEvent(OMProvisionEvent event) {
            if (event.getOperationState() == ProvisionState.PROVISION_COMPLETED
                    && event.getResult() == ProvisionResult.SUCCESS) {
                Logger2.i("OM.AcaEmailVerifiedActivity", "Received provision success, finishing the email verified activity");
                finish();
            }
        }
    }
}

/*
 * Screen where the user types either a numeric profile ID or an activation code and taps verify.
 * onClick trims the input and routes it. Blank input shows a dialog. All-digit input shows a "more
 * data" dialog whose dismiss listener receives the input. Anything else opens ActivationBrowser
 * with the code in its data URI. Both navigation paths hide the keyboard and finish this screen.
 * The screen also closes itself when a provision-success event arrives on the event bus
 * (subscribed in onCreate, dropped in onDestroy), or when onResume finds the app already
 * activated. Back while the stored ACA UI state is enter-activation-code rolls that state back to
 * email-verified.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.fendaTro.OpenMobile.Ui.notification.NotificationBuilder;
import com.fendaTro.OpenMobile.Ui.notification.NotificationButton;
import com.fendaTro.OpenMobile.Ui.notification.NotificationId;
import com.fendaTro.OpenMobile.Ui.notification.NotificationMessage;
import com.fendaTro.OpenMobile.Ui.notification.NotificationStyle;
import com.fendaTro.OpenMobile.Ui.notification.NotificationsManager;
import com.sollevel.aca.AcaMigrationManager;
import com.sollevel.events.OMButtonTappedEvent;
import com.sollevel.events.OMProvisionEvent;

import app.core.events.EventBus;
import app.provision.ProvisionManager.ProvisionResult;
import app.provision.ProvisionManager.ProvisionState;
import app.policy.AcaStateStore;
import app.policy.ActivationState;
import app.core.subscriber.EventSubscriber;
import sdk.core.util.Logger;
import app.device.StringUtils;

import de.telekom.gca.R;

public class ActivationCodeVerificationActivity extends BaseActivity implements View.OnClickListener
{
    EditText codeInput;

    Button verifyButton;

    private ProvisionEventSubscriber provisionListener;

    /**
     * Being an inner class lets finish() act on this activity. Only a completed provision with a
     * SUCCESS result closes the screen; other states and results are ignored and the screen stays
     * open.
     */
    private class ProvisionEventSubscriber extends EventSubscriber<OMProvisionEvent>
    {
        @Override
        public void onEvent(OMProvisionEvent event)
        {
            if (event.getOperationState() == ProvisionState.PROVISION_COMPLETED
                    && event.getResult() == ProvisionResult.SUCCESS)
            {
                Logger.i("ActivationCodeVerificationActivity", new Object[]{"Received provision success, finishing the activation code input screen"});
                finish();
            }
        }
    }

    /**
     * Single Accept button and a null dismiss listener, so tapping OK only closes the dialog and
     * the user stays on the input screen.
     */
    private void showBlankCodeDialog()
    {
        NotificationBuilder alertBuilder = new NotificationBuilder(new NotificationId("profile_ID_activation_code_blank"), NotificationStyle.Dialog);
        alertBuilder.addMessage(new NotificationMessage(R.string.profile_id_or_activation_code_blank, new Object[0]));
        alertBuilder.addButton(new NotificationButton(NotificationButton.ButtonType.Accept, R.string.Ok));
        NotificationsManager.getInstance().postNotification(alertBuilder, null);
    }

    /**
     * Null or empty gives false; otherwise true only when every character is a digit. For example
     * "123456" is true, while "12a4" and "12 34" are false. The caller trims before calling.
     */
    private boolean isProfileId(String input)
    {
        if (!StringUtils.isNullOrEmpty(input))
        {
            return input.matches("[0-9]+");
        }

        return false;
    }

    /**
     * CLEAR_TOP brings an existing ActivationActivity in the task to the front and clears anything
     * above it. The profile ID travels under the "profile_id" extra, and finishing removes this
     * screen from the back stack.
     */
    final void openActivationActivity(String profileId)
    {
        hideKeyboard();

        // bring activation activity to top
        Intent intent = new Intent(this, ActivationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("profile_id", profileId);
        startActivity(intent);  // start new activation activity with profile ID
        finish();   // finish this profile ID activity
    }

    /**
     * The code reaches ActivationBrowser as the "code" query parameter of the intent's data URI.
     * CLEAR_TOP reuses an existing browser instance in the task, and finish removes this screen.
     */
    private void openActivationBrowser(String activationCode)
    {
        hideKeyboard();

        // start new native activation browser sending along activation code
        Intent activationBrowserIntent = new Intent(this, ActivationBrowser.class);
        activationBrowserIntent.setData(Uri.parse("clientx://dyncred?code=" + activationCode));
        activationBrowserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(activationBrowserIntent);
        finish();
    }
    
    /**
     * Every non-numeric input ends up here, and all of it is sent to the activation browser.
     */
    private void routeActivationCode(String activationCode)
    {
        openActivationBrowser(activationCode);
    }
    
  	/**
  	 * When the Continue button dismisses the dialog, CodeVerificationDismissListener gets this
  	 * activity and the entered profile ID and decides what happens next.
  	 */
  	private void showMoreDataDialog(String input)
    {
        NotificationBuilder alertBuilder = new NotificationBuilder(new NotificationId("profile_ID_need_more_data"), NotificationStyle.Dialog);
        alertBuilder.addMessage(new NotificationMessage(R.string.profile_id_require_more_info, new Object[0]));
        alertBuilder.addButton(new NotificationButton(NotificationButton.ButtonType.Accept, R.string.strContinue));

        NotificationsManager.getInstance().postNotification(alertBuilder, new CodeVerificationDismissListener(this, input));
    }

    /**
     * getCurrentFocus can be null when no view holds focus; in that case nothing is hidden, and
     * the guard avoids a NullPointerException.
     */
    private void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null)
        {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onBackPressed()
    {
        // The store holds an int ordinal that is mapped back through values(). It must be a valid
        // AcaUiState ordinal, or the array lookup throws. Only ENTER_ACTIVATION_CODE is rewritten;
        // any other state is left unchanged before the normal back handling runs.
        AcaMigrationManager.AcaUiState curAcaUiState = AcaMigrationManager.AcaUiState.values()[AcaStateStore.getAcaUIState(getApplicationContext())];
        if(curAcaUiState == AcaMigrationManager.AcaUiState.ENTER_ACTIVATION_CODE)
        {
            // allow to go back while in Activation code state, and return to the last successful state (i.e. email verified state)
            AcaStateStore.setAcaUIState(getApplicationContext(), AcaMigrationManager.AcaUiState.EMAIL_VERIFIED.ordinal());
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view)
    {
        // BROADCAST BUTTON TAPPED EVENT
        EventBus.getInstance().broadcast(new OMButtonTappedEvent(OMButtonTappedEvent.ButtonAction.VERIFY_NOW_BUTTON));

        if (view != null)
        {
            // VERIFY NOW BUTTON
            if (view.getId() == R.id.btnVerifyNow)
            {
                String input = codeInput.getText().toString();
                if (input != null)
                {
                    // Trimming makes " 1234 " count as profile ID "1234". Whitespace-only input
                    // becomes empty and leads to the blank-code dialog.
                    input = input.trim();
                }

                if (!StringUtils.isNullOrEmpty(input))
                {
                    if (isProfileId(input))
                    {
                        Logger.ui("ActivationCodeVerificationActivity", "user has entered profile id");
                        showMoreDataDialog(input);
                    }
                    else
                    {
                        Logger.ui("ActivationCodeVerificationActivity", "user has entered activation code");
                        routeActivationCode(input);
                    }
                }
                else
                {
                    showBlankCodeDialog();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activationcode_verification_activity);

        codeInput = (EditText) findViewById(R.id.profileid_activationcode_edit);
        verifyButton = (Button) findViewById(R.id.btnVerifyNow);

        verifyButton.setOnClickListener(this);

        // Re-subscribing only after unsubscribing any existing subscriber keeps this activity from
        // being registered on the bus twice.
        if (provisionListener != null)
        {
            EventBus.getInstance().unsubscribe(provisionListener);
        }

        provisionListener = new ProvisionEventSubscriber();

        EventBus.getInstance().subscribe(OMProvisionEvent.class, provisionListener);
    }

    @Override
    protected void onDestroy()
    {
        if (provisionListener != null)
        {
            // Nulling after unsubscribing ensures that a second call does nothing. It also stops
            // the bus from keeping the destroyed activity reachable through the inner subscriber.
            EventBus.getInstance().unsubscribe(provisionListener);
            provisionListener = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // 2 is the activated state
        if (2 == ActivationState.getInstance(getApplicationContext()).getAppActivatedState())
        {
            Logger.ui("ActivationCodeVerificationActivity", "Activated Client, calling finish from onResume");
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }
}

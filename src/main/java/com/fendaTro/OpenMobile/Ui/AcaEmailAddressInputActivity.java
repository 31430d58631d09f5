/*
 * Collects the address used for account email verification and reacts to the reply. The address is
 * either typed freely or built from a username plus a domain picked from a list. onCreate
 * subscribes two EventBus receivers, one for send-email responses and one that closes the screen
 * once provisioning succeeds, and onDestroy unsubscribes both. A non-empty "domainList" extra
 * switches the layout from the plain email field to a domain spinner. A reply reaches the screen
 * live through SendEmailResponseReceiver, or, while responseConsumed is false, is read from
 * AcaMigrationManager on resume. Both paths stop any running progress and timer and then route the
 * reply through handleSendEmailResponse.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendaTro.OpenMobile.App;
import com.fendaTro.OpenMobile.Ui.dialog.AcaMigrationDialogHelper;
import com.sollevel.aca.AcaMigrationManager;
import com.sollevel.events.OMAcaMigrationResponseEvent;
import com.sollevel.events.OMProvisionEvent;

import app.device.Logger2;
import app.wifi.manager.ConnectionManager;
import app.wifi.mds.MdsConnectionHelper;
import app.core.events.EventBus;
import app.core.subscriber.EventSubscriber;
import app.provision.ProvisionManager.ProvisionState;
import app.provision.ProvisionManager.ProvisionResult;

import de.telekom.gca.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AcaEmailAddressInputActivity extends BaseActivity {


    private TextView descriptionView;
    private TextView atSymbolView;
    private ProvisionEventReceiver provisionReceiver;
    /**
     * Created in onCreate; resetVerification and VerificationTimer.onFinish both use it, so
     * neither may run before onCreate.
     */
    AcaMigrationDialogHelper verificationDialogs;
    /**
     * Null whenever no countdown is running; resetVerification cancels it and sets it back to
     * null.
     */
    VerificationTimer verificationTimer;
    private SendEmailResponseReceiver responseReceiver;
    private AcaMigrationManager.MigrationResponse sendEmailResponse;


    EditText emailEdit;
    EditText usernameEdit;
    private Button verifyButton;
    ArrayList<String> domainList;
    String selectedDomain;
    /**
     * Cleared by resetVerification and by the timer's onFinish. The response handlers only tear
     * down the progress dialog and timer while this is true.
     */
    boolean verifying = false;
    /**
     * Starts true, so onResume reads no stored reply until something sets this to false. Both
     * response paths set it back to true.
     */
    boolean responseConsumed = true;
    private Spinner domainSpinner;




    /**
     * Cancelling and dropping the timer keeps its onFinish from later showing a failure dialog on
     * top of the real result. Calling this with no timer is fine because of the null check.
     */
    private void resetVerification(){
        verificationDialogs.dismissVerificationProgress();
        verifying = false;
        if(verificationTimer !=null) {
            verificationTimer.cancel();
            verificationTimer = null;
        }
    }

    /**
     * EMAIL_SENT closes the screen. HTTPINTERFACE_ERRORS and INVALID_EMAIL_COMPANY_NOT_FOUND share
     * the generic failure dialog, and VALID_EMAIL_FAVORITE_PROFILE_NOT_FOUND gets its own dialog.
     * Any other value, INIT included, leaves the screen as it is.
     */
    private void handleSendEmailResponse(AcaMigrationManager.MigrationResponse response){
        switch(response){
            case EMAIL_SENT:
                this.finish();
                break;
            case HTTPINTERFACE_ERRORS:
            case INVALID_EMAIL_COMPANY_NOT_FOUND:
                verificationDialogs.showEmailVerificationFailedError();
                break;
            case VALID_EMAIL_FAVORITE_PROFILE_NOT_FOUND:
                verificationDialogs.showFavProfileNotFoundError();
                break;
            default:
                break;

        }
    }

    // Gives the click listener access to the private email check
    static boolean validateEmail(AcaEmailAddressInputActivity activity, String email) {
        return activity.isValidEmail(email);
    }

    //--ValidateRegEx--
    final public Pattern emailPattern = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

    private boolean isValidEmail(String email){

        Matcher matcher = emailPattern.matcher(email);
        return matcher.matches();
    }

    /**
     * The window token comes from the focused view, so nothing is hidden when no view has focus.
     * HIDE_NOT_ALWAYS leaves a keyboard open if it was opened with SHOW_FORCED.
     */
    final void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if(getCurrentFocus()!=null){
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    /**
     * True if either the connection manager or the MDS helper reports a connection.
     */
    final boolean isConnected(){
        return ConnectionManager.getsInstance(getApplicationContext()).isConnected()
                || MdsConnectionHelper.isMdsConnected(getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both subscriptions last from onCreate to onDestroy, so a reply posted while this screen
        // is in the background still reaches responseReceiver.
        EventBus eventBus = EventBus.getInstance();

        responseReceiver = new SendEmailResponseReceiver();
        eventBus.subscribe(OMAcaMigrationResponseEvent.class, responseReceiver);

        if (provisionReceiver != null) {
            EventBus.getInstance().unsubscribe(provisionReceiver);
        }
        provisionReceiver = new ProvisionEventReceiver();
        EventBus.getInstance().subscribe(OMProvisionEvent.class, provisionReceiver);

        setTitle(R.string.aca_account_updates,false);
        verificationDialogs = new AcaMigrationDialogHelper(getSupportFragmentManager(),this);

        // getStringArrayListExtra returns null when the extra is absent, and the check at the
        // layout branch below handles that case.
        domainList = getIntent().getStringArrayListExtra("domainList");




        setContentView(R.layout.aca_emailaddress_input_activity);

        emailEdit = (EditText)findViewById(R.id.aca_emailid_edit);
        usernameEdit = (EditText)findViewById(R.id.aca_username_edit);
        atSymbolView = (TextView)findViewById(R.id.aca_at_symbol);
        atSymbolView.setText("@");
        descriptionView = (TextView)findViewById(R.id.aca_email_description);
        String body = String.format(getString(R.string.aca_email_description), getString(R.string.entity_name));
        descriptionView.setText(body);


        verifyButton = (Button) findViewById(R.id.btn_verify);
        verifyButton.setOnClickListener(verifyClickListener);





        // A null list and an empty list both take the else branch, which hides the domain list
        // layout and shows the free-form email field.
        if(domainList!=null && domainList.size()>0 ){
            emailEdit.setVisibility(View.GONE);
            // create an array  with spinner items
            domainSpinner = (Spinner) findViewById(R.id.aca_domainList);

            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, domainList);

            arrayAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            domainSpinner.setAdapter(arrayAdapter);

            // Selection changes go to AcaEmailDomainSelectedListener, which is built with this
            // activity.
            domainSpinner.setOnItemSelectedListener(new AcaEmailDomainSelectedListener(this));
        }else{
            LinearLayout listLayout = (LinearLayout) findViewById(R.id.aca_domain_list_layout);
            listLayout.setVisibility(View.GONE);
            emailEdit.setVisibility(View.VISIBLE);
        }

    }




    @Override
    protected void onDestroy() {
        // Each receiver is unsubscribed and set to null, so the bus no longer holds a reference to
        // a destroyed activity.
        if (responseReceiver != null) {
            EventBus.getInstance().unsubscribe(responseReceiver);
            responseReceiver = null;
        }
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

        // responseConsumed is set to true before the reply is handled, so a second resume does not
        // replay the same stored reply.
        if (!responseConsumed) {
            sendEmailResponse = AcaMigrationManager.getInstance(app).getLastAcaSendEmailResponse();
            responseConsumed = true;
            Logger2.i("OM.AcaEmailAddressInputActivity", "mAcaMigrationResponse=", sendEmailResponse);
            if (sendEmailResponse != null) {
                // An INIT reply leaves the progress dialog and timer running. Any other reply that
                // arrives while verifying tears them down first.
                if(verifying && sendEmailResponse != AcaMigrationManager.MigrationResponse.INIT)
                    resetVerification();

                handleSendEmailResponse(sendEmailResponse);
            }
        }
    }

    /**
     * Field initializer, so it exists before onCreate attaches it to verifyButton.
     */
    private View.OnClickListener verifyClickListener = new AcaEmailVerifyClickListener(this);

    /**
     * Finishes only when both the state is PROVISION_COMPLETED and the result is SUCCESS; every
     * other provision event is ignored.
     */
    private class ProvisionEventReceiver extends EventSubscriber<OMProvisionEvent>{
        public void onEvent(OMProvisionEvent event) {
            if(event.getOperationState() == ProvisionState.PROVISION_COMPLETED
                    && event.getResult() == ProvisionResult.SUCCESS){
                Logger2.i("OM.AcaEmailAddressInputActivity", "Received provision success, finishing the email address input activity");
                finish();
            }
        }
    }


    /**
     * Mirrors the onResume path, but takes the reply directly from the event instead of from
     * AcaMigrationManager.
     */
    private class SendEmailResponseReceiver extends EventSubscriber<OMAcaMigrationResponseEvent>{
        public void onEvent(OMAcaMigrationResponseEvent event) {
            if (event != null) {
                sendEmailResponse = event.getAcaMigrationResponse();
                responseConsumed = true;
                Logger2.i("OM.AcaEmailAddressInputActivity", "AcaSendEmailResponseEventReceiver mAcaMigrationResponse=", sendEmailResponse);
                if (sendEmailResponse != null) {

                    if(verifying && sendEmailResponse != AcaMigrationManager.MigrationResponse.INIT)
                        resetVerification();

                    handleSendEmailResponse(sendEmailResponse);
                }
            }
        }

    }


    /**
     * Acts as a timeout. If no reply cancels it through resetVerification before it runs out,
     * onFinish dismisses the progress dialog and shows the failure dialog. onTick is left empty
     * because only the end of the countdown matters.
     */
    class VerificationTimer extends CountDownTimer {

        VerificationTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            verificationDialogs.dismissVerificationProgress();
            verifying = false;
            verificationDialogs.showEmailVerificationFailedError();
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }
}

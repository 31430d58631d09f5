/*
 * Maps each activation and provisioning outcome to a ready-made dialog: an OK alert at INFO or
 * ERROR level, a spinner progress dialog, or the invalid-PIN dialog with its optional Activate
 * later button. Each method resolves title and message from string resources through the stored
 * context and hands them to the DialogHelper base, which replaces whatever dialog it showed
 * before. Only showRegistrationSuccess makes its alert cancelable; every other alert and both
 * progress dialogs pass false, so back presses and outside taps do not close them.
 */
package com.fendaTro.OpenMobile.Ui.dialog;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import de.telekom.gca.R;

public class ActivationDialogHelper extends DialogHelper {
    private Context context;

    public ActivationDialogHelper(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.context = context;
    }

    public void showActivateLaterMessage() {
        // String.format puts the entity name string into the placeholder of the notification text;
        // the title is left empty.
        showOkAlert("", String.format(context.getResources().getString(R.string.activation_notification), context.getResources().getString(R.string.entity_name)),false, MessageDialogFragment.MessageLevel.INFO);
    }

    public void showAlreadyActivated() {
        // Same pattern as above: the entity name fills the placeholder of the already-activated
        // text.
        showOkAlert("", String.format(context.getResources().getString(R.string.client_already_activated),context.getResources().getString(R.string.entity_name)),false, MessageDialogFragment.MessageLevel.INFO);
    }

    public void showCorruptPackage() {
        showOkAlert("", String.format(context.getResources().getString(R.string.client_package_corrupt),context.getResources().getString(R.string.entity_name)),false, MessageDialogFragment.MessageLevel.ERROR);
    }

    public void showInstallError() {
        showOkAlert(context.getString(R.string.client_install_error), context.getString(R.string.ins_error_msg),false, MessageDialogFragment.MessageLevel.ERROR);
    }

    public void showInvalidEmailError(boolean showActivateLater) {
        // showActivateLater decides whether the invalid-PIN dialog keeps its Activate later
        // button; false removes it from the layout.
        showInvalidPinAlert(context.getString(R.string.client_actv_error), context.getString(R.string.client_auth_invalid_email_error), showActivateLater);
    }

    public void showInvalidParamError() {
        showOkAlert(context.getString(R.string.client_actv_error), context.getString(R.string.provision_parameters_err_msg),false, MessageDialogFragment.MessageLevel.ERROR);
    }

    public void showInvalidPinAlertForUrlActivation() {
        // URL activation gets a plain OK alert with a link-specific message, not the invalid-PIN
        // dialog with Try again.
        showOkAlert(context.getString(R.string.client_actv_error), context.getString(R.string.activation_link_err_msg),false, MessageDialogFragment.MessageLevel.ERROR);
    }

    public void showInvalidProfilePinError(boolean showActivateLater) {
        showInvalidPinAlert(context.getString(R.string.client_actv_error), context.getString(R.string.invalid_Profile_Pin), showActivateLater);
    }

    public void showLoadingProgress() {
        // Same title and message as showProvisionBusy, but shown as a spinner instead of an INFO
        // alert.
        showProgressMessage(context.getString(R.string.client_configure_state), context.getString(R.string.client_configure_msg),false);
    }

    public void showNoConnectionMessage(boolean activationViaUrl) {
        String title = context.getString(R.string.client_conn_error);
        // activationViaUrl only switches the message text; the title stays the generic connection
        // error in both cases.
        String message = activationViaUrl?
                context.getString(R.string.activation_link_connection_err_msg) :
                context.getString(R.string.conn_error_msg);
        showOkAlert(title, message, false, MessageDialogFragment.MessageLevel.ERROR);
    }

    public void showProvisionBusy() {
        showOkAlert(context.getString(R.string.client_configure_state), context.getString(R.string.client_configure_msg),false, MessageDialogFragment.MessageLevel.INFO);
    }

    public void showProvisionProgress() {
        showProgressMessage(context.getString(R.string.client_activation), context.getString(R.string.client_auth_init_state),false);
    }

    public void showRegistrationSuccess() {
        // The one alert in this helper passed isCancelable true, so the user can close it with
        // back or an outside tap.
        showOkAlert(context.getString(R.string.client_activation), context.getString(R.string.acc_service_successful),true, MessageDialogFragment.MessageLevel.INFO);
    }

    public void showServerError() {
        showOkAlert(context.getString(R.string.default_activation_err_title), context.getString(R.string.default_activation_err_msg),false, MessageDialogFragment.MessageLevel.ERROR);
    }
}

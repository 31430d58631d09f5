/*
 * Asks for a Wi-Fi network key, uses the SSID as the title, and reports OK or Cancel to the host
 * activity, which must implement WiFiKeyListener. After newInstance, setInfo must supply ssid and
 * secure before the dialog is built, because the title and the values passed back come from those
 * fields. buildDialog inflates the layout and wires the key field, the buttons and the Show
 * password box to this fragment, which acts as both text watcher and click handler. OK stays
 * disabled while the key is empty. The Show password choice is stored in a static field, so it
 * carries over to every later instance.
 */
package com.fendaTro.OpenMobile.Ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import app.device.StringUtils;

import de.telekom.gca.R;

public class WiFiKeyDialogFragment extends MessageDialogFragment implements TextWatcher,
        View.OnKeyListener, View.OnClickListener {
    private static boolean showPassword = false; // state of the Show password CheckBox

    /**
     * Set in onAttach and cleared in onDestroyView.
     */
    private WiFiKeyListener listener;
    private String ssid;
    private EditText keyField;
    /**
     * Not used to build the dialog; it is only handed back to the listener on OK.
     */
    private boolean secure;
    private Button okButton;
    private Button cancelButton;
    private CheckBox showPasswordBox;

    private Dialog buildDialog() {
        Activity activity = getActivity();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater layoutInflater = activity.getLayoutInflater();

        View content = layoutInflater.inflate(R.layout.wifi_key_activity,
                null);

        // the AlertDialog takes as input a View. The child views of this view
        // describe the behavior desired. This layout will be the whole dialog.
        if (content != null) {
            dialogBuilder.setView(content);
            keyField = (EditText) content.findViewById(R.id.WiFiKeyID);
            // Applies the stored Show password state to the key field before the user sees it.
            applyPasswordTransformation();
            keyField.setInputType(524288);
            keyField.addTextChangedListener(this);

            okButton = (Button) content.findViewById(R.id.btnWiFiKeyOk);
            // The key is empty on a freshly inflated field unless the layout supplies text, so OK
            // normally starts disabled; afterTextChanged then keeps it in step.
            if (StringUtils.isNullOrEmpty(getWiFiKey())) {
                okButton.setEnabled(false);
            } else {
                okButton.setEnabled(true);
            }
            cancelButton = (Button) content.findViewById(R.id.btnWiFiKeyCancel);
            showPasswordBox = (CheckBox) content.findViewById(R.id.show_passwd_lbl);
            showPasswordBox.setOnClickListener(this);

            // setChecked does not fire the click listener, so this only syncs the box with the
            // transformation applied above.
            showPasswordBox.setChecked(showPassword);

            okButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
        }

        if (!StringUtils.isNullOrEmpty(ssid))
            dialogBuilder.setTitle(ssid);

        AlertDialog dialog = dialogBuilder.create();
        // Taps outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    private void applyPasswordTransformation() {
        // un-mask the key
        if (showPassword) {
            keyField.setTransformationMethod(SingleLineTransformationMethod
                    .getInstance());
            // masked password
        } else {
            keyField.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
        }
    }

    public static WiFiKeyDialogFragment newInstance() {
        WiFiKeyDialogFragment f = new WiFiKeyDialogFragment();


        return f;
    }

    /**
     * Example: typing one character gives length 1 and enables OK; deleting it gives 0 and
     * disables OK again.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // enable the Ok button if there is text entered by the user (no entry,
        // no save)
        okButton.setEnabled(s.length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public String getWiFiKey() {
        return keyField.getText().toString();
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            listener = (WiFiKeyListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement listener");
        }

        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        // For both buttons the listener's boolean decides the result: false returns and leaves the
        // dialog open, true breaks to the dismiss below.
        switch (v.getId()) {
            case R.id.btnWiFiKeyCancel:
                if (!listener.onCancelClick()) {
                    return;
                }
                break;

            case R.id.btnWiFiKeyOk:
                // Passes the SSID and secure flag from setInfo along with the typed key.
                if (!listener.onWiFiKeyClickOK(ssid, getWiFiKey(), secure)) {
                    return;
                }
                break;

            case R.id.show_passwd_lbl:
                // Writes the static flag, so later instances open in the same masked or unmasked
                // mode.
                showPassword = showPasswordBox.isChecked();
                applyPasswordTransformation();
                // step to the end of the string
                int stringLength = keyField.length();
                Selection.setSelection(keyField.getText(), stringLength);
                // Toggling visibility returns early and never dismisses the dialog.
                return;

            default:
                return;
        }

        // must be a cancel or ok button click
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return buildDialog();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listener = null;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Must run before onCreateDialog, because buildDialog reads ssid for the title; a null or
     * empty ssid leaves the dialog without a title.
     */
    public void setInfo(String ssid, boolean secure) {
        this.ssid = ssid;
        this.secure = secure;
    }

    /**
     * Each method returns whether the dialog should close after that button.
     */
    public interface WiFiKeyListener {
        boolean onCancelClick();

        boolean onWiFiKeyClickOK(String ssid, String key, boolean secure);
    }
}

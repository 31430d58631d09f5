/*
 * Reads an SSID from a text field when a dialog button is clicked and hands it to the owning
 * preference activity.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.DialogInterface;
import android.widget.EditText;

class AddSsidDialogListener implements DialogInterface.OnClickListener {

    final BaseNetworksPrefActivity owner;
    final EditText editText;

    AddSsidDialogListener(BaseNetworksPrefActivity bnpa, EditText et){
        owner=bnpa;
        editText=et;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        String ssid = editText.getText().toString();
        // A duplicate SSID is skipped, so it is neither added nor hidden again.
        if (!owner.hasPreferredSsid(ssid)) {
            owner.onAddSsid(ssid);
            owner.hideFromRecent(ssid);
        }
    }
}

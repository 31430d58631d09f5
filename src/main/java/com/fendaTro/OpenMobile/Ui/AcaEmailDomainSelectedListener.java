/*
 * Records the email domain the user picks from a spinner by copying the domainList entry at the
 * selected position into selectedDomain, which the verify button joins to the username.
 */
package com.fendaTro.OpenMobile.Ui;

import android.view.View;
import android.widget.AdapterView;

import app.device.Logger2;

class AcaEmailDomainSelectedListener implements AdapterView.OnItemSelectedListener {

    final AcaEmailAddressInputActivity activity;

    AcaEmailDomainSelectedListener(AcaEmailAddressInputActivity a) {
        this.activity = a;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View arg1, final int position, long id) {
        activity.selectedDomain = activity.domainList.get(position);
        Logger2.d("OM.AcaEmailAddressInputActivity", "selected mDomain=" + activity.selectedDomain);
    }

    /**
     * Clearing the selection leaves selectedDomain as it was.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
}

/*
 * Puts the filtered log text into the owner activity's info view and dismisses the owner's
 * progress dialog; run it on the UI thread.
 */
package com.fendaTro.OpenMobile.Ui;

class UiUpdateRunnable implements Runnable {

    final FilteredLogTask owner;
    final String text;

    UiUpdateRunnable(FilteredLogTask owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        owner.activity.infoView.setText(text);
        owner.progressDialog.dismiss();
    }

}

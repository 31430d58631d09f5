/*
 * On a dialog button click, opens the system app-details settings screen for this app's package,
 * then dismisses the networks activity's snackbar.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class AppSettingsDialogListener implements DialogInterface.OnClickListener {
    final NetworksActivity activity;

    AppSettingsDialogListener(NetworksActivity na){
        activity=na;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // setFlags replaces any earlier flags, while the category added above is kept.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(i);
        activity.snackbar.dismiss();

    }
}

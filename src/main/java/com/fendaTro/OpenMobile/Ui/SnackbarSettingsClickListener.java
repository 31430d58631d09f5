package com.fendaTro.OpenMobile.Ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * The settings action of the networks screen's permission snackbar: opens the app's own system
 * settings page, where the location permission can be granted.
 */
class SnackbarSettingsClickListener implements View.OnClickListener {

    final NetworksActivity activity;

    SnackbarSettingsClickListener(NetworksActivity na) {
        activity = na;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(i);
        activity.snackbar.dismiss();
    }
}

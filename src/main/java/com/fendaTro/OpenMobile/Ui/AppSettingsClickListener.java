/*
 * Dialog button handler that opens the system app-details settings screen for this app's own
 * package, whichever button was pressed.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the application details settings screen.
 */
class AppSettingsClickListener implements DialogInterface.OnClickListener   {
	final BaseActivity activity;

	AppSettingsClickListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		Intent appSettings = new Intent(
						Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
						Uri.parse("package:" + activity.getPackageName()));
		appSettings.addCategory(Intent.CATEGORY_DEFAULT);
		// setFlags replaces any flags already on the intent, leaving only NEW_TASK; the category
		// added above is unaffected.
		appSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(appSettings);

	}
}

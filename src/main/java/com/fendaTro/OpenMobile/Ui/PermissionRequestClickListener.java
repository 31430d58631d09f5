/*
 * Dialog button handler that requests one runtime permission for the stored activity; the outcome
 * returns to that activity's permission callback with the stored request code.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

/**
 * Requests the given permission when clicked.
 */
class PermissionRequestClickListener implements DialogInterface.OnClickListener {

	final BaseActivity activity;
	final String permission;
	final int requestCode;

	PermissionRequestClickListener(BaseActivity activity, String permission, int requestCode) {
		this.activity = activity;
		this.permission = permission;
		this.requestCode = requestCode;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
	}
}

/*
 * Records which notification button was pressed by storing it as the owning dialog fragment's last
 * action when the dialog reports a click.
 */
package com.fendaTro.OpenMobile.Ui.notification;

import android.content.DialogInterface;

class ButtonClickListener implements DialogInterface.OnClickListener {
	final NotificationDialogFragment dialog;
	final NotificationButton button;

	ButtonClickListener(NotificationDialogFragment dialog, NotificationButton button) {
		this.dialog = dialog;
		this.button = button;
	}

	@Override
	public void onClick(DialogInterface dialog, int selection) {
		this.dialog.lastAction = button;
	}
}

/*
 * Dialog that shows at most one check box and, when that box is ticked at dismissal, writes the
 * last action under the notification's id to the response store named DonotAskAgainStore.
 */
package com.fendaTro.OpenMobile.Ui.notification;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.CheckBox;

import java.util.List;

public class DoNotAskAgainDialog extends NotificationDialogFragment {
	private CheckBox checkBox;
	
	private void saveDoNotAskAgain() {
		// Writes nothing without a notification; lastAction comes from the parent fragment.
		if (notification != null) 
			ResponseStores.getResponseStore("DonotAskAgainStore").writeResponse(notification.getNotificationId(), lastAction);
	}
	@Override
	protected void addCheckBox(ViewGroup layout) {
		List<NotificationCheckBox> checks = notification.getCheckBoxes();
		
		if (checks != null && checks.size() > 0) {
			// only the first check box is shown
			checkBox = new CheckBox(context);
			checkBox.setText(checks.get(0).getText());
			checkBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layout.addView(checkBox);
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// checkBox stays null when the builder had no check boxes, so nothing is saved in that
		// case.
		if (checkBox != null && checkBox.isChecked()) {
			saveDoNotAskAgain();
		}
		super.onDismiss(dialog);
	}

}

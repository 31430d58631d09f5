/*
 * Shows the session-limit warning as a dialog over its own activity. onCreate registers a local
 * receiver for the "Session" broadcast, gets the SessionLimitController, looks up a localized
 * custom warning by its message id and shows the dialog; onDestroy unregisters the receiver. The
 * listeners hold this activity and read its package-visible sessionControl and dialog fields.
 */
package com.fendaTro.OpenMobile.Ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import app.policy.DirectoryManager;
import app.network.policy.SessionLimitController;
import app.device.StringUtils;

import de.telekom.gca.R;

public class SessionLimitActivity extends Activity
{
	SessionLimitController sessionControl;
	AlertDialog            dialog;
	AlertDialog.Builder    dialogBuilder;
	
	private BroadcastReceiver sessionReceiver = new SessionEndReceiver(this);

	private void showLimitDialog(String msg) 
	{
		String clientName = getResources().getString(R.string.entity_name);
		String title = String.format(getResources().getString(R.string.nl_ipass_message),clientName);

		// A missing or empty custom message falls back to the extend-session text when
		// warnSessionTimeout is true, else the warn-session text; the same check decides whether
		// Cancel is added.
		if(StringUtils.isNullOrEmpty(msg))
		{
			msg = (sessionControl.warnSessionTimeout()) ? getString(R.string.nl_extend_session) : getString(R.string.nl_warn_session);
		}

		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(title).setMessage(msg);
		dialogBuilder.setIcon(R.drawable.notification_icon);
		dialogBuilder.setPositiveButton(R.string.Ok, new SessionLimitClickListener(this));

		
		if (sessionControl.warnSessionTimeout())
		{
			dialogBuilder.setNegativeButton(R.string.Cancel, new SessionCancelListener(this));
		}

		dialog = dialogBuilder.create();
		dialog.show();
		// Outside touches cannot close the dialog, so it only goes away through its buttons, the
		// back key or the Session broadcast.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new SessionKeyListener(this));
	}
	
	public void onCreate(Bundle bdl)
	{
		super.onCreate(bdl);
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.fendaTro.OpenMobile.intent.Session");
		// Registering before the dialog appears means a disconnect broadcast during display still
		// closes the activity.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(sessionReceiver, intentFilter);

		sessionControl = SessionLimitController.getInstance (getApplicationContext());
		
		String customMessage = DirectoryManager.getInstance(getApplicationContext()).getLocalize().getResourceValue(sessionControl.getWarningMessageId());
		showLimitDialog(customMessage);
	}
	
	public void onDestroy()
	{
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(sessionReceiver);
		super.onDestroy();
	}
}

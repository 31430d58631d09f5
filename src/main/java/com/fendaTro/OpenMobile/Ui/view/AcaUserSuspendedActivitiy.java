package com.fendaTro.OpenMobile.Ui.view;

import android.os.Bundle;
import android.widget.TextView;

import com.fendaTro.OpenMobile.Ui.BaseActivity;

import de.telekom.gca.R;

/**
 * Tells the user that the account was suspended (the device's registration status went to
 * suspended while the app was in the foreground).
 */
public class AcaUserSuspendedActivitiy extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aca_user_suspended);
		String entityName = getString(R.string.entity_name);
		TextView title = (TextView) findViewById(R.id.aca_suspended_title);
		title.setText(getString(R.string.aca_suspended_title, entityName));
		TextView description = (TextView) findViewById(R.id.aca_suspended_description);
		description.setText(R.string.aca_suspended_description);
	}

	@Override
	protected void onResume() {
		// This is the migration's own screen.
		pendingRedirect = false;
		super.onResume();
	}
}

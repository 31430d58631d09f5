/*
 * Builds the settings screen from preference entries and rebuilds it on every resume, so the
 * entries shown follow the current activation, directory and OS-version state. Entries that open
 * other screens carry explicit intents. The auto-connect, debug-mode and usage-tracking switches
 * go through onPreferenceChange, which saves the choice or starts a permission flow; the first two
 * also broadcast an event on the event bus. Usage access is sent to system settings with request
 * code 101, whose result re-checks the state, and phone-state permission uses request code 102,
 * handled in onRequestPermissionsResult. The switch fields are assigned only when their entries
 * are built, so the sync methods rely on the same visibility checks the builder uses.
 */
package com.fendaTro.OpenMobile.Ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.widget.ListView;

import com.fendaTro.OpenMobile.App;
import com.sollevel.events.OMPreferenceCheckedEvent;

import app.wifi.core.DeviceCheckFactory;
import app.wifi.core.PermissionState;
import app.device.DeviceUtils;
import app.device.Logger2;
import app.policy.ActivationState;
import app.policy.ActiveProfileManager;
import app.policy.DirectoryManager;
import app.policy.VpnConfig;
import app.core.events.EventBus;

import de.telekom.gca.R;

/**
 * This class maintains all settings preference activity
 * 
 */
public class SettingsPreferenceActivity extends BasePrefsActivity implements Preference.OnPreferenceChangeListener {

	/**
	 * Tag passed to Logger2 for the log lines written in this class.
	 */
	static String logTag = "OM.SettingsActivity";
    static int attemptCount;
	static long lastSyncTime;

	/**
	 * Switch references kept so onPreferenceChange can tell the source apart with equals and the
	 * sync methods can set the checked state; each is null until its create method first runs.
	 */
	private Preference autoConnectPreference;
	private Preference fhisDebugPreference;
	private Preference usagePreference;

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Request code 101 is the return from the usage access screen; showFlag is false so the
		// usage dialog is not shown again, though a missing phone-state permission still shows its
		// own dialog.
		switch (requestCode) {
		case 101:
				handleUsageTrackingState(false, getApplicationContext());
			break;
		}
	}

	/**
	 * Only API level 23 and above get the usage entry, so syncing uses the same check that decided
	 * whether createUsagePreference ran.
	 */
	final void refreshUsagePreference() {
		if (isMarshmallowOrLater()) {
			syncUsageSwitch();
		}
	}
	/**
	 * Uses the same condition as buildPreferenceScreen; without it syncAutoConnectSwitch could
	 * call setChecked on a field that was never assigned.
	 */
	private void refreshAutoConnectPreference(){
		if (canShowAutoConnect()){
			syncAutoConnectSwitch();
		}
	}

	/**
	 * Missing usage access shows its dialog only when showFlag is true, meaning the user just
	 * turned the switch on; a missing phone-state permission shows its dialog whatever the flag;
	 * any other state, ENABLED included, does nothing.
	 */
	private void handleUsageTrackingState(boolean showFlag, Context context) {
		PermissionState state = DeviceCheckFactory.getUsageTracker().getUsageTrackingState(context);
		switch (state) {
		case USAGE_PERMISSION_REQUIRED:
			if (showFlag) {
				showUsagePermissionDialog();
			}
			break;
		case PHONE_STATE_PERMISSION_REQUIRED:
			showPhoneStatePermissionDialog();
			break;
		default:
		}
	}

	@SuppressLint("NewApi")
	private Preference createAutoConnectPreference() {

		// The checked state is not set here; syncAutoConnectSwitch sets it after onResume installs
		// the screen.
		autoConnectPreference = new NotificationSwitchPreference(this);
		autoConnectPreference.setKey("autoconnect_preference");
		autoConnectPreference.setTitle(R.string.settings_network_autoconnect);
		Resources res = getResources();
		String summary = getSummary(res.getString(R.string.settings_network_autoconnect_summary),
				res.getString(R.string.entity_name));
		autoConnectPreference.setSummary(summary);
		autoConnectPreference.setOnPreferenceChangeListener(this);

		return autoConnectPreference;

	}

	@SuppressLint("NewApi")
	private Preference createFhisDebugPreference() {

		// Unlike auto-connect, the checked state is read from ActivationState at creation and set
		// only when true. No key is set, so onPreferenceChange tells this entry apart by the field
		// reference alone.
		fhisDebugPreference = new NotificationSwitchPreference(this);
		fhisDebugPreference.setTitle(R.string.settings_fhisdebug_title);
		boolean fhisDebugON = ActivationState.getInstance(App.getContext()).isFhisDebugModeON();
		if (fhisDebugON)
			((SwitchPreference) fhisDebugPreference).setChecked(true);
		Resources res = getResources();
		String summary = getSummary(res.getString(R.string.settings_fhisdebug_summary),
				res.getString(R.string.entity_name));
		fhisDebugPreference.setSummary(summary);
		fhisDebugPreference.setOnPreferenceChangeListener(this);

		return fhisDebugPreference;

	}

	@SuppressLint("NewApi")
	final PreferenceScreen buildPreferenceScreen() {

		// A new root is created on each call, so entries appear or disappear at each resume as
		// conditions change.
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

		// Network
		PreferenceCategory networkCategory = new PreferenceCategory(this);
		networkCategory.setTitle(R.string.settings_category_network);
		root.addPreference(networkCategory);

		ActivationState activation = ActivationState.getInstance(App.getContext());
		// Activation state value 2 enables the account entry, which is added only when credentials
		// were also not auto-assigned.
		boolean isActivated = (activation.getAppActivatedState() == 2);

		ActiveProfileManager apMgr = ActiveProfileManager.getInstance(App.getContext());
		boolean isAutoAssignedCredentials = apMgr.isAutoAssignedCredentials();
		if (isActivated && !isAutoAssignedCredentials) {

			root.addPreference(createAccountPreference());
		}

		root.addPreference(createConnectionPreference());

		// Same condition as refreshAutoConnectPreference, which later syncs this switch.
		if (canShowAutoConnect()) {
			root.addPreference(createAutoConnectPreference());

		}
		// Reads the flag that onPreferenceChange sets through showFhisDebugSetting.
		if (ActivationState.getInstance(App.getContext()).showFhisDebugSettings()) {

			root.addPreference(createFhisDebugPreference());
		}

		// Notifications
		Preference notificationPreference = new IntentPreference(this);
		String title = getString(R.string.settings_network_notifications);
		String summary = getSummary(getString(R.string.notifications_summary), getString(R.string.entity_name));
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setPackage(getPackageName());
		intent.setClass(this, NotificationPreferenceActivity.class);
		notificationPreference.setIntent(intent);
		root.addPreference(createIntentPreference(title, summary, intent));

		// add the VPN settings preference
		boolean bVpnFeatureFlag = false;
		// The VPN entry needs a non-null VpnConfig that reports the feature enabled; a null config
		// leaves the flag false.
		DirectoryManager directoryMgr = DirectoryManager.getInstance(getApplicationContext());
		VpnConfig config = directoryMgr.getVpnConfig();
		if (config != null) {
			bVpnFeatureFlag = config.isFeatureEnabled();
		}
		if (bVpnFeatureFlag) {
			root.addPreference(createVpnPreference());
		}

		if (isMarshmallowOrLater()) {
			root.addPreference(createUsagePreference());
		}

		return root;

	}

	/*
	 * Method to build VPN settings preference.
	 */
	private Preference createVpnPreference() {
		Preference vpnPref = new IntentPreference(this);
		Intent vpnIntent = new Intent();
		vpnIntent.setAction(Intent.ACTION_VIEW);
		vpnIntent.setPackage(getPackageName());
		vpnIntent.setClass(this, VpnSettingsActivity.class);
		vpnPref.setIntent(vpnIntent);
		vpnPref.setTitle(R.string.vpn_pref);
		Resources res = getResources();
		vpnPref.setSummary(getSummary(res.getString(R.string.vpn_settings_pref_summary),
				res.getString(R.string.entity_name)));
		return vpnPref;
	}

	private Preference createUsagePreference() {
		// Has no summary or initial checked state; syncUsageSwitch sets the state after the screen
		// is installed.
		usagePreference = new NotificationSwitchPreference(this);
		usagePreference.setKey("usage_pref");
		usagePreference.setTitle(getString(R.string.enable_accurate_usage_tracking));
		usagePreference.setOnPreferenceChangeListener(this);
		return usagePreference;
	}

	private Preference createAccountPreference() {
		Preference accountPreference = new IntentPreference(this);
		Intent accountPrefIntent = new Intent();
		accountPrefIntent.setAction(Intent.ACTION_VIEW);
		accountPrefIntent.setPackage(getPackageName());
		accountPrefIntent.setClass(this, AccountActivity.class);
		accountPreference.setIntent(accountPrefIntent);
		accountPreference.setTitle(R.string.account_settings);
		Resources res = getResources();
		String summary = getSummary(res.getString(R.string.account_preference_description),
				res.getString(R.string.entity_name));
		accountPreference.setSummary(summary);
		return accountPreference;
	}

	private Preference createConnectionPreference() {
		Preference preference = new IntentPreference(this);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setPackage(getPackageName());
		intent.setClass(this, ConnectionPreferenceActivity.class);
		preference.setIntent(intent);
		preference.setTitle(R.string.conn_pref);
		// Unlike the other entries, this summary is a plain string and does not go through
		// getSummary.
		String summary = getResources().getString(R.string.settings_network_conn_pref_summary);
		preference.setSummary(summary);
		return preference;
	}
	
	/**
	 * Switch to device app details screen, where the
	 * phone state permission can be granted manually.
	 */
	final void openAppSettings() {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// A package URI with this app's own package name points the details screen at this app.
		Uri uri = Uri.fromParts("package", getPackageName(), null);
		intent.setData(uri);
		startActivity(intent);
	}
	
	/**
	 * Open app's usage access settings page
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	final void openUsageAccessSettings() {
		Intent settingsIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
		// Started for a result with code 101 so that onActivityResult re-checks the usage state
		// when the user returns.
		startActivityForResult(settingsIntent, 101);
	}
	
	/**
	 * Request the phone state permission.
	 */
	final void requestPhoneStatePermission() {
		// Request code 102 ties the answer to the handling in onRequestPermissionsResult.
		ActivityCompat.requestPermissions(SettingsPreferenceActivity.this,
				new String[] { Manifest.permission.READ_PHONE_STATE }, 102);
	}

	@SuppressLint("NewApi")
	private void syncAutoConnectSwitch() {

		boolean isAutoConnect = DirectoryManager.getInstance(getApplicationContext()).isAutoConnect();
		((SwitchPreference) autoConnectPreference).setChecked(isAutoConnect);


	}

	@SuppressLint("NewApi")
	private void syncUsageSwitch() {
		// The switch is on only for PermissionState.ENABLED; every other state, such as a missing
		// usage or phone-state permission, shows it off.
		boolean isUsageTrackingEnabled = DeviceCheckFactory.getUsageTracker()
				.getUsageTrackingState(getApplicationContext()) == PermissionState.ENABLED;
		((SwitchPreference) usagePreference).setChecked(isUsageTrackingEnabled);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}


	private void installListViewTouchListener() {
		ListView listView = getListView();
		listView.setOnTouchListener(new DebugUnlockTouchListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle(R.string.settings);

		// only debug builds install the list touch listener
		if (App.isDebugBuild(this)) {
			installListViewTouchListener();
		}
		// The screen is built before syncing because the create methods reassign the switch
		// fields; syncing first would update the previous screen's switches.
		setPreferenceScreen(buildPreferenceScreen());
		refreshAutoConnectPreference();

		refreshUsagePreference();

	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// newValue is cast to Boolean whatever the preference, so only switches should register
		// this listener. The three checks are separate ifs, and returning true lets the switch
		// take the new value even when usage is being turned off through system settings; the next
		// onResume resyncs it from the real state.
		if (preference != null) {
			boolean isEnabled = (Boolean) newValue;
			final Context context = getApplicationContext();
			if (preference.equals(autoConnectPreference)) {
				ActiveProfileManager profMgr = ActiveProfileManager.getInstance(getApplicationContext());
				profMgr.setAutoconnect(isEnabled);
				OMPreferenceCheckedEvent pce = new OMPreferenceCheckedEvent(OMPreferenceCheckedEvent.PreferenceType.AUTO_CONNECT,isEnabled);
				EventBus.getInstance().broadcast(pce);

				Logger2.i(logTag, "autoconnect enabled:", isEnabled);
			}

			if (preference.equals(fhisDebugPreference)) {
				ActivationState activationState = ActivationState.getInstance(context);
				// The same value goes to setFhisDebugModeON and showFhisDebugSetting, and
				// buildPreferenceScreen reads showFhisDebugSettings to decide whether this entry
				// is added.
				activationState.setFhisDebugModeON(isEnabled);
				activationState.showFhisDebugSetting(isEnabled);
				OMPreferenceCheckedEvent pce = new OMPreferenceCheckedEvent(OMPreferenceCheckedEvent.PreferenceType.FHIS_DEBUG_MODE, isEnabled);
				EventBus.getInstance().broadcast(pce);
			}

			if (preference.equals(usagePreference)) {
				if (isEnabled) {
					// showFlag true lets the usage dialog appear, since the user asked for the
					// feature.
					handleUsageTrackingState(true, context);
				} else {
					/**
					 * Usage access can only be revoked
					 * from the system settings
					 */
					openUsageAccessSettings();
				}

			}

		}
		return true;
	}

	private boolean canShowAutoConnect() {
		DirectoryManager dmgr = DirectoryManager.getInstance(getApplicationContext());
		// Both the directory's show flag and its remember-password setting must be true. The
		// values are logged each call, and every resume calls this twice, once when building and
		// once when refreshing.
		boolean showAutoConnect = dmgr.showAutoConnect();
		boolean savePasswordAllowed = dmgr.getRememberPassword();
		Logger2.i(logTag, "showAutoConnect:", showAutoConnect, "savePasswordAllowed", savePasswordAllowed);

		return (showAutoConnect && savePasswordAllowed);
	}

	/**
	 * Handle result of permissions requested/asked.
	 */
	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
			final int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// For 102, a denied phone-state permission while App.clientReady is false and no rationale
		// is due sends the user to app settings and returns early. Example: permissions
		// {READ_PHONE_STATE}, grants {PERMISSION_DENIED}, clientReady false, rationale false, so
		// clientReady becomes true, settings open and the refresh is skipped.
		switch (requestCode) {
		case 102: {
			for (int i = 0; i < permissions.length; i++) {
				String permission = permissions[i];

				if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
					if (grantResults[i] == PackageManager.PERMISSION_DENIED && !App.clientReady) {
						if (!shouldShowPhoneStateRationale()) {
							// clientReady is set before leaving, so the redirect happens only
							// once; later denials fall through to the refresh.
							App.clientReady = true;
							openAppSettings();
							return;
						}
					}
				}
			}
			break;
		}
		}
		// Reached for every other outcome, including other request codes and granted or
		// rationale-due results.
		App.clientReady = true;
		refreshUsagePreference();
	}

	/**
	 * Checks phone state permission
	 * @return <code>true</code> if rationale dialog needs to be displayed
	 * 			<code>false</code> otherwise
	 */
	final boolean shouldShowPhoneStateRationale() {
		return ActivityCompat.shouldShowRequestPermissionRationale(SettingsPreferenceActivity.this,
				Manifest.permission.READ_PHONE_STATE);
	}

	private void showPhoneStatePermissionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The entity name fills the message's format placeholder.
		String msg = String.format(getString(R.string.phone_state_permission_required), getString(R.string.entity_name));
		builder.setMessage(msg);
		builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				requestPhoneStatePermission();
			}
		});
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		// Not cancelable, so the user must press OK or cancel; cancel only dismisses and changes
		// no state.
		builder.setCancelable(false);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Prompt the user to grant the usage access permission
	 */
	private void showUsagePermissionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// OK leads to the usage access screen through openUsageAccessSettings, so its result comes
		// back through onActivityResult.
		String msg = String.format(getString(R.string.usage_permission_required), getString(R.string.entity_name));
		builder.setMessage(msg);
		builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				openUsageAccessSettings();
			}
		});
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.setCancelable(false);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	private boolean isMarshmallowOrLater() {
		// True for API level 23 and above, using the version that DeviceUtils reports.
		return DeviceUtils.getAndroidSdkVersion() >= Build.VERSION_CODES.M;
	}
}

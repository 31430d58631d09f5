/*
 * Runs the account settings screen, where the user edits prefix, username, domain and password.
 * Values come from the accounts configuration and the active profile. onCreate binds the views and
 * fills them before onResume attaches the text watchers, so the initial fill never reveals the
 * save button; later edits do. On save, onClick compares the fields with the stored profile and
 * then finishes, saves locally, starts an online verification or starts a migration retry.
 * Verification and migration replies arrive through event-bus subscribers registered in onResume.
 * selectedDomain, selectedDomainIndex, suppressDomainSelection and domainLocked are shared between
 * the spinner listeners, the watchers and updateDomainField.
 */
package com.fendaTro.OpenMobile.Ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.fendaTro.OpenMobile.App;
import com.fendaTro.OpenMobile.CredentialsValidator;
import com.fendaTro.OpenMobile.ViewUtils;
import com.fendaTro.OpenMobile.Ui.roboto.RobotoTextView;
import com.fendaTro.OpenMobile.Ui.dialog.DialogHelper;
import com.fendaTro.OpenMobile.Ui.dialog.MessageDialogFragment;
import com.fendaTro.OpenMobile.Ui.notification.NotificationBuilder;
import com.fendaTro.OpenMobile.Ui.notification.NotificationButton;
import com.fendaTro.OpenMobile.Ui.notification.NotificationId;
import com.fendaTro.OpenMobile.Ui.notification.NotificationMessage;
import com.fendaTro.OpenMobile.Ui.notification.NotificationStyle;
import com.fendaTro.OpenMobile.Ui.notification.NotificationsManager;
import com.fendaTro.OpenMobile.connection.ConnectionUtil;
import app.core.events.EventBus;
import app.core.subscriber.EventSubscriber;
import app.core.policy.AccountChangeParams;
import app.core.policy.AccountsConfig;
import app.policy.ActiveProfileManager;
import app.core.policy.ContactInfoConfig;
import app.policy.DirectoryManager;
import sdk.core.util.Logger;
import app.device.CredentialUtils;
import app.device.SdkUtil;
import app.device.StringUtils;
import com.sollevel.aca.AcaMigrationManager;
import com.sollevel.aca.AcaRequestType;
import com.sollevel.events.OMAcaMigrationResponseEvent;
import com.sollevel.events.OMAccountChangeEvent;
import com.sollevel.events.OMAuthCheckedEvent;
import com.sollevel.events.OMConnectivityEvent;
import com.sollevel.events.OMDomainATUsernameEvent;
import com.sollevel.events.OMVerifyAccountEvent;

import de.telekom.gca.R;

import java.util.ArrayList;

public class AccountActivity extends BaseActivity implements  View.OnKeyListener, View.OnClickListener {
	/**
	 * Subscribed only in migration mode, from onResume. It shows the retry-failed dialog for two
	 * response types, with the entity name formatted into the message, and ignores every other
	 * response.
	 */
	private class AcaMigrationReceiver extends
			EventSubscriber<OMAcaMigrationResponseEvent> {
		@Override
		public void onEvent(OMAcaMigrationResponseEvent event) {
			if (event != null) {
				AcaMigrationManager.MigrationResponse rsponse = event.getAcaMigrationResponse();
				Logger.i(TAG,new Object[] { "AcaMigrationResponseEventReceiver :", rsponse });
				// Only the two listed responses produce a dialog; any other value leaves the
				// switch with no effect.
				switch (rsponse) {
				case RS_USER_RETRY_FAILED:
				case HTTPINTERFACE_ERRORS:

					String msg = String.format(getString(R.string.rs_user_retry_failed),getString(R.string.entity_name));
					showMessageDialog("", msg);
					return;
				}
			}
		}
	}

	/**
	 * One instance is created per edit field, and afterTextChanged branches on the field id passed
	 * in. alertShown starts true and is cleared after the first '@' alert, so each watcher shows
	 * that alert at most once for the life of the activity. Each watcher owns a separate
	 * DialogHelper.
	 */
	class FieldTextWatcher implements TextWatcher {
		DialogHelper alertDialogs;
		boolean alertShown;
		int watchedFieldId;

		public FieldTextWatcher(int i) {
			watchedFieldId = i;
			alertShown = true;
			alertDialogs = new DialogHelper(getSupportFragmentManager());
		}

		@Override
		public void afterTextChanged(Editable s) {

			// For the username, any change reveals the save button. When a domain is configured,
			// the first '@' typed also shows an info alert and broadcasts OMDomainATUsernameEvent.
			if ((watchedFieldId == R.id.EditTextID)) {
				AccountsConfig config = DirectoryManager.getInstance(
						getApplicationContext()).getAccounts();
				if (alertShown && config.isDomainConfigured()) {
					if (s.toString().contains("@")) {
						alertShown = false;
						Logger
								.e(TAG,"Displaying Alert Dialog for invalid character in Username");
						alertDialogs
								.showOkAlert(
										getResources()
												.getString(
														R.string.account_invalid_userName_title),
										getResources()
												.getString(
														R.string.account_invalid_userName_msg),
										false, MessageDialogFragment.MessageLevel.INFO);
						EventBus.getInstance().broadcast(
								new OMDomainATUsernameEvent());
					}
				}
				showSaveButton();
				return;
			}
			if ((watchedFieldId == R.id.EditTextPass)
					|| (watchedFieldId == R.id.EditPrefix)) {
				showSaveButton();
				return;
			}
			// A domain text change reveals the save button only while domainLocked is set and the
			// text differs from the stored domain. domainLocked is set by onResume when the config
			// forbids domain edits, and by any touch handled in DomainSpinnerListener.onTouch.
			if (watchedFieldId == R.id.EditTextDomain) {
				if (domainLocked && isDomainChanged(domainEdit.getText()
						.toString())) {
					showSaveButton();
					return;
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

	/**
	 * Handles the verification result after onClick broadcasts OMVerifyAccountEvent. When
	 * credentials were checked, it dismisses the progress dialog and reads the result string from
	 * the profile. "AUTHENTICATED" gives the positive message; any other result gives an option
	 * dialog that offers Cancel only for a non-late check. When nothing was checked, a late check
	 * is ignored and any other check reports "unresolved".
	 */
	private class AuthCheckedReceiver extends EventSubscriber<OMAuthCheckedEvent> {
		@Override
		public void onEvent(OMAuthCheckedEvent event) {
			boolean lateCredentialsCheck = event.isLateCredentialscheck();
			if (event.isCredentialsChecked()) {
				String result = ActiveProfileManager.getInstance(getApplicationContext()).getAuthCheckResult();
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (result.equals("AUTHENTICATED")) {
					showMessageDialog("", String.format(getString(R.string.check_credentials_positive), getString(R.string.entity_name)));
					return;
				}

				if (lateCredentialsCheck) {
					showOptionDialog("",getString(R.string.check_credentials_late_negative), false);
					return;
				}

				showOptionDialog("",getString(R.string.check_credentials_negative), true);
				return ;

			}
			if (lateCredentialsCheck) {
				return;
			}

			showMessageDialog("",getString(R.string.check_credentials_unresolved));
		}
	}

	/**
	 * Forwards non-null connectivity events to onConnectivityChanged, which relabels the save
	 * button.
	 */
	private class ConnectivityReceiver extends EventSubscriber<OMConnectivityEvent> {
		@Override
		public void onEvent(OMConnectivityEvent event) {
			if (event != null) {
				onConnectivityChanged(event);
			}
		}
	}

	/**
	 * Serves the editable domain spinner as its selection and touch listener, and the domain text
	 * field as its touch listener. Spinner picks are copied into domainEdit, so getDomain reads
	 * the result from the text field.
	 */
	private class DomainSpinnerListener implements AdapterView.OnItemSelectedListener,View.OnTouchListener {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// updateDomainField sets suppressDomainSelection when the stored domain is not in the
			// configured list. The spinner's first selection callback after setup would otherwise
			// overwrite that custom domain with a list entry. The flag is cleared on every call,
			// so it skips exactly one selection.
			if (suppressDomainSelection == false) {
				String theDomain = arg0.getItemAtPosition(position).toString();
				domainEdit.setText(theDomain);
				if (isDomainChanged(theDomain)) {
					showSaveButton();
				}
				selectedDomainIndex = position;
			}
			suppressDomainSelection = false;

		}

		@Override
		public void onNothingSelected(AdapterView arg0) {
		}

		/**
		 * Rebuilds the spinner list so that a typed domain missing from the configuration appears
		 * first. Example: with config [a.com, b.com] and text "c.com", the adapter becomes [c.com,
		 * a.com, b.com]. If the text matches an entry (ignoring case), or is empty, the configured
		 * list is used instead. Any touch also sets domainLocked, so later typing in the field can
		 * reveal the save button.
		 */
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			AccountsConfig acc = DirectoryManager.getInstance(
					getApplicationContext()).getAccounts();
			// Both lists are cloned so that inserting the typed domain never changes the list held
			// by the accounts configuration.
			ArrayList<String> domains = (ArrayList) acc.getDomainList().clone();
			String theDomain = domainEdit.getText().toString();
			int numUsed = domains.size();
			boolean modified = true;
			boolean foundMatch = false;
			domainLocked = true;
			ArrayAdapter<String> dataAdapter = new ArrayAdapter (
					AccountActivity.this,android.R.layout.simple_spinner_item,acc.getDomainList());
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			for (String domain : domains) {
				if (domain.compareToIgnoreCase(theDomain) == 0) {
					foundMatch = true;
				}
			}
			if (foundMatch == false) {
				if (!StringUtils.isNullOrEmpty(theDomain)) {
					ArrayList<String> domains1 = (ArrayList) domains.clone();
					domains1.add(0, theDomain);
					ArrayAdapter<String> dataAdapter1 = new ArrayAdapter (
							AccountActivity.this,android.R.layout.simple_spinner_item,domains1);
					dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

					// Attach the adapter to the spinner
					domainSpinnerEdit.setAdapter(dataAdapter1);

				} else {
					SpinnerAdapter adapter = domainSpinnerEdit.getAdapter();
					// The configured adapter is restored only when the current adapter holds more
					// items than the configuration, meaning a typed domain was prepended on an
					// earlier touch.
					if (!(adapter == null || adapter.getCount() <= numUsed)) {
						domainSpinnerEdit.setAdapter(dataAdapter);
						selectedDomainIndex = -1;
					}
					modified = false;

				}
			} else {
				modified = false;
				selectedDomainIndex = -1;
			}

			// AdapterView.getItemAtPosition returns null for a negative position. With
			// selectedDomainIndex at -1, the else branch runs and only installs the configured
			// adapter if the spinner has none, or an empty one. With a kept index, domainEdit is
			// reset to that entry.
			if (modified == false) {
				String selected = (String) domainSpinnerEdit
						.getItemAtPosition(selectedDomainIndex);
				if (!(StringUtils.isNullOrEmpty(selected))) {
					domainEdit.setText(selected);
				} else {
					SpinnerAdapter adapter = domainSpinnerEdit.getAdapter();
					if (!(adapter != null && adapter.getCount() != 0)) {
						domainSpinnerEdit.setAdapter(dataAdapter);
					}

				}

			}
			// Returning false leaves the touch unconsumed, so the spinner still opens and the text
			// field still takes focus.
			return false;
		}

	}

	/**
	 * Serves the non-editable spinner used when several domains are configured and edits are
	 * forbidden. Its choice is kept in selectedDomain, which getDomain returns while this spinner
	 * remains in the layout.
	 */
	private class NoEditSpinnerListener implements AdapterView.OnItemSelectedListener {


		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			selectedDomain = arg0.getItemAtPosition(position).toString();
			if (isDomainChanged(selectedDomain)) {
				showSaveButton();
			}
			selectedDomainIndex = position;

		}

		@Override
		public void onNothingSelected(AdapterView arg0) {
		}
	}

	private static final String TAG = "OM.AccountActivity";

	/**
	 * Holds the domain picked from a spinner; it stays empty until a spinner selection or
	 * preselection happens.
	 */
	private String selectedDomain;
	/**
	 * When true, typing in the domain field may reveal the save button (see FieldTextWatcher).
	 */
	private boolean domainLocked;
	/**
	 * Holds the spinner position of the last accepted pick; -1 means no position is remembered.
	 */
	private int selectedDomainIndex;
	private boolean suppressDomainSelection;
	/**
	 * Holds the launch origin read from the intent extras. buildCredentialState maps 1, 2 and 3,
	 * and any other value, including 0 when the extra is absent, falls back to SETTINGS.
	 */
	private int launchSource;

	private RelativeLayout spinnerLayout;
	private LinearLayout clientLayout;
	private Button saveButton;
	private RobotoTextView domainLabel,helpText,individualNameText,companyNameText,emailText,
	                       phoneText,urlText,helpDescText,acaMigrationDescText;
	private EditText domainEdit;
	private Spinner domainSpinnerNoEdit;
	private Spinner domainSpinnerEdit;
	private EditText usernameEdit;
	private EditText prefixEdit;
	private EditText passwordEdit;
	private RobotoTextView prefixLabel;
	private RobotoTextView usernameLabel;
	private RobotoTextView passwordLabel;
	private RobotoTextView accountDescriptionText;
	private ConnectivityReceiver connectivityReceiver;
	private AuthCheckedReceiver authCheckedReceiver;
	/**
	 * Holds the progress dialog shown while a verification or migration retry is pending. It is
	 * dismissed by AuthCheckedReceiver or showMessageDialog.
	 */
	private DialogFragment progressDialog;
	private AcaMigrationReceiver migrationReceiver;
	/**
	 * Set only from the intent extra in onCreate. It forces the Verify label, subscribes the
	 * migration receiver and changes the save path in onClick.
	 */
	private boolean migrationMode;
	private FieldTextWatcher usernameWatcher;
	private FieldTextWatcher passwordWatcher;
	private FieldTextWatcher prefixWatcher;
	private FieldTextWatcher domainWatcher;
	private DialogHelper dialogHelper;

	/**
	 * Starts with no spinner selection and no suppressed spinner callback.
	 */
	public AccountActivity() {
		selectedDomain = "";
		selectedDomainIndex = -1;
		suppressDomainSelection = false;
		dialogHelper = new DialogHelper(getSupportFragmentManager());
	}

	/**
	 * Used when credential checking is disabled. It persists the fields and marks the profile as
	 * correct, checked and saved, then closes. The offline path in onClick instead records the
	 * check state as false and keeps the screen open.
	 */
	private void saveAndFinish(AccountChangeParams accchgParam) {
		CredentialsValidator.getInstance().saveCredentials(getPrefix(),
				getUsername(), getDomain(), getPassword(),
				accchgParam.savePassword);
		ActiveProfileManager.getInstance(getApplicationContext()).
		setCredentialsAreIncorrect(false);
		ActiveProfileManager.getInstance(getApplicationContext()).
		setCredentialsCheckState(true);
		ActiveProfileManager.getInstance(getApplicationContext())
				.setCredentialSavedState(true);
		finish();
	}

	/**
	 * Reports a check result passed in the launch intent. It gives the same three outcomes as
	 * AuthCheckedReceiver: a positive message, a late-negative option without Cancel, or a
	 * negative option with Cancel.
	 */
	private void showCheckResult(String message, int responseCode,
			boolean latecheck) {
		if (message.equals("AUTHENTICATED")) {
			showMessageDialog("", String.format(getString(R.string.check_credentials_positive), getString(R.string.entity_name)));
			return;
		} else if (latecheck) {
			showOptionDialog("",getString(R.string.check_credentials_late_negative), false);
			return;
		} else {
			showOptionDialog("",getString(R.string.check_credentials_negative), true);
			return;
		}
	}

	/**
	 * Dismisses any pending progress dialog and clears the incorrect-credentials flag before
	 * posting a single-button dialog, so a plain message always resets that flag.
	 */
	private void showMessageDialog(String title, String msg) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		ActiveProfileManager.getInstance(getApplicationContext()).setCredentialsAreIncorrect(false);
		NotificationBuilder builder = new NotificationBuilder(
				new NotificationId("ID"), NotificationStyle.Dialog);
		builder.addMessage(new NotificationMessage(msg));
		builder.addButton(new NotificationButton(NotificationButton.ButtonType.Accept, R.string.Ok));
		NotificationsManager.getInstance().postNotification(builder,
				new AccountDismissListener(this));
	}

	/**
	 * The dialog always has OK and gains Cancel only when offerRetry is true; button presses go to
	 * AccountRejectListener.
	 */
	private void showOptionDialog(String username, String string,
			boolean offerRetry) {

		NotificationBuilder builder = new NotificationBuilder(new NotificationId("ID"),NotificationStyle.Dialog);
		builder.addMessage(new NotificationMessage(string));

		builder.addButton(new NotificationButton(NotificationButton.ButtonType.Accept, R.string.Ok));
		if (offerRetry) {
			builder.addButton(new NotificationButton(NotificationButton.ButtonType.Reject, R.string.Cancel));
		}

		NotificationsManager.getInstance().postNotification(builder,
				new AccountRejectListener(this));
	}

	/**
	 * Called from onResume; onPause removes the same four watchers, so each field carries one
	 * watcher per resume.
	 */
	private void attachTextWatchers() {
		usernameEdit.addTextChangedListener(usernameWatcher);
		passwordEdit.addTextChangedListener(passwordWatcher);
		domainEdit.addTextChangedListener(domainWatcher);
		prefixEdit.addTextChangedListener(prefixWatcher);

	}

	/**
	 * Compares each stored profile value, with null read as "", against the current field using
	 * compareTo, and sets the matching changed flag on any difference. Example: stored username
	 * null and field "" counts as unchanged; field "bob" counts as changed. credentialsChanged is
	 * the OR of the four flags.
	 */
	private AccountChangeParams buildCredentialState() {
		AccountChangeParams ret = new AccountChangeParams();

		DirectoryManager dm = DirectoryManager
				.getInstance(getApplicationContext());

		ret.savePassword = dm.getRememberPassword();

		ActiveProfileManager aprofileMgr = ActiveProfileManager.getInstance(getApplicationContext());

		String username = (aprofileMgr.getUserName() == null) ? ""
				: aprofileMgr.getUserName();
		String passwd = (aprofileMgr.getPassword() == null) ? ""
				: aprofileMgr.getPassword();
		String domain = (aprofileMgr.getDomain() == null) ? ""
				: aprofileMgr.getDomain();
		String prefix = (aprofileMgr.getPrefix() == null) ? ""
				: aprofileMgr.getPrefix();

		if (username.compareTo(getUsername()) != 0) {
			ret.usernameChanged = true;
		}
		if (passwd.compareTo(getPassword()) != 0) {
			ret.passwordChanged = true;
		}
		if (domain.compareTo(getDomain()) != 0) {
			ret.domainChanged = true;
		}
		if (prefix.compareTo(getPrefix()) != 0) {
			ret.prefixChanged = true;
		}

		ret.hasUsername = !StringUtils.isNullOrEmpty(getUsername());
		ret.hasPassword = !StringUtils.isNullOrEmpty(getPassword());
		ret.emailDomain = isEmailDomain(getDomain());
		switch (launchSource) {
		case 3:
			ret.launchSource = AccountChangeParams.LaunchSource.NOTIFICATION;
			break;

		case 1:
			ret.launchSource = AccountChangeParams.LaunchSource.SETTINGS;
			break;

		case 2:
			ret.launchSource = AccountChangeParams.LaunchSource.DIALOG_PROMPT;
			break;
		default:
			ret.launchSource = AccountChangeParams.LaunchSource.SETTINGS;
			break;

		}
		ret.credentialsChanged = (ret.usernameChanged || ret.passwordChanged || ret.domainChanged || ret.prefixChanged);
		return ret;
	}

	/**
	 * The description text comes from the localized resource if it is non-empty, else from the
	 * config text. When both are empty, the view is removed from the layout.
	 */
	private void updateAccountDescription() {
		AccountsConfig acc = DirectoryManager.getInstance(
				getApplicationContext()).getAccounts();
		DirectoryManager dm = DirectoryManager
				.getInstance(getApplicationContext());
		String text = dm.getLocalize().getResourceValue(
				acc.getAccDescriptionResourceId());
		if (!StringUtils.isNullOrEmpty(text)) {
			accountDescriptionText.setText(text);
		} else if (acc.getAccountDescription().length() > 0) {
			accountDescriptionText.setText(acc.getAccountDescription());
		} else {
			clientLayout.removeView(accountDescriptionText);
		}
	}

	/**
	 * Chooses which domain widgets stay in the layout. With no domain configured, all are removed.
	 * With more than one domain, the non-editable spinner is used if edits are forbidden, and the
	 * editable spinner plus text field if edits are allowed. Otherwise only the text field is
	 * used.
	 */
	private void updateDomainField() {
		AccountsConfig acc = DirectoryManager.getInstance(
				getApplicationContext()).getAccounts();
		ActiveProfileManager profileMgr = ActiveProfileManager
				.getInstance(getApplicationContext());
		if (acc.isDomainConfigured() == false) {
			clientLayout.removeView(domainLabel);
			spinnerLayout.removeView(domainEdit);
			spinnerLayout.removeView(domainSpinnerEdit);
			spinnerLayout.removeView(domainSpinnerNoEdit);
			return;
		}
		if (acc.allowModifyDomain() == false) {
			// When the domain cannot be modified, the keyboard offers Done on the password field.
			passwordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}
		if (acc.getDomainList().size() > 1) {
			ArrayAdapter<String> dataAdapter = new ArrayAdapter (
					this,android.R.layout.simple_spinner_item,acc.getDomainList());
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			if (acc.allowModifyDomain() == false) {
				spinnerLayout.removeView(domainEdit);
				spinnerLayout.removeView(domainSpinnerEdit);

				domainSpinnerNoEdit.setAdapter(dataAdapter);
				int selindex = acc
						.getDomainList()
						.indexOf(
								profileMgr.getDomain());
				if (selindex >= 0) {
					domainSpinnerNoEdit.setSelection(selindex);
					selectedDomain = domainSpinnerNoEdit.getItemAtPosition(
							selindex).toString();
				}

			} else {
				spinnerLayout.removeView(domainSpinnerNoEdit);

				domainSpinnerEdit.setAdapter(dataAdapter);

				String edDomain = profileMgr.getDomain();
				int selindex = acc.getDomainList().indexOf(edDomain);
				// The stored domain is not in the list, so it is shown in the text field. The
				// spinner's initial selection is suppressed so it cannot overwrite that text.
				if (selindex < 0) {
					if (!StringUtils.isNullOrEmpty(edDomain)) {
						domainEdit.setText(edDomain);
						suppressDomainSelection = true;
					}
				} else {
					domainSpinnerEdit.setSelection(selindex);
					selectedDomain = domainSpinnerEdit.getItemAtPosition(
							selindex).toString();
				}
			}

		} else {
			spinnerLayout.removeView(domainSpinnerEdit);
			spinnerLayout.removeView(domainSpinnerNoEdit);
			// The domain is hidden, but a single configured entry is still written into
			// domainEdit. Since the non-editable spinner is removed, getDomain reads that text.
			if (acc.showDomain() == false) {
				if (acc.getDomainList().size() == 1) {
					domainEdit.setText(acc.getDomainList().get(0));
				}
				spinnerLayout.removeView(domainEdit);
				clientLayout.removeView(domainLabel);
			} else if ((acc.allowModifyDomain() == false)
					&& (acc.getDomainList().size() == 1)) {
				domainEdit.setText(acc.getDomainList().get(0));
				domainEdit.setEnabled(false);
			} else {
				// The field is prefilled from the stored domain, else from the first configured
				// entry, and stays empty if the list is empty.
				String defaultDomain = ActiveProfileManager.getInstance(
						getApplicationContext()).getDomain();
				if (StringUtils.isNullOrEmpty(defaultDomain)) {
					if (!acc.getDomainList().isEmpty()) {
						defaultDomain = acc.getDomainList().get(0);
						domainEdit.setText(defaultDomain);
					}

				} else {
					domainEdit.setText(defaultDomain);
				}

			}
		}
		// Label customization is skipped when the domain is hidden or the default label is
		// allowed. Otherwise the localized resource wins over the config display text, and the
		// layout text stays if both are empty.
		if ((acc.showDomain() == false) || acc.allowDefaultDomainlabel())
			return;

		DirectoryManager dm = DirectoryManager
				.getInstance(getApplicationContext());
		String text = dm.getLocalize().getResourceValue(
				acc.getDomainResourceId());
		if (!StringUtils.isNullOrEmpty(text)) {
			domainLabel.setText(text);
		} else {
			if (acc.domainDisplayText().length() > 0)
				domainLabel.setText(acc.domainDisplayText());
		}
		return;
	}

	/**
	 * Enables the field per config and fills in the stored password only when the profile's
	 * remember flag is set; otherwise the field is emptied.
	 */
	private void updatePasswordField() {
		ActiveProfileManager profileMgr = ActiveProfileManager.getInstance(getApplicationContext());
		AccountsConfig acc = DirectoryManager.getInstance(
				getApplicationContext()).getAccounts();
		passwordEdit.setEnabled(acc.allowModifyPassword());
		passwordEdit.setText(profileMgr.getRememberpwd() == true ? profileMgr
				.getPassword() : "");
		if (acc.allowDefaultPasswordlabel()) {
			return;
		}
		DirectoryManager dm = DirectoryManager
				.getInstance(getApplicationContext());
		String text = dm.getLocalize().getResourceValue(
				acc.getPasswordResourceId());
		if (!StringUtils.isNullOrEmpty(text)) {
			passwordLabel.setText(text);
		} else if (acc.passwordDispalyText().length() > 0)
			passwordLabel.setText(acc.passwordDispalyText());
	}

	/**
	 * When the prefix is hidden, its views are removed but the field may still be filled and read
	 * by getPrefix. When modifiable, it shows the stored prefix or the config default. When not
	 * modifiable, it shows the config prefix and is disabled.
	 */
	private void updatePrefixField() {
		AccountsConfig acc = DirectoryManager.getInstance(
				getApplicationContext()).getAccounts();
		if (acc == null) {
			Logger.e(TAG,"Accounts is null");
			return;
		}
		if (acc.showPrefix() == false) {
			clientLayout.removeView(prefixEdit);
			clientLayout.removeView(prefixLabel);

		}
		if (acc.usingPrefix() == false)
			return;
		if (acc.allowModifyPrefix() != false) {
			ActiveProfileManager profMgr = ActiveProfileManager
					.getInstance(getApplicationContext());
			String prefix = profMgr.getPrefix();
			prefixEdit.setEnabled(true);

			prefixEdit
					.setText(StringUtils.isNullOrEmpty(prefix) ? acc.getPrefix()
							: prefix);
			if (acc.allowDefaultPrefixlabel()) {
				return;
			}
			String text = DirectoryManager
					.getInstance(getApplicationContext()).getLocalize()
					.getResourceValue(acc.getPrefixResourceId());
			if (!StringUtils.isNullOrEmpty(text)) {
				prefixLabel.setText(text);
			} else {
				if (acc.prefixDisplayText().length() > 0) {
					prefixLabel.setText(acc.prefixDisplayText());
				}
				return;
			}
		} else {
			prefixEdit.setText(acc.getPrefix());
			prefixEdit.setEnabled(false);
			return;
		}
	}

	/**
	 * Called once from onCreate, before the watchers exist, so the setText calls here never reveal
	 * the save button.
	 */
	private void refreshAccountFields() {
		updateAccountDescription();
		updatePrefixField();
		updateUsernameField();
		updateDomainField();
		updatePasswordField();
		updateContactInfo();
	}

	/**
	 * Hides the help header when no contact info is available. Otherwise each item that is null is
	 * hidden, and email, phone and URL are made clickable with Linkify.
	 */
	private void updateContactInfo(){

		ContactInfoConfig contactInfo = DirectoryManager.getInstance(getApplicationContext()).getContactInfoConfig();
		if(!contactInfo.isContactInfoAvailable()){
			helpText.setVisibility(View.GONE);
			return;
		}

		String name = contactInfo.getName();
		if(name != null){
			individualNameText.setText(name);
		}else{
			ViewUtils.setVisibility(individualNameText,View.GONE);
		}
		String comp = contactInfo.getCompany();
		if(comp != null){
			companyNameText.setText(comp);
		}else{
			ViewUtils.setVisibility(companyNameText,View.GONE);
		}
		String emailId = contactInfo.getEmail();
		if(emailId != null){
			emailText.setText(emailId);
			Linkify.addLinks(emailText, Linkify.ALL);
		}else{
			ViewUtils.setVisibility(emailText,View.GONE);
		}
		String message = contactInfo.getPhone();
		if(message != null){
			phoneText.setText(message);
			Linkify.addLinks(phoneText, Linkify.ALL);
		}else{
			ViewUtils.setVisibility(phoneText,View.GONE);
		}
		String web = contactInfo.getURL();
		if(web != null){
			urlText.setText(web);
			Linkify.addLinks(urlText, Linkify.ALL);
		}else{
			ViewUtils.setVisibility(urlText,View.GONE);
		}
		String description = contactInfo.getDescription();
		if(description != null){
			helpDescText.setText(description);
		}else{
			ViewUtils.setVisibility(helpDescText,View.GONE);
		}
	}
	/**
	 * Enables the username per config and fills it from the profile. The label is then taken from
	 * the localized resource, else from the config text, unless the default label is allowed.
	 */
	private void updateUsernameField() {

		AccountsConfig acc = DirectoryManager.getInstance(
				getApplicationContext()).getAccounts();
		if (acc == null) {
			Logger.e(TAG,"Accounts is null");
			return;
		}
		usernameEdit.setEnabled(acc.allowModifyUsername());
		usernameEdit
				.setText(ActiveProfileManager.getInstance(
						getApplicationContext()).getUserName());
		if (acc.allowDefaultUserlabel()) {
			return;
		}
		DirectoryManager dm = DirectoryManager
				.getInstance(getApplicationContext());
		String text = dm.getLocalize().getResourceValue(
				acc.getUsernameResourceId());
		if (!StringUtils.isNullOrEmpty(text)) {
			usernameLabel.setText(text);
		} else {
			if (acc.usernameDisplayText().length() > 0)
				usernameLabel.setText(acc.usernameDisplayText());
		}
		return;
	}

	/**
	 * Acts only on the change from hidden to visible, so the click listener is set again only when
	 * the button was hidden by onResume.
	 */
	private void showSaveButton() {
		if (saveButton.getVisibility() != View.VISIBLE) {
			ViewUtils.setVisibility(saveButton,View.VISIBLE);
			saveButton.setOnClickListener(this);
		}
	}

	/**
	 * Unsubscribes the connectivity receiver before subscribing it, so repeated calls leave one
	 * subscription.
	 */
	void subscribeEvents() {
		unsubscribeEvents();
		EventBus.getInstance().subscribe(OMConnectivityEvent.class,
				connectivityReceiver);
	}

	void onConnectivityChanged(OMConnectivityEvent event) {
		// In migration mode the button always reads Verify. Otherwise it reads Verify when online
		// with credential checking enabled and Save when disconnected; other states keep the
		// current text.
		switch (event.getConnectionState()) {
		case ONLINE:
			saveButton.setText((migrationMode || DirectoryManager.getInstance(getApplicationContext()).isCheckCredEnabled())
					? R.string.verify_text : R.string.save_text);
			break;
		case DISCONNECTED:
			if (!migrationMode) {
				saveButton.setText(R.string.save_text);
			}
			break;

		}
	}

	/**
	 * Returns true only for a non-empty string containing '@'. Example: "corp" gives false,
	 * "a@corp" gives true, and null or "" gives false.
	 */
	boolean isEmailDomain(String str) {

		try {
			if (!StringUtils.isNullOrEmpty(str)) {
				if (str.contains("@")) {
					return true;
				}
			}
		} catch (Exception e) {
			Logger.e(TAG,e.getMessage());
		}
		return false;
	}

	void unsubscribeEvents() {

		EventBus.getInstance().unsubscribe(connectivityReceiver);
	}

	/**
	 * The source is chosen by whether the non-editable spinner is still in spinnerLayout;
	 * updateDomainField removes it in every other configuration. Example: with that spinner
	 * present, the result is selectedDomain, otherwise it is the domainEdit text, even if the
	 * field itself was removed from the layout.
	 */
	public String getDomain() {
		if (spinnerLayout.findViewById(R.id.spinner_domain_noedit) != null) {
			return selectedDomain;
		} else {
			return domainEdit.getText().toString();
		}
	}

	public String getPassword() {
		return passwordEdit.getText().toString();
	}

	public String getPrefix() {
		return prefixEdit.getText().toString();
	}

	public String getUsername() {
		return usernameEdit.getText().toString();
	}

	/**
	 * Uses the window token of the currently focused view to close the keyboard.
	 */
	public void hideSoftKeyboard() {

		InputMethodManager im = (InputMethodManager) getBaseContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}

	/**
	 * Treats a null stored domain as "" and compares case-sensitively, so "Corp" against stored
	 * "corp" counts as changed.
	 */
	public boolean isDomainChanged(String newdomain) {
		ActiveProfileManager profMgr = ActiveProfileManager
				.getInstance(getApplicationContext());
		String prevDomain = (profMgr.getDomain() == null) ? "" : profMgr
				.getDomain();
		return (prevDomain.compareTo(newdomain) != 0);
	}

	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
	}

	/**
	 * If the credentials are unchanged and the check interval has not elapsed, the screen closes
	 * with the default result. If they are unchanged but the interval has elapsed, the result is
	 * cancelled but verification or saving still runs. Changed credentials broadcast
	 * OMAccountChangeEvent and return OK; async_check_required is then always true.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btnSave) {

			AccountChangeParams accchgParam = buildCredentialState();
			// The username is passed through SdkUtil.addEncDelimiter before logging, and the
			// password is left out of the message.
			Logger.i(2,TAG, new Object[] { String.format("save %s:%s:%s savepwd=%s", getPrefix(), SdkUtil.addEncDelimiter(getUsername()), getDomain(), Boolean.valueOf(accchgParam.savePassword)) });
			boolean async_check_required = true;

			if (!(accchgParam.credentialsChanged)) {
				async_check_required = false;
				if (!(CredentialsValidator.getInstance()
						.isAllowCredCheckIntervalElapsed())) {
					finish();
					return;
				}
			}
			if (accchgParam.credentialsChanged) {
				EventBus.getInstance().broadcast(
						new OMAccountChangeEvent(accchgParam));
				setResult(Activity.RESULT_OK);
				CredentialUtils.setCredChangedForBanner(async_check_required);
			} else {
				Logger.i(TAG,
						new Object[] { "cred check interval elapsed" });
				setResult(Activity.RESULT_CANCELED);
			}

			// In migration mode, the credentials are saved locally and a retry request is sent.
			// The reply arrives through AcaMigrationReceiver, so the screen stays open.
			if (migrationMode) {
				hideSoftKeyboard();
				CredentialsValidator.getInstance().saveCredentials(getPrefix(),getUsername(), getDomain(),getPassword(),accchgParam.savePassword);
				progressDialog = dialogHelper.showProgressMessage("",
						getString(R.string.check_credentials_online), true);
				AcaMigrationManager.getInstance(getApplicationContext()).sendAcaRequestStartEvent(AcaRequestType.RsUserRetry, null);
				return;
			}

			if (DirectoryManager
					.getInstance(getApplicationContext()).isCheckCredEnabled()) {

				// When online, the progress dialog waits for AuthCheckedReceiver. When offline,
				// the credentials are saved and the check state is recorded as false, and the
				// screen stays open behind the message.
				if ((ConnectionUtil.isWiFiConnected())
						|| (ConnectionUtil.isMobileConnected())) {
					progressDialog = dialogHelper
							.showProgressMessage(
									"",
									getString(R.string.check_credentials_online),true);
					EventBus.getInstance().broadcast(new OMVerifyAccountEvent(getPrefix(),getUsername(),getDomain(),getPassword(), accchgParam.savePassword));
				} else {
					showMessageDialog("",getString(R.string.check_credentials_offline));
					CredentialsValidator.getInstance().saveCredentials(
							getPrefix(), getUsername(), getDomain(), getPassword(),
							accchgParam.savePassword);
					ActiveProfileManager.getInstance(getApplicationContext()).
					setCredentialsAreIncorrect(false);
					ActiveProfileManager.getInstance(getApplicationContext()).
					setCredentialsCheckState(false);
					ActiveProfileManager.getInstance(getApplicationContext()).setCredentialSavedState(true);
				}

			} else {
				saveAndFinish(accchgParam);
			}
		}
	}

	/**
	 * When the profile uses auto-assigned credentials, finish is called before any view is bound.
	 * Android then goes straight to onDestroy, so onResume and onPause never touch the unbound
	 * fields.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (ActiveProfileManager.getInstance(getApplicationContext())
				.isAutoAssignedCredentials()) {
			Logger.e(TAG,"aca type credentials, not creating account page");
			finish();
		} else {
			setTitle(R.string.account_settings);
			setContentView(R.layout.account_activity);
			clientLayout = (LinearLayout) findViewById(R.id.client_layout);
			spinnerLayout = (RelativeLayout) findViewById(R.id.spinner_layout);
			prefixLabel = (RobotoTextView) findViewById(R.id.lblPrefix);
			helpText = (RobotoTextView) findViewById(R.id.txt_help);
			individualNameText = (RobotoTextView) findViewById(R.id.txt_individual_name);
			companyNameText =  (RobotoTextView) findViewById(R.id.txt_company_name);
			emailText =  (RobotoTextView) findViewById(R.id.txt_email);
			phoneText =  (RobotoTextView) findViewById(R.id.txt_phone);
			urlText =  (RobotoTextView) findViewById(R.id.txt_url);
			helpDescText =  (RobotoTextView) findViewById(R.id.txt_help_desc);
			acaMigrationDescText = (RobotoTextView) findViewById(R.id.txt_aca_migration_desc);
			prefixEdit = (EditText) findViewById(R.id.EditPrefix);
			usernameLabel = (RobotoTextView) findViewById(R.id.lblusername);
			usernameEdit = (EditText) findViewById(R.id.EditTextID);
			passwordLabel = (RobotoTextView) findViewById(R.id.lblPassword);
			passwordEdit = (EditText) findViewById(R.id.EditTextPass);
			accountDescriptionText = (RobotoTextView) findViewById(R.id.lblAccDescription);
			domainLabel = (RobotoTextView) findViewById(R.id.lblDomain);
			domainEdit = (EditText) findViewById(R.id.EditTextDomain);
			domainSpinnerNoEdit = (Spinner) findViewById(R.id.spinner_domain_noedit);
			domainSpinnerEdit = (Spinner) findViewById(R.id.spinner_domain_edit);
			saveButton = (Button) findViewById(R.id.btnSave);
			domainEdit.setOnKeyListener(this);

			NoEditSpinnerListener noEditListener = new NoEditSpinnerListener();
			DomainSpinnerListener domainListener = new DomainSpinnerListener();
			domainSpinnerNoEdit.setOnItemSelectedListener(noEditListener);
			domainSpinnerEdit.setOnItemSelectedListener(domainListener);
			domainSpinnerEdit.setOnTouchListener(domainListener);
			// Touching the domain text field also runs DomainSpinnerListener.onTouch, which
			// rebuilds the spinner list around the typed text.
			domainEdit.setOnTouchListener(domainListener);

			// switch off the spell checker so that no suggestions are offered
			prefixEdit.setInputType(0x00080000);
			usernameEdit.setInputType(0x00080000);


			usernameWatcher = new FieldTextWatcher(R.id.EditTextID);
			passwordWatcher = new FieldTextWatcher(R.id.EditTextPass);
			domainWatcher = new FieldTextWatcher(R.id.EditTextDomain);
			prefixWatcher = new FieldTextWatcher(R.id.EditPrefix);

			// The fields are filled before the watchers are attached in onResume, so this initial
			// fill does not reveal the save button.
			refreshAccountFields();
			Bundle bundle = getIntent().getExtras();

			acaMigrationDescText.setVisibility(View.GONE);

			// The extras carry either the migration flag or a check result to report. launchSource
			// is read only in the non-migration branch, so it stays 0 in migration mode.
			if (bundle != null) {
				boolean isMigration = bundle.getBoolean("aca_roam_user_migration");
				if (isMigration) {
					migrationMode = true;
					acaMigrationDescText.setText(String.format(getString(R.string.aca_auth_process_updated_description), getString(R.string.entity_name), getString(R.string.entity_name)));
					acaMigrationDescText.setVisibility(View.VISIBLE);

				}else {
					String message = bundle.getString("message");
					int responseCode = bundle.getInt("responseCode");
					boolean latecheck = bundle.getBoolean("latecheck");
					launchSource = bundle.getInt("ACCOUNT_LAUNCHED");
					if (message != null)
						showCheckResult(message, responseCode, latecheck);
				}
			}
		}
	}

	/**
	 * Enter in the domain field closes the keyboard when the domain is non-empty. Returning false
	 * lets the key still be handled normally.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			Logger.i("Login",
					new Object[] { "got key code enter" });
			if (domainEdit.hasWindowFocus()) {
				if ((domainEdit != null) && (getDomain().length() > 0)) {
					Logger
							.i("Login", new Object[] { "has focus" });
					hideSoftKeyboard();
				}
			}
		}

		return false;
	}

	/**
	 * Detaches the watchers, the connectivity subscription and, in migration mode, the migration
	 * receiver, then notifies the application. The auth-check receiver stays registered until
	 * onStop.
	 */
	@Override
	protected void onPause() {

		super.onPause();
		usernameEdit.removeTextChangedListener(usernameWatcher);
		passwordEdit.removeTextChangedListener(passwordWatcher);
		domainEdit.removeTextChangedListener(domainWatcher);
		prefixEdit.removeTextChangedListener(prefixWatcher);
		App app = (App) getApplicationContext();
		unsubscribeEvents();

		if (migrationMode) {
			EventBus.getInstance().unsubscribe(migrationReceiver);
		}
		app.onAccountsClosed();
	}

	/**
	 * Creates a new connectivity receiver and subscribes it, and clears the stored password unless
	 * it is remembered. The button reads Verify in migration mode, or when checking is enabled and
	 * Wi-Fi or mobile data is connected; otherwise it reads Save.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Context context = getApplicationContext();
		connectivityReceiver = new ConnectivityReceiver();
		subscribeEvents();
		ActiveProfileManager profMgr = ActiveProfileManager
				.getInstance(context);

		if (profMgr.getRememberpwd() == false)
			profMgr.clearPassword();
		if (migrationMode) {
			saveButton.setText(R.string.verify_text);
			migrationReceiver = new AcaMigrationReceiver();
			EventBus.getInstance().subscribe(OMAcaMigrationResponseEvent.class,
					migrationReceiver);
		} else if ((DirectoryManager.getInstance(context).isCheckCredEnabled())
				&& ((ConnectionUtil.isWiFiConnected()) || (ConnectionUtil
						.isMobileConnected()))) {
			saveButton.setText(R.string.verify_text);
		} else {
			saveButton.setText(R.string.save_text);
		}

		// The button is shown only once the credential-check interval has elapsed. Otherwise it
		// stays hidden until an edit calls showSaveButton.
		if (CredentialsValidator.getInstance().isAllowCredCheckIntervalElapsed()) {
			ViewUtils.setVisibility(saveButton,View.VISIBLE);
			saveButton.setOnClickListener(this);

		} else {
			ViewUtils.setVisibility(saveButton,View.INVISIBLE);

		}
		attachTextWatchers();

		AccountsConfig acc = DirectoryManager.getInstance(context)
				.getAccounts();
		// domainLocked is the inverse of allowModifyDomain; a touch on the domain widgets can
		// still set it later.
		if (acc.allowModifyDomain()) {
			domainLocked = false;
		} else {
			domainLocked = true;
		}
		// Any earlier auth receiver is unsubscribed before the new one is added, so only one
		// instance is subscribed at a time.
		if (authCheckedReceiver != null) {
			EventBus.getInstance().unsubscribe(authCheckedReceiver);
		}
		authCheckedReceiver = new AuthCheckedReceiver();
		EventBus.getInstance().subscribe(OMAuthCheckedEvent.class,authCheckedReceiver);
		((App) getApplicationContext()).onAccountsDisplayed();
	}

	/**
	 * Removes the auth-check subscription, which onPause leaves in place.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getInstance().unsubscribe(authCheckedReceiver);
	}

}

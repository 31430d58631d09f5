/*
 * Shows the About screen: logo, app and library versions, profile id, activation email and account
 * status, with buttons to check for a profile update, replace the profile, open the info and legal
 * screens, or deactivate. onCreate binds the views and fetches the device check manager. onResume
 * registers the device status listener, reports an update that finished while the screen was
 * hidden, and redraws everything through refreshAboutInfo; onPause unregisters the listener. A
 * manual update sets updateInProgress, which onProvisionCallback or onResume clears when reporting
 * the result. Three quick taps in the bottom-left corner of the scroll view turn on the debug
 * menu.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import app.types.CredentialType;
import app.device.Logger2;
import app.device.SdkUtil;
import app.core.events.EventBus;
import app.policy.ActiveProfileManager;
import app.policy.ActivationState;
import app.policy.DirectoryManager;
import app.provision.ProvisionManager;
import app.provision.ProvisionManager.ProvisionResult;
import app.provision.ProvisionManager.ProvisionState;
import app.provision.ProvisionManager.ProvisionStatus;
import app.wifi.core.DeviceCheckFactory;
import app.wifi.core.DeviceCheckManager;
import app.wifi.core.DeviceStatusManager;
import app.wifi.core.WifiOperationException;

import com.fendaTro.OpenMobile.App;
import com.fendaTro.OpenMobile.ViewUtils;
import com.fendaTro.OpenMobile.support.LegalInfoUtil;
import com.fendaTro.OpenMobile.Ui.dialog.DialogHelper;
import com.fendaTro.OpenMobile.Ui.dialog.MessageDialogFragment;
import com.fendaTro.OpenMobile.Ui.notification.NotificationBuilder;
import com.fendaTro.OpenMobile.Ui.notification.NotificationButton;
import com.fendaTro.OpenMobile.Ui.notification.NotificationButton.ButtonType;
import com.fendaTro.OpenMobile.Ui.notification.NotificationId;
import com.fendaTro.OpenMobile.Ui.notification.NotificationMessage;
import com.fendaTro.OpenMobile.Ui.notification.NotificationStyle;
import com.fendaTro.OpenMobile.Ui.notification.NotificationsManager;
import com.fendaTro.OpenMobile.Ui.notification.TextItem;
import com.fendaTro.OpenMobile.Ui.roboto.RobotoTextView;
import com.sollevel.cnc.device.CncDeviceStatusManager;
import com.sollevel.events.OMButtonTappedEvent;
import com.sollevel.events.OMButtonTappedEvent.ButtonAction;
import com.sollevel.events.OMProvisionEvent;
import com.sollevel.events.OMUpdateNetworkEvent;
import com.sollevel.events.OMUpdateNetworkEvent.NetworkUpdateState;

import de.telekom.gca.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    private static String TAG = "OM.AboutActivity";
    private Button updateButton;
    private Button replaceProfileButton;
    private Button moreInfoButton;
    private Button legalInfoButton;
    private Button deactivateButton;

    private RobotoTextView appVersionView; 
    private RobotoTextView profileIdView;
    private RobotoTextView activationEmailView;
    private RobotoTextView accountStatusView;
    private ImageView logoImageView;
    private ScrollView scrollLayout; 

    private boolean updateInProgress = false; 
    private String statusMessage; 
    private DeviceCheckManager deviceCheckManager;
    private DeviceStatusCallback statusCallback;

    /**
     * Static, so the hidden-tap count and last tap time carry over between instances of this
     * screen.
     */
    private static long lastTouchTime;
    private static int clickCount;
    /**
     * Created when the activity object is constructed and used for every OK and progress dialog on
     * this screen.
     */
    private DialogHelper messageDialogs = new DialogHelper(getSupportFragmentManager());


    /**
     * Forwards status changes to onDeviceStatusChanged; it is registered in onResume and removed
     * in onPause, so updates only arrive while the screen is in front.
     */
    private class DeviceStatusCallback implements DeviceStatusManager.DeviceStatusListener {

        @Override
        public void onDeviceStatusUpdate(int deviceStatus) {
            Logger2.ui(TAG, "Device status:", deviceStatus);
            onDeviceStatusChanged(deviceStatus);
        }
    }

    /**
     * Triggered from onResume when the cached device status is already 3.
     */
    private void checkDeviceStatus() {
        CncDeviceStatusManager deviceStatusManager = CncDeviceStatusManager.getInstance(this);
        deviceStatusManager.performDeviceStatusCheck();

    }

    /**
     * Only status value 3 reacts: the screen is redrawn and an OK dialog with the suspended text
     * is shown; other values are ignored.
     */
    private void onDeviceStatusChanged(int deviceStatus) {

        if (deviceStatus == 3) {
            refreshAboutInfo();
            statusMessage = getString(R.string.aca_account_status_suspended);
            showOkMessage("", statusMessage);
        }
    }

    /**
     * Builds "<label> <status>" and colours and bolds only the label, the span running from index
     * 0 to the label's length, so with a seven-character label characters 0 to 6 are styled.
     */
    private void showAccountStatus(String accountStatus) {

        StringBuilder sb = new StringBuilder();
        String accountStatusLabel = getString(R.string.account_status_label);
        sb.append(String.format("%s %s", accountStatusLabel, accountStatus));
        int color = getResources().getColor(R.color.ab_title_txt_color);
        ViewUtils.setSpannableColor(accountStatusView, sb.toString(), color, 0, accountStatusLabel.length());
        ViewUtils.setSpannableStyle(accountStatusView, sb.toString(), Typeface.BOLD, 0, accountStatusLabel.length());


    }

    private void showProgressMessage(String title, String msg) {
        messageDialogs.showProgressMessage(title, msg, true);
    }

    /**
     * The email row appears only when the device is activated and credentials were auto-assigned;
     * in every other case it is hidden.
     */
    private void showActivationEmail(boolean activated) {
        StringBuilder sb = new StringBuilder();
        final ActiveProfileManager pm = ActiveProfileManager.getInstance(getApplicationContext());
        boolean isAutoAssignedCred = pm.isAutoAssignedCredentials();

        if (activated && isAutoAssignedCred) {
            String emailLabel = getString(R.string.lbl_email);
            activationEmailView.setVisibility(View.VISIBLE);
            sb.append(String.format("%s %s", emailLabel, pm.getActivationEmail()));
            int color = getResources().getColor(R.color.ab_title_txt_color);
            ViewUtils.setSpannableColor(activationEmailView, sb.toString(), color, 0, emailLabel.length());
            ViewUtils.setSpannableStyle(activationEmailView, sb.toString(), Typeface.BOLD, 0, emailLabel.length());
        } else {
            activationEmailView.setVisibility(View.GONE);
        }
    }

    /**
     * show(64) is called only when the app-wide debug flag is set, which onTouch can switch on.
     */
    private void showDebugMenuIfEnabled() {
        if (App.dislayDebugMenu()) {
            show(64);
        }

    }

    /**
     * The title argument is not passed on; the dialog always gets an empty title.
     */
    private void showOkMessage(String title, String msg) {
        messageDialogs.showOkAlert("", msg, true, MessageDialogFragment.MessageLevel.INFO);
    }

    /**
     * Produces "<label> <id> v<version>" when activated, or "<label> <unactivated text>"
     * otherwise; in both cases only the label is coloured and bolded.
     */
    private void showProfileId(boolean activated) {
        String profileIdLabel = getString(R.string.moreinfo_profile_id);
        StringBuilder sb = new StringBuilder(profileIdLabel);
        sb.append(" ");
        if (activated) {
            String profile = getProfileLabel();
            sb.append(DirectoryManager.getInstance(getApplicationContext()).getProfileID());
            sb.append(" ");
            sb.append(profile);
        } else {
            String unactivatedLabel = getString(R.string.moreinfo_unactivated);
            sb.append(unactivatedLabel);
        }

        int color = getResources().getColor(R.color.ab_title_txt_color);
        ViewUtils.setSpannableColor(profileIdView, sb.toString(), color, 0, profileIdLabel.length());
        ViewUtils.setSpannableStyle(profileIdView, sb.toString(), Typeface.BOLD, 0, profileIdLabel.length());
    }

    /**
     * Prefixes the profile version with v and adds the test-mode text for a test profile, so
     * version 5 gives "v5" or "v5 <test mode>".
     */
    private String getProfileLabel() {
        String profile ="";

        if (DirectoryManager.getInstance(getApplicationContext()).isTestProfile()) {
            String testMode = getString(R.string.moreinfo_test_mode);
            profile = "v" + DirectoryManager.getInstance(getApplicationContext()).getProfileVersion() + " " + testMode;
        } else {
            profile = "v" + DirectoryManager.getInstance(getApplicationContext()).getProfileVersion();
        }

        return profile;
    }

    /**
     * The button is shown only when the app is activated, the credentials are not auto-assigned
     * and the directory enables replacing; any other combination falls through to hide it.
     */
    private void showReplaceProfileButton(boolean activated) {

        if (activated) {
            boolean isAutoAssignedCred = ActiveProfileManager.getInstance(getApplicationContext())
                    .getCredType() == CredentialType.AUTO_ASSIGNED;
            if (!isAutoAssignedCred) {

                if (DirectoryManager.getInstance(getApplicationContext()).isReplaceProfileEnabled()) {
                    replaceProfileButton.setVisibility(View.VISIBLE);
                    return;
                }
            }
        }

        replaceProfileButton.setVisibility(View.GONE);
    }

    /**
     * Posts a dialog-style notification with the replace warning and OK and Cancel buttons through
     * NotificationsManager.
     */
    private void showReplaceConfirmation() {

        String id = "ID";
        NotificationBuilder builder = new NotificationBuilder(new NotificationId(id), NotificationStyle.Dialog);

        builder.setTitle(new TextItem(R.string.hdr_profile));
        NotificationMessage message = new NotificationMessage(R.string.moreinfo_replace_warning_message);
        builder.addMessage(message);
        builder.addButton(new NotificationButton(ButtonType.Accept, R.string.Ok));
        builder.addButton(new NotificationButton(ButtonType.Reject, R.string.Cancel));

        // the listener handles the user's answer
        NotificationsManager.getInstance().postNotification(builder, new AboutReplaceProfileListener(this));
    }

    private void showUpdateButton(boolean isAppActivated) {
        if (isAppActivated) {
            updateButton.setVisibility(View.VISIBLE);
        } else {
            updateButton.setVisibility(View.GONE);
            Logger2.i(TAG, "Updates not allowed");
        }
    }

    /**
     * Two activation checks are used: activation state 2 gates the update and replace buttons,
     * while DeviceCheckFactory decides the profile id and email rows. An exception from any step
     * is logged and skips the steps after it.
     */
    private void refreshAboutInfo() {
        try {
            final ActivationState activationState = ActivationState.getInstance(getApplicationContext());
            final boolean isAppActivated = activationState.getAppActivatedState() == 2;

            boolean isDeviceActivated = DeviceCheckFactory.isActivated();

            showLogo();
            showAppVersion();
            showProfileId(isDeviceActivated);
            showUpdateButton(isAppActivated);
            showReplaceProfileButton(isAppActivated);
            showActivationEmail(isDeviceActivated);

            showAccountStatusIfSuspended();
        } catch (Exception exp) {
            Logger2.e(TAG,"Exception: " + exp.getMessage());
        }
    }

    /**
     * The status row stays visible only if the state is 3, credentials are auto-assigned, a device
     * check manager exists and its device status is also 3; otherwise it is hidden at the end,
     * even after being made visible.
     */
    private void showAccountStatusIfSuspended() {
        final ActiveProfileManager pm = ActiveProfileManager.getInstance(getApplicationContext());
        boolean isAutoAssignedCred = pm.isAutoAssignedCredentials();
        boolean isProfileSuspended = ActivationState.getInstance(getApplicationContext())
                .getAppActivatedState() == 3;

        if ((isProfileSuspended) && (isAutoAssignedCred) && (deviceCheckManager != null)) {
            int deviceStatus = deviceCheckManager.getDeviceStatus();
            accountStatusView.setVisibility(View.VISIBLE);
            if (deviceStatus == 3) {
                showAccountStatus(getString(R.string.aca_suspended));
                return;
            } 
        }
        accountStatusView.setVisibility(View.GONE);
    }

    /**
     * Builds "<label> <versionName> [ <lib> ]", adding the internal version number and a slash
     * before the library version on branded builds, giving "[ <internal>/<lib> ]". If the package
     * lookup fails the view keeps its old text.
     */
    private void showAppVersion() {
        String appVersionLabel = getString(R.string.moreinfo_app_version);
        StringBuilder sb = new StringBuilder(appVersionLabel);
        sb.append(" ");

        try {
            PackageInfo pkgInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            sb.append(pkgInfo.versionName);
            String libVersion = SdkUtil.getSDKVersion();

            if (App.isBranded()) {
                String internalVersionNumber = getString(R.string.ipass_internal_version_number);
                sb.append(" [ "); 
                sb.append(internalVersionNumber);
                sb.append("/");
            } else
                sb.append(" [ ");

            sb.append(libVersion);
            sb.append(" ]");
            int color = getResources().getColor(R.color.ab_title_txt_color);
            ViewUtils.setSpannableColor(appVersionView, sb.toString(), color, 0, appVersionLabel.length());
            ViewUtils.setSpannableStyle(appVersionView, sb.toString(), Typeface.BOLD, 0, appVersionLabel.length());
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.e(TAG, "Name not found");
        }
    }

    /**
     * A non-empty logo name is decoded from the app's private Profile directory; if decoding
     * returns null the view keeps its current image, and an empty name shows the launcher icon.
     */
    private void showLogo() {

        final String profileLogoImage = DirectoryManager.getInstance(getApplicationContext()).getLogoImage();
        if (profileLogoImage.length() > 0) {
            // read the bitmap from the file
            final BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888; // need this for
            // transparency
            // channel
            Bitmap bitmap = BitmapFactory.decodeFile(this.getDir("Profile", 0) + "/"
                            + DirectoryManager.getInstance(getApplicationContext()).getLogoImage(), opts);
            if (bitmap != null) {
                logoImageView.setImageBitmap(bitmap);
            }
        } else
            logoImageView.setImageResource(R.drawable.launcher_icon);

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.update_btn:
                // The event is broadcast before the update is attempted, so listeners see the tap
                // even when the update cannot start.
                OMButtonTappedEvent mOMButtonTappedEvent = new OMButtonTappedEvent(ButtonAction.MANUAL_PROFILE_UPDTATE);
                EventBus.getInstance().broadcast(mOMButtonTappedEvent);

                Logger2.ui(TAG, "Check for update");
                ProvisionStatus provisionStatus =
                        ProvisionManager.getInstance(getApplicationContext()).doUpdateImmediate();

                // Only these two statuses give feedback; any other status returned here shows
                // nothing and leaves updateInProgress unchanged.
                if (provisionStatus == ProvisionStatus.STATUS_NOT_POSSIBLE) {
                    statusMessage = getString(R.string.about_update_no_connection);
                    showOkMessage("", statusMessage);
                } else if (provisionStatus == ProvisionStatus.STATUS_UPDATE_IN_PROGRESS) {
                    updateInProgress = true;
                    statusMessage = getString(R.string.about_checking_update);
                    showProgressMessage("", statusMessage);
                }
                break;

            case R.id.btn_replace_profile:
                showReplaceConfirmation();
                break;
            case R.id.more_info_btn:
                Logger2.ui(TAG, "More Info");
                intent = new Intent();
                intent.setClass(this, MoreInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_legal_information:
                Logger2.ui(TAG, "Legal info");
                intent = new Intent();
                intent.setClass(this, LegalActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_deactivate:
                final boolean isFactoryReset = false;
                final ProvisionManager provisionManager = ProvisionManager.getInstance(this);
                provisionManager.deactivate(isFactoryReset);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.about_ipass_open_mobile);
        setContentView(R.layout.about_activity);

        scrollLayout = (ScrollView) findViewById(R.id.about_scroll_layout);

        logoImageView = (ImageView) findViewById(R.id.logoimage);
        updateButton = (Button) findViewById(R.id.update_btn);
        replaceProfileButton = (Button) findViewById(R.id.btn_replace_profile);
        moreInfoButton = (Button) findViewById(R.id.more_info_btn);
        legalInfoButton = (Button) findViewById(R.id.btn_legal_information);
        deactivateButton = (Button) findViewById(R.id.btn_deactivate);

        appVersionView = (RobotoTextView) findViewById(R.id.AboutActivity_appversion);
        profileIdView = (RobotoTextView) findViewById(R.id.AboutActivity_proifle_ID);
        activationEmailView = (RobotoTextView) findViewById(R.id.AboutActivity_activation_email);
        accountStatusView = (RobotoTextView) findViewById(R.id.AboutActivity_account_status);

        // The touch listener on the scroll view drives the hidden debug-menu gesture in onTouch.
        scrollLayout.setOnTouchListener(this);
        updateButton.setOnClickListener(this);
        replaceProfileButton.setOnClickListener(this);
        moreInfoButton.setOnClickListener(this);
        legalInfoButton.setOnClickListener(this);
        deactivateButton.setOnClickListener(this);

        // If creating the manager throws, the field stays null and onResume, onPause and the
        // account status row all skip their device status work.
        try {
            deviceCheckManager = DeviceCheckFactory.getDeviceCheckManager();
        } catch (WifiOperationException exp) {
            Logger2.e(TAG, exp.getMessage());
        }
        statusCallback = new DeviceStatusCallback();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume so the callback does not reach a paused screen.
        if (deviceCheckManager != null) {
            Logger2.i(TAG, "UnRegister Device Status Listener");
            deviceCheckManager.removeDeviceStatusListener(statusCallback);
        }
    }

    /**
     * Only a completed provisioning is handled: it clears updateInProgress so onResume does not
     * report the same result again, maps the result to a message and a network update event, and
     * shows the message. Every event, completed or not, is then passed to the base class.
     */
    @Override
    public void onProvisionCallback(OMProvisionEvent event) {

        final ProvisionState state = event.getOperationState();
        final ProvisionResult result = event.getResult();

        if (state == ProvisionState.PROVISION_COMPLETED) {
            updateInProgress = false;

            switch (result) {
                case SUCCESS:
                    refreshAboutInfo();
                    statusMessage = getString(R.string.update_successful);
                    //Inform that network udate was successful
                    EventBus.getInstance().broadcast(new OMUpdateNetworkEvent(NetworkUpdateState.AVAILABLE));
                    break;

                case PROFILE_UP_TO_DATE:
                    statusMessage = getString(R.string.no_updates_available);
                    //Inform that no updates are avaialble 
                    EventBus.getInstance().broadcast(new OMUpdateNetworkEvent(NetworkUpdateState.NOT_AVAILABLE));
                    break;

                default:
                    statusMessage = getString(R.string.update_failed);
                    //inform that the network update failed
                    EventBus.getInstance().broadcast(new OMUpdateNetworkEvent(NetworkUpdateState.FAILED));
                    break;
            }
            showOkMessage("", statusMessage);
        }

        super.onProvisionCallback(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showDebugMenuIfEnabled();

        // Dismiss progress dialog if application returns from background after
        // provisioning
        final ProvisionManager provisionManager = ProvisionManager.getInstance(getApplicationContext());
        final ProvisionStatus lastProvisionStatus = provisionManager.getLastProvisionStatus();

        // Still running shows the progress dialog again; success, no updates or anything else maps
        // to its final message. The flag is cleared either way so the result is reported once.
        if (updateInProgress) {
            if ((lastProvisionStatus == ProvisionStatus.STATUS_UPDATE_IN_PROGRESS)
                    || (lastProvisionStatus == ProvisionStatus.STATUS_CONFIGURATION_IN_PROGRESS)) {

                statusMessage = getString(R.string.about_checking_update);
                showProgressMessage("", statusMessage);
            } else {
                if (lastProvisionStatus == ProvisionStatus.STATUS_PROVISION_SUCCESSFUL) {
                    statusMessage = getString(R.string.update_successful);
                } else if (lastProvisionStatus == ProvisionStatus.STATUS_NO_UPDATES) {
                    statusMessage = getString(R.string.no_updates_available);
                } else {
                    statusMessage = getString(R.string.update_failed);
                }
                showOkMessage("", statusMessage);
            }

            updateInProgress = false;
        }

        if (deviceCheckManager != null) {
            Logger2.i(TAG, "Register Device Status Listener");
            deviceCheckManager.registerDeviceStatusListener(statusCallback);

            // If the cached status is already 3, a fresh check is started through
            // CncDeviceStatusManager.
            int status = deviceCheckManager.getDeviceStatus();
            if (status == 3) {
                checkDeviceStatus();
            }
        }

        refreshAboutInfo();

        // The legal button is hidden only when both the terms and privacy files are missing;
        // nothing here shows it again.
        if (!LegalInfoUtil.isTermsFilePresent() && !LegalInfoUtil.isPrivacyFilePresent()) {
            legalInfoButton.setVisibility(View.GONE);
        }
    }

    /**
     * Counts taps whose release lands in the left 30% and bottom 10% of the scroll view; with a
     * 1000 × 2000 px view that means x below 300 and y above 1800.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        int width = scrollLayout.getWidth();
        int length = scrollLayout.getHeight();

        if (event.getX() < (0.3 * width) && event.getY() > (0.9 * length)) {

            if (event.getAction() == MotionEvent.ACTION_UP) {
                clickCount++;

            }
            // lastTouchTime holds the previous tap's down time, and later taps compare their own
            // down time against it. Taps down at 1000, 1300 and 1700 ms give gaps of 300 and 400,
            // both under 500, so the count reaches 3; a gap of 500 or more resets the count to 0.
            if (event.getAction() == MotionEvent.ACTION_UP && clickCount == 1) {
                lastTouchTime = event.getDownTime();
            } else if (event.getAction() == MotionEvent.ACTION_UP && clickCount >= 2) {
                lastTouchTime = event.getDownTime() - lastTouchTime;
                Logger2.i(TAG, "Time Diff:" + String.valueOf(lastTouchTime));
                if (lastTouchTime < 500) {
                    lastTouchTime = event.getDownTime();

                } else {
                    clickCount = 0;
                    Logger2.i(TAG, "reset back");
                }
            }
            // The debug menu turns on only when the count is exactly 3; the count is not reset
            // afterwards.
            if (clickCount == 3) {
                App.SetDisplayDebugMenu(true);
                showDebugMenuIfEnabled();
            }
        }
        return true;
    }

}

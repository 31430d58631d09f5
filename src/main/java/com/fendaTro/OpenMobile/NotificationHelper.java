package com.fendaTro.OpenMobile;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import app.core.events.EventRegistrar;
import core.app.connection.info.ConnectionInfo;
import app.core.events.EventBus2;
import app.core.events.ProvisionEventType;
import app.common.lifecycle.ActivityVisibility;
import app.policy.ActiveProfileManager;
import app.policy.DirectoryEntry;
import app.policy.DirectoryManager;
import app.provision.ProvisionManager.ProvisionState;
import app.device.CredentialUtils;
import app.device.DozeUtil;
import app.device.Logger2;
import app.autoconnect.BaseNetwork;
import app.autoconnect.ConnectionManager;
import app.autoconnect.NetworkList;
import app.autoconnect.WifiNetwork;

import com.fendaTro.OpenMobile.Ui.AccountActivity;
import com.fendaTro.OpenMobile.Ui.CertificateActivity;
import com.fendaTro.OpenMobile.Ui.NetworksActivity;
import com.fendaTro.OpenMobile.Ui.NotificationReceiver;
import com.fendaTro.OpenMobile.Ui.StartActivity;
import com.fendaTro.OpenMobile.Ui.notification.NotificationAction;
import com.fendaTro.OpenMobile.Ui.notification.NotificationBuilder;
import com.fendaTro.OpenMobile.Ui.notification.NotificationCategory;
import com.fendaTro.OpenMobile.Ui.notification.NotificationId;
import com.fendaTro.OpenMobile.Ui.notification.NotificationMessage;
import com.fendaTro.OpenMobile.Ui.notification.NotificationStyle;
import com.fendaTro.OpenMobile.Ui.notification.NotificationsManager;
import com.fendaTro.OpenMobile.Ui.notification.TextItem;
import com.fendaTro.OpenMobile.connection.ConnectionUtil;
import com.fendaTro.OpenMobile.support.NotificationPreferences;
import com.sollevel.events.OMProvisionEvent;
import com.sollevel.service.ClientProvisioning;

import de.telekom.gca.R;

/**
 * Singleton that posts and cancels status-bar notifications for connection, Wi-Fi key,
 * network-available, credential, provisioning and certificate events. Notification ids used here:
 * 1 security update, 2 provision result, 3 credential prompt, 4 Wi-Fi key, 8 OS-initiated notice,
 * 17 inflight.
 */
public class NotificationHelper implements EventRegistrar.Listener
{
    private class ConnectionNotificationListener
        implements ConnectionManager.ConnectionStatusListener
    {

        private String getResString(int resId)
        {
            return appContext.getString(resId);
        }

        @Override
        public void onConnectionStatusChanged(int status, int state, BaseNetwork basenetwork, int flags, int subTag, Object obj)
        {
            // Status 104 only records the network and posts nothing.
            if (status == 104)
            {
                currentNetwork = basenetwork;
                return;
            }
            String message;
            if (status == 115)
            {
                // Skipped while the app is in the foreground; the same rule applies to status 126.
                if (ActivityVisibility.isAppInForeground())
                {
                    return;
                }
                message = getResString(R.string.smc_captcha_notification);
            } else
            if (status == 131)
            {
                boolean interactive = DozeUtil.isInteractive(appContext);
                Logger2.i(NotificationHelper.TAG, new Object[] {
                    String.format("Doze = %s", Boolean.valueOf(interactive))
                });
                // Status 131 posts only when the device is interactive and the network is a
                // WifiNetwork that is an iPass network.
                if (!interactive || !(basenetwork instanceof WifiNetwork))
                {
                    return;
                }
                boolean ipassNetwork = ((WifiNetwork)basenetwork).isIpassNetwork();
                boolean hasCaptivePortalCapability;
                boolean powerSaveMode;
                // An extra that is not a ConnectionInfo counts as neither captive-portal nor
                // power-save, which always selects the plain OS-initiated message.
                if (obj instanceof ConnectionInfo)
                {
                    ConnectionInfo connectioninfo = (ConnectionInfo)obj;
                    hasCaptivePortalCapability = connectioninfo.hasCaptivePortalCapability();
                    powerSaveMode = connectioninfo.isPowerSaveMode();
                } else
                {
                    hasCaptivePortalCapability = false;
                    powerSaveMode = false;
                }
                Logger2.i(NotificationHelper.TAG, new Object[] {
                    String.format("IsIpassNetwork = %s, PowerSaving = %s, CaptivePortal = %s",
                        Boolean.valueOf(ipassNetwork), Boolean.valueOf(powerSaveMode), Boolean.valueOf(hasCaptivePortalCapability))
                });
                if (!ipassNetwork)
                {
                    return;
                }
                // Reads as state != 127 || (neither flag set). Example: state 127 with captive
                // portal true gives the battery-save message; state 127 with both flags false
                // gives the OS-initiated one.
                if (state != 127 || !hasCaptivePortalCapability && !powerSaveMode)
                {
                    message = getResString(R.string.os_initiated_association_notif);
                } else
                {
                    message = appContext.getString(R.string.blocked_battery_save_notif, getResString(R.string.entity_name));
                }
            } else
            if (status == 107)
            {
                // When flags is 1 and directory auto-connect is off, the OS-initiated notice is
                // posted before the inflight notice is cancelled.
                if (flags == 1 && !DirectoryManager.getInstance(appContext).isAutoConnect())
                {
                    showOsInitiatedNotification(getResString(R.string.os_initiated_association_notif), NotificationCategory.ActionRequiredNotification);
                }
                notificationManager.cancel(inflightNotificationId);
                return;
            } else
            if (status == 108 || status == 111)
            {
                // Keeps the network, and removes the inflight notice and the id 8 notice.
                currentNetwork = basenetwork;
                notificationManager.cancel(inflightNotificationId);
                notificationManager.cancel(8);
                return;
            } else
            if (status == 112)
            {
                // Clears the network and removes the inflight notice and the notices with ids 8
                // and 7.
                currentNetwork = null;
                notificationManager.cancel(inflightNotificationId);
                notificationManager.cancel(8);
                notificationManager.cancel(7);
                return;
            } else
            if (status == 125)
            {
                // a Boolean true extra suppresses the inflight notification
                if (!(obj instanceof Boolean) || !((Boolean)obj).booleanValue())
                {
                    showInflightNotification();
                }
                return;
            } else
            {
                // Any status not handled above is ignored.
                if (status != 126 || ActivityVisibility.isAppInForeground())
                {
                    return;
                }
                message = getResString(R.string.smc_t_and_c_notification);
            }
            // Every message that reaches here shares id 8, so a newer one replaces the older.
            showOsInitiatedNotification(message, NotificationCategory.ActionRequiredNotification);
        }

        private ConnectionNotificationListener()
        {
        }

    }

    /**
     * Posts a Wi-Fi key notice once per SSID and removes it when a later status arrives for that
     * same SSID.
     */
    private class WifiKeyListener
        implements ConnectionManager.ConnectionStatusListener
    {

        @Override
        public void onConnectionStatusChanged(int status, int state, BaseNetwork basenetwork, int flags, int subTag, Object obj)
        {
            String ssid;
            // Non-Wi-Fi networks map to an empty SSID. They only match lastWifiSsid while it is
            // still at its initial empty value.
            if (basenetwork instanceof WifiNetwork)
            {
                ssid = ((WifiNetwork)basenetwork).getSsid();
            } else
            {
                ssid = "";
            }
            if (status != 113)
            {
                // Only statuses for the SSID that was notified can cancel the notice. Events for
                // other networks leave it in place.
                if (wifiKeyNotified && lastWifiSsid.equals(ssid))
                {
                    notificationManager.cancel(4);
                    wifiKeyNotified = false;
                }
            } else
            {
                // Returns without posting, so wifiKeyNotified and lastWifiSsid stay unchanged. A
                // later 113 can still notify once the UI is gone.
                if (app.isGuiDisplayed())
                {
                    Logger2.d(NotificationHelper.TAG, new Object[] {
                        "don't notify, networks UI displayed"
                    });
                    return;
                }
                // A repeated 113 for the SSID already notified does nothing. A new SSID replaces
                // the old notice, because id 4 is cancelled first.
                if (!wifiKeyNotified || !lastWifiSsid.equals(ssid))
                {
                    Logger2.i(NotificationHelper.TAG, new Object[] {
                        "notify wifi key required for", ssid
                    });
                    notificationManager.cancel(4);
                    showWifiKeyNotification(ssid);
                    // Recorded only after posting. showWifiKeyNotification sets wifiKeyNotified.
                    lastWifiSsid = ssid;
                }
            }
        }

        private WifiKeyListener()
        {
        }

    }

    private class NetworksAvailableListener
        implements ConnectionManager.NetworksListener
    {

        @Override
        public void onNetworksAvailable(NetworkList networklist, int type)
        {
            // All network-available handling is suppressed while certificatePending is set.
            if (certificatePending)
            {
                return;
            }
            if (type != 4)
            {
                return;
            }
            // Existing network notices are removed before the first-launch check. On first launch
            // they are cleared but no new one is posted.
            cancelNetworkNotification();
            if (App.isFirstLaunch())
            {
                return;
            }
            if (!ConnectionUtil.isWiFiConnected() && !ConnectionUtil.isWiFiConnecting())
            {
                WifiNetwork ipassNetwork = null;
                // Picks the first iPass network in list order. The rest are not considered.
                for (WifiNetwork network : networklist.getNetworkList())
                {
                    if (network.isIpassNetwork())
                    {
                        ipassNetwork = network;
                        break;
                    }
                }
                if (ipassNetwork != null)
                {
                    notifyNetworkAvailable(ipassNetwork);
                }
            }
        }

        private NetworksAvailableListener()
        {
        }

    }


    public NotificationHelper()
    {
        // This field is not read. The throttles below use a literal 60000 ms.
        notifyIntervalMs = 60000;
        // A zero start time makes the 60 s throttles also block any notice during the first minute
        // of elapsedRealtime. Example: 45000 - 0 is not > 60000, so nothing is posted.
        lastNotifyTime = 0L;
        lastCredentialPromptTime = 0L;
        // Used both as the notification id and as the PendingIntent request code for the inflight
        // notice.
        inflightNotificationId = 17;
        networksNotificationShown = false;
        eventBus = new EventRegistrar();
        lastWifiSsid = "";
        wifiKeyNotified = false;
        provisionReceiver = new ProvisioningReceiver(this);
    }

    private PendingIntent buildAccountIntent()
    {
        // 0x4000000 is FLAG_ACTIVITY_CLEAR_TOP and 0x8000000 is FLAG_UPDATE_CURRENT. Builders with
        // request code 0 and the same target share one PendingIntent, and the latest extras win.
        return PendingIntent.getActivity(appContext, 0, (new Intent(appContext, AccountActivity.class)).setFlags(0x4000000).putExtra("ACCOUNT_LAUNCHED", 3), 0x8000000);
    }

    private PendingIntent buildCertificateIntent(int i)
    {
        // Side effect: clears certificatePending whenever this intent is built.
        certificatePending = false;
        return PendingIntent.getActivity(appContext, 0, (new Intent(appContext, CertificateActivity.class)).setFlags(0x4000000).putExtra("OM", i).putExtra("com.fendaTro.OpenMobile.EXTRA_SUPPRESS_SPLASH", true).putExtra("com.fendaTro.OpenMobile.NOTIFICATION_LAUNCH", true), 0x8000000);
    }

    private PendingIntent buildDontNotifyIntent()
    {
        Intent intent = new Intent(appContext, NotificationReceiver.class);
        intent.setAction("com.fendaTro.OpenMobile.intent.NotifyDontResult");
        return PendingIntent.getBroadcast(appContext, 0, intent, 0);
    }

    private PendingIntent buildNetworksIntent(int i)
    {
        return PendingIntent.getActivity(appContext, 0, (new Intent(appContext, NetworksActivity.class)).setFlags(0x4000000).putExtra("OM", i).putExtra("com.fendaTro.OpenMobile.EXTRA_SUPPRESS_SPLASH", true).putExtra("com.fendaTro.OpenMobile.NOTIFICATION_LAUNCH", true), 0x8000000);
    }

    private PendingIntent buildSnoozeIntent()
    {
        Intent intent = new Intent(appContext, NotificationReceiver.class);
        intent.setAction("com.fendaTro.OpenMobile.intent.NotifySnoozeResult");
        return PendingIntent.getBroadcast(appContext, 0, intent, 0);
    }

    private PendingIntent buildStartIntent(int i)
    {
        return PendingIntent.getActivity(appContext, 0, (new Intent(appContext, StartActivity.class)).setFlags(0x4000000).putExtra("OM", i).putExtra("com.fendaTro.OpenMobile.EXTRA_SUPPRESS_SPLASH", true).putExtra("com.fendaTro.OpenMobile.NOTIFICATION_LAUNCH", true), 0x8000000);
    }

    /**
     * Clears ids 0 and 3. This also removes the credential prompt, which is posted under id 3.
     */
    private void cancelNetworkNotification()
    {
        notificationManager.cancel(0);
        notificationManager.cancel(3);
        if (networksNotificationShown)
        {
            Logger2.ui(TAG, "removing networks available notification");
            networksNotificationShown = false;
        }
    }

    /**
     * appContext is replaced on every call, even when the instance already exists. The latest
     * caller's context is used from then on.
     */
    public static NotificationHelper getInstance(Context context)
    {
        appContext = context;
        if (instance == null)
        {
            instance = new NotificationHelper();
        }
        return instance;
    }

    private void notifyNetworkAvailable(WifiNetwork wifinetwork)
    {
        // A null network cancels the network notices instead of posting one.
        if (wifinetwork != null)
        {
            boolean snoozed = ActiveProfileManager.getInstance(App.getContext()).getNotificationSnoozeState();
            boolean allNotificationsEnabled = NotificationPreferences.getInstance(App.getContext()).isAllNotificationsEnabled();
            boolean autoConnect = DirectoryManager.getInstance(appContext).isAutoConnect();
            boolean credentialsSet = CredentialUtils.areCredentialsSet(appContext);
            wifinetwork.requiresCredentials();
            boolean autoAssignedCredentials = ActiveProfileManager.getInstance(appContext).isAutoAssignedCredentials();
            // Nothing is posted while the accounts screen is shown, not even the credential
            // prompt.
            if (app.isAccountsDisplayed())
            {
                Logger2.d(TAG, new Object[] {
                    "accounts displayed, don't display notifications"
                });
                return;
            }
            // The credential prompt takes priority over the network notice. It needs all four:
            // credentials required, none set, auto-connect on, and credentials not auto-assigned.
            if (wifinetwork.requiresCredentials() && !credentialsSet && autoConnect && !autoAssignedCredentials)
            {
                showCredentialPrompt();
            } else
            if (!app.isGuiDisplayed() && !snoozed && allNotificationsEnabled && shouldNotifyNetwork(wifinetwork)
                    && SystemClock.elapsedRealtime() - lastNotifyTime > 60000L)
            {
                showNetworksAvailableNotification();
                lastNotifyTime = SystemClock.elapsedRealtime();
                // The flag only gates the log line. The notice itself is reposted on each allowed
                // pass.
                if (!networksNotificationShown)
                {
                    Logger2.ui(TAG, "displaying networks available notification");
                    networksNotificationShown = true;
                }
            }
        } else
        {
            cancelNetworkNotification();
        }
    }

    private void registerListeners()
    {
        // Unregistering first keeps the same listener from being added twice.
        unregisterListeners();
        ConnectionUtil.registerConnectionProgressListener(connectionListener);
    }

    private void showCredentialPrompt()
    {
        // Separate 60 s throttle from lastNotifyTime. Example: a prompt at 100000 blocks further
        // prompts until elapsedRealtime passes 160000.
        if (SystemClock.elapsedRealtime() - lastCredentialPromptTime > 60000L)
        {
            Logger2.i(TAG, new Object[] {
                "notify credential prompt"
            });
            lastCredentialPromptTime = SystemClock.elapsedRealtime();
            notificationManager.cancel(0);
            PendingIntent pendingintent = buildAccountIntent();
            String message = appContext.getResources().getString(R.string.enter_credentials);
            String title = String.format(appContext.getResources().getString(R.string.ipass_network_available), new Object[] {
                appContext.getResources().getString(R.string.entity_name)
            });
            NotificationBuilder notificationbuilder = new NotificationBuilder(new NotificationId("enter_cred"), NotificationStyle.RichStatusBarNotification);
            notificationbuilder.addMessage(new NotificationMessage(message));
            notificationbuilder.setTitle(new TextItem(title));
            // Not cancelable by the user. It goes away through cancel(3) in
            // cancelNetworkNotification.
            notificationbuilder.setCancelable(false);
            notificationbuilder.setStatusBarNotificationId(3);
            notificationbuilder.setContentIntent(pendingintent);
            notificationbuilder.setNotificationCategory(NotificationCategory.ActionRequiredNotification);
            NotificationsManager.getInstance().postNotification(notificationbuilder, null);
        }
    }

    private void showInflightNotification()
    {
        Logger2.i(TAG, new Object[] {
            "Displaying inflight notification"
        });
        // Request code inflightNotificationId keeps this PendingIntent separate from
        // buildNetworksIntent(0). Both target NetworksActivity, and with code 0
        // FLAG_UPDATE_CURRENT would merge them.
        PendingIntent pendingintent = PendingIntent.getActivity(appContext, inflightNotificationId, (new Intent(appContext, NetworksActivity.class)).setFlags(0x4000000).putExtra("OM", 0).putExtra("com.fendaTro.OpenMobile.EXTRA_SUPPRESS_SPLASH", true).putExtra("com.fendaTro.OpenMobile.NOTIFICATION_LAUNCH", true), 0x8000000);
        String title = appContext.getResources().getString(R.string.entity_name);
        NotificationBuilder notificationbuilder = new NotificationBuilder(new NotificationId((new StringBuilder()).append("IFSNotAvailableNotification").append(Integer.toString(inflightNotificationId)).toString()), NotificationStyle.RichStatusBarNotification);
        notificationbuilder.addMessage(new NotificationMessage(R.string.ifs_not_available_detail, new Object[0]));
        notificationbuilder.setTitle(new TextItem(title));
        notificationbuilder.setCancelable(true);
        notificationbuilder.setStatusBarNotificationId(inflightNotificationId);
        notificationbuilder.setContentIntent(pendingintent);
        notificationbuilder.setNotificationCategory(NotificationCategory.SpecialInflightNotification);
        NotificationsManager.getInstance().postNotification(notificationbuilder, null);
    }

    private void showNetworksAvailableNotification()
    {
        PendingIntent pendingintent = buildNetworksIntent(0);
        String message = String.format(appContext.getResources().getString(R.string.press_to_launch), new Object[] {
            appContext.getResources().getString(R.string.entity_name)
        });
        String title = DirectoryManager.getInstance(appContext).getNetworkAlertMessage();
        // The directory's alert text is used when present. Null or empty falls back to the generic
        // resource string.
        if (title == null || title.length() == 0)
        {
            title = String.format(appContext.getResources().getString(R.string.ipass_network_available), new Object[] {
                appContext.getResources().getString(R.string.entity_name)
            });
        }
        int snoozeTimeout = appContext.getResources().getInteger(R.integer.notification_snooze_timeout);
        // The snooze and don't-notify broadcasts differ only by action. That keeps their
        // PendingIntents distinct despite sharing request code 0.
        NotificationAction snoozeAction = new NotificationAction(R.drawable.ic_stat_snooze, buildSnoozeIntent(), R.string.scan_notification_snooze, snoozeTimeout);
        NotificationAction dontNotifyAction = new NotificationAction(R.drawable.ic_stat_dismiss, buildDontNotifyIntent(), R.string.scan_notification_dont_notify);
        NotificationBuilder notificationbuilder = new NotificationBuilder(new NotificationId("rich_notification"), NotificationStyle.RichStatusBarNotification);
        notificationbuilder.addMessage(new NotificationMessage(message));
        notificationbuilder.setTitle(new TextItem(title));
        notificationbuilder.addButton(snoozeAction);
        notificationbuilder.addButton(dontNotifyAction);
        notificationbuilder.setCancelable(true);
        notificationbuilder.setNotificationCategory(NotificationCategory.SupportedNetworkConnectionNotification);
        notificationbuilder.setContentIntent(pendingintent);
        NotificationsManager.getInstance().postNotification(notificationbuilder, null);
    }

    private void showOsInitiatedNotification(String message, NotificationCategory notificationcategory)
    {
        Intent intent = new Intent(appContext, NetworksActivity.class);
        // Request code 8 keeps this PendingIntent separate from the other NetworksActivity
        // intents.
        PendingIntent pendingintent = PendingIntent.getActivity(appContext, 8, intent.setFlags(0x4000000).putExtra("OM", 0).putExtra("com.fendaTro.OpenMobile.EXTRA_SUPPRESS_SPLASH", true).putExtra("com.fendaTro.OpenMobile.NOTIFICATION_LAUNCH", true), 0x8000000);
        String title = String.format(appContext.getString(R.string.os_initiated_association), new Object[] {
            appContext.getResources().getString(R.string.entity_name)
        });
        NotificationBuilder notificationbuilder = new NotificationBuilder(new NotificationId((new StringBuilder()).append("AuthCheckAlertAlert").append(Integer.toString(8)).toString()), NotificationStyle.RichStatusBarNotification);
        notificationbuilder.addMessage(new NotificationMessage(message));
        notificationbuilder.setTitle(new TextItem(title));
        notificationbuilder.setCancelable(true);
        notificationbuilder.setStatusBarNotificationId(8);
        notificationbuilder.setContentIntent(pendingintent);
        notificationbuilder.setNotificationCategory(notificationcategory);
        NotificationsManager.getInstance().postNotification(notificationbuilder, null);
    }

    private void showSecurityUpdateNotification()
    {
        String message = String.format(appContext.getResources().getString(R.string.press_to_launch), new Object[] {
            appContext.getResources().getString(R.string.entity_name)
        });
        String title = String.format(appContext.getResources().getString(R.string.security_updates_available), new Object[] {
            appContext.getResources().getString(R.string.entity_name)
        });
        NotificationBuilder notificationbuilder = new NotificationBuilder(new NotificationId("Security_Update"), NotificationStyle.RichStatusBarNotification);
        notificationbuilder.addMessage(new NotificationMessage(message));
        notificationbuilder.setTitle(new TextItem(title));
        notificationbuilder.setCancelable(true);
        notificationbuilder.setStatusBarNotificationId(1);
        // Building this intent resets certificatePending to false.
        notificationbuilder.setContentIntent(buildCertificateIntent(0));
        notificationbuilder.setNotificationCategory(NotificationCategory.CriticalFunctionNotification);
        NotificationsManager.getInstance().postNotification(notificationbuilder, null);
        // Marks network notices as shown, so a later cancelNetworkNotification logs a removal. Id
        // 1 itself is not cancelled there.
        if (!networksNotificationShown)
        {
            networksNotificationShown = true;
        }
    }

    private void showWifiKeyNotification(String ssid)
    {
        String message = String.format(appContext.getResources().getString(R.string.press_to_launch), new Object[] {
            appContext.getResources().getString(R.string.entity_name)
        });
        String title = String.format(appContext.getResources().getString(R.string.wifi_key_required_notify), new Object[] {
            ssid
        });
        NotificationBuilder notificationbuilder = new NotificationBuilder(new NotificationId("wifi_key_required"), NotificationStyle.RichStatusBarNotification);
        notificationbuilder.addMessage(new NotificationMessage(message));
        notificationbuilder.setTitle(new TextItem(title));
        notificationbuilder.setCancelable(true);
        notificationbuilder.setStatusBarNotificationId(4);
        notificationbuilder.setContentIntent(buildNetworksIntent(0));
        notificationbuilder.setNotificationCategory(NotificationCategory.CriticalFunctionNotification);
        NotificationsManager.getInstance().postNotification(notificationbuilder, null);
        wifiKeyNotified = true;
    }

    /**
     * Returns false for an auto-connectable network while global auto-connect is on. Exception:
     * the directory record exists, has auto-connect off and is not forced. A missing record also
     * gives false.
     */
    private boolean shouldNotifyNetwork(WifiNetwork wifinetwork)
    {
        boolean autoConnectable = wifinetwork.isAutoConnectable();
        boolean notify = true;
        if (autoConnectable && ConnectionUtil.isAutoConnectEnabled())
        {
            DirectoryEntry directoryentry = DirectoryManager.getInstance(appContext).getDirectoryRecord(wifinetwork.getDirId());
            if (directoryentry != null)
            {
                boolean forcedAutoConnect = directoryentry.getForcedAutoConnect();
                if (!DirectoryManager.getInstance(appContext).isAutoConnectEnabledinDir(wifinetwork.getDirId()) && !forcedAutoConnect)
                {
                    return notify;
                }
            }
            notify = false;
        }
        return notify;
    }

    final void showProvisionResult(int i)
    {
        NotificationCategory notificationcategory = NotificationCategory.CriticalFunctionNotification;
        String title;
        CharSequence message;
        PendingIntent pendingintent;
        // Zero means success. Every code except 34 dispatches a ProvisionEventType on bus 4.
        if (i == 0)
        {
            title = String.format(appContext.getResources().getString(R.string.provision_Success_msg), new Object[] {
                appContext.getResources().getString(R.string.entity_name)
            });
            message = String.format(appContext.getResources().getString(R.string.press_to_launch), new Object[] {
                appContext.getResources().getString(R.string.entity_name)
            });
            pendingintent = buildStartIntent(0);
            EventBus2.getInstance().dispatchEvent(new ProvisionEventType(), 4);
        } else
        {
            pendingintent = PendingIntent.getActivity(appContext, 0, new Intent(), 0);
            switch (i)
            {
            case 10:
                title = appContext.getResources().getString(R.string.provision_header_wrongpin);
                message = appContext.getResources().getString(R.string.provision_msg_wrongpin);
                EventBus2.getInstance().dispatchEvent(new ProvisionEventType(), 4);
                break;

            case 32:
                title = appContext.getResources().getString(R.string.provision_header_nointernet);
                message = appContext.getResources().getString(R.string.provision_msg_nointernet);
                EventBus2.getInstance().dispatchEvent(new ProvisionEventType(), 4);
                break;

            case 34:
                title = appContext.getResources().getString(R.string.client_configure_state);
                message = appContext.getResources().getString(R.string.client_configure_msg);
                notificationcategory = NotificationCategory.CriticalFunctionNotification;
                break;

            default:
                title = appContext.getResources().getString(R.string.provision_header_error);
                message = appContext.getResources().getString(R.string.provision_msg_error);
                EventBus2.getInstance().dispatchEvent(new ProvisionEventType(), 4);
                break;
            }
        }
        NotificationBuilder notificationbuilder = new NotificationBuilder(new NotificationId("Provision_Result"), NotificationStyle.RichStatusBarNotification);
        // message is a CharSequence, so it is converted before building.
        notificationbuilder.addMessage(new NotificationMessage(message.toString()));
        notificationbuilder.setTitle(new TextItem(title));
        notificationbuilder.setCancelable(true);
        // Every result shares id 2, so a new result replaces the previous one.
        notificationbuilder.setStatusBarNotificationId(2);
        notificationbuilder.setContentIntent(pendingintent);
        notificationbuilder.setNotificationCategory(notificationcategory);
        // The DismissListener receives the result code i.
        NotificationsManager.getInstance().postNotification(notificationbuilder, new DismissListener(this, i));
    }

    private void unregisterListeners()
    {
        ConnectionUtil.unregisterConnectionProgressListener(connectionListener);
    }

    public void initialize()
    {
        // Precondition: getInstance must have been given the App context, or this cast throws.
        // Call this before any listener can fire, because notificationManager is set here.
        app = (App)appContext;
        connectionListener = new ConnectionNotificationListener();
        notificationManager = (NotificationManager)appContext.getSystemService("notification");
        registerListeners();
        // New listener objects are made on each call, and these two are never unregistered.
        ConnectionUtil.registerNetworksListener(new NetworksAvailableListener());
        ConnectionUtil.registerConnectionProgressListener(new WifiKeyListener());
        eventBus.register(this);
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(ClientProvisioning.resultAction);
        LocalBroadcastManager.getInstance(appContext).registerReceiver(provisionReceiver, intentfilter);
    }

    @Override
    public void onProvisionCallback(OMProvisionEvent omprovisionevent)
    {
        // Acts only on CERTIFICATE_INSTALL_PENDING, and only while the app is in the background.
        // Other states are ignored.
        if (omprovisionevent.getOperationState() == ProvisionState.CERTIFICATE_INSTALL_PENDING)
        {
            if (!ActivityVisibility.isAppInForeground())
            {
                certificatePending = true;
                // Clears id 0 before posting the security-update notice.
                notificationManager.cancel(0);
                showSecurityUpdateNotification();
            }
            return;
        } else
        {
            return;
        }
    }

    private static String TAG = "OM.NotificationHelper";
    private static NotificationHelper instance;
    /**
     * Static and shared by every NotificationHelper, as is notificationManager.
     */
    private static boolean certificatePending;
    private static NotificationManager notificationManager;
    protected static Context appContext;
    private long lastCredentialPromptTime;
    private long lastNotifyTime;
    App app;
    private BaseNetwork currentNetwork;
    private ConnectionNotificationListener connectionListener;
    private EventRegistrar eventBus;
    private int inflightNotificationId;
    private String lastWifiSsid;
    private boolean networksNotificationShown;
    private final int notifyIntervalMs;
    private BroadcastReceiver provisionReceiver;
    private boolean wifiKeyNotified;


}

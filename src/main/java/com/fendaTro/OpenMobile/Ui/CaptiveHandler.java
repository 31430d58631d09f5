/*
 * Watches connectivity events to bring the networks screen forward when an identified Wi-Fi
 * network reaches the captive-portal check, and posts a notification when a user-started
 * connection completes while the app is in the background. init() must be called after
 * construction to register listeners: the Wi-Fi state subscriber always, plus the
 * connection-progress listener on API 21 and later or the app-visibility subscriber below it. The
 * inner listeners share the handler's context, the last Wi-Fi state and two elapsed-realtime
 * timestamps. handleCaptiveCheck is the common path that filters on who started the connection and
 * whether the network is identified.
 */
package com.fendaTro.OpenMobile.Ui;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.fendaTro.OpenMobile.Ui.notification.NotificationBuilder;
import com.fendaTro.OpenMobile.Ui.notification.NotificationCategory;
import com.fendaTro.OpenMobile.Ui.notification.NotificationId;
import com.fendaTro.OpenMobile.Ui.notification.NotificationMessage;
import com.fendaTro.OpenMobile.Ui.notification.NotificationStyle;
import com.fendaTro.OpenMobile.Ui.notification.NotificationsManager;
import com.fendaTro.OpenMobile.Ui.notification.TextItem;
import com.fendaTro.OpenMobile.connection.ConnectionUtil;
import com.sollevel.events.AppVisibilityEvent;
import com.sollevel.events.wifi.OMWiFiNetworkChangedEvent;

import de.telekom.gca.R;

import app.common.lifecycle.ActivityVisibility;
import connection.ConnectionManager;
import app.wifi.manager.WifiNetwork;
import app.core.events.EventBus;
import app.core.link.LinkStateType;
import app.policy.DirectoryManager;
import app.core.subscriber.EventSubscriber;
import sdk.core.util.Logger;
import app.autoconnect.BaseNetwork;
import app.autoconnect.ConnectionManager.ConnectionStatusListener;

import java.util.List;

public class CaptiveHandler {

	/**
	 * Elapsed-realtime millis when a browser was last seen as the top task; reset to 0 in init().
	 */
	private long lastBrowserTime;
	/**
	 * Elapsed-realtime millis when the app last went to the background, set in init() and by the
	 * visibility subscriber.
	 */
	private long lastBackgroundTime;
	private static String tag = "OM.CaptiveHandler";
	private Context context;
	/**
	 * Previous detailed Wi-Fi state, kept so that only the transition into the captive-portal
	 * check triggers handling, not repeated reports of it.
	 */
	private LinkStateType lastWifiState = LinkStateType.UNKNOWN;

	/**
	 * Example: a run of states other, CAPTIVE_PORTAL_CHECK, CAPTIVE_PORTAL_CHECK runs the captive
	 * check once, because the second check event finds lastWifiState already equal.
	 */
	private class WifiNetworkChangedSubscriber extends EventSubscriber<OMWiFiNetworkChangedEvent> {

		@Override
		public void onEvent(OMWiFiNetworkChangedEvent event) {
			if (event != null) {
				LinkStateType currentState = event.getDetailedState();
				if (currentState == LinkStateType.LINK_CAPTIVE_PORTAL_CHECK) {
					// only handle the captive check when the state has just changed to it
					if (lastWifiState != currentState) {
						handleCaptiveCheck();
					}
				}
				// Recorded for every non-null event, so leaving the check state and entering it
				// again triggers a fresh check.
				lastWifiState = currentState;
			}
		}
	}

	/**
	 * Registered only below API 21; when the app goes to the background while Wi-Fi is connected
	 * or connecting, it tests whether a browser took the foreground.
	 */
	private class AppVisibilitySubscriber extends EventSubscriber<AppVisibilityEvent> {

		@Override
		public void onEvent(AppVisibilityEvent event) {
			if (!event.isInForeground()) {
				// when the activity comes to the background.
				lastBackgroundTime = SystemClock.elapsedRealtime();
				ConnectionManager manager = ConnectionManager.getInstance(context);
				boolean connecting = manager.isWifiConnecting();
				if ((manager.isWifiConnected() || connecting)) {
					if (wasBroughtToBackgroundByBrowser()) {
						// Both times are taken in this same event, background first and browser
						// inside the check, so the gap is normally tiny, e.g. 100003 - 100000 = 3,
						// well within the 5000 ms limit.
						if (((lastBrowserTime - lastBackgroundTime) <= 5000)) {
							// Browser is brought to the foreground within the last 5 seconds
							Logger.i(tag, "visible in last 5 seconds");
							handleCaptiveCheck();
						}
					}
				}
			}
		}
	}

	/**
	 * Registered only on API 21 and later, in place of the visibility subscriber.
	 */
	private class ConnectionProgressListener implements ConnectionStatusListener {
		@Override
		public void onConnectionStatusChanged(int state, int statusCode, BaseNetwork network, int connMode,
						int earlyNotificationStatus, Object extra) {
			// The fully qualified name selects the autoconnect network type, not the wifi manager
			// WifiNetwork imported above.
			if (network instanceof app.autoconnect.WifiNetwork) {
				// 111 = connected
				if (state == 111) {
					// A notification follows only for a connected, client-started Wi-Fi connection
					// while the app is not in the foreground.
					if (!ActivityVisibility.isAppInForeground()) {
						// 2 = client initiated connection
						if (connMode == 2) {
							Logger.i(tag, "App in background and user intiated connection");
							// Looked up from the connection manager, not taken from the callback's
							// network argument; a null result or an unidentified network means no
							// notification.
							WifiNetwork wifiNetwork = ConnectionManager.getInstance(context).getConnectingNetwork();
							if ((wifiNetwork != null) && (wifiNetwork.isIpassIdentifiedNetwork())) {
								notifyConnectedInBackground(wifiNetwork.getDisplayName());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Checks whether a browser is the top task and records the time if so.
	 * 
	 * @return true if the top task belongs to a browser
	 */
	private boolean wasBroughtToBackgroundByBrowser() {
		// getRunningTasks(1) returns at most the top task; any exception, such as a null
		// topActivity, is logged and the method returns false.
		try {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
			if (!runningTasks.isEmpty()) {
				ActivityManager.RunningTaskInfo task = runningTasks.get(0);
				String topActivity = task.topActivity.getPackageName();
				// Only these two package names count as a browser; any other top package returns
				// false without touching lastBrowserTime.
				if (topActivity.equals("com.android.chrome") || topActivity.equals("com.android.browser")) {
					lastBrowserTime = SystemClock.elapsedRealtime();
					/* Browser brought to foreground */
					Logger.i(Logger.getTag(this), "app brought to background by browser");
					return true;
				}
			}
		} catch (Exception e) {
			Logger.e(tag, "Exception:", e.getMessage());
		}
		return false;
	}

	/**
	 * NEW_TASK lets a non-activity context start the screen; CLEAR_TOP brings an existing
	 * NetworksActivity forward and removes activities above it instead of stacking another copy.
	 */
	private void launchNetworksActivity() {
		if (context != null) {
			Intent intent = new Intent(context, NetworksActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			context.startActivity(intent);
		}
	}

	/**
	 * Shared captive-portal path for both triggers; it ends without action unless the connecting
	 * network passes isIpassIdentifiedNetwork.
	 */
	private void handleCaptiveCheck() {
		ConnectionManager cm = ConnectionManager.getInstance(context);
		WifiNetwork network = cm.getConnectingNetwork();

		// Example: a user-started connection goes on even with auto-connect off, while an
		// OS-started one goes on only when auto-connect is on.
		if (!cm.isClientInitiatedConnection() && !DirectoryManager.getInstance(context).isAutoConnect()) {
			// connection is initiated by Os and autoconnect is turned off;
			Logger.i(tag, "connection is initiated by Os and autoConnect is turned off");
			return;
		}

		if ((network != null) && (network.isIpassIdentifiedNetwork())) {
			Logger.i(tag, "onCaptiveMessage");
			launchNetworksActivity();
		}
	}

	/**
	 * Registers the listeners; until this runs the handler reacts to no events.
	 */
	public void init() {
		lastBrowserTime = 0;

		// open mobile not yet in the foreground
		if (!ActivityVisibility.isAppInForeground()) {
			// Treats the start as a background moment when the app is not yet visible.
			lastBackgroundTime = SystemClock.elapsedRealtime();
		}
		EventBus.getInstance().subscribe(OMWiFiNetworkChangedEvent.class, new WifiNetworkChangedSubscriber());
		// The two triggers are exclusive by API level: background notifications come from the
		// progress listener, the browser-timing check from visibility events.
		if (Build.VERSION.SDK_INT >= 21) {
			ConnectionUtil.registerConnectionProgressListener(new ConnectionProgressListener());
		} else {
			EventBus.getInstance().subscribe(AppVisibilityEvent.class, new AppVisibilitySubscriber());
		}
	}

	/**
	 * Builds a content intent that reopens the given activity with extras marking a notification
	 * launch and suppressing the splash; request code 0 with FLAG_UPDATE_CURRENT makes repeated
	 * calls for the same activity reuse one pending intent and overwrite its extras.
	 */
	private PendingIntent buildNotificationIntent(int notificationId, Context context, Class<?> activityclazz) {
		Intent notifyIntent = new Intent(context, activityclazz).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
						.putExtra("OM", notificationId)
						.putExtra("com.fendaTro.OpenMobile.EXTRA_SUPPRESS_SPLASH", true)
						.putExtra("com.fendaTro.OpenMobile.NOTIFICATION_LAUNCH", true);
		return PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * The body is the press_to_launch string formatted with the entity name and the title is the
	 * passed text; every connected notification uses status-bar id 7 and a cancelable general
	 * category.
	 */
	private void postConnectedNotification(Context context, String contentText, Class<?> activityClass) {
		String msg = String
						.format(context.getResources().getString(R.string.press_to_launch),
										context.getResources().getString(R.string.entity_name));

		NotificationBuilder nb = new NotificationBuilder(new NotificationId("Connected_Notification"),
						NotificationStyle.RichStatusBarNotification);
		nb.addMessage(new NotificationMessage(msg.toString()));
		nb.setTitle(new TextItem(contentText));
		nb.setCancelable(true);
		nb.setStatusBarNotificationId(7);
		nb.setContentIntent(this.buildNotificationIntent(0, context, activityClass));
		nb.setNotificationCategory(NotificationCategory.GeneralNotification);
		NotificationsManager.getInstance().postNotification(nb, null);
	}

	/**
	 * Posts a notification that a network got connected while the app was in the background.
	 * 
	 * @param networkName name of the connected network
	 */
	private void notifyConnectedInBackground(String networkName) {
		Logger.i(tag, "Notifying user since initiated connection success in background");
		// The localized template is filled with the network's display name, and the notification
		// opens NetworksActivity.
		String message = String.format(context.getResources().getString(R.string.nl_connected_to_network), networkName);
		postConnectedNotification(context, message, NetworksActivity.class);
	}

	/**
	 * The context serves system services, resources and activity starts, and must stay usable
	 * while the registered listeners can fire.
	 */
	public CaptiveHandler(Context context) {
		this.context = context;
	}
}

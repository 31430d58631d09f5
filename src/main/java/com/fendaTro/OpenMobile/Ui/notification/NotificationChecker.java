package com.fendaTro.OpenMobile.Ui.notification;

import com.fendaTro.OpenMobile.App;
import com.fendaTro.OpenMobile.support.NotificationPreferences;

/**
 * NotificationChecker determines whether a notification should be displayed based on its category,
 * using the settings in NotificationPreferences.
 */
public class NotificationChecker {

	/**
	 * Each category maps to its own preference flag. A category with no case of its own falls
	 * through to the all-notifications setting.
	 */
	private static boolean isNotificationEnabled(NotificationCategory category) {

		boolean enabled = true; // default, for most types.

		switch (category) {
			case GeneralNotification:
				// based on settings in NotificationPreferences
				enabled =
						NotificationPreferences.getInstance(App.getContext())
								.isGeneralNotificationsEnabled();
				break;
			case ActionRequiredNotification:
				// based on settings in NotificationPreferences
				enabled =
						NotificationPreferences.getInstance(App.getContext())
								.isActionRequiredNotificationsEnabled();
				break;
			// CriticalFunctionNotification keeps the true default, so no preference can suppress
			// it.
			case CriticalFunctionNotification:
				break;
			case SpecialInflightNotification:
				// based on settings in NotificationPreferences
				enabled =
						NotificationPreferences.getInstance(App.getContext())
								.isSpecialInflightNotificationsNotificationsEnabled();
				break;
			case SupportedNetworkConnectionNotification:
				// based on settings in NotificationPreferences
				enabled =
						NotificationPreferences.getInstance(App.getContext())
								.isSupportedNetworkConnectionNotificationsEnabled();
				break;
			// Any category not listed above is governed by the all-notifications switch rather
			// than being shown unconditionally.
			default:
			 enabled = NotificationPreferences.getInstance(App.getContext()).isAllNotificationsEnabled();
				break;
		}
		return enabled;
	}

	/**
	 * 
	 * @param notificationCategory
	 *            NotificationCategory to check for canShow.
	 * @return True if corresponding notification may be shown.
	 */
	public static boolean canShow(NotificationCategory notificationCategory) {
		return (isNotificationEnabled(notificationCategory));
	}
}

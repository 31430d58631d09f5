/*
 * Reads a notification configuration XML stream event by event and turns it into
 * NotificationBuilder objects that it hands to a ParserCallback. A Notification start tag caches
 * its id and priority. Its style child (Toast, Dialog, Agreement, DoNotAskAgain or Statusbar) then
 * creates the builder from that cached id, and nested Label, Button and Checkbox tags append to
 * that builder. The Notification end tag either passes the builder to the callback or, if no style
 * child appeared, asks the callback to remove that id. Config id, delimiter and version are cached
 * from the root tag and reported when the root closes.
 */
package com.fendaTro.OpenMobile.Ui.notification;

import app.policy.XmlParserBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * NotificationConfigParser is responsible for reading from an XML client notification configuration
 * file. This is accomplished via the XMLPullParser.
 */
public class NotificationConfigParser extends XmlParserBase {

    /**
     * Receives everything the parser produces; the parser keeps no notification collection itself,
     * so the implementation decides how ids are scoped and where builders are stored.
     */
    public interface ParserCallback {
        ResourceRef createStringId(String resourceId);

        NotificationId createNotificationId(String id);

        void addNotification(NotificationBuilder notification);

        void setVersionInfo(String id, String delimiter, String version);

        void removeNotification(NotificationId id);
    }

	private final String ROOT_TAG  		  = "NotificationConfig";

	private final String NOTIFICATIONS_TAG  = "Notifications";
	private final String NOTIFICATION_TAG   = "Notification";

	private final String ID_ATTR            = "id";
	private final String PRIORITY_ATTR      = "priority";

	private final String TOAST_TAG          = "Toast";
	private final String DIALOG_TAG         = "Dialog";
	private final String AGREEMENT_TAG      = "Agreement";
	private final String DO_NOT_ASK_AGAIN_TAG = "DoNotAskAgain";
	private final String STATUSBAR_TAG      = "Statusbar";

	private final String LABEL_TAG          = "Label";
	private final String BUTTON_TAG         = "Button";
	private final String CHECKBOX_TAG       = "Checkbox";
	private final String TITLE_ID_ATTR      = "titleid";
	private final String TIMEOUT_ATTR       = "timeout";
	private final String ICON_ATTR			= "Icon";

	private final String TYPE_ATTR          = "type";
	private final String TEXT_ID_ATTR       = "textid";
	private final String ON_CLICK_ACTION_ATTR = "onClickAction";

	private final String NOTIFICATION_ID_ATTR = "id";

	private final String DELIMITER_ATTR = "delimiter";
	private final String VERSION_ATTR = "version";

	/**
	 * Each path lists tag names from the root down to the element it identifies, so a Button is
	 * recognised only directly under Dialog, Agreement or DoNotAskAgain inside a Notification; the
	 * same tag anywhere else is ignored.
	 */
	private final String[] CONFIG_PATH = { ROOT_TAG };
	private final String[] NOTIFICATION_PATH = { ROOT_TAG, NOTIFICATIONS_TAG, NOTIFICATION_TAG };
	private final String[] TOAST_PATH = { ROOT_TAG, NOTIFICATIONS_TAG, NOTIFICATION_TAG, TOAST_TAG };
	private final String[] DIALOG_PATH = { ROOT_TAG, NOTIFICATIONS_TAG, NOTIFICATION_TAG, DIALOG_TAG };
	private final String[] AGREEMENT_PATH = { ROOT_TAG, NOTIFICATIONS_TAG, NOTIFICATION_TAG, AGREEMENT_TAG };
	private final String[] DO_NOT_ASK_AGAIN_PATH = { ROOT_TAG, NOTIFICATIONS_TAG, NOTIFICATION_TAG, DO_NOT_ASK_AGAIN_TAG };
	private final String[] STATUSBAR_PATH = { ROOT_TAG, NOTIFICATIONS_TAG, NOTIFICATION_TAG, STATUSBAR_TAG };
	private final String[] DIALOG_LABEL_PATH = { ROOT_TAG, NOTIFICATIONS_TAG, NOTIFICATION_TAG, DIALOG_TAG, LABEL_TAG };
	private final String[] DIALOG_BUTTON_PATH = { ROOT_TAG, NOTIFICATIONS_TAG, NOTIFICATION_TAG, DIALOG_TAG, BUTTON_TAG };
	private final String[] AGREEMENT_LABEL_PATH = { ROOT_TAG, NOTIFICATIONS_TAG, NOTIFICATION_TAG, AGREEMENT_TAG, LABEL_TAG };
	private final String[] AGREEMENT_BUTTON_PATH = { ROOT_TAG, NOTIFICATIONS_TAG, NOTIFICATION_TAG, AGREEMENT_TAG, BUTTON_TAG };
	private final String[] DO_NOT_ASK_AGAIN_LABEL_PATH = { ROOT_TAG, NOTIFICATIONS_TAG, NOTIFICATION_TAG, DO_NOT_ASK_AGAIN_TAG, LABEL_TAG };
	private final String[] DO_NOT_ASK_AGAIN_BUTTON_PATH = { ROOT_TAG, NOTIFICATIONS_TAG, NOTIFICATION_TAG, DO_NOT_ASK_AGAIN_TAG, BUTTON_TAG };
	private final String[] DO_NOT_ASK_AGAIN_CHECKBOX_PATH = { ROOT_TAG, NOTIFICATIONS_TAG, NOTIFICATION_TAG, DO_NOT_ASK_AGAIN_TAG, CHECKBOX_TAG };


	private String configId;
	private String delimiter;
	private String configVersion;

	private String notificationId = null; // caches the notification_id from a
											// notification tag in case it is
											// needed for a nested tag
	private NotificationPriority priority = null; // caches the priority value
													// from a notification tag
													// for the same reason

	private NotificationBuilder currentNotification = null;
    ParserCallback callback;

	public NotificationConfigParser(ParserCallback callback) {
		this.callback = callback;
	}

	/**
	 * Called only after a builder has been handed to the callback, so the next Notification starts
	 * with no builder; priority is left as is because every Notification start tag sets it again.
	 */
	private void resetNotification() {
		currentNotification = null;
		notificationId = null;
	}

	/**
	 * Shared by the three dialog styles: applies the priority cached from the enclosing
	 * Notification, an optional title and an icon.
	 */
	private void parseCommonAttributes(XmlPullParser parser) {
        currentNotification.setPriority(priority);

        String titleId = parser.getAttributeValue(null, TITLE_ID_ATTR);
        if (titleId != null) {
            currentNotification.setTitle(new TextItem(callback.createStringId(titleId)));
        }

        String iconType = parser.getAttributeValue(null, ICON_ATTR);
        // Without an Icon attribute the icon is None; any other value must match a
        // NotificationIcon constant exactly, or valueOf throws IllegalArgumentException.
        if (iconType == null) {
            iconType = NotificationIcon.None.toString();

        }

        currentNotification.setIcon(NotificationIcon.valueOf(iconType));
	}

	private void resetConfig() {
		configId = null;
		delimiter = null;
		configVersion = null;
	}

	private void parseNotificationAttributes(XmlPullParser parser) {

		// Cache this notification Id and priority value, since a nested tag
		// will need it
		notificationId = parser.getAttributeValue(null, ID_ATTR);
		String priorityName = parser.getAttributeValue(null, PRIORITY_ATTR);

		// A missing priority attribute means Normal, so a Notification tag with only an id gets
		// priority Normal; a name that is not a NotificationPriority constant makes valueOf throw.
		if (priorityName == null) {
			priorityName = NotificationPriority.Normal.toString();
		}
		priority = NotificationPriority.valueOf(priorityName);
	}

	/**
	 * The type and onClickAction attributes must both be present and name enum constants, since
	 * valueOf throws on null or unknown names; the button is appended to the builder created by
	 * the enclosing style tag.
	 */
	private void parseButton(XmlPullParser parser) {
		String typeName = parser.getAttributeValue(null, TYPE_ATTR);
		String textId = parser.getAttributeValue(null, TEXT_ID_ATTR);
		String action = parser.getAttributeValue(null, ON_CLICK_ACTION_ATTR);

		NotificationButton button = new NotificationButton(NotificationButton.ButtonType
				.valueOf(typeName), callback.createStringId(textId), NotificationButton.ButtonAction.valueOf(action));
		currentNotification.addButton(button);
	}

	private void parseCheckBox(XmlPullParser parser) {
		String textId = parser.getAttributeValue(null, TEXT_ID_ATTR);

		NotificationCheckBox checkBox = new NotificationCheckBox(callback.createStringId(textId));
		currentNotification.addCheckBox(checkBox);
	}

	private void parseMessage(XmlPullParser parser) {
		String textId = parser.getAttributeValue(null, TEXT_ID_ATTR);

		NotificationMessage message = new NotificationMessage(callback.createStringId(textId));
		currentNotification.addMessage(message);
	}

	/**
	 * Unlike the dialog styles, a status bar entry always sets a title and takes its message from
	 * the Statusbar tag's own textid instead of from nested Label tags.
	 */
	private void parseStatusBar(XmlPullParser parser) {
        currentNotification.setPriority(priority);

		String titleId = parser.getAttributeValue(null, TITLE_ID_ATTR);
		currentNotification.setTitle(new TextItem(callback.createStringId(titleId)));

		String textId = parser.getAttributeValue(null, TEXT_ID_ATTR);
		NotificationMessage message = new NotificationMessage(callback.createStringId(textId));
		currentNotification.addMessage(message);
    }

	private void parseToast(XmlPullParser parser) {
        currentNotification.setPriority(priority);

		// each attribute represents a notification field
		String textId = parser.getAttributeValue(null, TEXT_ID_ATTR);
		NotificationMessage message = new NotificationMessage(callback.createStringId(textId));
		currentNotification.addMessage(message);

		// The timeout attribute is parsed as a decimal int, so "3000" gives 3000; a missing or
		// non-numeric value makes parseInt throw NumberFormatException.
		String timeout = parser.getAttributeValue(null, TIMEOUT_ATTR);
		currentNotification.setTimeout(Integer.parseInt(timeout));
	}

	private void parseConfigAttributes(XmlPullParser parser) {
		// Cache the config id, delimiter and version until the config end tag
		configId = parser.getAttributeValue(null, ID_ATTR);
		delimiter = parser.getAttributeValue(null, DELIMITER_ATTR);
		configVersion = parser.getAttributeValue(null, VERSION_ATTR);
	}

	/**
	 * Returns true after every event. START_TAG builds up state and END_TAG flushes it, and all
	 * other event types fall through the switch without change.
	 */
	@Override
	protected boolean processXml(XmlPullParser parser) throws XmlPullParserException {
		switch(parser.getEventType()) {
		case XmlPullParser.START_TAG:

			if(isCurrentPath(CONFIG_PATH)) {
				parseConfigAttributes(parser);
			} else if(isCurrentPath(NOTIFICATION_PATH)) {
			    parseNotificationAttributes(parser);
			} else if(isCurrentPath(TOAST_PATH)) {
				// Each style tag replaces currentNotification, so if one Notification holds two
				// style children, only the later one reaches the callback.
				currentNotification = new NotificationBuilder(
				        callback.createNotificationId(notificationId),
				        NotificationStyle.Toast);

                parseToast(parser);
			} else if(isCurrentPath(DIALOG_PATH)) {
				currentNotification = new NotificationBuilder(
				        callback.createNotificationId(notificationId),
				        NotificationStyle.Dialog);

				parseCommonAttributes(parser);
			} else if(isCurrentPath(AGREEMENT_PATH)) {
        		currentNotification = new NotificationBuilder(
        		        callback.createNotificationId(notificationId),
        		        NotificationStyle.AgreementDialog);

        		parseCommonAttributes(parser);
            } else if(isCurrentPath(STATUSBAR_PATH)) {
                currentNotification = new NotificationBuilder(
                        callback.createNotificationId(notificationId),
                        NotificationStyle.StatusBarNotification);
                parseStatusBar(parser);
            } else if(isCurrentPath(DO_NOT_ASK_AGAIN_PATH)) {
                currentNotification = new NotificationBuilder(
                        callback.createNotificationId(notificationId),
                        NotificationStyle.DialogWithDonotAskAgain);
                parseCommonAttributes(parser);
            } else if(isCurrentPath(DIALOG_BUTTON_PATH) || isCurrentPath(AGREEMENT_BUTTON_PATH) || isCurrentPath(DO_NOT_ASK_AGAIN_BUTTON_PATH)) {
				parseButton(parser);
			} else if(isCurrentPath(DO_NOT_ASK_AGAIN_CHECKBOX_PATH)) {
                parseCheckBox(parser);
			} else if(isCurrentPath(DIALOG_LABEL_PATH) || isCurrentPath(AGREEMENT_LABEL_PATH) || isCurrentPath(DO_NOT_ASK_AGAIN_LABEL_PATH)) {
				parseMessage(parser);
			}
			break;

		case XmlPullParser.END_TAG:

			if(isCurrentPath(CONFIG_PATH)) {
				// Reported only when the root closes, after all notifications; any attribute
				// absent from the root tag arrives as null.
				callback.setVersionInfo(configId, delimiter, configVersion);
				resetConfig();
			} else if(isCurrentPath(NOTIFICATION_PATH)) {
				// add the parsed notification; an empty notification tag
				// removes the notification with that Id
			    if (currentNotification != null) {
			        callback.addNotification(currentNotification);
			        resetNotification();
			    } else {
			        // notificationId still holds the id cached at this Notification's start, so an
			        // empty Notification element removes any entry with that id already in the
			        // callback's store.
			        callback.removeNotification(callback.createNotificationId(notificationId));
			    }
			}
			break;
		}
		return true;
	}
}

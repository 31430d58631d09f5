/*
 * Parses signal-threshold XML into lists of signal-level ranges keyed by notification type, then
 * finds the range that contains a given signal strength. While parsing, a SignalNotification start
 * tag picks which list later Level elements join. Each Level reads its min and max, a nested
 * Notification sets its ids, and each Error end tag adds text to the latest level. After parsing,
 * the two lookup methods search the PreConnect or PostConnectFail list.
 */
package app.policy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SignalLevelParser extends XmlParserBase
{
    public static final DiagnosticTag logTag = new DiagnosticTag("SignalThreshold", "XML");
	String text;
	/**
	 * Most recent Level, which the Notification and Error handlers write into.
	 */
	NotificationMessage currentLevel;
	Map<String,ArrayList<NotificationMessage>> levelsByType;
	private ArrayList<NotificationMessage> currentLevels;

	private final String signalThresholdTag = "SignalThreashold";
	private final String wifiTag = "WiFi";
	private final String signalNotificationsTag = "SignalNotifications";
	private final String signalNotificationTag = "SignalNotification";
	private final String signalLevelsTag = "SignalLevels";
	private final String levelTag = "Level";
	private final String preConnectType = "PreConnect";
	private final String idTag = "Id";
	private final String postConnectFailType = "PostConnectFail";
	private final String includeErrorsTag = "IncludeErrors";
	private final String errorTag = "Error";
	private final String minTag = "Min";
	private final String maxTag = "Max";
	private final String typeTag = "Type";
	private final String notificationTag = "Notification";
	private final String messageIdTag = "MessageId";

	private final String[] preConnectPath = {signalThresholdTag, wifiTag, signalNotificationsTag, 
			signalNotificationTag};
	private final String[] levelPath = { signalThresholdTag, wifiTag, signalNotificationsTag, 
			signalNotificationTag, signalLevelsTag, levelTag};
	private final String[] levelNotificationPath = { signalThresholdTag, wifiTag, signalNotificationsTag, 
			signalNotificationTag, signalLevelsTag, levelTag, notificationTag};
	private final String[] errorsPath = {  signalThresholdTag, wifiTag, signalNotificationsTag, 
			signalNotificationTag, signalLevelsTag, levelTag, notificationTag, includeErrorsTag, errorTag};

	public SignalLevelParser()
	{
		levelsByType = new HashMap<String,ArrayList<NotificationMessage>>();
	}

	private String getAttributeValue(XmlPullParser xpp,String attributeName){
		return (xpp.getAttributeValue(null,attributeName));
	}
	/**
	 * Returns appropriate SignalLevel given conditions
	 * @param preSignalLevel - int level of pre common logon signal strength
	 * @return the level whose range contains the signal, or null
	 */
	public NotificationMessage getPreSignalLevel(int preSignalLevel){

		int min,max;
		// Ranges are inclusive at both ends and tested in document order, so the first match wins:
		// with levels -100..-80 and -79..-60, a signal of -80 returns the first. With no list for
		// the type, or no match, the result is null.
		currentLevels = levelsByType.get(preConnectType);
		if (currentLevels == null) {
			return null;
		}
		for (int i = 0; i < currentLevels.size(); ++i)
		{
			NotificationMessage currentLevel = currentLevels.get(i);
			// Min and max are stored as strings and parsed on every call, so a missing or
			// non-numeric value throws NumberFormatException.
			min = Integer.parseInt(currentLevel.getMin());
			max = Integer.parseInt(currentLevel.getMax());
			if((preSignalLevel >= min) && (preSignalLevel <= max)){
				return currentLevel;
			}
		}
		return null;
	}

	/**
	 * Returns appropriate SignalLevel given conditions
	 * @param postSignalLevel - int level of post common logon signal strength
	 * @return the level whose range contains the signal, or null
	 */
	public NotificationMessage getPostSignalLevel(int postSignalLevel){

		int min,max;
		// Same search as getPreSignalLevel, but over the PostConnectFail list.
		currentLevels = levelsByType.get(postConnectFailType);
		if (currentLevels == null) {
			return null;
		}
		for (int i = 0; i < currentLevels.size(); ++i)
		{
			NotificationMessage currentLevel = currentLevels.get(i);
			min = Integer.parseInt(currentLevel.getMin());
			max = Integer.parseInt(currentLevel.getMax());
			if((postSignalLevel >= min) && (postSignalLevel <= max)){
				return currentLevel;
			}
		}
		return null;
	}


	@Override
	protected boolean processXml(XmlPullParser xpp) throws XmlPullParserException
	{
		int eventType = xpp.getEventType();
		switch (eventType)
		{
		case XmlPullParser.START_TAG:
			if(isCurrentPath(preConnectPath)){
				text = getAttributeValue(xpp,typeTag);
				// Cleared first so that an unrecognized type leaves no list selected and its
				// Levels are stored nowhere.
				currentLevels = null;
				// Matching ignores case, but the list is stored under the canonical key, so a type
				// of "preconnect" still reaches getPreSignalLevel. A second SignalNotification of
				// the same type replaces the earlier list.
				if(preConnectType.equalsIgnoreCase(text)){
								levelsByType.put(preConnectType, currentLevels = new ArrayList<NotificationMessage>());
							}
				else if(postConnectFailType.equalsIgnoreCase(text)){
								levelsByType.put(postConnectFailType, currentLevels=new ArrayList<NotificationMessage>());
							}
			}

			// Each Level joins the list chosen by the latest SignalNotification, if its type is known.
			if(isCurrentPath(levelPath)){
				// A level is created even when no list is selected, so nested Notification and
				// Error elements still have an object to write into.
				currentLevel = new NotificationMessage();
				if (currentLevels != null) {
					currentLevels.add(currentLevel);
				}
				text = getAttributeValue(xpp,minTag);
				currentLevel.setMin(text);
				text = getAttributeValue(xpp,maxTag);
				currentLevel.setMax(text);
			}
			else if (isCurrentPath(levelNotificationPath)){
				text = getAttributeValue(xpp,idTag);
				currentLevel.setNotificationId(text);
				text = getAttributeValue(xpp,messageIdTag);
				currentLevel.setMessageId(text);
			}
			break;
		case XmlPullParser.END_TAG:
			// Each Error's text is added at its end tag to the include list of the most recent
			// Level.
			if(isCurrentPath(errorsPath)){
				text = this.getText();
				currentLevel.errorIncludeList.add(text);
			}
			break;
		}  // end switch
		return true;
	}
}

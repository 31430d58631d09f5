/*
 * Collects header fields of a Profile XML document. The id comes from the attribute on the root
 * Profile start tag. AccountID, Name, Version, Status, ReplaceProfile and the TargetBundle
 * Platform and Version children are each read as text at their end tag. Getters return null or the
 * field default until a matching element has been parsed, and a repeated element overwrites the
 * earlier value.
 */
package app.policy;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ProfileParser extends XmlParserBase {
	public final static FilterSpec profileTag = new FilterSpec("Profile", "XML");

	private final String profileElement = "Profile";
	private final String idAttribute = "id";
	private final String accountIdElement = "AccountID";
	private final String nameElement = "Name";
	private final String versionElement = "Version";
	private final String statusElement = "Status";
	private final String platformElement = "Platform";
	private final String targetBundleElement = "TargetBundle";
	private final String replaceProfileElement = "ReplaceProfile";

	/**
	 * Each path lists every element from Profile down, so a Version directly under Profile and one
	 * under TargetBundle are told apart by versionPath and targetVersionPath.
	 */
	private final String[] profilePath = new String[] { profileElement };
	private final String[] accountPath = new String[] { profileElement, accountIdElement };
	private final String[] namePath = new String[] { profileElement, nameElement };
	private final String[] versionPath = new String[] { profileElement, versionElement };
	private final String[] statusPath = new String[] { profileElement, statusElement };
	private final String[] replacePath = new String[] { profileElement, replaceProfileElement };
	private final String[] platformPath = new String[] { profileElement, targetBundleElement, platformElement };
	private final String[] targetVersionPath = new String[] { profileElement, targetBundleElement, "Version"};

	private String profileId;
	private String profileName;
	private String version;
	private String platform;
	private String accountId;
	private String targetBundleVersion;
	/**
	 * Defaults to true, so a profile without ReplaceProfile allows replacement. Once the element
	 * is present, only "Yes" in any letter case keeps it true.
	 */
	private boolean replaceProfile = true;
	private boolean testProfile;

	public ProfileParser() {
	}

	public String getAccountId() {
		return accountId;
	}

	public String getPlatform() {
		return platform;
	}

	public String getProfileId() {
		return profileId;
	}

	public String getVersion() {
		return version;
	}

	public boolean isReplaceProfileEnabled() {
		return replaceProfile;
	}

	public boolean isTestProfile() {
		return testProfile;
	}

	@Override
	protected boolean processXml(XmlPullParser parser) throws XmlPullParserException {
		int eventType = parser.getEventType();
		switch (eventType) {
		case XmlPullParser.START_TAG: {
			if (isCurrentPath(profilePath)) {
				profileId = parser.getAttributeValue(null, idAttribute);
			}
			break;
		}
		case XmlPullParser.END_TAG: {
			if (isCurrentPath(accountPath)) {
				accountId = getText();
			} else if (isCurrentPath(namePath)) {
				profileName = getText();
			} else if (isCurrentPath(versionPath)) {
				version = getText();
			} else if (isCurrentPath(statusPath)) {
				// A Status of "test" in any letter case marks a test profile; any other text
				// clears the flag.
				testProfile = getText().equalsIgnoreCase("test");
			} else if (isCurrentPath(platformPath)) {
				platform = getText();
			} else if (isCurrentPath(targetVersionPath)) {
				targetBundleVersion = getText();
			} else if (isCurrentPath(replacePath)) {
				replaceProfile = getText().equalsIgnoreCase("Yes");
			}
			break;
		}
		}
		return true;
	}
}

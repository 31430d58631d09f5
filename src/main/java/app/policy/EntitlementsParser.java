/*
 * Collects entitlement records from XML whose record paths run through ActivationData, Result,
 * Entitlements and Entitlement. processXml handles the parser's current event, and all path checks
 * ignore case. A start tag matching the Entitlements path stores its four attributes. End tags of
 * an Entitlement's children copy their text into the record being built. When the Entitlement
 * itself closes, that record is appended and replaced by a fresh one.
 */
package app.policy;

import java.util.ArrayList;
import java.util.List;

import com.sollevel.entitlements.data.StoredEntitlement;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EntitlementsParser extends XmlParserBase {
	public static final FilterSpec entitlementsTag = new FilterSpec("Entitlements", "XML");

	private final String activationDataElement = "ActivationData";
	private final String resultElement = "Result";
	private final String entitlementsElement = "Entitlements";
	private final String companyIdAttribute = "companyId";
	private final String enabledAttribute = "enabled";
	private final String profileIdAttribute = "profileId";
	private final String versionAttribute = "version";
	private final String entitlementElement = "Entitlement";
	private final String userEntitlementIdElement = "UserEntitlementId";
	private final String titleElement = "title";
	private final String descriptionElement = "description";
	private final String networkPacksValueElement = "networkPacksValue";
	private final String tokenElement = "token";
	private final String durationElement = "duration";
	private final String validityTypeElement = "validityType";
	private final String startedAtElement = "startedAt";
	private final String expireOnElement = "expireOn";

	/**
	 * A single element, unlike the record paths below that start at ActivationData, so the
	 * attributes are read only where this shorter path matches.
	 */
	private final String[] entitlementsPath = { entitlementsElement };
	private final String[] entitlementPath = { activationDataElement, resultElement, entitlementsElement,
			entitlementElement };
	private final String[] userEntitlementIdPath = { activationDataElement, resultElement, entitlementsElement,
			entitlementElement, userEntitlementIdElement };
	private final String[] titlePath = { activationDataElement, resultElement, entitlementsElement, entitlementElement,
			titleElement };
	private final String[] descriptionPath = { activationDataElement, resultElement, entitlementsElement,
			entitlementElement, descriptionElement };
	private final String[] networkPacksValuePath = { activationDataElement, resultElement, entitlementsElement,
			entitlementElement, networkPacksValueElement };
	private final String[] tokenPath = { activationDataElement, resultElement, entitlementsElement, entitlementElement,
			tokenElement };
	private final String[] durationPath = { activationDataElement, resultElement, entitlementsElement,
			entitlementElement, durationElement };
	private final String[] validityTypePath = { activationDataElement, resultElement, entitlementsElement,
			entitlementElement, validityTypeElement };
	private final String[] startedAtPath = { activationDataElement, resultElement, entitlementsElement,
			entitlementElement, startedAtElement };
	private final String[] expireOnPath = { activationDataElement, resultElement, entitlementsElement,
			entitlementElement, expireOnElement };

	/**
	 * Only enabledValue is exposed, through getEnabled; the other three are stored without a
	 * getter here.
	 */
	private String companyId;
	private String enabledValue;
	private String profileIdValue;
	private String versionValue;

	// Entitlement data
	private List<StoredEntitlement> entitlements = new ArrayList<StoredEntitlement>();
	/**
	 * Record being filled; children absent from the XML leave its fields at null or 0.
	 */
	private EntitlementRecord curEntitlement = new EntitlementRecord();

	/**
	 * Read through StoredEntitlement; its private fields are assigned directly by the enclosing
	 * parser, which Java permits for an inner class.
	 */
	public class EntitlementRecord implements StoredEntitlement {
		private String userEntitlementId;
		private String title;
		private String description;
		private long networkPacksValue;
		private String token;
		private long duration;
		private String validityType;
		private String startedAt;
		private String expireOn;

		@Override
		public String getDescription() {
			return description;
		}

		@Override
		public long getDuration() {
			return duration;
		}

		@Override
		public String getExpireOn() {
			return expireOn;
		}

		@Override
		public long getNetworkPacksValue() {
			return networkPacksValue;
		}

		@Override
		public String getStartedAt() {
			return startedAt;
		}

		@Override
		public String getTitle() {
			return title;
		}

		@Override
		public String getToken() {
			return token;
		}

		@Override
		public String getUserEntitlementId() {
			return userEntitlementId;
		}

		@Override
		public String getValidityType() {
			return validityType;
		}
	}

	// Public interface
	public List<StoredEntitlement> getEntitlements() {
		// Returns the list itself, so the caller sees every record appended by later parsing.
		return entitlements;
	}

	public String getEnabled() {
		return enabledValue;
	}

	private String getAttributeValue(XmlPullParser xpp, String name) {
		return xpp.getAttributeValue(null, name);
	}

	@Override
	protected boolean processXml(XmlPullParser xpp) throws XmlPullParserException {
		switch (xpp.getEventType()) {
		case XmlPullParser.START_TAG:
			if (isCurrentPathIgnoresCase(entitlementsPath)) {
				companyId = getAttributeValue(xpp, companyIdAttribute);
				enabledValue = getAttributeValue(xpp, enabledAttribute);
				profileIdValue = getAttributeValue(xpp, profileIdAttribute);
				versionValue = getAttributeValue(xpp, versionAttribute);
			}
			break;
		case XmlPullParser.END_TAG:
			// Each child value lands in curEntitlement when its element closes, which happens
			// before the enclosing Entitlement closes and the record is appended.
			if (isCurrentPathIgnoresCase(userEntitlementIdPath)) {
				curEntitlement.userEntitlementId = getText();
			} else if (isCurrentPathIgnoresCase(titlePath)) {
				curEntitlement.title = getText();
			} else if (isCurrentPathIgnoresCase(descriptionPath)) {
				curEntitlement.description = getText();
			} else if (isCurrentPathIgnoresCase(networkPacksValuePath)) {
				// Long.parseLong throws NumberFormatException for text that is not a decimal long,
				// such as "10MB" or empty text, and it is not caught, so it leaves processXml;
				// "1024" gives 1024L. The duration branch follows the same rule.
				curEntitlement.networkPacksValue = Long.parseLong(getText());
			} else if (isCurrentPathIgnoresCase(tokenPath)) {
				curEntitlement.token = getText();
			} else if (isCurrentPathIgnoresCase(durationPath)) {
				curEntitlement.duration = Long.parseLong(getText());
			} else if (isCurrentPathIgnoresCase(validityTypePath)) {
				curEntitlement.validityType = getText();
			} else if (isCurrentPathIgnoresCase(startedAtPath)) {
				curEntitlement.startedAt = getText();
			} else if (isCurrentPathIgnoresCase(expireOnPath)) {
				curEntitlement.expireOn = getText();
			} else if (isCurrentPathIgnoresCase(entitlementPath)) {
				// Add current entitlement
				entitlements.add(curEntitlement);
				// Create a new one
				curEntitlement = new EntitlementRecord();
			}
			break;
		}
		return true;
	}
}

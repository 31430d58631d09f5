/*
 * Walks an XML pull-parse of the inflight policy and builds one AuthServicePolicy per Service
 * element. It keeps state across calls: the Service start tag reads authMethod and starts a
 * policy, API and Portal start tags start an entry, and their UrlEntry children fill in url and
 * user agent. At each API or Portal end tag, a copy of the entry is filed into the current policy.
 * At the Service end tag, a copy of the policy goes to the listener and the state is cleared. API
 * and Portal handlers therefore depend on an enclosing Service start having come first.
 */
package inflight.policy;

import app.device.Logger2;
import app.core.device.ParseUtils;
import app.device.StringUtils;
import app.policy.XmlParserBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class AuthServiceParser extends XmlParserBase
{
	/**
	 * Called once per closed Service element, with a copy of the policy built for it.
	 */
	public interface AuthServiceListener {
		void updateAuthService (String authMethod, AuthServicePolicy policy);
	}
	
	/**
	 * Element paths from the document root; each start or end event is checked against them to
	 * find which element is being handled.
	 */
	private static final String [] apiPath = {"CMPolicy", "InflightPolicyV2", "AuthServices", "Service", "API"};
	private static final String[] portalPath = {"CMPolicy", "InflightPolicyV2", "AuthServices", "Service", "Portal"};
	private static final String[] portalUrlEntryPath = {"CMPolicy", "InflightPolicyV2", "AuthServices", "Service", "Portal", "UrlEntry"};
	private static final String [] authServicePath = {"CMPolicy", "InflightPolicyV2", "AuthServices", "Service"};
	private static final String [] apiUrlEntryPath = {"CMPolicy", "InflightPolicyV2", "AuthServices", "Service", "API", "UrlEntry"};

	
	AuthServiceParser(AuthServiceListener listener) {
		this.listener = listener;
	}
	
	private AuthServiceListener listener; 

	/**
	 * Set by an API start tag and consumed at that API's end tag; null means the category was
	 * missing or matched no PolicyKey.
	 */
	private PolicyKey category;
	private AuthServicePolicy.Api currentApi;
	private String authMethod;
	private String referralId;
	private AuthServicePolicy.Portal currentPortal;
	/**
	 * Built between a Service start and end tag; every API and Portal inside that Service writes
	 * into it.
	 */
	private AuthServicePolicy currentPolicy;

		
	/**
	 * In this method, we save off the interested policy params 
	 */
	@Override
	protected boolean processXml(XmlPullParser parser) throws XmlPullParserException {
		int eType = parser.getEventType();

		if (eType == XmlPullParser.START_TAG) {   
			if (isCurrentPath(authServicePath)) {
				authMethod = parser.getAttributeValue(null, "authMethod");
				currentPolicy = new AuthServicePolicy(authMethod);
			}
			else if (isCurrentPath(apiPath)) {
				currentApi = new AuthServicePolicy.Api();
				String categoryString = parser.getAttributeValue(null, "category");
				if (!StringUtils.isNullOrEmpty(categoryString)) {
					// searchEnum ignores case and gives null for unknown names, e.g.
					// "portalstatus" becomes PortalStatus and "Other" becomes null.
					category = PolicyKey.searchEnum(categoryString);
				}
				currentApi.retryInterval = ParseUtils.getInteger(parser.getAttributeValue(null, "retryInterval"));
			}
			else if (isCurrentPath(apiUrlEntryPath)) {
				// Each UrlEntry overwrites url and userAgent, so with several entries under one
				// API the last one wins.
				currentApi.url = parser.getAttributeValue(null, "url");
				currentApi.userAgent = parser.getAttributeValue(null, "useragent");
			}
			else if (isCurrentPath(portalPath)) {
				// The referral id becomes this portal's key in the policy's portals map when the
				// Portal element ends.
				referralId = parser.getAttributeValue(null, "referalID");
				currentPortal = new AuthServicePolicy.Portal();
				currentPortal.airlineCode = parser.getAttributeValue(null, "airlineCode");
				currentPortal.userVisible = parser.getAttributeValue(null, "visibleToUser");
			}
			else if (isCurrentPath(portalUrlEntryPath)) {
				currentPortal.url = parser.getAttributeValue(null, "url");
				currentPortal.userAgent = parser.getAttributeValue(null, "useragent");
			}
		}

		else if (eType == XmlPullParser.END_TAG) {
			if (isCurrentPath(apiPath)) {
				// The API is filed under its category; a second API with the same category in one
				// Service replaces the first.
				if (category != null) {
					currentPolicy.apis.put(category, currentApi.clone());
					currentApi = null;
					category = null;
				}
				else {
					// An API without a recognized category is logged and not added to the policy.
					Logger2.i("SMC.AuthServicePolicy", "Unable to read this type of category");
				}
			}
			else if (isCurrentPath(authServicePath)) {
				// A copy is handed over before the fields are reset for the next Service element.
				listener.updateAuthService(authMethod, currentPolicy.clone());
				currentPolicy = null;
				authMethod = null;
			}
			else if (isCurrentPath(portalPath)) {
				// Portals are keyed by referral id, so two portals with the same id keep only the
				// later one.
				currentPolicy.portals.put(referralId, currentPortal.clone());
				referralId = null;
				currentPortal = null;
			}
		}
		
		return true;
	}

}

/*
 * Walks an XML pull-parse of the inflight policy's Networks section and reports what each network
 * supports. The ssid attribute of a Network start tag is kept until that Network ends, so every
 * Service and failover AuthMethod nested in it is reported under that ssid. Each Service end tag
 * reports the element's text as a supported service, and each failover AuthMethod end tag reports
 * its text together with the refid read from its start tag.
 */
package inflight.policy;

import app.policy.XmlParserBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class NetworkPolicyParser extends XmlParserBase
{
	public interface NetworkPolicyListener {
		void updateNetworkInfo (String ssid, String service);
		void updateFailOver (String ssid, PolicyFailover failover);
	}
	
	NetworkPolicyParser (NetworkPolicyListener listener) {
		this.listener = listener;
	}
	
	private static final String [] networkPath = {"CMPolicy", "InflightPolicyV2", "Networks", "Network"};
	private static final String [] servicePath = {"CMPolicy", "InflightPolicyV2", "Networks", "Network", "SupportedServices", "Service"};
	private static final String [] failoverAuthPath = {"CMPolicy", "InflightPolicyV2", "Networks", "Network", "Failover", "AuthMethod"};
	
	/**
	 * This method gets called after the XmlParser has parsed an element and
	 * reports the supported services and failovers of each network to the listener
	 */
	@Override
	protected boolean processXml(XmlPullParser parser) throws XmlPullParserException {
		int eType = parser.getEventType();

		if (eType == XmlPullParser.START_TAG) {   
			if (isCurrentPath(networkPath)) {
				// Kept until the matching Network end tag clears it.
				ssid = parser.getAttributeValue(null, "ssid" );
			}
			
			else if (isCurrentPath(failoverAuthPath)) {
				// Held until this element's end tag pairs it with the element text, then cleared.
				refId = parser.getAttributeValue(null, "refid");
			}
		}
		else if (eType == XmlPullParser.END_TAG) {
			if (isCurrentPath(networkPath)) {
				ssid = null;
			}
			else if (isCurrentPath(servicePath)) {
				// E.g. Network ssid="A" containing Service text "X" gives updateNetworkInfo("A",
				// "X").
				listener.updateNetworkInfo(ssid, getText());
			}
			else if (isCurrentPath(failoverAuthPath)) {
				listener.updateFailOver(ssid, new PolicyFailover(getText(), refId));
				refId = null;
			}
		}
		
		return true;
	}

	
	private NetworkPolicyListener listener;
	
	private String ssid;
	private String refId;
}

/*
 * Reads service endpoint URLs from a ServiceInterface document. A Service start tag stores its
 * Name attribute. When that Service's URL child closes, its text goes into the field chosen by
 * matching the stored name with case-sensitive equals.
 */
package app.policy;

import app.device.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ServiceInterfaceParser extends XmlParserBase {

	private final String serviceInterfaceElement = "ServiceInterface";
	private final String serviceElement = "Service";
	private final String nameAttribute = "Name";
	private final String urlElement = "URL";

	// svc element names
	private final String updateServiceElement = "UpdateService";
	private final String updateStatusElement = "UpdateStatus";
	private final String sqmClientElement = "SQMClient";
	private final String sqmConnectionElement = "SQMConnection";
	private final String sqmElement = "SQM";
	private final String sqmConnectionQualityElement = "SQMConnectionQuality";
	private final String sqmAltElement = "SQM"; 
	private final String iseelVerificationElement = "ISEELVerification";
	



	private final String[] serviceUrlPath = { serviceInterfaceElement, serviceElement, urlElement };
	private final String[] servicePath = { serviceInterfaceElement, serviceElement };

	/**
	 * Keeps the last Service name seen, so a URL is filed under whichever Service opened most
	 * recently.
	 */
	private String currentElementName;

	private String updateService;
	private String updateStatus;
	private String sqmClient;
	private String sqmConnection;
	private String sqmUrl;
	private String sqmConnectionQuality;
	private String sqmSetting;
	private String iseelVerification;
	
	public static final FilterSpec serviceTag = new FilterSpec("ServiceInterface", "XML");

	@Override
	protected boolean processXml(XmlPullParser xpp) throws XmlPullParserException {

		switch (xpp.getEventType()) {
		case XmlPullParser.START_TAG:
			if (isCurrentPath(servicePath)) {
				currentElementName = xpp.getAttributeValue(null, nameAttribute);
			}
			break;
		case XmlPullParser.END_TAG:
				if (isCurrentPath(serviceUrlPath)) {
				// The names must match exactly; "updateservice" matches no branch and its URL is
				// dropped.
				if (currentElementName.equals(updateServiceElement))
					updateService = getText();
				else if (currentElementName.equals(updateStatusElement))
					updateStatus = getText();
		
				else if (currentElementName.equals(sqmClientElement))
					sqmClient = getText();
				else if (currentElementName.equals(sqmConnectionElement))
					sqmConnection = getText();
				else if (currentElementName.equals(sqmElement))
					{
					sqmUrl = getText();
					// An empty or missing SQM URL falls back to defaultSqmUrl, which is
					// initialised at construction and so is already set when parsing runs.
					if(StringUtils.isNullOrEmpty(sqmUrl))
					{
						sqmUrl=defaultSqmUrl;
					}
					}
				else if (currentElementName.equals(sqmConnectionQualityElement))
					sqmConnectionQuality = getText();
				else if (currentElementName.equals(sqmElement))
					sqmSetting = getText();
				else if (currentElementName.equals(iseelVerificationElement))
					iseelVerification = getText();
				
				}
			break;
		}

		return true;
	}

	private String defaultSqmUrl = "http://qa-om-datacollector2.provider.example/datacollector/rest/sqmservice/sqm-list";

}

/*
 * Pull-parses a Resources document and reports each Resource element to a listener as id, type and
 * value. The start tag of a Resource records its ID and Type attributes. The end of its Value
 * child then hands the collected text to the listener and clears the saved id and type.
 */
package com.fendaTro.OpenMobile.Ui.notification;

import app.policy.XmlParserBase;

import com.fendaTro.OpenMobile.Ui.notification.NotificationResources.EntryType;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ResourcesXmlParser extends XmlParserBase {

    public interface ResourceListener {
        void addResource(String resourceId, EntryType entryType, String value);
    }

    private final String resourcesTag = "Resources";
    private final String resourceTag = "Resource";
    private final String idAttribute = "ID";
    private final String typeAttribute = "Type";
	private final String valueAttribute = "Value";

    private final String[] resourcePath = new String[]{resourcesTag, resourceTag};
    private final String[] valuePath = new String[]{resourcesTag, resourceTag, valueAttribute};
    private ResourceListener listener;
    private String resourceId;
    EntryType resourceType = null;

    public ResourcesXmlParser(ResourceListener listener) {
        super();

        this.listener = listener;
    }

    private void reset() {
        resourceId = null;
        resourceType = null;
    }

    @Override
    protected boolean processXml(XmlPullParser parser) throws XmlPullParserException {
        boolean result = true;
        int event = parser.getEventType();

        switch (event) {
            case XmlPullParser.START_TAG:
                if (isCurrentPath(resourcePath)) {
                    resourceId = parser.getAttributeValue(null, idAttribute);
                    String strType = parser.getAttributeValue(null, typeAttribute);
                    // A missing Type attribute means Text; a name that is not an EntryType makes
                    // valueOf throw IllegalArgumentException.
                    resourceType = EntryType.valueOf(strType == null ? EntryType.Text.name() : strType);
                }
                break;

            case XmlPullParser.END_TAG:
                // Matched by element path, so a Resource without a Value child reports nothing.
                if(isCurrentPath(valuePath)) {
                    String value = this.getText();
                    listener.addResource(resourceId, resourceType, value);
                    // Clearing keeps a later Value from reusing this resource's id and type.
                    reset();
                }
                break;
        }
        return result;
    }
}

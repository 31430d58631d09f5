package app.core.policy;

import app.device.Logger2;
import app.policy.XmlParserBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the store entries of a policy file, CMPolicy/InflightPolicyV2/StoreInfo with the
 * attributes ssid, ieee11i, pwdEntrySupported and priority, and hands each to the listener as it
 * is read. Absent attributes are passed as null.
 */
public class PolicyXmlReader extends XmlParserBase {

    /**
     * Receives each StoreInfo element.
     */
    public interface StoreInfoListener {
        void addStoreInfo(String ssid, String ieee11i, String pwdEntrySupported, String priority);
    }

    private static final String[] storeInfoPath = { "CMPolicy", "InflightPolicyV2", "StoreInfo" };

    private final StoreInfoListener listener;
    private final String fileName;

    /**
     * @param fileName the name of the file being read, for the log
     */
    public PolicyXmlReader(StoreInfoListener listener, String fileName) {
        this.listener = listener;
        this.fileName = fileName;
    }

    @Override
    protected boolean processXml(XmlPullParser parser) throws XmlPullParserException {
        if (parser.getEventType() == XmlPullParser.START_TAG && isCurrentPath(storeInfoPath)) {
            listener.addStoreInfo(parser.getAttributeValue(null, "ssid"), parser.getAttributeValue(null, "ieee11i"),
                    parser.getAttributeValue(null, "pwdEntrySupported"), parser.getAttributeValue(null, "priority"));
        } else if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
            Logger2.i("SMC.PolicyXmlReader", "read store info of " + fileName);
        }
        return true;
    }
}

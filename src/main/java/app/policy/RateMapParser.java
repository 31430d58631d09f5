/*
 * Reads GlobalCMPolicy.xml from a directory and reports each Rate under CMPolicy/RateMap to a
 * RateMapListener. A Rate start tag picks the rate type from its selector attribute, and Prefix
 * and Suffix end tags store their text. The Rate end tag then passes type, prefix and suffix to
 * the listener.
 */
package app.policy;

import java.io.File;
import java.io.FileInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.device.Logger2;
import app.device.Rates.RateType;

/**
 * class for parsing GlobalCMPolicy.xml file 
 */
public class RateMapParser extends XmlParserBase {
    public interface RateMapListener {
        void addRateMap(RateType rateType, String currentPrefix, String currentSuffix);
    }

    private final String rateMapElement = "RateMap";
    private final String rateElement = "Rate";
    private final String prefixElement = "Prefix";
    private final String suffixElement = "Suffix";
    private final String selectorAttribute = "selector";
    private final String cmPolicyElement = "CMPolicy";

    private final String[] rateMapPath = new String[] { cmPolicyElement, rateMapElement, rateElement };
    private final String[] prefixPath = new String[] { cmPolicyElement, rateMapElement, rateElement, prefixElement };
    private final String[] suffixPath = new String[] { cmPolicyElement, rateMapElement, rateElement, suffixElement };

    /**
     * Joined to the file name with no separator, so it must already end with one.
     */
    private String directory = "";
    private RateMapListener listener = null;

    /**
     * These three values carry over between Rate elements. A Rate lacking a T or V selector, a
     * Prefix or a Suffix reports the value from the Rate before it. The first Rate starts from
     * null and empty strings.
     */
    private RateType currentType = null;
    private String currentPrefix = "";
    private String currentSuffix = "";

    public RateMapParser(String directory, RateMapListener listener) {
        this.listener = listener;
        this.directory = directory;
    }

    public void load() {
        FileInputStream inStream = null;
        try {
            File f = new File(directory + "GlobalCMPolicy.xml");
            // A missing file is skipped without a log, so the listener is never called. Any
            // exception while opening or reading is logged as a warning, and the stream, possibly
            // still null, goes to DirectoryManager.close.
            if (f.exists()) {
                inStream = new FileInputStream(f);
                readXML(inStream);
            }
        }
        catch (Exception ex) {
            Logger2.w("OM.RateMapXml", String.format("%s does not exist", "GlobalCMPolicy.xml"));
        }
        finally {
            DirectoryManager.close(inStream);
        }
    }

    @Override
    protected boolean processXml(XmlPullParser parser) throws XmlPullParserException {
        int eventType = parser.getEventType();
        switch (eventType) {
        case XmlPullParser.START_TAG: {
            if (isCurrentPath(rateMapPath)) {
                String currentSelector = parser.getAttributeValue(null, selectorAttribute);
                if (currentSelector.compareTo("T") == 0) {
                    currentType = RateType.Time;
                } else if (currentSelector.compareTo("V") == 0) {
                    currentType = RateType.Volume;
                }
            }
            break;
        }
            
        case XmlPullParser.END_TAG: {
            if (isCurrentPath(prefixPath)) {
                currentPrefix = getText();                
            } else if (isCurrentPath(suffixPath)) {
                currentSuffix = getText();                
            } else if (isCurrentPath(rateMapPath)) {
                // Prefix and Suffix end tags come before their Rate's end tag, so their text is
                // already stored here.
                listener.addRateMap(currentType, currentPrefix, currentSuffix);
            }
            break;
        } 
        }        
        return true;
    }
}

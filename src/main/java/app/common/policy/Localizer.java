package app.common.policy;

import app.policy.DiagnosticTag;
import app.policy.XmlParserBase;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The texts the provisioned profile gives for its resource ids (Resources.xml), in the device's
 * language where the profile has it.
 *
 * <pre>
 * &lt;Resources&gt;
 *   &lt;Resource ID="acc_desc" Language="de"&gt;...&lt;/Resource&gt;  (Language absent: any language)
 * &lt;/Resources&gt;
 * </pre>
 */
public class Localizer extends XmlParserBase {
    public static final DiagnosticTag profileTag = new DiagnosticTag("Resources", "XML");

    private static final String[] resourcePath = { "Resources", "Resource" };

    private final Map<String, String> localized = new HashMap<String, String>();
    private final Map<String, String> defaults = new HashMap<String, String>();
    private String id;
    private String language;

    @Override
    protected boolean processXml(XmlPullParser parser) throws XmlPullParserException {
        if (!isCurrentPath(resourcePath)) {
            return true;
        }
        if (parser.getEventType() == XmlPullParser.START_TAG) {
            id = parser.getAttributeValue(null, "ID");
            language = parser.getAttributeValue(null, "Language");
        } else if (parser.getEventType() == XmlPullParser.END_TAG && id != null) {
            if (language == null) {
                defaults.put(id, getText().trim());
            } else if (language.equalsIgnoreCase(Locale.getDefault().getLanguage())) {
                localized.put(id, getText().trim());
            }
        }
        return true;
    }

    /**
     * The text for the id; null when the profile has none.
     */
    public String getResourceValue(String resourceId) {
        if (resourceId == null) {
            return null;
        }
        String value = localized.get(resourceId);
        return value != null ? value : defaults.get(resourceId);
    }
}

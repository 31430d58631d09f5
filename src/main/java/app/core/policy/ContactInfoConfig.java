package app.core.policy;

import app.policy.DiagnosticTag;
import app.policy.XmlParserBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The help desk the account screen shows, from the provisioned profile (ContactInfo.xml). An
 * entry the file lacks is null.
 *
 * <pre>
 * &lt;ContactInfo&gt;
 *   &lt;Name&gt;...&lt;/Name&gt; &lt;Company&gt;...&lt;/Company&gt; &lt;Email&gt;...&lt;/Email&gt;
 *   &lt;Phone&gt;...&lt;/Phone&gt; &lt;URL&gt;...&lt;/URL&gt; &lt;Description&gt;...&lt;/Description&gt;
 * &lt;/ContactInfo&gt;
 * </pre>
 */
public class ContactInfoConfig extends XmlParserBase {
    public static final DiagnosticTag profileTag = new DiagnosticTag("ContactInfo", "XML");

    private String name;
    private String company;
    private String email;
    private String phone;
    private String url;
    private String description;

    @Override
    protected boolean processXml(XmlPullParser parser) throws XmlPullParserException {
        if (parser.getEventType() == XmlPullParser.END_TAG) {
            String value = getText().trim();
            if (isCurrentPath(new String[] { "ContactInfo", "Name" })) {
                name = value;
            } else if (isCurrentPath(new String[] { "ContactInfo", "Company" })) {
                company = value;
            } else if (isCurrentPath(new String[] { "ContactInfo", "Email" })) {
                email = value;
            } else if (isCurrentPath(new String[] { "ContactInfo", "Phone" })) {
                phone = value;
            } else if (isCurrentPath(new String[] { "ContactInfo", "URL" })) {
                url = value;
            } else if (isCurrentPath(new String[] { "ContactInfo", "Description" })) {
                description = value;
            }
        }
        return true;
    }

    public boolean isContactInfoAvailable() {
        return name != null || company != null || email != null || phone != null || url != null || description != null;
    }

    public String getName() {
        return name;
    }

    public String getCompany() {
        return company;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getURL() {
        return url;
    }

    public String getDescription() {
        return description;
    }
}

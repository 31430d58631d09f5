package app.core.policy;

import app.policy.DiagnosticTag;
import app.policy.XmlParserBase;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * How the account screen asks for the user's credentials, from the provisioned profile
 * (Accounts.xml). Without the file every field may be edited under its default label, the
 * prefix is not used and no domain is configured.
 *
 * <pre>
 * &lt;Accounts&gt;
 *   &lt;AuthFormat&gt;%a%u@%d&lt;/AuthFormat&gt;
 *   &lt;Description ResourceID="..."&gt;text&lt;/Description&gt;
 *   &lt;Username Modify="Yes" Label="..." ResourceID="..."/&gt;
 *   &lt;Password Modify="Yes" Label="..." ResourceID="..."/&gt;
 *   &lt;Prefix Use="Yes" Show="Yes" Modify="Yes" Label="..." ResourceID="..."&gt;default prefix&lt;/Prefix&gt;
 *   &lt;Domain Show="Yes" Modify="Yes" Label="..." ResourceID="..."&gt;
 *     &lt;Value&gt;example.net&lt;/Value&gt;  (one or more)
 *   &lt;/Domain&gt;
 * &lt;/Accounts&gt;
 * </pre>
 * A field's label is the default one unless Label or ResourceID is given; "Yes" in any case is
 * true, an absent attribute keeps the default.
 */
public class AccountsConfig extends XmlParserBase {
    public static final DiagnosticTag profileTag = new DiagnosticTag("Accounts", "XML");

    private static final String[] authFormatPath = { "Accounts", "AuthFormat" };
    private static final String[] descriptionPath = { "Accounts", "Description" };
    private static final String[] usernamePath = { "Accounts", "Username" };
    private static final String[] passwordPath = { "Accounts", "Password" };
    private static final String[] prefixPath = { "Accounts", "Prefix" };
    private static final String[] domainPath = { "Accounts", "Domain" };
    private static final String[] domainValuePath = { "Accounts", "Domain", "Value" };

    private String authFormat = "";
    private String accountDescription = "";
    private String accDescriptionResourceId;

    private final Field username = new Field();
    private final Field password = new Field();
    private final Field prefix = new Field();
    private final Field domain = new Field();

    private String defaultPrefix = "";
    private boolean usingPrefix = false;
    private boolean showPrefix = false;
    private boolean domainConfigured = false;
    private boolean showDomain = true;
    private final ArrayList<String> domainList = new ArrayList<String>();

    /**
     * What the profile says of one field of the screen.
     */
    private static class Field {
        boolean modify = true;
        String label = "";
        String resourceId;

        void read(XmlPullParser parser) {
            modify = flag(parser, "Modify", modify);
            String value = parser.getAttributeValue(null, "Label");
            if (value != null) {
                label = value;
            }
            resourceId = parser.getAttributeValue(null, "ResourceID");
        }

        boolean defaultLabel() {
            return label.length() == 0 && (resourceId == null || resourceId.length() == 0);
        }
    }

    private static boolean flag(XmlPullParser parser, String name, boolean absent) {
        String value = parser.getAttributeValue(null, name);
        return value != null ? "Yes".equalsIgnoreCase(value.trim()) : absent;
    }

    @Override
    protected boolean processXml(XmlPullParser parser) throws XmlPullParserException {
        int event = parser.getEventType();
        if (event == XmlPullParser.START_TAG) {
            if (isCurrentPath(descriptionPath)) {
                accDescriptionResourceId = parser.getAttributeValue(null, "ResourceID");
            } else if (isCurrentPath(usernamePath)) {
                username.read(parser);
            } else if (isCurrentPath(passwordPath)) {
                password.read(parser);
            } else if (isCurrentPath(prefixPath)) {
                prefix.read(parser);
                usingPrefix = flag(parser, "Use", true);
                showPrefix = flag(parser, "Show", true);
            } else if (isCurrentPath(domainPath)) {
                domain.read(parser);
                domainConfigured = true;
                showDomain = flag(parser, "Show", true);
            }
        } else if (event == XmlPullParser.END_TAG) {
            if (isCurrentPath(authFormatPath)) {
                authFormat = getText().trim();
            } else if (isCurrentPath(descriptionPath)) {
                accountDescription = getText().trim();
            } else if (isCurrentPath(prefixPath)) {
                defaultPrefix = getText().trim();
            } else if (isCurrentPath(domainValuePath)) {
                String value = getText().trim();
                if (value.length() > 0) {
                    domainList.add(value);
                }
            }
        }
        return true;
    }

    public String getAuthFormat() {
        return authFormat;
    }

    public String getAccountDescription() {
        return accountDescription;
    }

    public String getAccDescriptionResourceId() {
        return accDescriptionResourceId;
    }

    public boolean allowModifyUsername() {
        return username.modify;
    }

    public boolean allowDefaultUserlabel() {
        return username.defaultLabel();
    }

    public String getUsernameResourceId() {
        return username.resourceId;
    }

    public String usernameDisplayText() {
        return username.label;
    }

    public boolean allowModifyPassword() {
        return password.modify;
    }

    public boolean allowDefaultPasswordlabel() {
        return password.defaultLabel();
    }

    public String getPasswordResourceId() {
        return password.resourceId;
    }

    public String passwordDispalyText() {
        return password.label;
    }

    public boolean usingPrefix() {
        return usingPrefix;
    }

    public boolean showPrefix() {
        return showPrefix;
    }

    public boolean allowModifyPrefix() {
        return prefix.modify;
    }

    /**
     * The prefix the profile gives, used where the user has none.
     */
    public String getPrefix() {
        return defaultPrefix;
    }

    public boolean allowDefaultPrefixlabel() {
        return prefix.defaultLabel();
    }

    public String getPrefixResourceId() {
        return prefix.resourceId;
    }

    public String prefixDisplayText() {
        return prefix.label;
    }

    public boolean isDomainConfigured() {
        return domainConfigured;
    }

    public boolean showDomain() {
        return showDomain;
    }

    public boolean allowModifyDomain() {
        return domain.modify;
    }

    /**
     * The configured domains, in document order.
     */
    public ArrayList<String> getDomainList() {
        return domainList;
    }

    public boolean allowDefaultDomainlabel() {
        return domain.defaultLabel();
    }

    public String getDomainResourceId() {
        return domain.resourceId;
    }

    public String domainDisplayText() {
        return domain.label;
    }
}

/*
 * Collects the CNC hello and acknowledge URLs, the log service URL, and the default profile and
 * company ids from a ServerConfig XML document. Each value comes from a child element directly
 * under the root. The constructor builds one two-element path per value. processXml stores an
 * element's text when its path matches on the end tag, and the getters return the results.
 */
package app.policy;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ServerConfigParser extends XmlParserBase
{
    public ServerConfigParser()
    {
        rootTag = "ServerConfig";
        profileIdTag = "DefaultProfileID";
        companyIdTag = "DefaultCompanyID";
        cncHelloUrlTag = "CncHelloURL";
        cncAckUrlTag = "CncAckURL";
        logServiceUrlTag = "LogServiceURL";
        // Each path array holds the root tag followed by one child element name.
        String as[] = new String[2];
        as[0] = rootTag;
        as[1] = cncHelloUrlTag;
        cncHelloPath = as;
        String as1[] = new String[2];
        as1[0] = rootTag;
        as1[1] = cncAckUrlTag;
        cncAckPath = as1;
        String as2[] = new String[2];
        as2[0] = rootTag;
        as2[1] = logServiceUrlTag;
        logServicePath = as2;
        profileIdPath = (new String[] {
            rootTag, "DefaultProfileID"
        });
        companyIdPath = (new String[] {
            rootTag, "DefaultCompanyID"
        });
    }

    /**
     * Every getter returns null until its element has been parsed, and an absent element leaves it
     * null.
     */
    public String getCncAckURL()
    {
        return cncAckUrl;
    }

    public String getCncHelloURL()
    {
        return cncHelloUrl;
    }

    public String getDefaultCompanyID()
    {
        return defaultCompanyId;
    }

    public String getDefaultProfileID()
    {
        return defaultProfileId;
    }

    public String getLogServiceURL()
    {
        return logServiceUrl;
    }

    // Values are taken when the matching element closes.
    @Override
    protected boolean processXml(XmlPullParser xmlpullparser)
    {
        // The checks form one chain, so a single end tag sets at most one value; a later duplicate
        // element overwrites the earlier text.
        try {
            int evt  = xmlpullparser.getEventType();
            if(evt == org.xmlpull.v1.XmlPullParser.END_TAG)
            {
                if(isCurrentPath(cncHelloPath))
                    cncHelloUrl = getText();
                else
                if(isCurrentPath(cncAckPath))
                    cncAckUrl = getText();
                else
                if(isCurrentPath(profileIdPath))
                    defaultProfileId = getText();
                else
                if(isCurrentPath(companyIdPath))
                    defaultCompanyId = getText();
                else
                if(isCurrentPath(logServicePath))
                    logServiceUrl = getText();
            }
            
        } catch (XmlPullParserException e) {
            // A parser exception is printed and swallowed, and the method still returns true, so
            // that event is simply skipped.
            e.printStackTrace();
        }
        return true;
    }

    private String cncHelloUrl;
    private String cncAckUrl;
    private String logServiceUrl;
    private String defaultProfileId;
    private String defaultCompanyId;
    private final String rootTag;
    private final String profileIdTag;
    private final String companyIdTag;
    private String cncHelloUrlTag;
    private String cncAckUrlTag;
    private String logServiceUrlTag;
    private final String cncHelloPath[];
    private final String cncAckPath[];
    private final String logServicePath[];
    private final String profileIdPath[];
    private final String companyIdPath[];
}

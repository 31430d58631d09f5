/*
 * Reads SslError elements under the SSL error policy of a policy document and reports each one to
 * an SslErrorSink as an error type, an SSID and an ignore flag. The start tag stores the three raw
 * attributes in fields. The matching end tag converts them and makes the sink call, so each
 * SslError element yields one call.
 */
package app.policy;

import app.device.StringUtils;
import app.network.policy.SslPolicy;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SslErrorPolicyParser extends XmlParserBase
{
    private final String ignoreTag = "ignore";
    private final String errorTag = "error";
    private final String ssidTag = "ssid";
    protected final String policyTag = "CMPolicy";
    private final String[] errorPolicyPath = { policyTag, "SslErrorPolicy", "SslError" };

    private String ssid;
    /**
     * Overwritten at each SslError start tag and read at its end tag.
     */
    private String errorType;
    private String ignoreFlag;

    public interface SslErrorSink
    {
        /**
         * @param errorType untrusted, expired, invalid or none
         */
        void addSslError(SslPolicy.SslErrorType errorType, String ssid,
                boolean ignore);
    }

    private SslErrorSink sink;

    public SslErrorPolicyParser(SslErrorSink listener)
    {
        if (listener != null) { sink = listener; }
    }

    private SslPolicy.SslErrorType parseErrorType(String text)
    {
        if (text != null)
        {
            if (text.equalsIgnoreCase("untrusted")) { return SslPolicy.SslErrorType.UNTRUSTED; }
            if (text.equalsIgnoreCase("expired")) { return SslPolicy.SslErrorType.EXPIRED; }
            if (text.equalsIgnoreCase("invalid")) { return SslPolicy.SslErrorType.INVALID; }
        }
        // Matching ignores case, and null or any other text, such as "revoked", maps to NONE.
        return SslPolicy.SslErrorType.NONE;
    }

    @Override
    public boolean processXml(XmlPullParser xpp)
        throws XmlPullParserException
    {
        int eventType = xpp.getEventType();
        switch (eventType)
        {
        case XmlPullParser.START_TAG:
            if (isCurrentPath(errorPolicyPath))
            {
                ssid = xpp.getAttributeValue(null, ssidTag);
                errorType = xpp.getAttributeValue(null, errorTag);
                ignoreFlag = xpp.getAttributeValue(null, ignoreTag);
            }
            break;
        case XmlPullParser.END_TAG:
            if (isCurrentPath(errorPolicyPath))
            {
                boolean ignore = false;
                // Only "Yes", in any case, sets ignore; a missing, empty or other value such as
                // "true" leaves it false.
                if (!StringUtils.isNullOrEmpty(ignoreFlag))
                {
                    ignore = ignoreFlag.equalsIgnoreCase("Yes");
                }
                SslPolicy.SslErrorType errType = parseErrorType(errorType);
                sink.addSslError(errType, ssid, ignore);
            }
            break;
        }
        return true;
    }
}

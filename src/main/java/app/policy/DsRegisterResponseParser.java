/*
 * Reads the status, error message and error code from a dsRegisterResponse XML document, each
 * taken from the text of a child element directly under the root. processXml inspects every parser
 * event and returns true each time. The getters expose whatever values were captured.
 */
package app.policy;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DsRegisterResponseParser extends XmlParserBase
{
    private final String rootTag;
    private final String statusTag;
    private final String errMsgTag;
    private final String errCodeTag;
    /**
     * Element names from the root down, compared with the parser's current path.
     */
    private final String[] statusPath;
    private final String[] errMsgPath;
    private final String[] errCodePath;
    /**
     * These start as empty strings, so a getter returns an empty string rather than null when the
     * response lacks that element; a repeated element keeps its last text.
     */
    private String responseStatus;
    private String responseErrMsg;
    private String responseErrCode;

    public DsRegisterResponseParser()
    {
        rootTag = "dsRegisterResponse";
        statusTag = "status";
        errMsgTag = "errMsg";
        errCodeTag = "errCode";
        statusPath =
            (new String[] {
                rootTag, statusTag
            });
        errMsgPath =
            (new String[] {
                rootTag, errMsgTag
            });
        errCodePath =
            (new String[] {
                rootTag, errCodeTag
            });
        responseStatus = "";
        responseErrMsg = "";
        responseErrCode = "";
    }

    public String getResponseErrCode()
    {
        return responseErrCode;
    }

    public String getResponseErrMsg()
    {
        return responseErrMsg;
    }

    public String getResponseStatus()
    {
        return responseStatus;
    }

    // Values are taken when the matching element closes.
    @Override
    protected boolean processXml(XmlPullParser parser)
        throws XmlPullParserException
    {
        int evtType = parser.getEventType();
        if(evtType == org.xmlpull.v1.XmlPullParser.END_TAG)
            if(isCurrentPath(statusPath))
                responseStatus = getText();
            else
            if(isCurrentPath(errMsgPath))
                responseErrMsg = getText();
            else
            if(isCurrentPath(errCodePath))
                responseErrCode = getText();
        return true;
    }
}

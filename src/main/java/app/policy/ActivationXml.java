package app.policy;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the activation document that the web wizard hands to the app:
 * ActivationData/Result with ProfileId, Pin, Email and JobData, where JobData holds the job text
 * that carries the UpdateResponse resource list, and for auto-assigned credentials (ACA) AcaSecret
 * and AcaUserAuthToken.
 */
public class ActivationXml extends XmlParserBase
{
    private final String profileIdPath[] = { "ActivationData", "Result", "ProfileId" };
    private final String pinPath[] = { "ActivationData", "Result", "Pin" };
    private final String emailPath[] = { "ActivationData", "Result", "Email" };
    private final String jobDataPath[] = { "ActivationData", "Result", "JobData" };
    private final String acaSecretPath[] = { "ActivationData", "Result", "AcaSecret" };
    private final String acaUserAuthTokenPath[] = { "ActivationData", "Result", "AcaUserAuthToken" };

    private String profileId = "";
    private String pin = "";
    private String email = "";
    private String jobData = "";
    private String acaSecret = "";
    private String acaUserAuthToken = "";

    public String getAcaSecret()
    {
        return acaSecret;
    }

    public String getAcaUserAuthToken()
    {
        return acaUserAuthToken;
    }

    public String getEmail()
    {
        return email;
    }

    public String getJobData()
    {
        return jobData;
    }

    public String getPin()
    {
        return pin;
    }

    public String getProfileId()
    {
        return profileId;
    }

    // Values are taken when the matching element closes.
    @Override
    protected boolean processXml(XmlPullParser xmlpullparser)
    {
        try {
            if (xmlpullparser.getEventType() == XmlPullParser.END_TAG)
            {
                if (isCurrentPath(profileIdPath))
                    profileId = getText();
                else if (isCurrentPath(pinPath))
                    pin = getText();
                else if (isCurrentPath(emailPath))
                    email = getText();
                else if (isCurrentPath(jobDataPath))
                    jobData = getText();
                else if (isCurrentPath(acaSecretPath))
                    acaSecret = getText();
                else if (isCurrentPath(acaUserAuthTokenPath))
                    acaUserAuthToken = getText();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return true;
    }
}

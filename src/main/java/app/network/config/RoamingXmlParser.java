package app.network.config;

import app.policy.XmlParserBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the roaming alerts of a partner policy file:
 *
 * <pre>
 * &lt;CMPolicy&gt;
 *   &lt;RoamingAlerts enabled="Yes"&gt;
 *     &lt;Alert authMethod="GIS-PARTNER" title="..."&gt;
 *       &lt;Exclude ssid="..." bssid="..."/&gt;
 *     &lt;/Alert&gt;
 *   &lt;/RoamingAlerts&gt;
 * &lt;/CMPolicy&gt;
 * </pre>
 *
 * and reports them to the callback as they are read. An Exclude belongs to the Alert around it.
 */
public class RoamingXmlParser extends XmlParserBase
{
  /**
   * Receives the alert settings in document order.
   */
  public interface RoamingCallback
  {
    /**
     * @param network the auth method prefix that the alert applies to
     * @param title the alert title
     */
    void addAlert(String network, String title);

    void enableAlerts(boolean enabled);

    void exludeNetwork(String authMethod, String networkName, String bssid);
  }

  private static final String[] alertsPath = { "CMPolicy", "RoamingAlerts" };
  private static final String[] alertPath = { "CMPolicy", "RoamingAlerts", "Alert" };
  private static final String[] excludePath = { "CMPolicy", "RoamingAlerts", "Alert", "Exclude" };

  private final RoamingCallback callback;
  private String currentAuthMethod;

  public RoamingXmlParser(RoamingCallback callback)
  {
    this.callback = callback;
  }

  @Override
  protected boolean processXml(XmlPullParser parser) throws XmlPullParserException
  {
    if (parser.getEventType() == XmlPullParser.START_TAG)
    {
      if (isCurrentPath(alertsPath))
      {
        // Only "Yes", in any case, enables the alerts.
        String enabled = parser.getAttributeValue(null, "enabled");
        callback.enableAlerts(enabled != null && enabled.equalsIgnoreCase("Yes"));
      }
      else if (isCurrentPath(alertPath))
      {
        currentAuthMethod = parser.getAttributeValue(null, "authMethod");
        // An Alert without an auth method matches nothing and is skipped, with its exclusions.
        if (currentAuthMethod != null)
        {
          callback.addAlert(currentAuthMethod, parser.getAttributeValue(null, "title"));
        }
      }
      else if (isCurrentPath(excludePath))
      {
        String ssid = parser.getAttributeValue(null, "ssid");
        if (currentAuthMethod != null && ssid != null)
        {
          callback.exludeNetwork(currentAuthMethod, ssid, parser.getAttributeValue(null, "bssid"));
        }
      }
    }
    else if (parser.getEventType() == XmlPullParser.END_TAG && isCurrentPath(alertPath))
    {
      currentAuthMethod = null;
    }
    return true;
  }
}

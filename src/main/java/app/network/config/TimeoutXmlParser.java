package app.network.config;

import app.network.policy.TimeoutPolicy.TimeoutType;
import app.policy.XmlParserBase;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the connection timeouts of the global policy file, in milliseconds:
 *
 * <pre>
 * &lt;CMPolicy&gt;
 *   &lt;TimeoutPolicy&gt;
 *     &lt;Timeout type="AM_I_ON" default="10000"&gt;
 *       &lt;Retry timeout="5000"/&gt;
 *     &lt;/Timeout&gt;
 *     &lt;Network ssid="..."&gt;
 *       &lt;Timeout type="AUTH_POST_CRED" default="20000"/&gt;
 *     &lt;/Network&gt;
 *   &lt;/TimeoutPolicy&gt;
 * &lt;/CMPolicy&gt;
 * </pre>
 *
 * A Timeout directly under TimeoutPolicy is a default; under a Network it applies to that SSID.
 * Each Timeout is reported when it closes, with its Retry timeouts in document order.
 */
public class TimeoutXmlParser extends XmlParserBase
{
  /**
   * Receives each Timeout element.
   */
  public interface TimeoutCallback
  {
    void addDefaultTimeout(int defTimeout, TimeoutType type, ArrayList<Integer> attempts);

    void addNetworkTimeout(String ssid, int defTimeout, TimeoutType type, ArrayList<Integer> attempts);
  }

  private static final String[] defaultTimeoutPath = { "CMPolicy", "TimeoutPolicy", "Timeout" };
  private static final String[] defaultRetryPath = { "CMPolicy", "TimeoutPolicy", "Timeout", "Retry" };
  private static final String[] networkPath = { "CMPolicy", "TimeoutPolicy", "Network" };
  private static final String[] networkTimeoutPath = { "CMPolicy", "TimeoutPolicy", "Network", "Timeout" };
  private static final String[] networkRetryPath = { "CMPolicy", "TimeoutPolicy", "Network", "Timeout", "Retry" };

  private final TimeoutCallback callback;
  private String ssid;
  private TimeoutType type;
  private int defaultTimeout;
  private ArrayList<Integer> attempts;

  public TimeoutXmlParser(TimeoutCallback callback)
  {
    this.callback = callback;
  }

  /**
   * The type name in any case; an unknown or missing name gives null.
   */
  private TimeoutType parseType(String name)
  {
    if (name != null)
    {
      for (TimeoutType t : TimeoutType.values())
      {
        if (t.name().equalsIgnoreCase(name))
        {
          return t;
        }
      }
    }
    return null;
  }

  /**
   * A missing or non-numeric value gives 0.
   */
  private int parseMillis(String value)
  {
    try
    {
      return value == null ? 0 : Integer.parseInt(value.trim());
    }
    catch (NumberFormatException e)
    {
      return 0;
    }
  }

  @Override
  protected boolean processXml(XmlPullParser parser) throws XmlPullParserException
  {
    int eventType = parser.getEventType();
    if (eventType == XmlPullParser.START_TAG)
    {
      if (isCurrentPath(networkPath))
      {
        ssid = parser.getAttributeValue(null, "ssid");
      }
      else if (isCurrentPath(defaultTimeoutPath) || isCurrentPath(networkTimeoutPath))
      {
        type = parseType(parser.getAttributeValue(null, "type"));
        defaultTimeout = parseMillis(parser.getAttributeValue(null, "default"));
        attempts = new ArrayList<Integer>();
      }
      else if (isCurrentPath(defaultRetryPath) || isCurrentPath(networkRetryPath))
      {
        attempts.add(parseMillis(parser.getAttributeValue(null, "timeout")));
      }
    }
    else if (eventType == XmlPullParser.END_TAG)
    {
      if (isCurrentPath(defaultTimeoutPath))
      {
        callback.addDefaultTimeout(defaultTimeout, type, attempts);
      }
      else if (isCurrentPath(networkTimeoutPath))
      {
        callback.addNetworkTimeout(ssid, defaultTimeout, type, attempts);
      }
      else if (isCurrentPath(networkPath))
      {
        ssid = null;
      }
    }
    return true;
  }
}

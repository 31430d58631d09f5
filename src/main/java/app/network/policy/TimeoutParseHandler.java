package app.network.policy;

import app.device.Logger2;
import app.network.config.TimeoutXmlParser.TimeoutCallback;
import app.network.policy.TimeoutPolicy.TimeoutConfig;
import app.network.policy.TimeoutPolicy.TimeoutType;

import java.util.ArrayList;

class TimeoutParseHandler implements TimeoutCallback
{
  final TimeoutPolicy owner;
  
  TimeoutParseHandler(TimeoutPolicy owner) { this.owner = owner; }
  
  /**
   * Adds the default timeout of a timeout type
   * 
   * @param defTimeout default timeout value
   */
  @Override
  public void addDefaultTimeout(int defTimeout, TimeoutType type, ArrayList<Integer> attempts)
  {
    // Entries with no type are logged and dropped.
    if (type == null)
    {
      Logger2.e(owner.tag, "invalid type");
      return;
    }
    TimeoutConfig timeoutItem = new TimeoutConfig(defTimeout, type, attempts);
    // A later default for the same type replaces the earlier one.
    owner.defaultTimeouts.put(type, timeoutItem);
  }
 
  /**
   * Adds a timeout for a network and timeout type
   * 
   * @param ssid wifi network ssid
   */
  @Override
  public void addNetworkTimeout(String ssid, int defTimeout, TimeoutType type, ArrayList<Integer> attempts)
  {
    // Network entries need both an SSID and a type, so no entry is ever stored under the empty
    // key.
    if (ssid == null || type == null)
    {
      Logger2.e(owner.tag, "invalid ssid/type");
      return;
    }
    TimeoutConfig wifiNetwork = new TimeoutConfig(defTimeout, type, attempts);
    // The key has the form "ssid:TYPE", for example "Home:AM_I_ON", the same key getTimeout
    // builds.
    String key = owner.networkKey(ssid, type);
    owner.networkTimeouts.put(key, wifiNetwork);     
  }

}

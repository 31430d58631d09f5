/*
 * Decides whether a Wi-Fi connection needs a roaming alert and keeps at most one such alert open.
 * initialize parses the partner policy file through RoamingXmlHandler into networkRules and
 * alertsEnabled. Pre-connect and pre-login events call isRoaming, which matches the auth method
 * against rule prefixes and the SSID/BSSID against exclusions. tryShowAlert shows the rule's
 * alert, records activeRule and attaches a RoamingEventListener, so a later network state event or
 * a newer alert closes it through dismissAlert.
 */
package app.network.policy;

import android.content.Context;

import app.device.Logger2;
import app.network.util.OmFormat;
import app.device.StringUtils;
import app.policy.DiagnosticTag;
import app.policy.DirectoryManager;
import app.policy.DirectoryManager.ConfigLocation;
import app.network.config.RoamingXmlParser;
import app.policy.XmlParserBase;
import app.wifi.manager.WifiNetwork;
import app.core.model.ConnectionMode;
import app.core.events.EventBus2;
import app.event.EventListener;
import app.network.events.NetworkStateEvent;
import app.network.alert.AlertDisplay;

import com.sollevel.events.OMPreConnectEvent;
import com.sollevel.events.OMPreLoginEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Alerts users before connecting to roaming networks, following the rules
 * of the partner policy file.
 * Rules match the start of the auth method used for a connection and may
 * exclude individual networks by SSID and BSSID.
 */
public class RoamingPolicy
{
  private static final DiagnosticTag policyFile = new DiagnosticTag("PartnerCMPolicy", "XML");
  private final static String        tag        = RoamingPolicy.class.getSimpleName();

  /**
   * Stays false unless the parsed policy file enables alerts, so without a file isRoaming always
   * returns false.
   */
  boolean                            alertsEnabled = false;
  /**
   * Keyed by the rule's auth method prefix and filled by RoamingXmlHandler while the file is
   * parsed.
   */
  Map<String, RoamingRule>           networkRules = null;
  private AlertDisplay               alertDisplay = null;
  
  /**
   * Non-null only while an alert shown by tryShowAlert is open; dismissAlert reads its title and
   * returns early when it is null.
   */
  private RoamingRule activeRule = null;
  private EventListener<NetworkStateEvent> alertListener;
  /**
   * Rule object to define a roaming alert for auth methods starting with a given prefix,
   * with a list of excluded networks
   */
  class RoamingRule
  {
    private String             alertTitle      = null;
    private String             authMethod      = null;
    private List<ExcludedNetwork> excludedNetworks = null;
    
    RoamingRule(String ssid, String alertTitle)
    {
      // The first argument is stored as the auth method prefix that findRule matches against.
      this.authMethod = ssid;
      this.alertTitle = alertTitle;
      excludedNetworks = new LinkedList<ExcludedNetwork>();
    }
    
    void addExclusion(ExcludedNetwork excluded)
    {
      excludedNetworks.add(excluded);
    }
    
    boolean isExcluded(RoamingRule rule, WifiNetwork network)
    {
      boolean excluded = false;
      // The candidate goes through the same constructor as stored exclusions, so its BSSID gets
      // the same OmFormat conversion before comparing.
      ExcludedNetwork candidate = new ExcludedNetwork(network.ssid, network.bssid);
      for (ExcludedNetwork n : excludedNetworks)
      {
        // Each exclusion is the receiver, so an exclusion's own empty BSSID is what acts as a
        // wildcard.
        if (n.compareTo(candidate))
        {
          excluded = true;
          Logger2.i(tag, "Network " + candidate.toString() + "is excluded from roaming alerts...");
          break;
        }
      }
      return excluded;
    }
  }
  
  class ExcludedNetwork
  {
    private String ssid;
    private String bssid;
    public ExcludedNetwork(String network, String bssid)
    {
      this.ssid = network;
      this.bssid = OmFormat.convertToOMFormat(bssid);
    }
    
    /**
     * Matches when SSIDs are equal ignoring case and either this entry has no BSSID or both BSSIDs
     * are equal ignoring case; entry ("Cafe", none) matches "CAFE" on any access point.
     */
    public boolean compareTo(ExcludedNetwork excluded)
    {
      boolean result = false;
      if (this.ssid.compareToIgnoreCase(excluded.ssid) == 0)
      {
        if (StringUtils.isNullOrEmpty(bssid) ||
            (excluded.bssid != null && bssid.compareToIgnoreCase(excluded.bssid) == 0))
        {
          result = true;
        }
      }
      return result;
    }
    
    @Override
    public String toString()
    {
      String result = ssid;
      if (bssid != null)
        result += " <" + bssid + ">";
      return result;
    }
  }
  
  /**
   * Returns the first rule whose prefix starts the auth method, in HashMap iteration order, so
   * which of two matching prefixes wins is not fixed; auth method "ABC-EAP" matches prefix "ABC",
   * and null or empty input gives null.
   */
  private RoamingRule findRule(String authMethod)
  {
    RoamingRule result = null;
    if (authMethod != null && authMethod.length() > 0)
    {
      for (RoamingRule rule : networkRules.values())
      {
        if (authMethod.startsWith(rule.authMethod))
        {
          result = rule;
          break;
        }
      }
    }
    return result;
  }
  
  private void closeQuietly(FileInputStream f)
  {
    if (f != null)
    {
      try
      {
        f.close();
      }
      catch (IOException e)
      {
        Logger2.e(tag, "IOException: ", e.getMessage());
      }
    }
  }
  
  /**
   * @return true if a roaming alert is shown, false otherwise
   */
  private boolean tryShowAlert(WifiNetwork network, ConnectionMode connectionMode, ConnectCallback connectCallback)
  {
    boolean alertShown = false;
    // Callers reach here only after isRoaming found a rule for the same auth method, so rule is
    // non-null when its title is read.
    RoamingRule rule = findRule(network.getAuthMethod());

    AlertResponseHandler alertResp = new AlertResponseHandler(this, connectCallback, network, connectionMode);
    // Closing any earlier alert first keeps a single alert and listener active.
    dismissAlert();
    if (alertDisplay != null)
    {
      // Without an AlertDisplay nothing is shown and false is returned.
      alertShown = alertDisplay.showAlert(rule.alertTitle, alertResp);
    }
    if (alertShown)
    {
      // Recording the rule and listener only on success keeps dismissAlert from closing an alert
      // that never appeared.
      attachAlertListener();
      activeRule = rule;
      network.setRoamingAlertShown(true);
    }
    return alertShown;
  }

  /**
   * Returns true only when the file exists and parses without exception; initialize ignores the
   * result, and rules added before a failure remain.
   */
  private boolean loadPolicyFile(File policyFileFound)
  {
    boolean result = false;
    // Make sure policy file is found
    if (policyFileFound.exists())
    {
      // Parse file
      try
      {
        parseFile(policyFileFound);
        result = true;
      } catch (Exception e)
      {
        Logger2.e(tag, "Exception occured while loading file...");
        e.printStackTrace();
      }
    }
    return result;
  }


  private void attachAlertListener()
  {
    // Dismiss the alert on network state events
    EventBus2.getInstance().detachListener(alertListener);
    alertListener = new RoamingEventListener(this, NetworkStateEvent.class);
    EventBus2.getInstance().attachListener(alertListener);
  }

  private void parseFile(File fileToParse) throws IOException, XmlPullParserException
  {
    final XmlParserBase parser = new RoamingXmlParser(new RoamingXmlHandler(this));
    FileInputStream fin = null;
    try
    {
      fin = new FileInputStream(fileToParse);
      parser.readXML(fin);
    }
    catch (Exception e)
    {
      throw e;
    }
    finally
    {
      closeQuietly(fin);
    }
  }
  
  /**
   * Package-visible so RoamingEventListener can call it; closes the alert by its rule title, then
   * clears activeRule and the listener.
   */
  final void dismissAlert()
  {
    if (this.activeRule == null)
      return;
    if (alertDisplay != null)
    {
      alertDisplay.dismissAlert(activeRule.alertTitle);
    }
    activeRule = null;
    EventBus2.getInstance().detachListener(alertListener);
    alertListener = null;
  }

  public void initialize(Context context, AlertDisplay alertDisplay)
  {
    DirectoryManager dm = DirectoryManager.getInstance(context);
    // Must exist before loadPolicyFile runs because the parse callbacks put rules into it; a
    // repeated initialize drops old rules but does not reset alertsEnabled.
    networkRules = new HashMap<String, RoamingRule>();
    
    ConfigLocation[] handlerPriority = {ConfigLocation.AppProfile_PartnerConfig, ConfigLocation.AppProfile, ConfigLocation.AppBundle_PartnerConfig};
    File policyFileFound = dm.findConfigFile(handlerPriority, policyFile);
    if (policyFileFound != null)
    {
      loadPolicyFile(policyFileFound);
      Logger2.i(tag, "Loading from path = " + policyFileFound.getPath());
    }
    else
    {
      Logger2.i(tag, "File not found fileName = " + policyFile);
    }
    // Set only after parsing, so until initialize finishes tryShowAlert cannot show an alert.
    this.alertDisplay = alertDisplay;
  }
  
  public boolean isRoaming(WifiNetwork wifiNetwork)
  {
    // Exclusive networks and a disabled policy never count as roaming, before any rule lookup.
    if (wifiNetwork.isExclusive() || !alertsEnabled)
      return false;
    boolean result = false;
    RoamingRule rule = findRule(wifiNetwork.getAuthMethod());
    // Roaming means a rule matches the auth method and none of its exclusions matches the network.
    if (rule != null && !(rule.isExcluded(rule, wifiNetwork)))
    {
      result = true;
    }
    return result;
  }
  
  /**
   * Method called by event handler on a pre-connect event.  This is used to determine whether to show
   * a roaming alert to the user.
   * 
   * @param event the pre-connect event
   * @param connectCallback called when the alert is accepted
   * @return true if the connection should continue
   */
  public boolean processPreconnectEvent(OMPreConnectEvent event, ConnectCallback connectCallback)
  {

    WifiNetwork wifiNetwork = event.getWifiNetwork();
    ConnectionMode connectionMode = event.getConnectionMode();

    // Reset the flag before checking the network
    wifiNetwork.setRoamingAlertShown(false);
    // Stays true when the network is not roaming or no alert could be shown; a shown alert returns
    // false so the connect waits until acceptance calls connectCallback.proceedConnect through
    // AlertResponseHandler.
    boolean continueConnect = true;
    if (isRoaming(wifiNetwork))
    {
      continueConnect = !tryShowAlert(wifiNetwork, event.getConnectionMode(), connectCallback);
    }
    return continueConnect;
  }
  
  public boolean processPreloginEvent(OMPreLoginEvent event)
  {
    
    // Unlike the pre-connect path, the roaming-alert flag is not reset here and the result is
    // always false.
    WifiNetwork wifiNetwork = event.getWifiNetwork();
    if (isRoaming(wifiNetwork))
    {
      ConnectCallback callback = new ProceedConnectHandler(this);
      tryShowAlert(wifiNetwork, event.getConnectionMode(), callback);
    }
    return false;
  }
  
  /**
   * Supplied by callers to resume a connection once the user accepts a roaming alert.
   */
  public static interface ConnectCallback
  {
    /**
     * Proceed with a connection attempt
     * @param network the network to connect to
     * @param connectionMode the connection mode
     */
    public void proceedConnect(final WifiNetwork network, ConnectionMode connectionMode);
  }
}

/*
 * Receives roaming XML parser callbacks during RoamingPolicy.parseFile and writes results straight
 * into the owner's networkRules and alertsEnabled.
 */
package app.network.policy;

import app.network.config.RoamingXmlParser.RoamingCallback;
import app.network.policy.RoamingPolicy.RoamingRule;

class RoamingXmlHandler implements RoamingCallback
{
  final RoamingPolicy owner;
  
  RoamingXmlHandler(RoamingPolicy owner)
  {
    this.owner = owner;
  }
  @Override
  public void addAlert(String network, String title)
  {
    RoamingRule rule = owner.new RoamingRule(network, title);
    // A second alert for the same auth method replaces the earlier rule and its exclusions.
    owner.networkRules.put(network, rule);
  }
  
  @Override
  public void enableAlerts(boolean enabled)
  {
    owner.alertsEnabled = enabled;
  }
  
  @Override
  public void exludeNetwork(String authMethod, String networkName, String bssid)
  {
    RoamingRule rule = owner.networkRules.get(authMethod);
    // An exclusion is dropped unless its alert was parsed earlier.
    if (rule != null)
    {
      rule.addExclusion(owner.new ExcludedNetwork(networkName, bssid));
    }
  }
}

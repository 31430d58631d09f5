/*
 * Connect callback for alerts raised on pre-login events: on acceptance it ignores the connection
 * mode and broadcasts a fresh OMLoginEvent for the network.
 */
package app.network.policy;

import com.sollevel.events.OMLoginEvent;

import app.wifi.manager.WifiNetwork;
import app.core.model.ConnectionMode;
import app.core.events.EventBus;
import app.network.policy.RoamingPolicy.ConnectCallback;

class ProceedConnectHandler implements ConnectCallback
{
  final RoamingPolicy owner;
  
  ProceedConnectHandler(RoamingPolicy owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void proceedConnect(final WifiNetwork wifiNetwork, ConnectionMode connectionMode)
  {
    // Resend a login event for the network
    EventBus.getInstance().broadcast(new OMLoginEvent(wifiNetwork));
  }
}

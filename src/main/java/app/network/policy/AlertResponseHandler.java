/*
 * Holds the network and connection mode behind one shown roaming alert, so the user's answer can
 * be acted on. Accepting passes them to the ConnectCallback given at creation. The default action
 * only broadcasts an OMIgnoreConnectEvent for the network.
 */
package app.network.policy;

import com.sollevel.events.OMIgnoreConnectEvent;

import app.wifi.manager.WifiNetwork;
import app.core.model.ConnectionMode;
import app.core.events.EventBus;
import app.common.callback.AlertCallback;
import app.network.policy.RoamingPolicy.ConnectCallback;

class AlertResponseHandler implements AlertCallback
{
  final RoamingPolicy             owner;
  final ConnectCallback          callback;
  final WifiNetwork             network;
  final ConnectionMode        connectionMode;
  AlertResponseHandler(RoamingPolicy owner, ConnectCallback callback, WifiNetwork network, ConnectionMode connectionMode)
  {
    this.owner = owner;
    this.callback = callback;
    this.network = network;
    this.connectionMode = connectionMode;
  }
   
  /**
   * Called when the alert is accepted
   */
  @Override
  public void onAccept()
  {
    callback.proceedConnect(network, connectionMode);
  }
  
  /**
   * Called when the alert takes the default action
   */
  @Override
  public void onDefault()
  {
    // Unlike onAccept, no callback is called here, so the event on the bus is the only result.
    OMIgnoreConnectEvent ignoreEvent = new OMIgnoreConnectEvent(network);
    EventBus.getInstance().broadcast(ignoreEvent);
  }
}

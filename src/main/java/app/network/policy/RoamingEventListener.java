/*
 * Listens for NetworkStateEvent on the bus and closes the owner's active roaming alert whenever
 * one arrives.
 */
package app.network.policy;

import app.event.EventListener;
import app.network.events.NetworkStateEvent;

class RoamingEventListener extends EventListener<NetworkStateEvent>
{
  final RoamingPolicy owner;
  
  RoamingEventListener(RoamingPolicy owner, Class stateEventClass)
  {
    super(stateEventClass);
    this.owner = owner;
  }
  
  @Override
  public void onEvent(NetworkStateEvent event)
  {
    owner.dismissAlert();
  }
}

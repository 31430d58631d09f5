/*
 * Announces that a transport network was lost, carrying its NetworkHolder, which is set once at
 * construction.
 */
package com.sollevel.events;

import connection.NetworkHolder;

public class OMTransportLostEvent extends OMEvent {

    private NetworkHolder transportNetwork;

   public OMTransportLostEvent(NetworkHolder transportNetwork) {
        this.transportNetwork = transportNetwork;
   }

   public NetworkHolder getTransportNetwork() {
       return this.transportNetwork;
   }
    
}

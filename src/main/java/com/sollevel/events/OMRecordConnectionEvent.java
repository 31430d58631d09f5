/*
 * Records one action taken on a wifi network, plus an optional extra value. All three fields are
 * final and are set only by the constructor, so an event cannot change once it is created.
 */
package com.sollevel.events;

import app.wifi.manager.WifiNetwork;
import connection.ConnectionManager;

public class OMRecordConnectionEvent extends OMEvent {
    private final WifiNetwork network;
    private final ConnectionManager.ConnectionAction action;
    /**
     * Stored as a plain Object, so a reader must know its runtime type before casting it; the
     * class neither checks nor converts it.
     */
    private final Object extra;
    
    public OMRecordConnectionEvent(WifiNetwork network, ConnectionManager.ConnectionAction action,
    		Object extra) {
    	
        this.network = network;
        this.action = action;
        this.extra = extra;
    }

    public ConnectionManager.ConnectionAction getAction()
    {
        return this.action;
    }
    
    public Object getExtra() 
    {
    	return this.extra;
    }
    public WifiNetwork getNetwork() 
    {
        return this.network;
    }
    
}

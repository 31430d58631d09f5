/*
 * Carries one provisioning update: the state the operation is in, its result, and two flags for a
 * persistent wifi scan and start-up. The constructor takes all four values in that order. The
 * class declares no setters, so each field keeps the value given at construction and is only read
 * back through its getter. Null state or result values are stored as given, without checks.
 */
package com.sollevel.events;

import app.provision.ProvisionManager;

/**
 * This event is fired for provisioning.
 */
public class OMProvisionEvent extends OMEvent {
    private ProvisionManager.ProvisionState operationState;
    private ProvisionManager.ProvisionResult result;
    private boolean persistentWifiScan;
    private boolean startUp;


    public OMProvisionEvent(ProvisionManager.ProvisionState operation_state, 
    		ProvisionManager.ProvisionResult result, boolean persistent_wifi_scan, boolean start_up) {
        this.operationState = operation_state;
        this.result = result;
        this.persistentWifiScan = persistent_wifi_scan;
        this.startUp = start_up;
    }


    public ProvisionManager.ProvisionState getOperationState() {
    	return operationState;
    }
    
    public ProvisionManager.ProvisionResult getResult() {
		return result;
	}


	public boolean isPersistentWifiScan() {
		return persistentWifiScan;
	}


	public boolean isStartUp() {
		return startUp;
	}
}

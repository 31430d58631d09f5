/*
 * Describes a probe of one wifi network: the network, the authentication method, an accumulator
 * for transmission statistics, and an optional session id. These four are final and are fixed by
 * the constructors. The completion type and the AP response are mutable, and stay null until their
 * setters are called, so readers must handle null until the probe has reached a completion stage.
 */
package com.sollevel.events;

import app.core.accumulator.Accumulator;
import app.core.model.AccessType;
import app.themis.ApResponse;
import app.wifi.manager.WifiNetwork;

/**
 * This event reports the progress of a network probe.*/

public class OMThemisProbeEvent extends OMEvent {
	
    /**
     * The stages a probe can report, from starting through association to an outcome of success,
     * failure or abort.
     */
    public enum ProbeCompletionType {STARTED, ASSOCIATED, SUCCESSFUL, FAILED, ABORTED };     	

    private final Accumulator accumulator;
    private final WifiNetwork probingNetwork;
    private final AccessType authMethod;
    /**
     * Not set by either constructor, so it stays null until setCompletionType is called.
     */
    private ProbeCompletionType completionType;
    private final String sessionId;
    /**
     * Stays null until setThemisAPResponse is called.
     */
    private ApResponse themisApResponse;
    
    public OMThemisProbeEvent(WifiNetwork network, AccessType authMethod, Accumulator accumulator) {
    	
        // Delegates with an empty session id, so getSessionId returns "" rather than null for
        // events built this way.
        this(network, authMethod, accumulator, "");
    }
   
    /**
	 * 
	 * @param network - The network being probed
	 * @param authMethod - The authentication method used to probe the network
	 * @param accumulator - Computes statistical data about Wifi transmissions for the probing
	 */
    public OMThemisProbeEvent(WifiNetwork network, AccessType authMethod, Accumulator accumulator,
    		String sessionId) {
    	
        this.accumulator = accumulator;
        this.probingNetwork = network;
        this.authMethod = authMethod;
        this.sessionId = sessionId;
    }

    public Accumulator getAccumulator() {
    	
        return this.accumulator;
    }

    public AccessType getAuthMethod() {
    	
        return this.authMethod;
    }
    
    public ProbeCompletionType getCompletionType() {
    	
        return this.completionType;
    }

	public WifiNetwork getProbingNetwork() {
		
		return this.probingNetwork;
	}
    
    public String getSessionId() {
    	
        return this.sessionId;
    }

    public ApResponse getThemisAPResponse() {
    	
        return this.themisApResponse;
    }   
    
	/**
	 * Lets the same event instance be updated as the probe moves through its stages.
	 */
	public void setCompletionType(ProbeCompletionType completionType) {

		this.completionType = completionType;
	}
	
	public void setThemisAPResponse(ApResponse themisApResponse) {
		
		this.themisApResponse = themisApResponse;
	}
}

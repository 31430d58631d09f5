/*
 * Bundles the result of a find-AP request: the request list sent, the responses received, a
 * response code, and timing figures. The constructor replaces the default empty lists and the -1
 * code with its arguments, so those defaults never survive construction. The getters return the
 * stored lists themselves, so a reader that changes a list changes it for every holder of the
 * event.
 */
package com.sollevel.events;

import app.themis.ApRequest;
import app.themis.ApResponse;

import java.util.ArrayList;

public class OMThemisFindAPResponseEvent extends OMEvent {

	/**
	 * This empty-list initialiser is always overwritten by the constructor, so a null argument
	 * leaves the field null rather than empty.
	 */
	ArrayList<ApResponse> scanListResponse = new ArrayList<ApResponse> ();
	ArrayList<ApRequest> networkRequestList = new ArrayList<ApRequest>();
	
	int responseCode = -1;
	public final long startTime;
    public final long endTime;
    /**
     * Stored exactly as passed in, with no check that it equals endTime minus startTime.
     */
    public final long elapsedTime;
    public final long latency;
    /** How long the DNS query and the HTTP query of this answer took, in ms (0 for the one not made). */
    public long dnsQueryTime;
    /**
     * Like dnsQueryTime, this is public and not set by the constructor, so it stays 0 until a
     * caller assigns it.
     */
    public long httpQueryTime;

	public OMThemisFindAPResponseEvent(ArrayList<ApRequest> scanList, ArrayList<ApResponse> themisSMCAPResponse, int responseCode, long startTime, long endTime, long elapsedTimeTotal, long latencyTotal){
		
		networkRequestList = scanList;
		scanListResponse = themisSMCAPResponse;
		this.responseCode = responseCode;
		this.startTime = 	startTime;
		this.endTime = endTime;
		this.elapsedTime = elapsedTimeTotal;
		this.latency = latencyTotal;
	}
	
	public ArrayList<ApRequest> getNetworkRequestList() {
		return networkRequestList;
	}
	
	public int getResponseCode(){
		return responseCode;
	}
	
	public ArrayList<ApResponse> getScanListResponse(){
		return scanListResponse;
	}
}

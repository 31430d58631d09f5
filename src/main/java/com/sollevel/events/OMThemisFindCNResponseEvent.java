/*
 * Carries the CN request list, the matching CN responses and a response code. The constructor
 * overwrites the empty-list defaults and the -1 code with its arguments, so a null argument leaves
 * a null list.
 */
package com.sollevel.events;

import app.themis.cn.CnRequest;
import app.themis.cn.CnResponse;

import java.util.ArrayList;

public class OMThemisFindCNResponseEvent extends OMEvent {

	
	ArrayList<CnRequest> cnScanList = new ArrayList<CnRequest> ();
	ArrayList<CnResponse> cnResponseList = new ArrayList<CnResponse>();
	
	int responseCode = -1;

	public OMThemisFindCNResponseEvent(ArrayList<CnRequest> scanList, ArrayList<CnResponse> cnResponseList, int responseCode){
		
		cnScanList = scanList;
		this.cnResponseList = cnResponseList;
		this.responseCode = responseCode;
	}
	
	
	public ArrayList<CnResponse> getCNResponseList(){
		return cnResponseList;
	}
	
	public int getResponseCode(){
		return responseCode;
	}
}

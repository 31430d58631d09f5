/*
 * Shared base for the GIS authentication states, with helpers that record HTTP results and traces
 * into accumulators and that pause between requests. On failure a response body is encoded as
 * JSONObject.NULL; otherwise it is wrapped in CDATA, either whole or reduced to its WISPr tags.
 * The result is attached to the GisAuthenticator's login-info accumulator when the machine is one.
 * The result and trace helpers write to this state's own accumulator, and handleDelay blocks the
 * calling thread.
 */
package com.sollevel.auth.gis.state;

import app.device.StringUtils;
import app.device.TimeUtils;

import app.core.accumulator.Accumulator;
import app.core.accumulator.LeafAccumulator;

import com.sollevel.auth.gis.GisAuthenticator;
import com.sollevel.auth.gis.parser.GisTagParser;
import com.sollevel.jsonlog.logger.JsonLogger;
import com.sollevel.statemachine.BaseState;
import com.sollevel.statemachine.StateMachine;

import net.ralmero.HttpResponse2;

import org.json.JSONObject;

/**
 * Contains some utility methods that may be used by derived classes.
 *
 */
public abstract class GisBaseState extends BaseState {

    public GisBaseState(String name, StateMachine owner) {
        super(name, owner);
    }
       
    /**
     * Any parser exception is logged and swallowed, which gives an empty string; encodeGisResponse
     * then turns that into empty CDATA.
     */
    private String extractWisprTags(HttpResponse2 response){
    	String wisprTags = "";			
		try{
			String responseBody = response.getResponseBody();
			GisTagParser tagparser = new GisTagParser(ownerName);
			wisprTags = tagparser.extractWISPrTags(responseBody);
		}
		catch(Exception e){
			JsonLogger.e(ownerName, e.getMessage());
		}
		return wisprTags;
    }
    
    private void addResponseAccumulator(String name, HttpResponse2 response, Object encodedResponseBody){
    	Accumulator acc = new Accumulator(name);		
		acc.addLeafAccumulator(new LeafAccumulator("requestURL", response.getURL()));
		acc.addLeafAccumulator(new LeafAccumulator("httpResponseCode", response.getResponseCode()));
		acc.addLeafAccumulator(new LeafAccumulator("response", encodedResponseBody));
		
		// The built accumulator is dropped unless the machine is a GisAuthenticator with a
		// non-null login-info accumulator.
		if(machine == null || !(machine instanceof GisAuthenticator)){
			return;
		}
		GisAuthenticator gisAuth = (GisAuthenticator)machine;		
		Accumulator loginAcc = gisAuth.getLoginInfoAccumulator();
		if(loginAcc != null)
			loginAcc.addAccumulator(acc);
    }
    
    private Object encodeResponseBody(HttpResponse2 response){
    	Object body = ""; 
    	
		// A failed response becomes JSONObject.NULL. A successful one with an empty body becomes
		// an empty string; otherwise it becomes the body wrapped in CDATA.
		if(!response.isSuccess())
			body = JSONObject.NULL;
    	else{
    		if(StringUtils.isNullOrEmpty(response.getResponseBody())){
    			body = "";
    		}
    		else
    			body = StringUtils.encloseWithinCData(response.getResponseBody());
    	}
    	return body;
    }
    
    private void sleepSeconds(int seconds){
		if(seconds > 0){
			try{
				JsonLogger.i(ownerName, "Sleeping for ", seconds);
				// Blocks the current thread, and an interrupt is only logged and ends the sleep
				// early. Zero or negative seconds skip the sleep entirely.
				Thread.sleep(seconds*1000);			 
			}
			catch(InterruptedException e){
				JsonLogger.e(ownerName, e.getMessage());
			}
		}
    }
    
    private Object encodeGisResponse(HttpResponse2 response){
    	Object body = "";
    	
    	if(!response.isSuccess())
    		body = JSONObject.NULL; // GIS case, response == SUCCESS, then get the tags information
    	else{
    		// A successful empty body keeps the initial empty string, while a non-empty body
    		// without tags becomes empty CDATA.
    		if( !StringUtils.isNullOrEmpty(response.getResponseBody())){
    			String wisprTags = "";
    			wisprTags = extractWisprTags(response);
    			body = StringUtils.isNullOrEmpty(wisprTags)? StringUtils.encloseWithinCData("") : StringUtils.encloseWithinCData(wisprTags);
    		}
    	}
    	return body;
    }
    
    int makeSqmCode(int unPrefixedSqm){
		// Prepends the digit 9 as text, so 20004 becomes 920004. An input of nine or more digits,
		// or a negative value such as -4 giving "9-4", makes parseInt throw NumberFormatException.
		return Integer.parseInt("9"+String.valueOf(unPrefixedSqm));
	}
    
    void addLoginPollTrace( HttpResponse2 response, String message,  int redirectCount )
    {
    	Accumulator loginPollTrace = new Accumulator("AuthLoginPollTrace");
    	
    	loginPollTrace.addLeafAccumulator( new LeafAccumulator("GISRedirectCount", String.valueOf(redirectCount)));
    	
    	loginPollTrace.addLeafAccumulator( new LeafAccumulator("URL", response.getURL()));
    	
		loginPollTrace.addLeafAccumulator( new LeafAccumulator("Resp", message));
		
		super.addAccumulator( loginPollTrace );
    }
    
    void addDiscoveryTrace( String URL, String message )
    {
    	Accumulator discoveryTrace = new Accumulator("AuthDiscovery");		
		discoveryTrace.addLeafAccumulator( new LeafAccumulator("URL", URL));
		discoveryTrace.addLeafAccumulator( new LeafAccumulator("Response", message));		
		addAccumulator( discoveryTrace );
    }
    
    protected void addAuthenticationResult(int sqmCode, String connectionStatus) {
    	
		// The first four leaves go to this state's accumulator, with connectionStatus "1" on
		// success and "0" on failure as the shown callers pass it. The SQM code is then also
		// copied, as an int, to the login-info accumulator.
		accumulator.addLeafAccumulator(new LeafAccumulator("connectionStatusCode", String.valueOf(sqmCode)));
		
		JsonLogger.i(ownerName, "SQM_CODE: ", sqmCode);
		
		accumulator.addLeafAccumulator(new LeafAccumulator("connectionStatus", connectionStatus));
		
        accumulator.addLeafAccumulator(new LeafAccumulator("ConnectionEndTime", TimeUtils.getCurrentTime()));
        
        accumulator.addLeafAccumulator(new LeafAccumulator("ConnectionEndTimeMillis", Long.toString(System.currentTimeMillis())));
        
        if(machine == null || !(machine instanceof GisAuthenticator)){
			return;
		}
        GisAuthenticator gisAuth = (GisAuthenticator)machine;
        Accumulator loginInfoAcc = gisAuth.getLoginInfoAccumulator();
        if(loginInfoAcc != null)
        	loginInfoAcc.addLeafAccumulator(new LeafAccumulator("connectionStatusCode", sqmCode));    
	}
    
    /**
     * Adds error details in the traffic tag
     */
    protected void addErrorTrace( String errorCode, String errorDetails )
    {
    	Accumulator errorTrace = new Accumulator("ErrorTrace");
    	
    	errorTrace.addLeafAccumulator( new LeafAccumulator("Code", errorCode));
    	errorTrace.addLeafAccumulator( new LeafAccumulator("Detail", errorDetails));
    	
    	addAccumulator( errorTrace );
    }
    
    protected void addFLT2ResponseDataToLoginAccumulator(String tagName, HttpResponse2 response){
    	// Stores the whole body, wrapped in CDATA, under tagName.
    	addResponseAccumulator(tagName, response, encodeResponseBody(response));
       	
    }
    
   protected void addGisResponseDataToLoginInfoAccumulator(String tagName, HttpResponse2 response){
    	// Stores only the body's WISPr tags under tagName.
    	addResponseAccumulator(tagName, response, encodeGisResponse(response));		
	}
   
   protected void handleDelay(int messageDelay){
		sleepSeconds(messageDelay);
	}
	
	protected void handleDelay(int messageDelay, int defaultDelay){
		JsonLogger.i(ownerName, "handleDelay : messageDelay = ", messageDelay, ", default = ", defaultDelay);
		// if message delay is lower than default delay, use default delay.
		sleepSeconds(messageDelay < defaultDelay? defaultDelay : messageDelay);		
	}
}

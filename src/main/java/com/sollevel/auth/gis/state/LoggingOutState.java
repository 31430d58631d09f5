/*
 * Sends the logout request for a GIS session and posts LogoffDoneEvt whatever happens. A null
 * payload, an empty logout URL, an HTTP error, an unexpected status, a reply without GIS tags and
 * any GIS response code all end in that same event. LogoffCallback passes 200 and 302 replies back
 * into processHttpResponse, which parses the GIS tags and logs whether code 150 came back. The
 * logout URL and the GIS message are recorded as leaves of this state's accumulator.
 */
package com.sollevel.auth.gis.state;

import app.device.AppConstants;
import app.device.SdkUtil;
import app.device.StringUtils;

import app.core.accumulator.LeafAccumulator;

import com.sollevel.auth.gis.response.GisInfo;
import com.sollevel.auth.gis.parser.GisTagParser;
import com.sollevel.auth.gis.events.LogoffDoneEvt;
import com.sollevel.auth.gis.payload.LogoutPayload;
import com.sollevel.jsonlog.logger.JsonLogger;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.statemachine.StateMachineEvent;

import app.http.HttpRequestSender;
import net.ralmero.HttpClientFactory;
import net.ralmero.HttpResponse2;

/**
 * LoggingOutState initiates logout to reset its authentication status on the AP. This is an always-success
 * event.
 *
 */
public class LoggingOutState extends GisBaseState {

    public LoggingOutState(StateMachine owner) {
        super("LoggingOutState: ", owner);
    }
    
    final void postLogoffDone(){
    	StateMachineEvent event = new LogoffDoneEvt();
    	
    	// The event carries this state's accumulator, so the logout URL, the GIS message and any
    	// error traces travel with it.
    	event.setAccumulator(this.accumulator);
    	
    	super.postEvent(event);
    }
    
    private void startLogout(String logoutURL, String[] tlsProtocols){
    	if (StringUtils.isNullOrEmpty(logoutURL))
		{
			JsonLogger.e(ownerName, stateName, "No GIS logout URL, sending GIS LogOff Success");
			postLogoffDone();
			return;
		}
		
		// add this logoutURL to Auth Accumulator
		super.addLeafAccumulator( new LeafAccumulator("LogoutURL", logoutURL));
		
		HttpRequestSender sender = new HttpClientFactory().getApacheInstance(AppConstants.USER_AGENT, tlsProtocols);
    	// Connect and read are each limited to 4000 ms.
    	sender.setConnectTimeout(4000);
    	sender.setReadTimeout(4000);
    	sender.sendHttpRequest(logoutURL, 0, null, new LogoffCallback(this));
    }
    
    private void processGISInfo(GisInfo info){
    	// put Logout GISInfo In Accumulator
		super.addLeafAccumulator( new LeafAccumulator("GISMessage", info.toString()));
    	
		JsonLogger.i(ownerName, stateName, String.format("received: %s", info.toString()));

		int code = info.getResponseCode();
		// Only 150 is logged as a logout success; any other code goes to the diagnostic log, yet
		// the same LogoffDoneEvt follows.
		if (code == 150)
		{
			JsonLogger.i(ownerName, stateName, "Logout success");
		}
		else
		{
			JsonLogger.i(ownerName, stateName, String.format("got GIS response code: %d", code));
			
			JsonLogger.logDiagInfoEx(ownerName, stateName, String.format("GIS logout failed. unkown error %d", code));
		}	
	    // failures of logoff are not published back to the GisAuthenticator, only absence or success
		postLogoffDone();
    }

    
    final void processHttpResponse( HttpResponse2 response ){
    	String responseBody = response.getResponseBody();
    	
    	// The body is logged through SdkUtil's filter rather than raw.
    	JsonLogger.i(ownerName, stateName, "AP/Gateway response: ", SdkUtil.getLogFilteredString(responseBody, 1));
    	
    	 GisTagParser parser = new GisTagParser(ownerName);
         GisInfo gisInfo = parser.getGISInfo(responseBody);
         if(gisInfo == null){
        	JsonLogger.i(ownerName, stateName, "Protocol error. GIS logout tags not found");
        	postLogoffDone();
        	return;
         }
         processGISInfo(gisInfo);
    }
    
    
    @Override
    public void onEnter(){
    	// A payload of any type other than LogoutPayload makes this cast throw.
    	LogoutPayload payload = (LogoutPayload)super.getPayload();
    	
    	if(payload == null){
    		JsonLogger.e(ownerName, stateName, "logout payload is null, posting logut success");
    		postLogoffDone();
    		return;
    	}
    	startLogout(payload.getLogoutUrl(), payload.getTLSProtocols());
    }
}

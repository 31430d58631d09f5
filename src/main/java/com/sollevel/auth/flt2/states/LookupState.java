/*
 * Handles the final GIS lookup response for the FLT2 flow by inspecting the login URL. A missing
 * URL fails with 17300; one containing "Error 503" is retried after a delay up to
 * GisLimits.maxRetries, then fails with 26011; one containing "jsessionid" yields a session token
 * posted in a CaptchaLaunchEvent; anything else fails with 26011.
 */
package com.sollevel.auth.flt2.states;

import app.device.Logger2;
import app.device.StringUtils;

import com.sollevel.auth.common.state.BaseLookupState;
import com.sollevel.auth.flt2.events.CaptchaLaunchEvent;
import com.sollevel.auth.gis.response.GisInfo;
import com.sollevel.auth.gis.payload.AuthStartPayload;
import com.sollevel.auth.gis.state.GisLimits;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.statemachine.StateMachineEvent;
import net.ralmero.HttpResponse2;

public class LookupState extends BaseLookupState
{
    public LookupState(StateMachine machine)
    {
        super("FLT2LookupState: ", machine);
    }

    @Override
    public void onEnter()
    {
        // Resets the counter on every entry so retries from an earlier visit don't count against
        // this lookup.
        retryCount = 0;
        super.onEnter();
    }

    @Override
    protected void processFinalResponse(GisInfo gisResp, HttpResponse2 httpResp)
    {
        String loginURL = gisResp.getLoginURL();
        Logger2.i(ownerName, stateName, "loginURL =", loginURL);

        if (StringUtils.isNullOrEmpty(loginURL))
        {
            notifyLookupFailure(17300);
        }
        else if (loginURL.contains("Error 503"))
        {
            // retryCount is shared by the 503 and empty-session-id paths, so both together are
            // capped at maxRetries.
            if(retryCount < GisLimits.maxRetries)
            {
                ++retryCount;
                handleDelay(4);
                continueLookup(lookupAction);
            }
            else
            {
                Logger2.e(ownerName, "Max 503 retries exceeded");
                notifyLookupFailure(26011);
            }
        }
        else if (loginURL.contains("jsessionid"))
        {
            // the session id is the value after the ';' in the login URL
            String[] tokens = loginURL.split(";");
            // Exactly one ';' is required: "login;jsessionid=ABC" splits into two tokens, while a
            // URL with no or extra semicolons fails with 26011.
            if(tokens.length == 2)
            {
               // Takes everything after the first '='; "jsessionid=ABC" gives "ABC", and with no
               // '=' indexOf returns -1 so the whole token is kept.
               String token = tokens[1].substring(tokens[1].indexOf("=") + 1, tokens[1].length());
               if(!StringUtils.isNullOrEmpty(token))
               {
                   // The lookup's start URL is passed along as the originating server.
                   String originatingServer = ((AuthStartPayload)getPayload()).getStartUrl();
                   StateMachineEvent event = new CaptchaLaunchEvent(token, originatingServer);
                   event.setAccumulator(accumulator);
                   super.postEvent(event);
               }
               else
               {
                   // An empty session id is retried like a 503. Once retries run out, it fails
                   // with 26011.
                   if(retryCount < GisLimits.maxRetries)
                   {
                       ++retryCount;
                       handleDelay(4);
                       continueLookup(lookupAction);
                   }
                   else
                   {
                       Logger2.e(ownerName, "Max empty session id retries exceeded");
                       notifyLookupFailure(26011);
                   }
               }
            }
            else
            {
                notifyLookupFailure(26011);
            }
        }
        else
        {
            notifyLookupFailure(26011);
        }
    }
}

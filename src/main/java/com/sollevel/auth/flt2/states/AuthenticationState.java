/*
 * On entering the state, reads the next URL and user agent from the payload, which must be a
 * Flt2AuthPayload, and posts an HTTP request through the inherited authenticate state.
 */
package com.sollevel.auth.flt2.states;

import com.sollevel.auth.flt2.payload.Flt2AuthPayload;
import com.sollevel.auth.gis.state.AuthenticateState;
import com.sollevel.statemachine.StateMachine;

public class AuthenticationState extends AuthenticateState
{
    public AuthenticationState(StateMachine machine)
    {
        super("FLT2AuthenticationState: ", machine);
    }

    @Override
    public void onEnter()
    {
        Flt2AuthPayload payload = (Flt2AuthPayload)super.getPayload();
        super.postHttpRequest(payload.getNextUrl(), payload.getUserAgent());
    }
}

package com.sollevel.themis.probe.events;

import app.core.model.AccessType;
import app.engine.themis.probe.action.StartLoginAction;
import app.wifi.manager.WifiNetwork;
import app.engine.wifi.auth.LoginCredentials;
import net.ralmero.HttpResponse2;

import com.sollevel.statemachine.StateMachineEvent;

/**
 * StartLoginEvent
 * The event is an internal state machine event
 * to trigger logging in to some auth provider.
 *
 */
public class StartLoginEvent extends StateMachineEvent
{
	public StartLoginEvent (WifiNetwork wiFiNetwork, AccessType accessType, HttpResponse2 loginPage, LoginCredentials loginCredentials)
	{
        // Named "LoginEvent" rather than after the class; the login page and credentials travel in
        // the StartLoginAction payload.
        super("LoginEvent");
        payload = new StartLoginAction(wiFiNetwork, accessType, loginPage, loginCredentials);
    }
}

package app.engine.themis.probe.action;

import app.core.model.AccessType;
import app.engine.wifi.auth.LoginCredentials;
import app.wifi.manager.WifiNetwork;

import com.sollevel.statemachine.Payload;

import net.ralmero.HttpResponse2;

/**
 * Payload of a probe's login: the network, its access type, the login page and the credentials.
 */
public class StartLoginAction extends Payload {
    private final WifiNetwork network;
    private final AccessType accessType;
    private final HttpResponse2 loginPage;
    private final LoginCredentials credentials;

    public StartLoginAction(WifiNetwork network, AccessType accessType, HttpResponse2 loginPage, LoginCredentials credentials) {
        this.network = network;
        this.accessType = accessType;
        this.loginPage = loginPage;
        this.credentials = credentials;
    }
}

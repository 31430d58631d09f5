/*
 * Carries what AuthenticateState needs to post a login. The login URL, originating server, TLS
 * protocols and the non-https allowance are fixed at construction, while credentials and the retry
 * flag are set afterwards. If setUserCreds has not run when the state starts, username and
 * password are null and AuthenticateState posts an empty body.
 */
package com.sollevel.auth.gis.payload;

import com.sollevel.statemachine.Payload;

public class LoginPayload extends Payload {
    private final boolean allowedInSecureLogin;
    /**
     * When true, AuthenticateState may re-post once after an invalid-credentials reply that
     * arrives within 3 seconds.
     */
    private boolean authRetry;
    /**
     * A dynamic password needs a valid client id in AuthenticateState, and it turns an
     * invalid-credentials failure into 17505 instead of 17100.
     */
    private boolean dynPassword;
    private final String extraInfo;
    private final String loginUrl;
    private final String originatingServer;
    private String password;
    private String[] tlsProtocols;
    private String username;

    public LoginPayload(String originatingServer, String loginUrl, String extraInfo, String[] tlsProtocols, boolean allowedInSecureLogin) {
        this.originatingServer = originatingServer;
        this.loginUrl = loginUrl;
        this.extraInfo = extraInfo;
        this.tlsProtocols = tlsProtocols;
        this.allowedInSecureLogin = allowedInSecureLogin;
    }

    public boolean getAllowedInSecureLogin() {
        return this.allowedInSecureLogin;
    }

    public boolean getAuthRetry() {
        return this.authRetry;
    }

    public String getLoginURL() {
        return this.loginUrl;
    }

    public String getOriginatingServer() {
        return this.originatingServer;
    }

    public String getPassword() {
        return this.password;
    }

    public String[] getTLSProtocols() {
        return this.tlsProtocols;
    }

    public String getUsername() {
        return this.username;
    }

    public boolean hasDynPassword() {
        return this.dynPassword;
    }

    public void setAuthRetry(boolean authRetry) {
        this.authRetry = authRetry;
    }

    public void setUserCreds(String username, String password, boolean dynPassword) {
        this.username = username;
        this.password = password;
        this.dynPassword = dynPassword;
    }
}

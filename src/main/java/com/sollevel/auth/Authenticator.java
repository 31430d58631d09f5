package com.sollevel.auth;

import app.core.accumulator.Accumulator;

/**
 * A captive-portal login protocol. AuthenticatorFactory keeps one per access type, initializes it
 * once and uninitializes it on close. The result of a login is broadcast as an
 * OMAuthenticatorEvent.
 */
public interface Authenticator {

    void initialize();

    void uninitialize();

    void login(LoginRequest loginRequest);

    void logoff(String userId);

    void setAccumulator(Accumulator accumulator);

    void setAuthTimeout(int authTimeout);

    void setTLSProtocols(String[] tlsProtocols);

    void setConnectionFlowAccumulator(Accumulator connectionFlowAccumulator);

    void setAuthRetryEnabled(boolean authRetryEnabled);

    void setSessionId(String sessionId);

    void setUserCreds(String username, String password, boolean anonymousMode);

    void setAllowedInSecureLogin(boolean allowedInSecureLogin);
}

package com.sollevel.auth.devicescape;

import com.sollevel.auth.Authenticator;

/**
 * Adds the DS-specific setNetworkTCAcceptance hook to Authenticator.
 */
public interface DsAuthListener extends Authenticator {
    public void setNetworkTCAcceptance();
}

package com.sollevel.auth.devicescape;

import com.sollevel.auth.AuthListener;

/**
 * Adds the DS-specific setNetworkTCAcceptance hook to AuthListener.
 */
public interface DsAuthListener extends AuthListener {
    public void setNetworkTCAcceptance();
}

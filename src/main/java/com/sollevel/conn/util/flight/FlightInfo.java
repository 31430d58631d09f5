package com.sollevel.conn.util.flight;

/**
 * Flight details that an in-flight portal reports. The authentication method names the portal's
 * provider and version, e.g. "GC.1", "FLT.1" or "FLT.2".
 */
public class FlightInfo {
    private final String authenticationMethod;

    public FlightInfo(String authenticationMethod) {
        this.authenticationMethod = authenticationMethod;
    }

    public String getAuthenticationMethod() {
        return authenticationMethod;
    }
}

package com.sollevel.auth.flt2.payload;

import com.sollevel.statemachine.Payload;

/**
 * The session of an FLT2 gateway that asks for a captcha: its session id (jsessionid), the
 * server the lookup started from, and the name of the network to show on the captcha.
 */
public class CaptchaPayload extends Payload {

    private final String jSessionId;
    private final String originatingServer;
    private String networkName = "";

    public CaptchaPayload(String jSessionId, String originatingServer) {
        this.jSessionId = jSessionId;
        this.originatingServer = originatingServer;
    }

    public String getJSessionId() {
        return jSessionId;
    }

    public String getOriginatingServer() {
        return originatingServer;
    }

    public String getNetworkName() {
        return networkName;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }
}

/*
 * Holds login request data for a captcha-protected network. The network name, raw configuration
 * response and labels are fixed at construction, and the HTTP response and AmIOn entries go to
 * LoginRequest. The captcha request and validation APIs are not constructor arguments. They stay
 * null until their setters run, so code reading the getters must allow for null.
 */
package com.sollevel.auth.gis;

import app.device.AmIOnEntry;
import inflight.policy.AuthServicePolicy;

import com.sollevel.auth.LoginRequest;

import net.ralmero.HttpResponse2;

import java.util.ArrayList;

public class CaptchaAuthInfo extends LoginRequest
{
    private AuthServicePolicy.Api captchaRequestApi;
    private AuthServicePolicy.Api captchaValidateApi;
    /**
     * Raw configuration text, returned unparsed by getConfigResponse.
     */
    private final String configResponse;
    private final String gisLabel;
    private final String gisSubLabel;
    private final String networkName;

    public CaptchaAuthInfo(String networkName, HttpResponse2 httpResponse, String configResponse, String gisLabel, String gisSubLabel,
            ArrayList<AmIOnEntry> amIOnEntryList) {
        super(httpResponse, amIOnEntryList);
        this.networkName = networkName;
        this.configResponse = configResponse;
        this.gisLabel = gisLabel;
        this.gisSubLabel = gisSubLabel;
    }

    public AuthServicePolicy.Api getCaptchaRequestApi() {
        return this.captchaRequestApi;
    }

    public AuthServicePolicy.Api getCaptchaValidateApi() {
        return this.captchaValidateApi;
    }

    public String getConfigResponse() {
        return this.configResponse;
    }

    public String getNetworkName() {
        return this.networkName;
    }

    public void setCaptchaRequestApi(AuthServicePolicy.Api api) {
        this.captchaRequestApi = api;
    }

    public void setCaptchaValidateApi(AuthServicePolicy.Api api) {
        this.captchaValidateApi = api;
    }
}

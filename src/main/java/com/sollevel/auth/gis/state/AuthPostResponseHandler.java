/*
 * Handles the answer to the credential post sent by AuthenticateState.sendLogin. A 200 or 302
 * reply goes to processHttpResponse for GIS parsing. Anything else is recorded and turned into a
 * failure code on the state; nothing here retries or polls.
 */
package com.sollevel.auth.gis.state;

import com.sollevel.jsonlog.logger.JsonLogger;

import net.ralmero.HttpResponse2;
import net.ralmero.HttpResponseListener;

class AuthPostResponseHandler extends HttpResponseListener {
    final AuthenticateState authState;

    AuthPostResponseHandler(AuthenticateState authenticateState) {
        this.authState = authenticateState;
    }

    /**
     * Error -4 reports 23420 at once through notifyAuthFailure, skipping the timeout deferral.
     * Error -3 maps to 17506 and every other error to 17507, both through handleAuthFailure.
     */
    @Override // net.ralmero.HttpResponseListener
    public void onError(HttpResponse2 httpResponse) {
        int error = httpResponse.getResponseCode();
        JsonLogger.error(this.authState.ownerName, this.authState.stateName, String.format("Http error. Code = %d", Integer.valueOf(error)));
        this.authState.addGisResponseDataToLoginInfoAccumulator("auth", httpResponse);
        this.authState.addErrorTrace(String.valueOf(error), httpResponse.getThrowable().getMessage());
        if (error != -4) {
            if (error != -3) {
                this.authState.handleAuthFailure(17507);
            } else {
                this.authState.handleAuthFailure(17506);
            }
        } else {
            this.authState.notifyAuthFailure(23420, false);
        }
    }

    @Override // net.ralmero.HttpResponseListener
    public void onSuccess(HttpResponse2 httpResponse) {
        int responseCode = httpResponse.getResponseCode();
        JsonLogger.info(this.authState.ownerName, this.authState.stateName, "HTTP code returned(post user data): ", Integer.valueOf(responseCode));
        this.authState.addGisResponseDataToLoginInfoAccumulator("auth", httpResponse);
        if (responseCode == 200 || responseCode == 302) {
            this.authState.processHttpResponse(httpResponse);
            return;
        }
        // Any other HTTP status, for example 401, becomes 17507 and is deferred like other
        // handleAuthFailure codes.
        JsonLogger.error(this.authState.ownerName, this.authState.stateName, String.format("GIS failure: HTTP code = %d", Integer.valueOf(responseCode)));
        this.authState.addErrorTrace(String.valueOf(httpResponse.getResponseCode()), httpResponse.getResponseBody());
        this.authState.handleAuthFailure(17507);
    }
}

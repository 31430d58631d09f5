/*
 * Handles answers to the poll and redirect requests sent by AuthenticateState.postHttpRequest,
 * reading and driving that state's fields directly. Replies with 200 or 302 go to
 * processHttpResponse. Other non-negative codes and transport errors -1 to -3 wait through
 * handleDelay and poll again, unless the state has exited. Error -4 and every other code become
 * failure codes on the state.
 */
package com.sollevel.auth.gis.state;

import com.sollevel.jsonlog.logger.JsonLogger;

import net.ralmero.HttpResponse2;
import net.ralmero.HttpResponseListener;

class AuthPollResponseHandler extends HttpResponseListener {
    final AuthenticateState authState;
    /**
     * URL of the request this handler answers, reused when a non-negative reply other than 200 or
     * 302 is polled again.
     */
    final String pollUrl;

    AuthPollResponseHandler(AuthenticateState authenticateState, String pollUrl) {
        this.authState = authenticateState;
        this.pollUrl = pollUrl;
    }

    /**
     * Error -4 fails with 23420 and unlisted codes fail with 17001, both through
     * handleAuthFailure, so once the login is posted they wait for the state timeout. Errors -1 to
     * -3 poll the state's loginResultsUrl rather than this handler's pollUrl.
     */
    @Override // net.ralmero.HttpResponseListener
    public void onError(HttpResponse2 httpResponse) {
        int error = httpResponse.getResponseCode();
        JsonLogger.error(this.authState.ownerName, this.authState.stateName, String.format("Http error. Code = %d", Integer.valueOf(error)));
        this.authState.addGisResponseDataToLoginInfoAccumulator("authpoll", httpResponse);
        this.authState.addErrorTrace(String.valueOf(error), httpResponse.getThrowable().getMessage());
        switch (error) {
            case -4:
                this.authState.handleAuthFailure(23420);
                return;
            case -3:
            case -2:
            case -1:
                // Once onExit or onTimeout has run, no further poll request is sent from here.
                if (!this.authState.exited) {
                    this.authState.handleDelay(4, 4);
                    JsonLogger.info(this.authState.ownerName, this.authState.stateName, "Continuing polling");
                    this.authState.continuePolling(this.authState.loginResultsUrl);
                    return;
                }
                return;
            default:
                this.authState.handleAuthFailure(17001);
                return;
        }
    }

    /**
     * Example: a 503 reply is logged, traced and re-polled on the same URL. A negative code
     * delivered here fails with 17001 instead.
     */
    @Override // net.ralmero.HttpResponseListener
    public void onSuccess(HttpResponse2 httpResponse) {
        int responseCode = httpResponse.getResponseCode();
        JsonLogger.info(this.authState.ownerName, this.authState.stateName, "HTTP code returned(continue auth polling): ", Integer.valueOf(responseCode));
        this.authState.addGisResponseDataToLoginInfoAccumulator("authpoll", httpResponse);
        if (responseCode == 200 || responseCode == 302) {
            this.authState.processHttpResponse(httpResponse);
        } else if (responseCode >= 0) {
            JsonLogger.error(this.authState.ownerName, this.authState.stateName, String.format("GIS failure: HTTP code = %d", Integer.valueOf(responseCode)));
            this.authState.addErrorTrace(String.valueOf(httpResponse.getResponseCode()), httpResponse.getResponseBody());
            if (!this.authState.exited) {
                this.authState.handleDelay(4, 4);
                JsonLogger.info(this.authState.ownerName, this.authState.stateName, "continuing polling");
                this.authState.continuePolling(this.pollUrl);
            }
        } else {
            JsonLogger.error(this.authState.ownerName, this.authState.stateName, String.format("GIS failure: HTTP code = %d", Integer.valueOf(responseCode)));
            this.authState.addErrorTrace(String.valueOf(httpResponse.getResponseCode()), httpResponse.getResponseBody());
            this.authState.handleAuthFailure(17001);
        }
    }
}

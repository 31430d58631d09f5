/*
 * Drives the FHIS web login from WebView callbacks by reading and writing shared fields on the
 * owning FHISWebViewActivity. Each finished page increments the activity's page counter, fetches
 * the page's HTML, logs it and may dump it, then either submits the first form or picks the next
 * FhisAction and runs it. A load error, or an SSL error that the SSL policy does not allow, sets
 * an error code on the activity and finishes it.
 */
package com.sollevel.auth.fhis;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.device.Logger2;
import app.device.StringUtils;
import app.network.policy.SslPolicy;
import app.core.network.SslPolicyManager;
import app.policy.ActivationState;

import com.sollevel.auth.fhis.data.FhisAction;
import com.sollevel.jsonlog.logger.JsonLogger;

import java.io.IOException;

class FhisWebViewClient extends WebViewClient {

	final FHISWebViewActivity activity;
	
	FhisWebViewClient(final FHISWebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {

		// After the activity marks the page ready, later page loads are ignored.
		if (activity.pageReady) {
			return;
		}
		
		// retryCount also serves as the page number: 1 on the first page, passed to writeToDisk
		// and used to choose the first action.
		activity.retryCount++;		
		JsonLogger.d("OM.FHISWebViewActivity", 
				"onPageFinished: url = ", 
				url, ", page = ", activity.retryCount);
	
		// get html page for url
		String html = null;
		// A failed fetch is only logged and leaves html null, and the steps below still run with
		// that null value.
		try {
			html = activity.setupWebViewHtml(url);
		} catch (IOException e) {
			JsonLogger.e("OM.FHISWebViewActivity", "IOException:", e.getMessage());
		} catch (Exception e2) {
			JsonLogger.e("OM.FHISWebViewActivity", "Exception:", e2.getMessage());
		}
		
		JsonLogger.d("OM.FHISWebViewActivity", "html=", html);

		// broadcast the request/response log only if it is not the first page 		
		if (activity.retryCount != 1) {
			// build request/response log strings
			final String logResponse = activity.buildRespLog(url, html);

			// Broadcast Request Response Event
			activity.broadcastReqRespEvent(logResponse);
		}
		
		// Dump the page if debug logging or FHIS debug mode is on.	
		if (html != null) {
			if (Logger2.getLogLevel() == 3 || ActivationState.getInstance(activity.getApplicationContext()).isFhisDebugModeON()) {
				activity.writeToDisk(html, activity.retryCount);
			}
		}

		// When submitFirstForm is set, no action lookup happens on this page.
		if (activity.submitFirstForm) {
			activity.submitFirstForm2(view);
			activity.submitFirstForm2();

		} else {
			// determine next page
			if (activity.retryCount == 1) {
				// The first page always starts with regexActionId; later pages work out the next
				// action id from the previous one, the HTML and the URL.
				activity.pendingUrl = activity.regexActionId;
			} else {
				activity.pendingUrl = activity.resolveNextAction(activity.pendingUrl, html, url);
			}

			JsonLogger.d("OM.FHISWebViewActivity", "ready to run actionId: ", activity.pendingUrl);
			
			// An empty action id sets 22301, but processing continues and getFhisAction is still
			// called with it.
			if (StringUtils.isNullOrEmpty(activity.pendingUrl)) {
				activity.errorCode = 22301;
			}

			// An action found in jsFhisData runs on this view; when none is found, 22301 is set
			// and the code falls back to submitFirstForm2.
			FhisAction nextAction = activity.jsFhisData.getFhisAction(activity.pendingUrl);
			if (nextAction != null) {
				activity.submitFirstForm2(view);
				// chain to the next
				activity.runForm(activity.pendingUrl, nextAction);
			} else {
				JsonLogger.i("OM.FHISWebViewActivity", "FhisAction is null, to submitFirstForm()");
				activity.errorCode = 22301;
				activity.submitFirstForm2();
			}
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
		String description, String failingUrl) {
		// Every load error becomes error code 22011, whatever the WebView code was, and ends the
		// activity.
		JsonLogger.e("OM.FHISWebViewActivity", "onReceivedError:", errorCode, description, failingUrl);
		activity.errorCode = 22011;
		activity.finishWithStatus();
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {

		JsonLogger.i("OM.FHISWebViewActivity", "onReceivedSslError");

		if (error != null)	{
			JsonLogger.e("OM.FHISWebViewActivity", "SslError:", error.toString());
		}

		// Turns the primary SSL error into a policy error type and an activity error code:
		// untrusted gives 22012, expired gives 22013 and any other error gives 22014.
		SslPolicy.SslErrorType errType = SslPolicy.SslErrorType.NONE;
		int err = error.getPrimaryError();

		switch (err) {
		case SslError.SSL_UNTRUSTED:
			JsonLogger.i("OM.FHISWebViewActivity", "SSL_UNTRUSTED");
			errType = SslPolicy.SslErrorType.UNTRUSTED;
			err = 22012;
			break;

		case SslError.SSL_EXPIRED:
			JsonLogger.i("OM.FHISWebViewActivity", "SSL_EXPIRED");
			errType = SslPolicy.SslErrorType.EXPIRED;
			err = 22013;
			break;

		default:
			errType = SslPolicy.SslErrorType.INVALID;
			err = 22014;
			break;
		}

		// the SSL policy decides whether this error may be ignored for the network
		if (SslPolicyManager.getInstance().shouldProcessError(activity.ssid, errType)) {
			// The load continues despite the certificate error, and the error code is left
			// unchanged.
			handler.proceed();
		} else {
			// Cancelling stops the load, and the mapped code is stored before the activity
			// finishes.
			handler.cancel();
			activity.errorCode = err;
			JsonLogger.e("OM.FHISWebViewActivity", "cancelling the request");
			activity.finishWithStatus();
		}
	}

}

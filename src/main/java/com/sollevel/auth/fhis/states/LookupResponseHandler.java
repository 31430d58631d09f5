/*
 * Receives the result of one lookup request and moves FhisLookupState forward: 302 redirects and
 * meta refresh pages lead to a new request, a final 200 page goes to processLandingPage, and
 * errors or other statuses become LookupFailedEvt codes. It keeps a strong reference to the state
 * and the URL it fetched.
 */
package com.sollevel.auth.fhis.states;

import app.core.accumulator.LeafAccumulator;
import com.sollevel.jsonlog.logger.JsonLogger;
import net.ralmero.HttpResponse2;
import net.ralmero.HttpResponseListener;

class LookupResponseHandler extends HttpResponseListener {
	final FhisLookupState state;
	final String url;
	
	LookupResponseHandler(FhisLookupState state, String url) {
		this.state = state;
		this.url = url;
	}
	
	@Override
	public void onError(HttpResponse2 response) {
		int statusCode = response.getResponseCode();
		JsonLogger.e(state.ownerName, state.stateName, "Http error. statusCode=", statusCode);
		state.addErrorTrace(String.valueOf(response.getResponseCode()), response.getThrowable().getMessage());
		
		// Status -4 maps to 23420 and any other error to 17402; the throwable's message is stored
		// as the trace detail.
		if (statusCode == -4) {
			state.notifyLookupFailure(23420);
		} else {
			state.notifyLookupFailure(17402);
		}
	}
	
	@Override
	public void onSuccess(HttpResponse2 response) {
		String html;

		int statusCode = response.getResponseCode();
		JsonLogger.d(state.ownerName, state.stateName, "statusCode=", statusCode);
		
		switch (statusCode) {
			case 302:
				// handleRedirect resolves the target into lastUrl before the next request is sent
				// there; after a failed redirect the lookup stops.
				if (state.handleRedirect(response)) {
					state.continueLookup(state.lastUrl);
				}
				break;
			case 200:
				html = state.extractBody(response);
				// Only a null body fails with 22002; an empty body still goes on to the meta
				// refresh search and then to processLandingPage.
				if (html == null) {
					JsonLogger.e(state.ownerName, state.stateName, "no captive page source exists");
					state.notifyLookupFailure(22002);
					return;
				}

				String metaRefreshUrl = state.getMetaRefreshUrl(html);

				// With no meta refresh this is the landing page: the fetched URL and full source
				// are recorded as probeURL and captivePageSource before processing.
				if (metaRefreshUrl == null) {
					JsonLogger.i(state.ownerName, state.stateName, "captive page url :  ", url);
					state.fhisAccumulator.addLeafAccumulator(new LeafAccumulator("probeURL", url));

					JsonLogger.d(state.ownerName, state.stateName, "captive page source :  ", html);
					state.fhisAccumulator.addLeafAccumulator(new LeafAccumulator("captivePageSource", html));

					state.processLandingPage(html);
				} else {
					state.followMetaRefresh(metaRefreshUrl);
					state.continueLookup(state.lastUrl);
				}
				break;
			// Any other status, such as 301 or 404, fails with 17402 after recording the status
			// and body.
			default:
				JsonLogger.e(state.ownerName, state.stateName, "FHIS failure: HTTP code = " , statusCode);
				state.addErrorTrace(String.valueOf(response.getResponseCode()), response.getResponseBody());

				state.notifyLookupFailure(17402);
				break;
		}
	}
}

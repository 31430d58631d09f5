/*
 * Forwards a completed response-processing result to an ExchangeCallbacks handler, tagging it with
 * the WifiNetwork it was built for; errorCode is ignored.
 */
package app.themis;

import app.dns.ResponseProcessor.ResponseProcessingListener;
import app.wifi.manager.WifiNetwork;

class ResponseCompletionCallback implements ResponseProcessingListener {
	final ThemisExchangeManager.ExchangeCallbacks handler;
	final WifiNetwork request;

	ResponseCompletionCallback(ThemisExchangeManager.ExchangeCallbacks handler, WifiNetwork request) {
		this.handler = handler;
		this.request = request;
	}

	@Override
	public void onResponseProcessingCompleted(ThemisPendingResults results, int errorCode) {
		this.handler.onResponseProcessed(this.request, results);
	}
}

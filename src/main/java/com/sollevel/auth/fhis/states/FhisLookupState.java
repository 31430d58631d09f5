/*
 * On entry, reads ssid and bssid from the payload, loads any FHIS data stored for that ssid, and
 * fetches the controller's lookup URL. LookupResponseHandler drives the loop: 302 responses and
 * meta refresh tags update lastUrl and fetch again, and a final 200 page goes to
 * processLandingPage. That page is checked against the stored regexes: an http action posts
 * AuthenticateEvt, while a js action, no match or no record opens FHISWebViewActivity. While
 * active, the state queues the web view's request/response messages into the accumulator and turns
 * its status event into TestAmIOnReqEvt. Failures and timeout post LookupFailedEvt with an FHIS
 * code.
 */
package com.sollevel.auth.fhis.states;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.device.AppConstants;
import app.device.StringUtils;
import app.core.accumulator.Accumulator;
import app.core.accumulator.LeafAccumulator;
import app.core.events.EventBus;
import app.core.subscriber.EventSubscriber;
import com.sollevel.auth.fhis.FHISWebViewActivity;
import com.sollevel.auth.fhis.data.FhisAction;
import com.sollevel.auth.fhis.data.FhisData;
import com.sollevel.auth.fhis.data.FhisDataRecord;
import com.sollevel.auth.fhis.data.FhisDataStore;
import com.sollevel.auth.fhis.events.AuthenticateEvt;
import com.sollevel.auth.fhis.events.LookupFailedEvt;
import com.sollevel.auth.fhis.events.TestAmIOnReqEvt;
import com.sollevel.auth.fhis.payloads.SsidBssidPayload;
import com.sollevel.auth.fhis.redirect.RedirectUrlFinder;
import com.sollevel.events.OMFhisWebViewReqRespEvent;
import com.sollevel.events.OMFhisWebViewStatusEvent;
import com.sollevel.jsonlog.logger.JsonLogger;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.statemachine.StateMachineEvent;
import net.ralmero.HttpClientFactory;
import net.ralmero.HttpResponse2;
import net.ralmero.HttpResponseListener;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;

public class FhisLookupState extends FhisBaseState {

	private String ssid;
	private Context context;

	/**
	 * Counts 302 responses followed in this visit; reset in onEnter and capped in handleRedirect.
	 */
	private int redirectCount;
	/**
	 * Package-private so LookupResponseHandler can read it; holds the URL to fetch next and is the
	 * base for resolving relative targets.
	 */
	String lastUrl;
	/**
	 * Created lazily by ReqRespListener on the first web view message and set to null on each
	 * entry, so each visit starts a new queue.
	 */
	private Accumulator actionsAccumulator;
	private String queueIndexPrefix = "fhisActionsQueueIndex";
	/**
	 * Suffix of the next queue leaf name, starting at 1: fhisActionsQueueIndex1,
	 * fhisActionsQueueIndex2 and so on.
	 */
	private int actionIndex;
	/**
	 * Taken from the controller on entry; lookup failures, AuthenticateEvt and web view status
	 * events all attach it to the events they post.
	 */
	Accumulator fhisAccumulator;
	private boolean hasFhisData = false;
	
	private FhisData fhisData;
	private String bssid;
	
	/**
	 * Kept as fields so the same instances can be unsubscribed in onExit and onTimeout.
	 */
	private StatusListener statusListener = new StatusListener();
	private ReqRespListener reqRespListener = new ReqRespListener();
	
	public FhisLookupState(Context context, StateMachine stateMachine) {
		super("FHISLookupState: ", stateMachine);
		this.context = context;
	}
	
	/**
	 * Returns null when the response itself is null; LookupResponseHandler treats a null body as a
	 * missing page and fails with 22002.
	 */
	String extractBody(HttpResponse2 response) {
		String resp = null;
		if (response != null) {
			resp = response.getResponseBody();
		}
		
		return resp;
	}
	
	private void postTestAmIOnRequest(int sqmFhisCode) {
		StateMachineEvent stateMachineEvent = new TestAmIOnReqEvt(sqmFhisCode);
		stateMachineEvent.setAccumulator(fhisAccumulator);
		super.postEvent(stateMachineEvent);
	}
	
	/**
	 * The payload is only null-checked here; ssid and bssid were already copied from it in
	 * onEnter, and the first request goes to the lookup URL onEnter stored in lastUrl.
	 */
	private void startLookup(SsidBssidPayload payload) {
		String url = null;
		if (payload == null) {
			JsonLogger.e(ownerName, stateName, "No sniff URL configured");
			notifyLookupFailure(17001);
			return;
		} else {
			JsonLogger.i(ownerName, stateName, "startLookup: ssid = ", ssid, " , bssid = ", bssid);
			fhisAccumulator.addLeafAccumulator(new LeafAccumulator("ssid", ssid));
			fhisAccumulator.addLeafAccumulator(new LeafAccumulator("bssid", bssid));
			url = lastUrl;
		}

		continueLookup(url);
	}

	/**
	 * Returns true only when lastUrl holds the next absolute URL to fetch; on each false path a
	 * LookupFailedEvt has already been posted, so the caller just stops.
	 */
	boolean handleRedirect(HttpResponse2 response) {
		String redirectUrl;
		
		// Pre-increment: redirects one to six are followed and the seventh 302 fails with 17502;
		// the counter resets only in onEnter, and meta refresh hops do not add to it.
		if (++redirectCount > 6) {
			JsonLogger.i(ownerName, stateName, "FHIS failure, redirect count exceeded!!!");
			notifyLookupFailure(17502);
			return false;
		}
		
		RedirectUrlFinder rdf = new RedirectUrlFinder();
		redirectUrl = rdf.getHeaderORMetaRefreshURL(response);
		 
		// If RedirectUrlFinder finds no target, the lookup fails with 17302, the same code used
		// when the target cannot be resolved.
		if (StringUtils.isNullOrEmpty(redirectUrl)) {
			JsonLogger.i(ownerName, stateName, "Error: 302 Location header not found");
			notifyLookupFailure(17302);
			return false;
		}

		JsonLogger.i(ownerName, stateName, "Found redirect URL:", redirectUrl);
		// A relative target such as login.html replaces the last path segment of the current
		// lastUrl; an absolute target is kept as it is.
		String resolvedUrl = resolveUrl(redirectUrl);
		if (resolvedUrl == null) {
			notifyLookupFailure(17302);
			return false;
		}
		lastUrl = resolvedUrl;
		return true;
	}

	/**
	 * Starts the web view on the last URL with the ssid and error code. firstForm true means no
	 * usable action; false also passes the matched regex, its action id and the FhisDataRecord as
	 * a Serializable extra.
	 */
	private void launchWebView(boolean firstForm, String regex, String actionId, int errorCode) {
		JsonLogger.d(ownerName, stateName, "launch FHISWebViewActivity");
		Intent intent = new Intent(context, FHISWebViewActivity.class);
		Bundle extras = new Bundle();
		extras.putString("lastUrl", lastUrl);
		extras.putString("ssid", ssid);
		extras.putBoolean("submitFirstForm", firstForm);
		extras.putInt("errorCode", errorCode);
		if (!firstForm) {
			extras.putString("regex", regex);
			extras.putString("regexActionId", actionId);
			extras.putSerializable("jsFhisData", (FhisDataRecord) fhisData);
		}
		intent.putExtras(extras);
		// NEW_TASK is required when context is not an Activity; CLEAR_TOP removes activities
		// above an existing instance of the web view.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * Returns null on a malformed URL or any other exception; handleRedirect turns that null into
	 * 17302.
	 */
	private String resolveUrl(String redirectUrl) { 
		String absoluteUrl = null;
		try {
			URI uri = new URI(lastUrl);
			absoluteUrl = uri.resolve(redirectUrl).toString();
			JsonLogger.i(ownerName, stateName, "mLastURL: " + absoluteUrl);
		} catch (URISyntaxException ue) {
			JsonLogger.e(ownerName, stateName, "URISyntaxException in getAbsoluteUrl:", ue.getMessage());
		} catch (Exception e) {
			JsonLogger.e(ownerName, stateName, "Exception in getAbsoluteUrl:", e.getMessage());
		}
		return absoluteUrl;
	}
	
	/**
	 * Codes passed to the web view: 22101 when the ssid has no record, 22201 when the record has
	 * no matching regex, 22301 for a js match with an empty action id, and -1 otherwise.
	 */
	final void processLandingPage(String captivePageSource) {
		JsonLogger.d(ownerName, stateName, "get to the landing page, processFhisLogin");

		int fhisErrorCode = -1;
		
		if (hasFhisData) {
			// verify regex and get the blobID
			RedirectUrlFinder rdf = new RedirectUrlFinder();
			// The whole page source is tested against the record's regexes; a match supplies both
			// the regex that hit and the action id to run.
			RedirectUrlFinder.RegexActionMatch regexActionMatch = rdf.getRegexActionMatch((FhisDataRecord)fhisData, captivePageSource);
			
			if (regexActionMatch != null) {
				String regex = regexActionMatch.getRegex();
				String regexActionId = regexActionMatch.getActionId();
				fhisAccumulator.addLeafAccumulator(new LeafAccumulator("regexMatch", Boolean.toString(true)));

				fhisAccumulator.addLeafAccumulator(new LeafAccumulator("regex", regex));
				JsonLogger.i(ownerName, stateName, regex, "matches regex in fhisdatabase, blobId is ", regexActionId);
				JsonLogger.i(ownerName, stateName, String.format("FHISData : %s", fhisData.toString()));
				FhisAction fhisAction = ((FhisDataRecord)fhisData).getFhisAction(regexActionId);
				
				String actionType = fhisAction.getActionType();
				// The actionType compare ignores case; an unknown type is only logged, and nothing
				// further is posted from this method.
				if (actionType.equalsIgnoreCase("js")) {
					if (StringUtils.isNullOrEmpty(regexActionId)) {
						fhisErrorCode = 22301;
					}
					launchWebView(false, regex, regexActionId, fhisErrorCode);
				} else if (actionType.equalsIgnoreCase("http")) {
					// The http path skips the web view: the event carries the action id and FHIS
					// data together with the lookup accumulator.
					StateMachineEvent stateMachineEvent = new AuthenticateEvt(regexActionId, fhisData);
					stateMachineEvent.setAccumulator(fhisAccumulator);
					super.postEvent(stateMachineEvent);
				} else {
					JsonLogger.e(ownerName, stateName, String.format("Invalid actionType = %s", actionType));
				}
				
				return;
			} else {
				JsonLogger.i(ownerName, stateName, "regex not found, submit the first form");
				fhisErrorCode = 22201;
			}
		} else {
			JsonLogger.i(ownerName, stateName, ssid, " does not exist in fhis database, submit the first form");
			fhisErrorCode = 22101;
		}
		
		launchWebView(true, null, null, fhisErrorCode);
	}

	/**
	 * Each hop builds a new LookupResponseHandler holding the URL it fetched, so the exact probe
	 * URL can be recorded when the landing page arrives; 0 is the same method argument
	 * FhisAuthenticateState uses for get actions.
	 */
	final void continueLookup(final String url) {
		JsonLogger.i(ownerName, stateName, "continueLookup url = ",  url);
		
		HttpResponseListener listener = new LookupResponseHandler(this, url);

		// create one instance
		HttpClientFactory clientFactory = new HttpClientFactory();
		// send HTTP request using apache instance
		clientFactory.getApacheInstance(AppConstants.apacheInstanceName).sendHttpRequest(url, 0, null, listener);
	}

	/**
	 * Resolves against the current lastUrl like a 302 target; the caller sends the next request.
	 */
	final void followMetaRefresh(String metaRefreshUrl) {
		JsonLogger.i(ownerName, stateName, "Found MetaRefresh URL:", metaRefreshUrl);
		lastUrl = resolveUrl(metaRefreshUrl);
	}

	/**
	 * Stores the message under the next numbered key and advances the index; ReqRespListener must
	 * have created actionsAccumulator first.
	 */
	private void addActionLeaf(String httpMsg) {
		actionsAccumulator.addLeafAccumulator(new LeafAccumulator(this.queueIndexPrefix + actionIndex, httpMsg));
		actionIndex = actionIndex + 1;
	}
	
	/**
	 * Records the code with status "0" in this state's accumulator and the main accumulator, then
	 * posts LookupFailedEvt carrying fhisAccumulator.
	 */
	final void notifyLookupFailure(int fhisErrorCode) {
		addAuthenticationResult(fhisErrorCode, "0");
		StateMachineEvent stateMachineEvent = new LookupFailedEvt(fhisErrorCode);
		stateMachineEvent.setAccumulator(fhisAccumulator);
		super.postEvent(stateMachineEvent);
	}
	
	/**
	 * Searches the lower-cased copy so <META matches too, but cuts each element from the original
	 * html to keep URL case; a <meta with no later > is skipped.
	 */
	ArrayList<String> findMetaTags(String html) {
		ArrayList<String> metaTagList = new ArrayList<String>();
		String lowHtml = html.toLowerCase();
		
		int tagBegin = 0;
		while ((tagBegin = lowHtml.indexOf("<meta", tagBegin)) != -1) {
			int tagEnd = lowHtml.indexOf(">", tagBegin);
			if (tagEnd != -1) {
                String element = html.substring(tagBegin, tagEnd + 1);
                JsonLogger.i(ownerName, stateName, "element: " + element);
                
				metaTagList.add(element);
			}
			// Moving one past the match start lets the next indexOf find the following <meta, so
			// "<meta a><meta b>" yields both tags.
			tagBegin++;
		}
		
		return metaTagList;
	}
	
	/**
	 * Returns the first refresh URL among the meta tags in page order, or null when html is null
	 * or no tag qualifies; getUrl returns null for non-refresh tags, so they are passed over.
	 */
	public String getMetaRefreshUrl(String html) {
		String url = null;
		
		if (html != null) {
			ArrayList<String> metaTagList = findMetaTags(html);
			
			Iterator<String> iter = metaTagList.iterator();
			while (iter.hasNext()) {
				String tag = iter.next();
				url = getUrl(tag);
				if (url != null) {
					break;
				}
			}
		}
		
		return url;
	}
	
 	public String getUrl(String metaTag)
	{
		String url = null;
		
		String lowTag = metaTag.toLowerCase();
		// A tag qualifies if it contains http-equiv, refresh and content anywhere, in any case;
		// the URL starts after the first url=.
		if (lowTag.contains("http-equiv") && lowTag.contains("refresh") && 
				lowTag.contains("content")) {
			
			// Takes the text after url= up to the next double quote, else single quote, else ">";
			// e.g. content="0;url=/login" gives /login.
			int urlBegin = lowTag.indexOf("url=");
            
			if (urlBegin != -1) {
				// A single quote is looked for only when no double quote follows url=, then >. For
				// content='0;url=/a'> the end is the quote after /a, giving /a.
				int urlEnd = lowTag.indexOf("\"", urlBegin);
				if (urlEnd == -1) {
					urlEnd = lowTag.indexOf("'", urlBegin);
				}
				if (urlEnd == -1) {
					urlEnd = lowTag.indexOf(">", urlBegin);
				}
				
				if (urlEnd != -1) {
					//the url is case sensitive, so use the original tag. 
					url = metaTag.substring(urlBegin + 4, urlEnd);
				}
			} 
		}
		
		return url;
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		
		// Resets per-visit state before the first request: redirect count, start URL, accumulator
		// and action queue. If the payload is not an SsidBssidPayload, ssid and bssid keep their
		// earlier values.
		redirectCount = 0;
		lastUrl = super.getLookUpUrl();
		fhisAccumulator = super.getFhisAccumulator();
		
		actionsAccumulator = null;
		
		if (getPayload() instanceof SsidBssidPayload) {
			SsidBssidPayload ssidBssidPayload = (SsidBssidPayload) getPayload();
			ssid = ssidBssidPayload.getSsid();
			bssid = ssidBssidPayload.getBssid();
		}
		
		FhisDataStore fhisDataStore = FhisDataStore.getInstance(appContext);
		// An ssid with no stored record leaves hasFhisData false, which later sends the web view
		// the 22101 code.
		fhisData = fhisDataStore.getFhisData(ssid);
		
		hasFhisData = false;
		if (fhisData != null) {
			hasFhisData = true;
			// The raw record is saved as fhisconfig; the cast requires stored data to be a
			// FhisDataRecord.
			fhisAccumulator.addLeafAccumulator(new LeafAccumulator("fhisconfig", ((FhisDataRecord) fhisData).getRawData()));
		}
		
		/*
		 * Start FHIS lookup.
		 */
		startLookup((SsidBssidPayload) getPayload());

		// Subscribing happens after the first request is sent; both listeners stay registered
		// until onExit or onTimeout removes them.
		EventBus.getInstance().subscribe(OMFhisWebViewStatusEvent.class, statusListener);
		EventBus.getInstance().subscribe(OMFhisWebViewReqRespEvent.class, reqRespListener);
	}
	
	@Override
	public void onExit() {
		super.onExit();
		
		EventBus.getInstance().unsubscribe(statusListener);
		EventBus.getInstance().unsubscribe(reqRespListener);
	}
	
	@Override
	public void onTimeout() {
		super.onTimeout();
		
		JsonLogger.i(ownerName, stateName, "Timeout during lookup state");
		
		// Unsubscribing before posting means web view events arriving later are no longer handled
		// here; the lookup then fails with 22010.
		EventBus.getInstance().unsubscribe(statusListener);
		EventBus.getInstance().unsubscribe(reqRespListener);
		
		notifyLookupFailure(22010);
	}
	
	/**
	 * Runs for each request/response message the web view publishes; messages are numbered in
	 * arrival order.
	 */
	private class ReqRespListener extends EventSubscriber<OMFhisWebViewReqRespEvent> {
		@Override
		public void onEvent(OMFhisWebViewReqRespEvent event) {
			JsonLogger.i(ownerName, stateName, "receive OMFhisWebViewReqRespEvent");
			
			String reqResp = event.getReqResp();
			
			// collect the web view's request/response messages in a lazily created sub-accumulator
			if (actionsAccumulator == null) {
				actionsAccumulator = new Accumulator("fhisActionsQueue");
				actionIndex = 1;
				fhisAccumulator.addAccumulator(actionsAccumulator);
			}
			
			addActionLeaf(reqResp);
		}
	}
	
	private class StatusListener extends EventSubscriber<OMFhisWebViewStatusEvent> {
		@Override
		public void onEvent(OMFhisWebViewStatusEvent event) {
			JsonLogger.i(ownerName, stateName, "receive OMFhisWebViewStatusEvent");
			
			int errorCode = event.getErrorCode();
			
			// The web view's error code is passed on unchanged, with no check here, together with
			// fhisAccumulator.
			postTestAmIOnRequest(errorCode);
		}
	}
}

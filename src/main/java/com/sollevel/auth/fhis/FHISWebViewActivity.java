/*
 * Hosts a WebView that opens the URL from the launch intent and injects the bundled jQuery into
 * each finished page. It runs jQuery action scripts taken from a FhisDataRecord and picks the next
 * action id by matching a regex against either the URL or the page source. Every path in this
 * class that ends the activity goes through finishWithStatus, which broadcasts a status event
 * carrying errorCode. That happens when the five-minute timer expires, when the page is not ready
 * three seconds after a resume, when the WebView reports a timeout, or when a final action or form
 * submit runs. Request and response logs are also sent on the EventBus.
 */
package com.sollevel.auth.fhis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.core.AppIds;
import app.core.AppLayouts;
import app.core.device.RecordValue;
import app.core.events.EventBus;

import com.sollevel.auth.fhis.data.FhisAction;
import com.sollevel.auth.fhis.model.FhisActionResponse;
import com.sollevel.auth.fhis.data.FhisDataRecord;
import com.sollevel.auth.fhis.redirect.RedirectUrlFinder;
import com.sollevel.events.OMFhisWebViewReqRespEvent;
import com.sollevel.events.OMFhisWebViewStatusEvent;
import com.sollevel.jsonlog.logger.JsonLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class FHISWebViewActivity extends Activity {
	
	private final String TAG = "OM.FHISWebViewActivity";
	
	/**
	 * Page dumps are logged in pieces of this many characters.
	 */
	private final int JSLOG_CHUNK_SIZE = 500; 
	/**
	 * 300000 ms, which is five minutes; it is used both as the timer length and as its tick
	 * interval.
	 */
	private final long WEBVIEW_TIMEOUT = 300000L; 
	private final int SLEEP_TIME_BETWEEN_OPERATIONS = 300;
	/**
	 * Delay in ms before pageReadyCheck runs after each resume.
	 */
	private final int MAX_TOTAL_SLEEP_TIME_MS = 3000;
	
	private WebView webView;
	String ssid;
	private String lastUrl;
	String pendingUrl;
	boolean submitFirstForm;
	/**
	 * False after onCreate; in this class only finishWithStatus sets it to true, and that makes a
	 * pending pageReadyCheck do nothing.
	 */
	boolean pageReady;
	int errorCode;
	int retryCount;
	String regex;
	String regexActionId;
	FhisDataRecord jsFhisData;
	private FhisTimeoutTimer timeoutTimer;
	private final Runnable pageReadyCheck = new Runnable() {
		@Override
		public void run() {
			if (!pageReady) {
				JsonLogger.w(TAG, "Timeout for fhis webview to " +
						"loadJquery and submitFirstForm, calling finish on it");
				JsonLogger.e(TAG, "Calling finish from onPostResume");
				finishWithStatus();
			}
		}
	};
	
	private class PageDumpTask implements Runnable {
		
		private Activity activity;
		private int step;
		private String pageDumpContent;
		
		public PageDumpTask(Activity activity, int step, String pageDumpContent) {
			this.activity = activity;
			this.step = step;
			this.pageDumpContent = pageDumpContent;
		}
		
		@Override
		public void run() {
			if (pageDumpContent != null && pageDumpContent.length() > 0) {
				JsonLogger.i(TAG, "Step" + step + "PageSource");
				// Worked example: a 1200-character dump gives chunkCount 2, so the chunks are
				// 0-500, 500-1000 and 1000 to the end. With exactly 1000 characters the loop still
				// runs three times, and the last chunk is empty.
				int chunkCount = pageDumpContent.length() / JSLOG_CHUNK_SIZE;     // integer division
			    for (int i = 0; i <= chunkCount; i++) {
			        int max = JSLOG_CHUNK_SIZE * (i + 1);
			        if (max >= pageDumpContent.length()) {
			        	JsonLogger.i(TAG, "Chunk " + i + " of " +  chunkCount + ":\n", pageDumpContent.substring(JSLOG_CHUNK_SIZE * i));
			        } else {
			        	JsonLogger.i(TAG, "Chunk " + i + " of " +  chunkCount + ":\n", pageDumpContent.substring(JSLOG_CHUNK_SIZE * i, max));
			        }
			    }
			} else {
				JsonLogger.i(TAG, "Step" + step + "PageSource is NULL");
			}
		}
		
		
	}
	

	@Override
	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Lifts all StrictMode checks for this thread, so blocking calls made on it, such as the
		// HTTP fetch in setupWebViewHtml, are not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		// Time the login operation and cancel if not completed within the interval
		timeoutTimer = new FhisTimeoutTimer(WEBVIEW_TIMEOUT, WEBVIEW_TIMEOUT);
		// Because the interval equals the length, the timer ends after five minutes and onFinish
		// calls finishWithStatus, unless finishWithStatus has already cancelled it.
		timeoutTimer.start();
		
		setContentView(AppLayouts.fhis_webview);
		
		Intent intent = getIntent();
		if (intent != null) {
			ssid = intent.getStringExtra("ssid");
			lastUrl = intent.getStringExtra("lastUrl");
			submitFirstForm = intent.getBooleanExtra("submitFirstForm", false);
			regex = intent.getStringExtra("regex");
			regexActionId = intent.getStringExtra("regexActionId");
			// Stays -1 when the extra is missing; this value is what the status event reports.
			errorCode = intent.getIntExtra("errorCode", -1);
			jsFhisData = (FhisDataRecord) intent.getSerializableExtra("jsFhisData");
			JsonLogger.d(TAG, "mSsid = ", ssid);
			JsonLogger.d(TAG, "mLastURL = ", lastUrl);
			JsonLogger.d(TAG, "mToSubmitFirstForm = ", submitFirstForm);
			JsonLogger.d(TAG, "mRegex = ", regex);
			JsonLogger.d(TAG, "mRegexActionId = ", regexActionId);
			JsonLogger.d(TAG, "mErrorCode = ", errorCode);
			if (jsFhisData != null) {
				JsonLogger.d(TAG, "mJsFhisData = ", jsFhisData.toString());
			}
		}
		

		webView = (WebView) findViewById(AppIds.webkit);
		webView.getSettings().setJavaScriptEnabled(true);
		
		// setSavePassword is only called on API level 18 and below.
		if (android.os.Build.VERSION.SDK_INT <= 18) {
			webView.getSettings().setSavePassword(true);
		}
		pageReady = false;
		webView.loadUrl(lastUrl);
		
		webView.setWebViewClient(new com.sollevel.auth.fhis.FhisWebViewClient(this));
	}
	
	@Override
    public void onPause() {
        super.onPause();
    }
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		
		// Checks pageReady about 3 s after resume without blocking this thread. If the page is
		// still not ready, the activity finishes with a status.
		webView.removeCallbacks(pageReadyCheck);
		// Removing any pending check first means repeated resumes leave only one delayed check
		// queued.
		webView.postDelayed(pageReadyCheck, MAX_TOTAL_SLEEP_TIME_MS);

	}
	
	@Override
    public void onResume() {
		super.onResume();
    }
		
	@SuppressLint("NewApi")
	final void submitFirstForm2(WebView view) {
		JsonLogger.d(TAG, "loadJquery");
		String jQueryMinStr = "";
		StringBuilder jQueryStr = new StringBuilder();
		
		try {
			jQueryMinStr = readAssetText("scripts/jquery-2.1.3.min.js");
		} catch (Exception e) {
			 e.printStackTrace();
		}
		jQueryStr.append(jQueryMinStr);
		
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			view.evaluateJavascript(jQueryStr.toString(), null);
		} else {
			view.loadUrl("javascript:" + jQueryStr.toString());
		}
	}
	
	private String readAssetText(String filePath) throws IOException {
		String actual = "";
		
		InputStream stream = this.getAssets().open(filePath);
		actual = readStream(stream);
		stream.close();
		
		return actual;
	}
	
	/**
	 * Adds "\n" after every line, so "\r\n" line endings become "\n" and the result always ends
	 * with a newline. Bytes are decoded with the default charset.
	 */
	private String readStream(InputStream stream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder text = new StringBuilder();
        String line;

        while ((line = reader.readLine()) != null) {
            text.append(line);
            text.append("\n");
        }
        reader.close();
        return text.toString();
    }
	
	/**
	 * Sends a form submit, wrapped in a document-ready handler, and finishes at once without
	 * waiting for the page that follows.
	 */
	final void submitFirstForm2() {
		String jQueryStr = "$('form:first').submit();";
		evaluateJs(null, jQueryStr);
		JsonLogger.i(TAG, "submitFirstForm(), postOMFhisWebViewStatusEvent, finish().");
		
		finishWithStatus();
	}
	
	/**
	 * An action with no FhisActionResponse is treated as the last step, so the activity finishes
	 * right after its script is sent.
	 */
	final void runForm(String actionId, FhisAction action) {
		String jsStr = action.getAction();
		FhisActionResponse fhisActionResponse = action.getFhisActionResponse();
		evaluateJs(actionId, jsStr);
		
		if (fhisActionResponse == null) {
			JsonLogger.i(TAG, "runAction to hit the final page, postOMFhisWebViewStatusEvent, finish().");
			finishWithStatus();
		}
	}
	
	/**
	 * Sets pageReady and cancels the timer so that the delayed check and the timer's onFinish do
	 * not start a second finish; the null check keeps repeated calls from cancelling twice.
	 */
	final void finishWithStatus() {
		broadcastStatusEvent();
		pageReady = true;
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
		finish();
	}
	
	private void runAsyncAction(String pageDump, int step) {
		PageDumpTask task = new PageDumpTask(this, step, pageDump);
		new Thread(task).start();
	}
	
	/**
	 * Writes the page to the app's Temp folder on its own thread.
	 */
	final void writeToDisk(String html, int page) {
		new Thread(new com.sollevel.auth.fhis.PageDumpTask(this, page, html)).start();
	}
	
	@SuppressLint("NewApi")
	private void evaluateJs(String actionId, String jsStr) {
		// Logs the unwrapped script as the request, with an empty ActionId when actionId is null.
		String jQueryStr = wrapInDocumentReady(jsStr);
		JsonLogger.i(TAG, "jQueryStr = ", jQueryStr);
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			webView.evaluateJavascript(jQueryStr, null);
		} else {
			webView.loadUrl("javascript:" + jQueryStr);
		}
		// Log req resp
		broadcastReqRespEvent(buildReqLog(actionId, jsStr));
	}
	
	/**
	 * A null script gives an empty string; "x()" gives "$(document).ready(function() { x()});".
	 */
	private String wrapInDocumentReady(String jsStr) {
		StringBuilder jQueryStr = new StringBuilder();
		if (jsStr != null) {
			jQueryStr.append("$(document).ready(function() { ");
			jQueryStr.append(jsStr);
			jQueryStr.append("});");
		}
		return jQueryStr.toString();
	}
	
	/**
	 * Returns null when the action has no response config. A response type of "url" (any case)
	 * matches responseRegex against the URL, and "content" matches it against the page source. Any
	 * other type, or a null type, counts as no match, so failureActionId is returned.
	 */
	final String resolveNextAction(String actionId, String pageSource, String url) {
		boolean expectedMatches = false;
		FhisActionResponse fhisActionResponse = jsFhisData.getFhisAction(actionId).getFhisActionResponse();
		if (fhisActionResponse == null) {
			JsonLogger.i(TAG, "FhisActionResponse is null, hit the last page.");
			return null;
		}
		String responseType = fhisActionResponse.getmResponseType();
		String responseRegex = fhisActionResponse.getmResponseRegex();
		String successActionId = fhisActionResponse.getmResponseSuccessActionId();
		String failureActionId = fhisActionResponse.getmResponseFailureActionId();
		JsonLogger.i(TAG, fhisActionResponse.toString());
		RedirectUrlFinder redirectUrlFinder = new RedirectUrlFinder();
		if (responseType != null) {
			if (responseType.equalsIgnoreCase("url")) {
				expectedMatches = redirectUrlFinder.foundRegexMatch(url, responseRegex);
			} else if (responseType.equalsIgnoreCase("content")) {
				expectedMatches = redirectUrlFinder.foundRegexMatch(pageSource, responseRegex);
			} 
		}
		JsonLogger.i(TAG, "expectedMatches=", expectedMatches);
		if (expectedMatches)
			return successActionId;
		else
			return failureActionId;
	}
	
	
	 /*
	 * Fetches the content of the given url on the calling thread (not good for the main thread !)
	 * On a non-OK status the first form is submitted.
	 * @param url
	 * @return the response body of this page
	 */
	final String setupWebViewHtml(String url) throws IOException {
		
		// Blocks on the calling thread. On a non-200 status, such as 404, it submits the first
		// form, which also finishes the activity, and still returns the body.
		HttpClient defaultHttpClient = new DefaultHttpClient();

		HttpGet httpGet = new HttpGet(url);
		
		// override user agent here, so web page can return correctly
		
		httpGet.setHeader("User-Agent", RecordValue.getUserAgent());
		
		HttpResponse response = defaultHttpClient.execute(httpGet);
		
		int statusCode = response.getStatusLine().getStatusCode();
		    
		String content = EntityUtils.toString(response.getEntity());
		    
		// on a non-OK status, just submit the first form here bypassing other actions
		if (statusCode != HttpStatus.SC_OK) {
			
			JsonLogger.i(TAG, "fetchContent statusCode=", statusCode, ", to submitFirstForm()");
			submitFirstForm2();
		}
			
		return content;
	}
	
	/**
	 * For example, url "u" and page source "p" give Resp : {url:"u", pageSource: "p"}.
	 */
	final String buildRespLog(String url, String pageSource) {
		StringBuilder respBuilder = new StringBuilder();
		respBuilder.append("Resp : {");
		respBuilder.append("url:\"");
		respBuilder.append(url);
		respBuilder.append("\"");
		respBuilder.append(", pageSource: ");
		respBuilder.append("\"");
		respBuilder.append(pageSource);
		respBuilder.append("\"");
		respBuilder.append("}");
		
		return respBuilder.toString();
	}
	
	/**
	 * A null actionPerformed is added as the text null by StringBuilder.
	 */
	private String buildReqLog(String actionId, String actionPerformed) {
		StringBuilder reqBuilder = new StringBuilder();
		reqBuilder.append("Req : {");
		reqBuilder.append("ActionId:\"");
		if (actionId != null) {
			reqBuilder.append(actionId);
		}
		reqBuilder.append("\"");
		reqBuilder.append(", ActionPerformed: ");
		reqBuilder.append("\"");
		reqBuilder.append(actionPerformed);
		reqBuilder.append("\"");
		reqBuilder.append("}");
		
		return reqBuilder.toString();
	}
	
	/**
	 * Any exception while building or broadcasting the event is logged and swallowed.
	 */
	final void broadcastReqRespEvent(String log) {
    	try {
    		OMFhisWebViewReqRespEvent reqRespEvent = new OMFhisWebViewReqRespEvent(log);
    		EventBus.getInstance().broadcast(reqRespEvent);
    	} catch (Exception e) {
    		JsonLogger.e("OM.FHISWebViewActivity", "Exception", e.getMessage());
    	}
	}
	
	/**
	 * Carries errorCode, which is -1 unless the intent supplied a value.
	 */
	private void broadcastStatusEvent() {
		try {
			OMFhisWebViewStatusEvent statusEvent = new OMFhisWebViewStatusEvent(errorCode);
			EventBus.getInstance().broadcast(statusEvent);
		} catch (Exception e) {
	    	JsonLogger.e(TAG, "Exception", e.getMessage());
	    }
	}
	
	/**
	 * Event callback every time a new page is opened up.
	 * Determines whether an action has to be triggered or not.
	 */
	private class FhisWebViewClient extends WebViewClient {
		
		private Activity activity;
		
		public FhisWebViewClient(Activity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			JsonLogger.i(TAG, "On Page Finish " + url);
			// Runs on every finished page, so each newly loaded page gets jQuery again.
			submitFirstForm2(view);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			JsonLogger.w(TAG, "onReceivedError : errorCode=", errorCode, " description=", description, " failingUrl=", failingUrl);
			// Only a timeout ends the activity; every other error is only logged.
			if(errorCode == WebViewClient.ERROR_TIMEOUT) {
				finishWithStatus();
			}
		}
	}
	
	/**
	 * onTick is empty, so the only effect of this timer is finishWithStatus when it runs out.
	 */
	private class FhisTimeoutTimer extends CountDownTimer {
		public FhisTimeoutTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			JsonLogger.i(TAG, "FHISWebViewCountDown onFinish!");
			finishWithStatus();
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
		
	}
}

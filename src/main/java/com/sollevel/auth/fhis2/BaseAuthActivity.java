/*
 * Drives a hidden WebView through a sign-in page flow. A subclass loads a page, and the WebView
 * callbacks plus a 300 ms page-load timer decide when loading has settled and then call
 * onPageFinishLoading. retrieveHTML sends the rendered HTML back through the pageScript bridge
 * into ParseHtmlTask, and the subclass answers through processPage, performConnectedActions or
 * performFailedActions. Scripted clicks run through executeActions or executeProbeActions, and
 * notifyActionsComplete ends the run by broadcasting a probe event and finishing. The load flags,
 * elapsed counter and timer are touched from the UI thread, the Timer thread and bridge threads,
 * and activityDead stops most callbacks once onDestroy has run.
 */
package com.sollevel.auth.fhis2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.core.AppIds;
import app.core.AppLayouts;
import app.core.connection.probe.ConnectionTester;
import app.device.Logger2;
import app.device.SdkUtil;
import app.device.StringUtils;
import app.core.events.EventBus;
import app.core.network.SslPolicyManager;
import app.network.policy.SslPolicy;

import com.sollevel.auth.fhis2.html.ClickerScriptBuilder;
import com.sollevel.auth.fhis2.html.ActionSet;
import com.sollevel.auth.fhis2.html.HtmlElement;
import com.sollevel.auth.fhis2.html.HtmlFormScanner;
import com.sollevel.auth.fhis2.html.RandomValueProvider;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public abstract class BaseAuthActivity extends Activity implements ConnectionTester.ConnectionCallback{

    /**
     * Outcome of comparePages; elements holds the freshly scanned elements of the current page, or
     * null when the texts matched exactly or could not be compared.
     */
    static final class SimilarityResult {

        final boolean matched;
        final List<HtmlElement> elements;

        SimilarityResult(boolean isMatch, List<HtmlElement> elements) {
            this.matched = isMatch;
            this.elements = elements;
        }
    }

    public static final class PageState {
        int pageId;
        String url;
        List<HtmlElement> elements;
        /**
         * Insertion-ordered map from an integer key to an ActionSet, so iteration follows the
         * order entries were added.
         */
        HashMap<Integer, ActionSet> elementMap;

        PageState(int pageId, String url) {
            this.elements = new LinkedList<>();
            this.elementMap = new LinkedHashMap<>();
            this.url = url;
            this.pageId = pageId;
        }
    }
    /**
     * Exposed to page JavaScript as window.pageScript in onCreate; the injected scripts call these
     * methods by that name, so renaming either side breaks the callbacks.
     */
    class JsBridge {

        final BaseAuthActivity activity = BaseAuthActivity.this;

        @JavascriptInterface
        public void actionsCompleted() {
            onJSScriptsFinished();
        }

        /**
         * Parsing is moved to a fresh thread so the bridge call returns at once; ParseHtmlTask
         * then checks activity liveness itself.
         */
        @JavascriptInterface
        public void parseHtml(final String html) {
            new Thread(new ParseHtmlTask(this, html)).start();
        }
    }

    /**
     * Fires every 300 ms on the Timer thread and decides when a page load is over: both load flags
     * set, 30 s elapsed (100 ticks), or 10 s with no onPageStarted (tick 34, at 10200 ms). Each of
     * these ends in stopTimer and then onPageFinishLoading, while any other tick just returns.
     */
    private class PageLoadTimer extends TimerTask {
        @Override
        public void run() {
            if (isActivityDead()) {
                Logger2.e(getTag(), "Cancelling timer as activity is not alive");
                try {
                    cancel();
                } catch (Exception e) {
                    Logger2.e(getTag(), e.getMessage());
                }
                return;
            }
            elapsedMs += 300;

            if (pageFinished && progressComplete) {
                // stopTimer clears the load flags and the counter before onPageFinishLoading runs,
                // so the next load starts from zero.
                stopTimer();
                Logger2.i(getTag(), "Page finished loading completely");
            } else if (elapsedMs >= 30000) { // 30 seconds timeout
                stopTimer();
                Logger2.i(getTag(), "Timer elapsed because page not loaded");
            } else if (elapsedMs >= 10000 && !pageStarted) {    // 10 second grace period without start
                stopTimer();
                Logger2.i(getTag(), "Page not started within the grace period");
            } else {
                return;
            }
            onPageFinishLoading();
        }
    }

    // WebViewClient subclass loads all hyperlinks in the existing WebView
    private class PageWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            if (isActivityDead()) {
                return;
            }
            Logger2.i(getTag(), "Page finished: " + url);
            super.onPageFinished(view, url);
            pageFinished = true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (isActivityDead()) {
                return;
            }
            Logger2.i(getTag(), "Page started : " + url);
            // startTimer must come before the flag updates because its internal stopTimer clears
            // pageFinished and pageStarted; setting them first would have them wiped.
            startTimer();
            super.onPageStarted(view, url, favicon);
            pageFinished = false;
            pageStarted = true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (isActivityDead()) {
                return;
            }

            // Maps the primary SSL error to a policy error type and a failure reason: expired
            // gives 4, untrusted gives 5, and invalid or any other code gives 6.
            int err = error.getPrimaryError();
            Logger2.e(getTag(), String.format("SSL Error : %s", error.toString()));
            int type;
            SslPolicy.SslErrorType ssle;
            switch (err) {
                case SslError.SSL_EXPIRED:
                    Logger2.e(getTag(), "Expired SSL certificate found");
                    ssle = SslPolicy.SslErrorType.EXPIRED;
                    type = 4;
                    break;
                case SslError.SSL_UNTRUSTED:
                    Logger2.e(getTag(), "Untrusted SSL found");
                    ssle = SslPolicy.SslErrorType.UNTRUSTED;
                    type = 5;
                    break;
                case SslError.SSL_INVALID:
                    Logger2.e(getTag(), "Invalid SSL configuration found");
                    ssle = SslPolicy.SslErrorType.INVALID;
                    type = 6;
                    break;
                default:
                    Logger2.e(getTag(), "Invalid SSL configuration found");
                    ssle = SslPolicy.SslErrorType.INVALID;
                    type = 6;
            }

            // The policy decides per network ssid; on refusal the load is cancelled and the
            // subclass gets the mapped reason, e.g. an expired certificate the policy rejects
            // leads to performFailedActions(4).
            if (SslPolicyManager.getInstance().shouldProcessError(ssid, ssle)) {
                handler.proceed();
            } else {
                handler.cancel();
                Logger2.e(getTag(), "cancelling the request");
                performFailedActions(type);
            }
        }
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            if (isActivityDead()) {
                return;
            }
            // Only 100 sets the flag and nothing here clears it; stopTimer resets it for the next
            // load.
            if (progress == 100) {
                progressComplete = true;
            }
            super.onProgressChanged(view, progress);
        }
    }

    /**
     * Static, so a single lock is shared by all instances; it serialises creating, cancelling and
     * purging the timer between the UI thread and the Timer thread.
     */
    private static final Object timerLock = new Object();
    protected String action;
    protected String ssid;
    protected String userName;
    protected String password;
    protected String initialUrl;
    protected FHISConfig config;
    protected ArrayList<String> regexes = new ArrayList<>();
    /**
     * Guarded by its own monitor in getInfo; the linked map keeps pages in the order they were
     * recorded.
     */
    protected final HashMap<Integer, PageState> pageStates = new LinkedHashMap<>();
    /**
     * Elements actually clicked, keyed by page id; when non-empty, getExecutedActions serialises
     * this instead of the configured actions.
     */
    protected Map<Integer, List<HtmlElement>> executedElements = new LinkedHashMap<>();
    protected PageState currentPage;
    WebView webView;
    private Timer timer;
    private PageLoadTimer pageTimerTask;
    private BroadcastReceiver statusReceiver = new AbortReceiver(this);

    boolean activityDead = false;

    private boolean pageFinished = false;
    private boolean progressComplete = false;
    private boolean pageStarted = false;

    /**
     * Counts consecutive HTML re-reads in ParseHtmlTask; it is reset to 0 whenever a non-empty
     * page is processed.
     */
    int emptyPageRetries = 0;

    private long elapsedMs = 0L;

    protected abstract void onJSScriptsFinished();

    protected abstract void performConnectedActions();

    protected abstract void performFailedActions(int errorReason);

    protected abstract void onPageFinishLoading();

    protected abstract void processPage(String html);

    protected abstract String getTag();

    private void enableWebDebugging() {
        if (SdkUtil.isDebuggable(getApplicationContext())) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    private void loadIntentExtras(Intent intent) {
        if (intent != null) {
            ssid = intent.getStringExtra("ssid");
            config = intent.getParcelableExtra("config");
            initialUrl = intent.getStringExtra("initialUrl");
            userName = intent.getStringExtra("un");
            password = intent.getStringExtra("pwd");
            action = intent.getStringExtra("action");
            regexes = intent.getStringArrayListExtra("regexes");
        }
    }

    private void clearWebViewData(WebView view) {
        view.clearCache(true);
        view.clearHistory();

        // Deleting the WebView databases and all cookies means each attempt starts with no session
        // left from an earlier login.
        getApplicationContext().deleteDatabase("webview.db");
        getApplicationContext().deleteDatabase("webviewCache.db");
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    private void runJavascript(String javascript) {
        // evaluateJavascript exists from KitKat on; older platforms fall back to a javascript:
        // URL, and no result is read on either path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(javascript, null);
        } else {
            webView.loadUrl("javascript:" + javascript);
        }
    }

    private SimilarityResult compareElementLists(String currentPageText, String storedPageText, List<HtmlElement> storedElements) {
        // The current page is always rescanned, while the stored page is scanned only when no
        // cached element list is passed in.
        List<HtmlElement> currentElements = HtmlFormScanner.getInteractableElements(currentPageText);
        if (storedElements == null) {
            storedElements = HtmlFormScanner.getInteractableElements(storedPageText);
        }

        // Pages match only when both lists have the same length and each position has an equal
        // identifierValue, so reordered elements count as a mismatch.
        if (currentElements.size() != storedElements.size()) {
            return new SimilarityResult(false, currentElements);
        }

        Iterator<HtmlElement> currentIterator = currentElements.iterator();
        Iterator<HtmlElement> storedIterator = storedElements.iterator();
        while (storedIterator.hasNext() && currentIterator.hasNext()) {
            HtmlElement storedElement = storedIterator.next();
            HtmlElement currentElement = currentIterator.next();
            if (!currentElement.identifierValue.equals(storedElement.identifierValue)) {
                return new SimilarityResult(false, currentElements);
            }
        }

        return new SimilarityResult(true, currentElements);
    }

    private String readJqueryScript() {
        // Reads the bundled jQuery asset line by line, re-adding newlines; on any failure it logs
        // and returns an empty string, which evalJS then runs as an empty script.
        final String jquery = "scripts/jquery-2.1.3.min.js";
        try {
            InputStream inputStream = getResources().getAssets().open(jquery);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            StringBuilder sb = new StringBuilder();
            while ((line=reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            reader.close();
            inputStream.close();
            return sb.toString();
        } catch (Exception ex) {
            Logger2.e(getTag(), ex.getMessage());
        }
        return "";
    }

    private void stopTimer() {
        try {
            pageFinished = false;
            progressComplete = false;
            pageStarted = false;
            elapsedMs = 0L;

            // A cancelled Timer cannot be rescheduled, so after this startTimer always builds a
            // new one.
            synchronized (timerLock) {
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }
            }
        } catch (Exception e) {
            Logger2.e(getTag(), e.getMessage());
        }
    }

    /**
     * Chooses a comparison by text similarity: 1.0 is a match with no element list, a value above
     * 0.7 and below 1.0 (e.g. 0.85) triggers the element-by-element check, and 0.7 or lower (or an
     * empty text) is a mismatch.
     */
    SimilarityResult comparePages(String currentPageText, String storedPageText, List<HtmlElement> storedElements) {
        SimilarityResult result = new SimilarityResult(false, null);

        if (StringUtils.isNullOrEmpty(currentPageText) || StringUtils.isNullOrEmpty(storedPageText)) {
            return result;
        }

        double similarityFactor = StringUtils.getSimilarityPercentage(currentPageText, storedPageText);
        if (similarityFactor == 1.0) {
            result = new SimilarityResult(true, null);
        } else if (similarityFactor < 1.0 && similarityFactor > .7) {
            result = compareElementLists(currentPageText, storedPageText, storedElements);
        }

        return result;
    }

    protected void broadcastStatusEvent(boolean isConnected, int result, ProbeInfo probeInfo) {
        try {
            FHIS2Authenticator.FHIS2ProbeCompleteEvent event =
                    new FHIS2Authenticator.FHIS2ProbeCompleteEvent(result, probeInfo, isConnected);
            EventBus.getInstance().broadcast(event);
        }catch (Exception e) {
            Logger2.e(getTag(), e.getMessage());
        }
    }

    protected boolean isActivityDead() {
        return activityDead;
    }

    protected void delay(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            Logger2.e(getTag(), ex.getMessage());
        }
    }

    /**
     * WebView calls must run on the UI thread, so callers from the Timer or bridge threads are
     * posted through runOnUiThread, while UI-thread callers run directly.
     */
    protected final void evalJS(final String javascript) {
        if (isActivityDead()) {
            Logger2.e(getTag(), "Activity dead!!");
            return;
        }
        try {
            boolean isOnMainLooper = Looper.myLooper() == getApplicationContext().getMainLooper();
            if (!isOnMainLooper) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        runJavascript(javascript);
                    }
                });
            } else {
                runJavascript(javascript);
            }
        } catch (Exception ex) {
            Logger2.e(getTag(), ex.getMessage());
        }
    }

    protected void startTimer() {
        try {
            // Any running timer is cancelled first, so a single page-load timer is active per
            // activity; the first tick comes after 300 ms and then every 300 ms.
            stopTimer();
            synchronized (timerLock) {
                timer = new Timer();
                pageTimerTask = new PageLoadTimer();
                timer.schedule(pageTimerTask, 300, 300);
            }
        } catch (Exception e) {
            Logger2.e(getTag(), e.getMessage());
        }
    }

    /**
     * Marks the action set as executed and runs each action's script in list order, after
     * substituting placeholders. A completion action gets the bridge callback that ends in
     * onJSScriptsFinished, and in that case no page-load timer is started; without one, the timer
     * detects the page that the scripts cause to load.
     */
    protected final void executeActions(final FHISConfig.Actions actions) {
        boolean foundCompletion = false;
        actions.isActionExecuted = true;
        for (FHISConfig.Action action : actions.actionList) {
            String actionToExecute = action.action;
            if (!StringUtils.isNullOrEmpty(action.placeholder)) {
                actionToExecute = ClickerScriptBuilder.getPlaceHolderedAction(action);
            }

            if (action.completionAction) {
                foundCompletion = true;
                // Replace the $ACTIONS_COMPLETED$ with the callback that notifies that JS scripts are done
                actionToExecute = actionToExecute.replace("$ACTIONS_COMPLETED$", "window.pageScript.actionsCompleted();");
            }
            Logger2.i(getTag(), String.format("Executing action : %s", actionToExecute));
            evalJS(actionToExecute);
        }

        if (!foundCompletion) {
            startTimer();
        } else {
            Logger2.i(getTag(), "Not starting page load timer since completion actions are present");
        }
    }

    protected final void executeProbeActions(final List<HtmlElement> actions) {
        // Requires currentPage to be set; the clicked elements are recorded under its page id
        // before running so getInfo can report them.
        executedElements.put(currentPage.pageId, actions);
        // The timer starts before the clicks so that a navigation they trigger is tracked from its
        // beginning.
        startTimer();
        for (HtmlElement element : actions) {
            String clickerJs = element.clickerJs;
            Logger2.i(getTag(), String.format("Element : %s, JS = %s",
                    element.htmlElementType, clickerJs));
            // If we have clicker javascript, then we execute it
            if (!StringUtils.isNullOrEmpty(clickerJs)) {
                if (!StringUtils.isNullOrEmpty(element.placeHolderType)) {
                    Logger2.i(getTag(), String.format("Placeholder = %s", element.placeHolderType));
                    clickerJs = ClickerScriptBuilder.getPlaceHolderedAction(element);
                }
                evalJS(clickerJs);
            } else {
                Logger2.i(getTag(), "Empty JS!");
            }
        }
    }

    protected final void finishActivity() {
        stopTimer();
        finish();
    }

    protected final String getExecutedActions() {
        // Returns the serialised clicked elements when any exist, otherwise the configured actions
        // JSON, and an empty string when neither is available or serialisation fails.
        String actions = "";
        if (executedElements != null && executedElements.size() > 0) {
            try {
                 actions = FHISConfig.fhisConfigFromActions(executedElements);
            } catch (JSONException ex) {
                Logger2.e(getTag(), ex.getMessage());
            }
        } else if (config != null) {
            actions = config.actionsJson;
        }

        return actions;
    }

    protected final void notifyActionsComplete(boolean isConnected, int errorCode, ProbeInfo probeInfo) {
        Logger2.i(getTag(), String.format("All actions complete! Connected = %s with %d errorCode",
                isConnected, errorCode));
        broadcastStatusEvent(isConnected, errorCode, probeInfo);
        finishActivity();
    }

    protected final ProbeInfo getInfo() {
        ProbeInfo probeInfo;
        // Holds the pageStates monitor while copying, so entries are read under that lock; each
        // page's url field is stored under its page id and also scanned for forms.
        synchronized (pageStates) {
            probeInfo = new ProbeInfo();
            probeInfo.executedActions = getExecutedActions();

            for (Map.Entry<Integer, PageState> pageState : pageStates.entrySet()) {
                String value = pageState.getValue().url;
                probeInfo.pageHtml.put(pageState.getKey(), value);
                probeInfo.forms.addAll(HtmlFormScanner.getForms(value));
            }
        }
        return probeInfo;
    }

    @SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppLayouts.fhis_webview);

        // Another component can broadcast this action to interrupt the run; the receiver is
        // removed again in onDestroy.
        registerReceiver(statusReceiver, new IntentFilter("com.smcore.auth.fhis.ABORT_FHIS2"));

        webView = (WebView) findViewById(AppIds.webkit);
        webView.setInitialScale(0); // 0 means default
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setWebViewClient(new PageWebViewClient());

        // The name pageScript must match the window.pageScript calls built in executeActions and
        // retrieveHTML.
        webView.addJavascriptInterface(new JsBridge(), "pageScript");

        enableWebDebugging();
        clearWebViewData(webView);

        RandomValueProvider.init(getApplicationContext());
        loadIntentExtras(getIntent());
        // The activity sends its task to the background as soon as setup completes, so the WebView
        // work runs out of sight; moveTaskToFront can bring it back.
        moveTaskToBack(true);
    }

    @Override
    protected void onDestroy() {
        // Set before anything else so that timer ticks, WebView callbacks and bridge threads
        // arriving during teardown return early.
        activityDead = true;
        Logger2.i(getTag(), "Activity destroyed!");
        unregisterReceiver(statusReceiver);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Extras from the new intent overwrite every field loadIntentExtras sets, including the
        // credentials and config; only the login action starts HTML retrieval.
        loadIntentExtras(intent);

        if (action != null && action.equals("login")) {
            retrieveHTML();
        } else {
            Logger2.i(getTag(), "Action : ", action);
        }
    }

    /**
     * Waits 2 s on the calling thread, injects jQuery, then asks the page to pass its whole html
     * element wrapped in html tags to JsBridge.parseHtml, which hands it to ParseHtmlTask.
     */
    protected final void retrieveHTML() {
        delay(2000);
        evalJS(readJqueryScript());
        evalJS("window.pageScript.parseHtml('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
    }

    protected final void loadPage(String url) {
        if (isActivityDead()) {
            Logger2.e(getTag(), "Activity dead!");
            return;
        }
        runOnUiThread(new LoadUrlRunnable(this, url));
    }

    protected final void testAmIOn(int maxRetryTime) {
        if (isActivityDead()) return;

        // The connection test reports back through onTestAmIOnCallback, which forwards to the
        // overridable onAmIOnComplete hook.
        ConnectionTester connectionTester = new ConnectionTester();
        connectionTester.registerCallback(BaseAuthActivity.this);
        connectionTester.testConnection(getApplicationContext(), maxRetryTime, 10, true);
    }

    protected void onAbortReceived() {
    }

    @Override
    public void onTestAmIOnCallback(ConnectionTester.ConnectionResult connectionResult, int result) {
        onAmIOnComplete(connectionResult, result);
    }

    protected void onAmIOnComplete(ConnectionTester.ConnectionResult connectionResult, int result) {
    }

    protected void moveTaskToFront() {
        // REORDER_TO_FRONT brings the existing instance forward, and its onNewIntent then receives
        // this intent without extras.
        Intent intent = new Intent(this, this.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }
}

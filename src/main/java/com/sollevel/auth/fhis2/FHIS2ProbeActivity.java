package com.sollevel.auth.fhis2;

import android.os.Bundle;

import app.device.Logger2;

import app.types.TransportType;
import app.core.events.EventBus;
import app.core.subscriber.EventSubscriber;
import app.core.connection.probe.ConnectionTester;

import com.sollevel.auth.fhis2.html.ActionListBuilder;
import com.sollevel.auth.fhis2.html.ActionSet;
import com.sollevel.auth.fhis2.html.HtmlElement;
import com.sollevel.auth.fhis2.html.HtmlFormScanner;
import com.sollevel.events.OMInternetValidatedEvent;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Probes a portal by running one action set per page load and checking AmIOn. AmIOn ids: 1 after a
 * page load, 2 once actions run out, 3 on NET_VALIDATED.
 */
public class FHIS2ProbeActivity extends BaseAuthActivity {

    /**
     * Used to determine if NET_VALIDATED events received during probe are ignored.
     * When a NET_VALIDATED event is received within 15 seconds of the previous handled one,
     * it will be ignored.
     */
    private long lastNetValidatedTime = 0;

    /**
     * Number of times the initial page has been reloaded because no elements were found on it
     */
    private int initialRetries = 0;

    /**
     * Number of delayed AmIOn retries made after all actions have been executed
     */
    private int amIOnRetries = 0;

    private NetValidatedReceiver netValidatedReceiver;

    private class NetValidatedReceiver extends EventSubscriber<OMInternetValidatedEvent> {

        @Override
        public void onEvent(OMInternetValidatedEvent event) {
            long now = System.currentTimeMillis();
            if (event.getTransportType() == TransportType.TRANSPORT_NETWORK_WIFI) {
                // The 15 s window (15000 ms) drops repeated events. Since the field starts at 0,
                // the first event always passes.
                if ((now - lastNetValidatedTime) > 15000L) {
                    Logger2.i(getTag(), "Received NET_VALIDATED. Checking AmIOn");
                    lastNetValidatedTime = now;
                    // Id 3 sends the result to the NET_VALIDATED branch of onAmIOnComplete, which
                    // acts only on CONNECTED.
                    testAmIOn(3);
                }
            }
        }
    }

    /**
     * Waits 2000 ms before the check. The id picks the branch taken in onAmIOnComplete.
     */
    private void delayedTestAmIOn(int id) {
        delay(2000);
        testAmIOn(id);
    }

    /**
     * Gives every action set on lower-numbered pages loopCount - 1 extra runs, so each option on
     * this page can be reached. Example: page 3 has 3 sets, so each set on pages 1 and 2 gains 2
     * runs.
     */
    private void adjustRemainingRuns(int page, int loopCount) {
        for (Map.Entry<Integer, PageState> entry : pageStates.entrySet()) {
            if (entry.getKey() < page) {
                for (ActionSet action : entry.getValue().elementMap.values()) {
                    action.maxExecutions += (loopCount - 1); //add additional times to execute each page
                }
            }
        }
    }

    private void subscribeNetEvents() {
        netValidatedReceiver = new NetValidatedReceiver();
        EventBus.getInstance().subscribe(OMInternetValidatedEvent.class, netValidatedReceiver);
    }

    /**
     * Executes the next action set of the current page whose executions have not yet been exhausted.
     * @return true if an action set has been executed; false if no action sets can be executed
     */
    private boolean executeNextActionSet() {
        boolean success = false;

        for (Map.Entry<Integer, ActionSet> entry : currentPage.elementMap.entrySet()) {
            ActionSet action = entry.getValue();
            if (action.timesExecuted < action.maxExecutions) {
                // The first run of a set starts a new path, so counters on later pages are cleared
                // and those pages are explored again.
                if (action.timesExecuted == 0) {
                    resetLaterPages();
                }
                action.timesExecuted++;
                Logger2.i(getTag(), "Executing action set ", entry.getKey(),
                        ", Total times executed = ", action.timesExecuted, ", Actions = ", action.toString());
                success = true;
                // Only one set runs per call; the next page load picks the next one.
                executeProbeActions(action.actions);
                break;
            }
        }

        return success;
    }

    private void resetLaterPages() {
        for (Map.Entry<Integer, PageState> entry : pageStates.entrySet()) {
            if (entry.getKey() > currentPage.pageId) {
                for (ActionSet action : entry.getValue().elementMap.values()) {
                    action.timesExecuted = 0;
                }
            }
        }
    }

    /**
     * Resets the current page's actions and reloads the initial page. On the first page, AmIOn is retried instead.
     */
    private void restartProbe() {
        // Page 1 has nothing earlier to return to, so AmIOn is polled with id 2 instead.
        if (currentPage.pageId != 1) {
            for (ActionSet action : currentPage.elementMap.values()) {
                action.timesExecuted = 0;
            }

            Logger2.i(getTag(), "All actions reset. Loading initial page");
            loadPage(initialUrl);
        } else {
            delayedTestAmIOn(2);
        }
    }

    private void retryInitialLoad() {
        // At most 2 reloads of the initial URL. After that the probe is reported as failed.
        if (initialRetries < 2) {
                initialRetries++;
                loadPage(initialUrl);
        } else {
            Logger2.i(getTag(), "Max initial retries exceeded. Failing probe");
            performFailedActions(-1);
        }
    }

    private void unsubscribeNetEvents() {
        if (netValidatedReceiver != null) {
            EventBus.getInstance().unsubscribe(netValidatedReceiver);
        }
        // Cleared even when already null, so abort followed by destroy unsubscribes only once.
        netValidatedReceiver = null;        
    }

    @Override
    protected String getTag() {
        return "SMC.FHIS2ProbeActivity";
    }

    @Override
    protected void onAbortReceived() {
        unsubscribeNetEvents();
        super.onAbortReceived();
    }

    @Override
    public void onAmIOnComplete(ConnectionTester.ConnectionResult condition, int id) {
        if (id == 3) {
            Logger2.i(getTag(), "NET_VALIDATED AmIOn status = ", condition);
            if (condition == ConnectionTester.ConnectionResult.CONNECTED) {
                Logger2.i(getTag(), "Received NET_VALIDATED. Aborting probe");
                // Executed elements are cleared before reporting success with code 3.
                executedElements.clear();
                notifyActionsComplete(true, 3, getInfo());
            }
        } else {
            Logger2.i(getTag(), "AmIOn complete. Status = ", condition, " ID = ", id);
            if (condition == ConnectionTester.ConnectionResult.CONNECTED) { //connectivity test successful!
                performConnectedActions();
            }
            else if (id == 1) { //Probed after a page finished loading. Retrieve the page again
                retrieveHTML();
            } else if (id == 2) {
                // Retries at counts 0, 1 and 2, which means 3 retries after the first failed
                // check. The fourth failure reports -1, sent as 8.
                if (amIOnRetries <= 2) {
                    amIOnRetries++;
                    delayedTestAmIOn(2);
                } else {
                    Logger2.i(getTag(), "All actions executed. All AmIOn attempts failed. Probe unsuccessful");
                    performFailedActions(-1);
                }
            }
        }
    }

     // --------------------- BaseAuthActivity Methods ---------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Counters are reset per creation so retry limits apply to each probe run.
        initialRetries = 0;
        amIOnRetries = 0;
        // Subscribing before the first load lets a validation during loading end the probe early.
        subscribeNetEvents();

        Logger2.i(getTag(), "Loading initial page for the first time");
        loadPage(initialUrl);
    }

    @Override
    protected void onDestroy() {
        unsubscribeNetEvents();
        super.onDestroy();
    }

    @Override
    protected void performConnectedActions() {
        // 7 when at least one page was processed, 3 when online before any page.
        notifyActionsComplete(true, currentPage != null
                ? 7
                : 3, getInfo());
    }

    @Override
    protected void performFailedActions(int errorCode) {
        // -1 is the generic failure and is sent as 8. Other codes pass through unchanged.
        notifyActionsComplete(false, errorCode == -1
                ? 8 : errorCode, getInfo());
    }

    @Override
    protected void onJSScriptsFinished() {
    }

    @Override
    protected void onPageFinishLoading() {
        // The first load goes straight to HTML retrieval. Later loads check AmIOn first and fetch
        // HTML only if still offline.
        if (currentPage == null) {
            // No page processed yet; fetch the HTML of the loaded page
            retrieveHTML();
        } else {
            delayedTestAmIOn(1);
        }
    }

    @Override
    protected void processPage(String originalHTML) {
        // Locks the same map that is searched and changed below, so two pages are never processed
        // at once.
        synchronized (pageStates) { //Serialize page processing
            long stopTime;
            long startTime = System.currentTimeMillis();
            int pageFound = -1;

            if (currentPage != null ? comparePages(originalHTML, currentPage.url, currentPage.elements).matched : false) {
                // Page is another iteration of the last page loaded
                if (isActivityDead()) {
                    // Abort method if activity is killed
                    return;
                }
                Logger2.i(getTag(), "Page reloaded");

                // Remove the current page from the executed list so it can be entered again
                executedElements.remove(Integer.valueOf(currentPage.pageId));

                if (!executeNextActionSet()) {
                    // No action set left to run. Restart
                    restartProbe();
                }
            } else {
                if (currentPage != null) {
                    // Check if page matches any entry in the page map
                    for (Map.Entry<Integer, PageState> entry : pageStates.entrySet()) {
                        if (comparePages(originalHTML, entry.getValue().url, entry.getValue().elements).matched) {
                            pageFound = entry.getKey();
                            break;
                        }
                    }

                    if (pageFound == -1) {
                        // Page does not exist in page map. Increment page count
                        pageFound = currentPage.pageId + 1;
                        Logger2.i(getTag(), "New page found! Page number ", pageFound);
                    }
                } else {
                    // First page being loaded
                    pageFound = 1;
                }

                stopTime = System.currentTimeMillis();
                Logger2.d(getTag(), "processPage: Total time = " + (stopTime - startTime));

                if (isActivityDead()) {
                    // Abort method if activity is killed
                    return;
                }

                if (pageStates.containsKey(pageFound)) {
                    // Page previously seen, set as current
                    Logger2.i(getTag(), "Old page matched! Page = ", pageFound);
                    currentPage = pageStates.get(pageFound);

                    if (!executeNextActionSet()) {
                        // No action set left to run. Restart
                        restartProbe();
                    }

                } else {
                    // New page has to be added, elements need to be processed
                    List<HtmlElement> elements = new LinkedList<>(HtmlFormScanner.getInteractableElements(originalHTML));

                    currentPage = new PageState(pageFound, originalHTML);
                    currentPage.elements.addAll(elements);
                    //Add an entry for the current page to the main page table
                    pageStates.put(pageFound, currentPage);

                    List<ActionSet> elementsToExecute = ActionListBuilder.createActionList(elements);

                    // Earlier pages are adjusted before this page's sets are stored. Page 1 gains
                    // nothing, because no key is below 1.
                    if (elementsToExecute.size() > 0) {
                        // Earlier pages have to be run once more for every additional action set on this page
                        adjustRemainingRuns(pageFound, elementsToExecute.size());

                        for (int i = 0; i < elementsToExecute.size(); i++) {
                            currentPage.elementMap.put(i, elementsToExecute.get(i));
                        }

                        if (!executeNextActionSet()) {
                            // No action set left to run. Restart
                            restartProbe();
                        }
                    } else {
                        if (pageFound == 1) {
                            // Dropping page 1 makes the next load count as the first page again,
                            // so onPageFinishLoading retrieves HTML directly.
                            currentPage = null;
                            pageStates.remove(pageFound);
                            // A meta refresh will load another page by itself, so no reload is
                            // forced.
                            if (HtmlFormScanner.hasMetaRefresh(originalHTML)) {
                                Logger2.i(getTag(), "meta-refresh URL is present! Waiting..");
                            } else {
                                Logger2.i(getTag(), "Cannot find any elements to work with! Retrying..");
                                retryInitialLoad();
                            }
                        } else {
                            // No actions on this page. Restart
                            Logger2.i(getTag(), "Cannot find any actions on this page. Trying to reload original page");
                            restartProbe();
                        }
                    }
                }
            }
        }
    }
}

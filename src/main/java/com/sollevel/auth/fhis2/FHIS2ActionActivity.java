/*
 * Steps through web pages page by page. onCreate loads the initial URL, each finished load
 * retrieves the HTML, and processPage maps the URL to a page number and executes that page's first
 * unexecuted action. When no action remains, or a connection is reported, a result code is
 * broadcast as an FHIS2ActionsCompleteEvent together with getInfo(). getCurrentPageNumber updates
 * pageStates and currentPage while holding a lock on pageStates.
 */
package com.sollevel.auth.fhis2;

import android.os.Bundle;

import app.device.Logger2;
import app.core.events.EventBus;

import java.util.Map;

public class FHIS2ActionActivity extends BaseAuthActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger2.i(getTag(), "Loading initial page for the first time");
        loadPage(initialUrl);
    }

    @Override
    protected String getTag() {
        return "SMC.FHIS2ActionActivity";
    }

    @Override
    protected void performConnectedActions() {
        int result = 0;

        // Connected before any page was processed
        if (currentPage == null) {
            Logger2.i(getTag(), "Connected before executing actions!");
            result = 3;
        }
        else {
            Logger2.i(getTag(), String.format("Connection success with %s config", config.source.toString().toLowerCase()));
            result = (config.source == FHISConfig.ConfigSource.ID) ? 1 : 2;
        }
        broadcastActionsComplete(result);
    }

    private void broadcastActionsComplete(int result) {
        EventBus.getInstance().broadcast(new FHIS2Authenticator.FHIS2ActionsCompleteEvent(result, getInfo()));
    }

    @Override
    protected void performFailedActions(int result) {
        broadcastActionsComplete(result);
    }

    @Override
    protected void processPage(final String url) {
        int pageNumber = getCurrentPageNumber(url);
        FHISConfig.Actions action = findActionForPage(pageNumber);
        Logger2.i(getTag(), String.format("Action for page %d = %s", pageNumber, (action != null ? action.toString() : "")));

        if (action != null) {
            executeActions(action);
        } else {
            Logger2.i(getTag(), "No further actions left to be executed");
            int result;
            // Running out of actions reports 9 for an ID-sourced config and 10 otherwise.
            if (config.source == FHISConfig.ConfigSource.ID)
                result = 9;
            else
                result = 10;
            performFailedActions(result);
        }
    }

    protected int getCurrentPageNumber(final String url) {
        int pageNumber;
        synchronized (pageStates) {
            pageNumber = -1;

            // A known URL reuses the key of the first stored page whose URL comparePages matches.
            // An unknown URL takes currentPage.pageId + 1, and the very first page is 1.
            if (currentPage != null) {
                for (Map.Entry<Integer, PageState> entry : pageStates.entrySet()) {
                    boolean compareResult = comparePages(url, entry.getValue().url, null).matched;
                    if (compareResult) {
                        pageNumber = entry.getKey();
                        break;
                    }
                }
                if (pageNumber == -1)
                    pageNumber = currentPage.pageId + 1;
            } else
                pageNumber = 1;

            // Only a new number creates a PageState and moves currentPage. For example, with pages
            // 1 and 2 stored and page 2 current, revisiting page 1's URL returns 1 but leaves
            // currentPage at 2, so the next unknown URL becomes 3.
            if (!pageStates.containsKey(pageNumber)) {
                currentPage = new PageState(pageNumber, url);
                pageStates.put(pageNumber, currentPage);
            }
        }

        return pageNumber;
    }

    @Override
    protected void onJSScriptsFinished() {
        // empty implementation
    }

    @Override
    protected void onPageFinishLoading() {
        retrieveHTML();
    }

    private FHISConfig.Actions findActionForPage(int pageId) {
        FHISConfig.Actions result = null;
        // Returns the first action in config order that belongs to this page and is not yet marked
        // executed, or null if there is none.
        for (FHISConfig.Actions action : config.allActions) {
            if (action.pageNumber == pageId && !action.isActionExecuted) {
                result = action;
                break;
            }
        }
        return result;
    }
}

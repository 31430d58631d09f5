/*
 * Handles a PRP login web action. For a "lookup" action, the first page is matched against the
 * inherited regexes list and is not passed on to the parent class. Other pages go to the parent's
 * processing. Connection success, connection failure and status results are turned into codes or
 * events and sent through notifyActionsComplete or the shared EventBus. When the JS scripts
 * finish, the task is brought to the front. Every override is synchronized on the activity, so
 * these callbacks never run at the same time.
 */
package com.sollevel.auth.prp;

import app.core.events.EventBus;
import app.device.Logger2;

import com.sollevel.auth.fhis2.FHIS2ActionActivity;
import com.sollevel.auth.fhis2.ProbeInfo;

import java.util.regex.Pattern;

public class PRP1LoginActivity extends FHIS2ActionActivity {

    /**
     * Finds the regular expression which matches the lookup result and broadcasts it,
     * or null if no pattern matched
     * @param lookup the lookup page content
     */
    private void findMatchingLookup(String lookup) {
        // matchedRegex stays null when regexes is null or empty, or when no pattern matches, and
        // that null is still broadcast so listeners always get an answer.
        String matchedRegex = null;
        if (regexes != null && regexes.size() > 0) {
            // The first match wins, so the order of regexes decides which pattern is reported when
            // several match; find() succeeds on a match anywhere in the page, not only on the
            // whole page.
            for (String regex : regexes) {
                try {
                    if (Pattern.compile(regex)
                            .matcher(lookup).find()) {
                        matchedRegex = regex;
                        break;
                    }
                } catch (Exception e) {
                    Logger2.e(getTag(), e.getMessage());
                }
            }
        }

        EventBus.getInstance().broadcast(new PRP1Authenticator.LookupResultEvent(matchedRegex));
    }
    @Override
    protected synchronized void processPage(String page) {
        // A lookup action has only one page, so it is not advanced
        if (getCurrentPageNumber(page) == 1 && action.equals("lookup")) {
            // Here the page is only matched and the result broadcast; super.processPage is not
            // called for this page.
            findMatchingLookup(page);
        } else {
            super.processPage(page);
        }
    }

    @Override
    protected synchronized void performConnectedActions() {

        int errorCode;
        // Some actions have already been performed
        if (currentPage != null) {
            Logger2.i(getTag(), String.format("Connection success with %s config", config.source.toString().toLowerCase()));
            // Both branches report success; 28051 means currentPage was already set, and 28052
            // means the connection came while currentPage was still null.
            errorCode = 28051;
        } else {
            Logger2.i(getTag(), "Connected before executing actions!");
            errorCode = 28052;
        }


        notifyActionsComplete(true, errorCode, getInfo());
    }

    @Override
    protected synchronized void performFailedActions(int errorType) {
        Logger2.i(getTag(), "Received PRP failure");
        // Only 27012, 27013 and 27014 pass through unchanged; any other value, such as 27099, is
        // reported as 28001.
        switch (errorType) {
            case 27012:
                errorType = 27012;

                break;
            case 27013:
                errorType = 27013;
                break;
            case 27014:
                errorType = 27014;
                break;
            default:
                errorType = 28001;
        }
        notifyActionsComplete(false, errorType, getInfo());
    }

    @Override
    protected synchronized void onJSScriptsFinished() {
        Logger2.i(getTag(), "Action completion received from JS!");
        // Bring this activity to front
        moveTaskToFront();

        final PRP1Authenticator.WebviewDisplayEvent event = new PRP1Authenticator.WebviewDisplayEvent(1);

        EventBus.getInstance().broadcast(event);

    }

    @Override
    protected String getTag() {
        return "SMC.PRP1LoginActivity";
    }

    @Override
    protected synchronized void broadcastStatusEvent(boolean success, int errType, ProbeInfo pi) {
        try {
            // A failure while building or broadcasting the event is only logged, so it never
            // reaches the caller.
            final PRP1Authenticator.WebviewStatusEvent event = new PRP1Authenticator.WebviewStatusEvent(success, errType, pi);
            EventBus.getInstance().broadcast(event);
        } catch (Exception e) {
            Logger2.e(getTag(), e.getMessage());

        }
    }
}

/*
 * Classifies the HTML handed over by the JavaScript bridge, on a worker thread. A page containing
 * the configured response substring counts as connected. Other non-empty pages go to processPage,
 * unless they ask for JavaScript to be enabled; such pages and empty pages are re-read through
 * retrieveHTML, with the count kept in the activity's emptyPageRetries.
 */
package com.sollevel.auth.fhis2;

import app.core.AppStrings;
import app.device.Logger2;
import app.device.StringUtils;

class ParseHtmlTask implements Runnable {

    final BaseAuthActivity.JsBridge bridge;
    final String html;

    ParseHtmlTask(BaseAuthActivity.JsBridge bridge, String html) {
        this.bridge = bridge;
        this.html = html;
    }

    @Override
    public void run() {
        if (bridge.activity.isActivityDead()) {
            Logger2.e(bridge.activity.getTag(), "Activity dead!");
            return;
        }
        Logger2.i(bridge.activity.getTag(), "parseHtml: " + html);

        // A page containing the expected response substring means we are connected
        if (html != null && html.contains(bridge.activity.getApplicationContext().getString(AppStrings.response_sub_string))) {
            bridge.activity.performConnectedActions();
        } else {
            // Trace for a page asking to enable JavaScript: the counter goes from 0 to 1 and from
            // 1 to 2 with a re-read each time, and at 2 the page is processed anyway.
            if (!StringUtils.containsIgnoreCase(html, "enable javascript") || bridge.activity.emptyPageRetries > 1) {
                if (!StringUtils.isNullOrEmpty(html)) {
                    bridge.activity.emptyPageRetries = 0;
                    bridge.activity.processPage(html); // Continue with the regular process of running actions
                    return;
                }
                // An empty page follows the same count, so the third empty read fails the attempt
                // with reason 12.
                if (bridge.activity.emptyPageRetries > 1) {
                    Logger2.i(bridge.activity.getTag(), "Failing this auth attempt due to empty page. " +
                            "Cannot proceed with actions");
                    bridge.activity.performFailedActions(12); // Fail the attempt
                    return;
                }
            }
            bridge.activity.emptyPageRetries++;
            // retrieveHTML runs on this worker thread, so its 2 s wait does not block the UI
            // thread here.
            bridge.activity.retrieveHTML();
        }
    }
}

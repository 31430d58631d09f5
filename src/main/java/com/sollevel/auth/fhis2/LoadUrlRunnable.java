/*
 * Loads the stored URL into the owner activity's WebView when run; run it on the UI thread.
 */
package com.sollevel.auth.fhis2;

class LoadUrlRunnable implements Runnable {
    final BaseAuthActivity owner;
    final String url;

    LoadUrlRunnable(BaseAuthActivity owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void run() {
        owner.webView.loadUrl(url);
    }
}

/*
 * Runnable that tears down the captcha browser's web view and then closes the activity with a
 * stored result code; any exception is logged instead of thrown.
 */
package com.fendaTro.OpenMobile.Ui;

import android.view.ViewGroup;
import android.webkit.WebView;

import de.telekom.gca.R;

import sdk.core.util.Logger;

/**
 * Removes and destroys the browser web view, then finishes the activity with the given result.
 */
class BrowserFinisher implements Runnable{
    final CaptchaBrowserActivity activity;
    final int resultCode;

    BrowserFinisher(CaptchaBrowserActivity activity, int resultCode) {
        this.activity = activity;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        try {
            WebView wv =  (WebView) activity.findViewById(R.id.browser_webview);
            // The view is detached from its parent before destroy(); a view with no parent is left
            // undestroyed, but the result is still set and the activity finished.
            if (wv != null) {
                ViewGroup parent = (ViewGroup)wv.getParent();
                if (parent != null) {
                    parent.removeView(wv);
                    wv.destroy();
                }
            }
            activity.setResult(resultCode);
            activity.finish();
        } catch(IllegalStateException ex) {
            Logger.e("OM.BrowserActivity", "IllegalStateException:" + ex.getMessage());
        } catch(Exception ex2) {
            Logger.e("OM.BrowserActivity", "Exception: " + ex2.getMessage());
        }
    }
}

/*
 * Shows a captcha page in a WebView and closes it when the connection engine reports an outcome.
 * onCreate reads the captcha URL and SSID from the intent extras, configures and loads the page,
 * and registers a local receiver that cancels the page on a dismiss broadcast. The connection
 * status listener is registered in onResume and removed in onPause, so outcomes are only handled
 * while the page is in the foreground. Status codes become result codes through finishWithResult.
 * The time of the last finished page load is kept so captcha events can report how long the user
 * spent on the page.
 */
package com.fendaTro.OpenMobile.Ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.fendaTro.OpenMobile.connection.ConnectionUtil;
import com.sollevel.events.OMConnectionCaptchaEvent;

import app.autoconnect.BaseNetwork;
import app.autoconnect.ConnectionManager;
import app.autoconnect.ConnectionStatusEvent;
import app.wifi.core.autoconnect.IgnoredNetwork;
import app.autoconnect.WifiNetwork;
import app.wifi.core.DeviceCheckFactory;
import app.wifi.core.WifiOperationException;
import app.core.events.EventBus;
import sdk.core.util.Logger;
import app.device.StringUtils;

import de.telekom.gca.R;

public class CaptchaBrowserActivity extends BaseActivity
{
    private final static String TAG = "OM.BrowserActivity";

    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Stays false until the first onResume; every later resume counts as the captcha being shown
     * again.
     */
    private boolean firstCaptchaShown = false;
    private CaptchaStatusListener statusListener = new CaptchaStatusListener();
    private DismissReceiver dismissReceiver = new DismissReceiver();
    /**
     * Set from SystemClock.elapsedRealtime on every finished page load. While it is still 0,
     * broadcastCaptchaEvent reports the whole elapsed-realtime value as the duration.
     */
    private long pageFinishTime = 0;
    String ssid = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser_activity);

        webView = (WebView)findViewById(R.id.browser_webview);
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);
        setTitle(getString(R.string.entity_name));

        Bundle bundle = getIntent().getExtras();
        String captchaUrl = bundle.getString("com.fendaTro.OpenMobile.CAPTCHAURL");
        ssid = bundle.getString("com.fendaTro.OpenMobile.SSID");
        // A scale of 0 leaves the initial zoom to the WebView default. Together with overview mode
        // and wide viewport below, the page is fitted to the screen width.
        webView.setInitialScale(0);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebViewClient(new CaptchaWebViewClient());
        pageFinishTime = 0;
        webView.loadUrl(captchaUrl);
        // Registered here and unregistered in onDestroy, so a dismiss broadcast can close the page
        // for as long as the activity exists, even while it is paused.
        LocalBroadcastManager.getInstance(this).registerReceiver(dismissReceiver, new IntentFilter("com.renberen.DISMISS_CAPTCHA"));
    }

    @Override
    protected void onDestroy()
    {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dismissReceiver);
        super.onDestroy();
    }

    /**
     * The engine stopped waiting for the captcha (solved, failed or given up): the page closes.
     */
    private class DismissReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finishWithResult(RESULT_CANCELED);
        }
    }

    @Override
    protected void onPause()
    {
        ConnectionUtil.unregisterConnectionProgressListener(statusListener);
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        ConnectionUtil.registerConnectionProgressListener(statusListener);
        // Runs before the Wi-Fi check so the polling reset also happens on a resume that ends up
        // closing the page.
        handleCaptchaShown();

        boolean isWifiConnecting = ConnectionUtil.isWiFiConnecting();
        // With no Wi-Fi connection in progress there is nothing for the captcha to complete. The
        // web view is torn down and the page closes as cancelled.
        if (!isWifiConnecting) {
            WebView view = (WebView)findViewById(R.id.browser_webview);
            try{
                if (view != null) {
                    ViewGroup parent = (ViewGroup)view.getParent();
                    if (parent != null) {
                        parent.removeView(view);
                        view.destroy();
                    }
                }
                setResult(RESULT_CANCELED);
                finish();
            } catch (IllegalStateException e) {
                Logger.e(TAG, "IllegalStateException:" + e.getMessage());
            }

            catch (Exception e) {
                Logger.e(TAG, "Exception: " + e.getMessage());
            }
        }
        // super.onResume still runs even when finish was just called above.
        super.onResume();
    }

    private class CaptchaStatusListener implements ConnectionManager.ConnectionStatusListener {
        @Override
        public void onConnectionStatusChanged(int connectionState, int connectionStatusCode, BaseNetwork network,
                int connMode, int msgType, Object info) {
            // Events for ignored networks and for anything that is not a WifiNetwork (including
            // null) are dropped without effect.
            if((network != null) && (network instanceof IgnoredNetwork)) {
                return;
            }
            WifiNetwork wifiNetwork = null;
            if ((network != null) && (network instanceof WifiNetwork)) {
                wifiNetwork = (WifiNetwork)network;
            }

            if( wifiNetwork != null) {

                // Maps engine states to activity results: 111 gives RESULT_OK, 112 gives 2, 120
                // gives 3, 116 and 117 give 4, and 119 gives RESULT_CANCELED. State 118 is handled
                // separately below, and all other states leave the page open.
                switch(connectionState) {

                case 111:
                    finishWithResult(RESULT_OK);
                    break;

                case 117:
                    Logger.e(TAG, "closing the webview, errorcode: ", connectionState);
                    finishWithResult(4);
                    break;

                case 112:
                    Logger.e(TAG, "closing the webview, errorCode: ", connectionState);
                    finishWithResult(2);
                    break;

                case 118:
                    // The page only closes for access type "CG". The captchasuccess event is
                    // broadcast for every access type, even when the page stays open.
                    if (wifiNetwork.getAccessType().equals("CG")) {
                        Logger.e(TAG, "closing the webView");
                        finishWithResult(RESULT_CANCELED);
                    }
                    broadcastCaptchaEvent("captchasuccess", ssid);
                    break;

                case 119:
                    Logger.e(TAG, "closing the webview, as authentication failed");
                    finishWithResult(RESULT_CANCELED);
                    break;

                case 116:
                    // The timeout event is broadcast before closing, so its duration is measured
                    // while the page still exists.
                    broadcastCaptchaEvent("captchatimeout", ssid);
                    Logger.e(TAG, "closing the webview, errorcode: ", connectionState);
                    finishWithResult(4);
                    break;

                case 120:
                    Logger.e(TAG, "closing the webview, errorCode: ", connectionState);
                    finishWithResult(3);
                    break;

                default:
                }
            }
        }
    }

    /**
     * Indicates if the user is connecting to a captcha protected network
     *
     * @return true if the current connection status code is 115, false otherwise
     */
    private boolean isCaptchaRequired() {
        // Defaults to false, so a null status or a WifiOperationException lets the back key leave
        // without a prompt.
        boolean required = false;

        try {
            ConnectionStatusEvent status = DeviceCheckFactory.getConnectionManager().getConnectionState();

            if (status != null) {
                required = (status.getConnectionStatusCode() == 115);
            }
        }
        catch (WifiOperationException e) {
            Logger.e(TAG, e.getMessage());
        }

        return required;
    }

    private void handleCaptchaShown() {

        // The first call only sets the flag. For example, the first onResume marks the captcha as
        // shown, and a second onResume after returning to the page calls resetCaptchaPollingTime.
        if( false == firstCaptchaShown ) {
            firstCaptchaShown = true;
        } else {
            Logger.i(TAG, new Object[] { "Captcha shown to user, resetting poll time" });

            try {
                DeviceCheckFactory.getConnectionManager().resetCaptchaPollingTime();
            }
            catch (WifiOperationException e) {
                Logger.e(TAG, e.getMessage());
            }
        }
    }

    private void showCancelDialog() {
        // The Yes button is wired to OkClickListener2 and the No button to CancelClickListener,
        // each given this activity.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.captcha_cancel_message)
                .setPositiveButton(R.string.Yes, new OkClickListener2(this))
                .setNegativeButton(R.string.No, new CancelClickListener(this))
                .create();

        dialog.show();
    }

    @Override
    public void onBackPressed() {
        Logger.i(TAG, new Object[] { "onBackPressed" });

        // If the user is trying to go back and leave the captcha page
        // then prompt them with a dialog asking if they really mean to
        if( isCaptchaRequired() ) {
            showCancelDialog();
        } else {
            // Outside the captcha state, the default back behaviour applies, which finishes the
            // activity.
            super.onBackPressed();
        }
    }

    /**
     * runOnUiThread runs the finisher at once when already on the UI thread and otherwise posts it
     * there. This lets listener and receiver callbacks close the page from any thread.
     */
    void finishWithResult(int result) {
        runOnUiThread(new BrowserFinisher(this, result));
    }

    /* WebClient to capture various states*/
    public class CaptchaWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.i("OM.iPassWebViewClient", new Object[]{"Finished loading page" + url});
            super.onPageFinished(view, url);
            // Updated on every finished load, including redirects, so the measured time starts
            // from the most recent page.
            pageFinishTime = SystemClock.elapsedRealtime();
            try{
                // Hidden after the first finished page; later loads find it already gone.
                if (progressBar.isShown()) {
                    progressBar.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Logger.e("OM.iPassWebViewClient", "Exeption: " + e.getMessage());
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger.e("OM.iPassWebViewClient", "Error:"+errorCode + " " + description + "URL:" + failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every navigation in this same web view. Returning true tells the WebView the
            // app handled the URL itself.
            view.loadUrl(url);
            return true;
        }
    }

    final void broadcastCaptchaEvent(String notification, String ssid) {
        // Null or empty notifications send nothing. For example, a page finished at 10,000 ms and
        // an event at 25,000 ms give a bwTime of 15,000.
        if(!StringUtils.isNullOrEmpty(notification)) {
            long bwTime = SystemClock.elapsedRealtime() - pageFinishTime;
            OMConnectionCaptchaEvent cEvent = new OMConnectionCaptchaEvent(notification, ssid, bwTime);
            EventBus.getInstance().broadcast(cEvent);
        }
    }
}

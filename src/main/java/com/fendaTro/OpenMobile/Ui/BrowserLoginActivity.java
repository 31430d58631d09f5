/*
 * WebView login screen. onCreate configures the WebView, wipes its cache, history, databases and
 * cookies, then loads the "browser_url" extra or a fixed fallback address. After every page
 * finishes, a ConnectionTester probes internet access, and a CONNECTED result ends the screen with
 * RESULT_OK through BrowserLoginFinisher on the UI thread. While the screen is resumed, a
 * connection listener ends it with RESULT_CANCELED when connectivity drops. SSL errors raise a
 * dialog whose proceed and cancel listeners receive the SslErrorHandler.
 */
package com.fendaTro.OpenMobile.Ui;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.fendaTro.OpenMobile.connection.ConnectionUtil;

import app.core.connection.probe.ConnectionTester;
import sdk.core.util.Logger;
import app.device.StringUtils;
import app.autoconnect.BaseNetwork;
import app.autoconnect.ConnectionManager.ConnectionListener;

import de.telekom.gca.R;

/**
 * This is used to get the browser authentication. This will pass back success when it detects a
 * connection to the internet.
 */
public class BrowserLoginActivity extends BaseActivity implements ConnectionTester.ConnectionCallback
{
    WebView webView;
    private ProgressBar progressBar;
    /**
     * Network name shown in the SSL error message; it becomes null when the extras lack "network".
     */
    private String targetNetwork = "";

    private ConnectionAvailableHandler connectionListener;

    private void registerConnectionListener()
    {
        // Unregistering first ensures that repeated onResume calls leave only one listener
        // registered.
        unregisterConnectionListener();
        connectionListener = new ConnectionAvailableHandler();
        ConnectionUtil.registerConnectionAvailableListener(connectionListener);
    }

    private void notifyConnectionResult(final int resultCode)
    {
        // runOnUiThread lets BrowserLoginFinisher act on the activity whichever thread reports the
        // result.
        runOnUiThread(new BrowserLoginFinisher(this, resultCode));
    }

    private class ConnectionAvailableHandler implements ConnectionListener
    {
        @Override
        public void onConnection(boolean connected, BaseNetwork network)
        {
            // Only loss of connection is handled here; success is reported by the connection test
            // instead.
            if (!connected)
            {
                notifyConnectionResult(RESULT_CANCELED);
            }
        }
    }

    class IPassWebViewClient extends WebViewClient
    {
        final BrowserLoginActivity browserLoginActivity = BrowserLoginActivity.this;
        private AlertDialog sslErrorDialog;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Loading every URL in this same WebView keeps redirects inside the screen, so page
            // loads keep triggering the connection test.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);

            Logger.e("OM.iPassWebViewClient", "Error:" + errorCode + " " + description + "URL:" + failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error)
        {
            // At most one SSL dialog is shown at a time; errors that arrive while it is showing
            // open no second dialog.
            if (sslErrorDialog == null || !sslErrorDialog.isShowing())
            {
                SpannableString boldColorTitle =
                        new SpannableString(getString(R.string.ssl_error_message, getString(R.string.entity_name),
                                targetNetwork));

                sslErrorDialog =
                        new AlertDialog.Builder(BrowserLoginActivity.this)
                                .setTitle(getString(R.string.ssl_error_title))
                                .setPositiveButton(getString(R.string.proceed), new SslProceedListener(this, handler))
                                .setNegativeButton(getString(R.string.cancel), new SslCancelListener(this, handler))
                                .setIcon(android.R.drawable.ic_dialog_info).setMessage(boldColorTitle).create();
                sslErrorDialog.show();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // Runs after every finished page, redirects included, and creates a fresh tester each
            // time, so several tests may be in flight at once.
            testConnection();

            super.onPageFinished(view, url);
            if (progressBar.isShown())
            {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onPause()
    {
        unregisterConnectionListener();

        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        registerConnectionListener();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser_activity);
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);
        webView = (WebView)findViewById(R.id.browser_webview);
        // A scale of 0 leaves the initial zoom to the WebView default, together with the
        // overview-mode and wide-viewport settings below.
        webView.setInitialScale(0);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.setWebViewClient(new IPassWebViewClient());

        // Cleared before the first load, so the page starts with no cookies or cache from earlier
        // sessions.
        clearWebViewData(webView);

        Bundle extras = getIntent().getExtras();
        // With no extras at all, no page is loaded and no test starts.
        if (extras != null)
        {
            targetNetwork = extras.getString("network");
            String browserURL = extras.getString("browser_url");

            if (!StringUtils.isNullOrEmpty(browserURL))
            {
                webView.loadUrl(browserURL);
            }
            else
            {
                // Used when the "browser_url" extra is missing or empty.
                webView.loadUrl("http://sniff.gslb.i-pass.com/");
            }
        }
    }

    private void clearWebViewData(WebView webView)
    {
        webView.clearCache(true);
        webView.clearHistory();

        getApplicationContext().deleteDatabase("webview.db");
        getApplicationContext().deleteDatabase("webviewCache.db");

        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
    }

    @Override
    public void onTestAmIOnCallback(ConnectionTester.ConnectionResult connectionId, int testId)
    {
        // Any other result, and the test ID, are ignored; the screen stays open for further pages.
        if (connectionId == ConnectionTester.ConnectionResult.CONNECTED)
        {
            notifyConnectionResult(RESULT_OK);
        }
    }

    private void testConnection()
    {
        ConnectionTester connectionTester = new ConnectionTester();
        connectionTester.registerCallback(this);
        // Uses the application context so the test does not hold this activity. The test ID 1 is
        // not checked by the callback.
        connectionTester.testConnection(getApplicationContext(), 1);
    }

    private void unregisterConnectionListener()
    {
        if (connectionListener != null)
        {
            ConnectionUtil.unregisterConnectionAvailableListener(connectionListener);
            connectionListener = null;
        }
    }
}

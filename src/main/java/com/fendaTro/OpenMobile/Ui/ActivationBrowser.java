/*
 * Loads an activation web page in a WebView and turns the encrypted data the page returns into a
 * provisioning request. ActivationUrlTask builds a form-encoded POST body off the UI thread
 * (device data, public key, CNC token, Devicescape data, and optionally a code, token or referrer
 * token) and posts it to a URL. After each page loads, ActivationWebView injects script that hands
 * two hidden field values to ActivationJavaScriptInterface, which decrypts them and passes the
 * result to ProvisionManager. Activation starts from an ACTIVATION_URL extra, a referrer extra, or
 * a data URI read in onResume. When the app is not yet activated, an ActivationManager runs first
 * and reports back through ActivationHandler messages that lead to proceedActivation and
 * handleIntentData.
 */
package com.fendaTro.OpenMobile.Ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.fendaTro.OpenMobile.App;
import com.fendaTro.OpenMobile.Ui.dialog.ActivationDialogHelper;
import com.fendaTro.OpenMobile.Ui.dialog.MessageDialogFragment;
import com.fendaTro.OpenMobile.Ui.roboto.RobotoTextView;
import com.fendaTro.OpenMobile.activation.ActivationManager;
import com.fendaTro.OpenMobile.support.RootDetector;
import com.cytaren.proguard.NonObfuscateable;
import com.sollevel.cnc.jobs.DeviceActivateJob;
import com.sollevel.cnc.config.ServiceConfigManager;
import com.sollevel.cnc.storage.CncPrefs;
import com.sollevel.auth.devicescape.DsRegData;
import com.sollevel.auth.devicescape.DsRegistrar;
import com.sollevel.events.OMProvisionEvent;
import com.sollevel.jsonlog.logger.ActivationTransaction;

import app.policy.ActivationState;
import app.provision.ProvisionManager;
import app.provision.ProvisionManager.ProvisionState;
import app.provision.ProvisionManager.ProvisionStatus;
import app.wifi.manager.ConnectionManager;
import app.wifi.mds.MdsConnectionHelper;
import app.device.DeviceUtils;
import app.device.EncryptionUtil;
import app.device.StringUtils;

import de.telekom.gca.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Locale;

import org.apache.http.util.EncodingUtils;

/**
 * Loads the activation web page and processes the activation data it returns
 */
public class ActivationBrowser extends BaseActivity implements MessageDialogFragment.OkListener, NonObfuscateable {

    /**
     * Shared by the activity and its static nested classes for all ActivationTransaction logging.
     */
    private static final String TAG = "OM.ActivationBrowser";

    /**
     * Intent extra key read in onCreate; a non-empty value is used only when the
     * "browser_activation_referrer" flag is not set.
     */
    public static final String ACTIVATION_URL = "ACTIVATION_URL";

    ActivationDialogHelper dialogHelper;
    /**
     * Holds only the most recently started task; each new start replaces this reference, and
     * onDestroy cancels it only while it is running.
     */
    private ActivationUrlTask activationTask;

    private ProgressBar progressBar;
    private RobotoTextView statusText;
    private LinearLayout parentLayout;
    private WebView webView;
    /**
     * Set by processHTML when provisioning reports busy or in progress, so that the next onResume
     * polls the last provision status and decides between the loading dialog, finishing, or the
     * install error.
     */
    private boolean provisioningInProgress;
    /**
     * Becomes true once a code or token validation request starts in handleIntentData; onResume
     * then sets the title with a false flag and disables the home button.
     */
    private boolean validating;
    /**
     * Passed to loadActivationData together with the decrypted data: an empty string for the code
     * path, the URI token for the token path, or the stored referrer token set by
     * ActivationUrlTask.onPostExecute.
     */
    private String activationToken;
    /**
     * Created only in the referrer and URI flows when the app is not already activated;
     * proceedActivation(DeviceActivateJob) reads its referral flag and stored URI, and onDestroy
     * uninitializes it.
     */
    private ActivationManager activator;

    /**
     * Message codes (msg.what) dispatched by ActivationHandler: 1 shows the progress bar, 2 shows
     * the install error, 3 continues with the DeviceActivateJob carried in msg.obj.
     */
    public static final int HMSG_CNC_HELLO_IN_PROGRESS = 1;
    public static final int HMSG_CNC_ERROR = 2;
    public static final int HMSG_PROCEED_ACTIVATION = 3;
    private ActivationHandler mHandler;

    /**
     * Selects both the parameter name sent in the POST body ("code=" or "token=") and which
     * validation URL getUrl returns.
     */
    enum ValidationType {CODE, TOKEN}

    /**
     * Receives the activation data from the activation web page and hands it to the provision manager.
     */
    public class ActivationJavaScriptInterface implements NonObfuscateable {

        /**
         * Invoked by the script injected in onPageFinished with the page's activationData and
         * decryptKey values. The decryptKey is first decrypted with the device's private key to
         * get an AES key, and that key then decrypts the response. A null result from the AES
         * step, or any exception, leaves success false and shows the install error after the
         * streams are closed.
         */
        @JavascriptInterface
        public void processHTML(String response, String decryptKey) {
            ActivationTransaction.i(TAG,"processHTML: Processing HTML");
            boolean success = false;
            ByteArrayInputStream provisionFile = null;
            ByteArrayInputStream activateFile = null;
            try {
                ActivationTransaction.i(TAG, "response = " + response + ", decryptKey = " + decryptKey);
                //Let's decrypt the AES key using our private key
                byte[] key = EncryptionUtil.decryptAESKey(decryptKey, EncryptionUtil.getPrivateKey());
                String activationData = EncryptionUtil.decryptDataUsingAES(key, response);
                if (activationData == null) {
                    ActivationTransaction.e(TAG, "invalid data format");
                } else {
                    ActivationTransaction.v(TAG, "activationData length = " + activationData.length());
                    // Two separate streams over the same bytes, because loadActivationData takes
                    // the activation and provisioning input as separate arguments, and each stream
                    // needs its own read position.
                    activateFile = new ByteArrayInputStream(activationData.getBytes());
                    provisionFile = new ByteArrayInputStream(activationData.getBytes());
                    ProvisionStatus provStatus = ProvisionManager.getInstance(App.getContext()).loadActivationData(activateFile,
                            provisionFile, activationToken);
                    ActivationTransaction.i(TAG, "ProvisionStatus=", provStatus);
                    // Busy or in-progress marks provisioningInProgress so that onResume checks
                    // again later; statuses other than the four handled here show no dialog at
                    // this point.
                    if (provStatus == ProvisionStatus.STATUS_BUSY
                            || provStatus == ProvisionStatus.STATUS_PROVISION_IN_PROGRESS) {
                        provisioningInProgress = true;
                        dialogHelper.showLoadingProgress();
                    } else if (provStatus == ProvisionStatus.STATUS_INTERNAL_ERROR) {
                        dialogHelper.showInstallError();
                    } else if (provStatus == ProvisionStatus.STATUS_NOT_POSSIBLE) {
                        dialogHelper.showNoConnectionMessage(false);
                    }
                    // Set even for the error statuses above, because their dialog has already been
                    // shown and the generic failure path below must not show a second one.
                    success = true;
                }
            } catch (Exception e) {
                ActivationTransaction.i(TAG,"Exception: " + e.getMessage());
            } finally {
                close(activateFile);
                close(provisionFile);
            }
            if (!success) {
                ActivationTransaction.e(TAG, "failed to update");
                dialogHelper.showInstallError();
            }
            ActivationTransaction.i(TAG,"processHTML: Processing HTML Done", success);
        }

        /**
         * Accepts null for a stream that was never created; a failure on close is only logged.
         */
        private void close(InputStream is) {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    ActivationTransaction.e(TAG, "IOException: ", e.getMessage());
                }
            }
        }
    };

    @Override
    public void onClickOk() {
        finish();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts a new logging transaction for this screen; onDestroy resets the transaction id.
        ActivationTransaction.incrementCounter();

        setContentView(R.layout.activation_web_layout);

        setTitle(R.string.welex_text_get_started);
        parentLayout = (LinearLayout)findViewById(R.id.parent_layout);
        webView = (WebView) findViewById(R.id.activation_webview);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        statusText = (RobotoTextView) findViewById(R.id.activation_text);
        ActivationTransaction.i(TAG,"adding javascriptInterface to webView");

        // The name "HTMLOUT" must match window.HTMLOUT in the script built in
        // ActivationWebView.onPageFinished, or processHTML is never reached.
        webView.addJavascriptInterface(new ActivationJavaScriptInterface(), "HTMLOUT");
        // A scale of 0 leaves the initial zoom to the WebView; together with overview mode and the
        // wide viewport, the page fits the screen width.
        webView.setInitialScale(0);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Disabling the cache makes each POST fetch fresh activation data instead of a stored
        // response.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // These settings calls exist only from API 21, so older devices skip them.
        if (DeviceUtils.getAndroidSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            CookieManager.getInstance().acceptThirdPartyCookies(webView);
        }

        // avoid moving to Internet Browser
        webView.setWebViewClient(new ActivationWebView());

        // Applies only when the SDK equals API 16 exactly; on that version the WebView is drawn
        // with a software layer.
        if (DeviceUtils.getAndroidSdkVersion() == Build.VERSION_CODES.JELLY_BEAN) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Created before any start path runs, because the handler, processHTML and onResume all
        // show dialogs through it.
        dialogHelper = new ActivationDialogHelper(getSupportFragmentManager(), this);
        mHandler = new ActivationHandler(this);
        // The referrer flag takes priority over the URL. In the referrer case, an already
        // activated app posts straight to the dynamic token validation URL; otherwise an
        // ActivationManager runs first and reports through mHandler.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String url = bundle.getString(ACTIVATION_URL);
            boolean referrer = bundle.getBoolean("browser_activation_referrer");
            if (referrer) {
                if (isAlreadyActivated()) {
                    proceedActivation(true, null);
                } else {
                    activator = new ActivationManager(this);
                    activator.activateThroughReferrerCode(mHandler);
                }
            }
            else if (!StringUtils.isNullOrEmpty(url)) {
                // The spinner stays visible until onPageFinished hides it.
                progressBar.setVisibility(View.VISIBLE);
                // A plain URL start: not a referrer flow and no validation parameter, so only the
                // base parameters are posted.
                activationTask = new ActivationUrlTask(url, false, this);
                activationTask.execute();
            }
        }

    }

    /**
     * To handle CNC Hello callbacks
     */
    public static class ActivationHandler extends Handler {

        /**
         * A weak reference, so that a queued message does not keep a destroyed activity alive;
         * messages that arrive after the activity is collected are dropped.
         */
        private final WeakReference<ActivationBrowser> browserRef;

        private ActivationHandler(ActivationBrowser activationBrowser) {
            this.browserRef = new WeakReference<ActivationBrowser>(activationBrowser);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ActivationBrowser browser = browserRef.get();

            switch(msg.what) {
                case HMSG_CNC_HELLO_IN_PROGRESS:
                    if (browser != null) {
                        browser.setProgressBarVisible();
                    }
                    break;
                case HMSG_CNC_ERROR:
                    if (browser != null) {
                        browser.dialogHelper.showInstallError();
                    }
                    break;

                case HMSG_PROCEED_ACTIVATION:
                    if (browser != null) {
                        // msg.obj must hold a DeviceActivateJob; a null obj is ignored.
                        DeviceActivateJob deviceActivateJob = (DeviceActivateJob) msg.obj;
                        if (deviceActivateJob != null) {
                            browser.proceedActivation(deviceActivateJob);
                        }
                    }
                    break;
            }
        }
    }

    public class ActivationWebView extends WebViewClient implements NonObfuscateable {

        /**
         * Runs for each page that finishes loading in this WebView. If the page lacks either
         * element, getElementById returns null, reading .value throws in the script, and
         * processHTML is not called.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            String script;
            ActivationTransaction.i(TAG,"ActivationWebView: Enter onPageFinished");
            if (progressBar.isShown()) {
                progressBar.setVisibility(View.GONE);
            }
            // Injecting JS function after page finishing loading.
            script = "javascript:window.HTMLOUT.processHTML(document.getElementById('activationData').value,document.getElementById('decryptKey').value);";
            ActivationTransaction.i(TAG,"ActivationWebView: calling loadUrl");
            webView.loadUrl(script);
            ActivationTransaction.i(TAG,"ActivationWebView: Finished loadUrl. Exit onPageFinished");
        }
    }

    @Override
    public void onProvisionCallback(OMProvisionEvent event) {
        ProvisionState state = event.getOperationState();
        ProvisionManager.ProvisionResult result = event.getResult();
        ActivationTransaction.i(TAG,"state:", state,"result:", result);
        
        if(state == ProvisionState.PROVISION_COMPLETED) {
            switch(result) {
                case SUCCESS:
                        ActivationTransaction.i(TAG, "closing the browser");
                        finish();
                        super.launchNetworksActivity();
                        break;
                default:
                    dialogHelper.showInstallError();
                    break;
            }
        }

        super.onProvisionCallback(event);
    }

    @Override
    protected void onDestroy() {

        // Only a running task is cancelled. A cancelled AsyncTask does not get onPostExecute, and
        // onPostExecute also checks isCancelled before posting.
        if(null != activationTask && AsyncTask.Status.RUNNING == activationTask.getStatus()) {
            activationTask.cancel(true);
        }
        activationTask = null;
        super.onDestroy();
        try {
            // The WebView is detached from its parent layout before destroy(), and any exception
            // during teardown is only logged.
            if (webView != null) {
                if(parentLayout != null) {
                    parentLayout.removeView(webView);
                }

                webView.removeAllViews();
                webView.destroy();
            }
        } catch (Exception ex) {
            ActivationTransaction.e(TAG,"Exception: " + ex.getMessage());
        }
        // Ends the logging transaction started in onCreate.
        ActivationTransaction.resetTransactionId();

        if (activator != null) {
            activator.uninitialize();
        }
    }

    @Override
    protected void onResume() {
        pendingRedirect = false;
        super.onResume();
        // On a rooted device only the error alert is shown, and nothing else in onResume runs.
        if (RootDetector.isRootedDevice()) {
            String title = getString(R.string.rooted_device_found);
            String msg = getString(R.string.rooted_device_found_message);
            ActivationTransaction.i(TAG, "Rooted device found...Exiting");
            dialogHelper.showOkAlert(title, msg, false, MessageDialogFragment.MessageLevel.ERROR);
            return;
        }


        Intent i = getIntent();

        int appActivationState = ActivationState.getInstance(getApplicationContext()).getAppActivatedState();
        // Only state 2 counts as activated here, while isAlreadyActivated also accepts 3. With
        // state 3, a data URI is treated as a first activation but then skips ActivationManager.
        boolean alreadyActivated = appActivationState == 2;
        boolean reactivating = false;
        if (null != i) {
            ActivationTransaction.d(TAG, "reactivating " + i.toString());

            // A data URI starts activation only when no configuration or provisioning is in
            // progress, and only if the app is either not activated or reactivating with a new
            // token.
            Uri uri = i.getData();
            if (null != uri) {
                ProvisionStatus status = ProvisionManager.getInstance(getApplicationContext()).getLastProvisionStatus();
                String token = uri.getQueryParameter("token");
                // For example, with the app activated, no provisioning running, and token "abc"
                // different from the last successful token, reactivating is true. If the token is
                // the same or missing, reactivating is false and the activity closes below.
                reactivating = alreadyActivated && status != ProvisionStatus.STATUS_CONFIGURATION_IN_PROGRESS
                        && status != ProvisionStatus.STATUS_PROVISION_IN_PROGRESS && isValidToken(token);
                if((!alreadyActivated && status != ProvisionStatus.STATUS_CONFIGURATION_IN_PROGRESS
                      && status != ProvisionStatus.STATUS_PROVISION_IN_PROGRESS) || reactivating) {
                    //launch Start screen to read TNC.
                    if (needTermsAndConditionsAcceptance() && !reactivating) {
                        launchStartActivity();
                    } else  {
                        // Requires either a connection reported by ConnectionManager or an MDS
                        // connection; otherwise the WebView is hidden and a connection error text
                        // is shown instead.
                        if (ConnectionManager.getsInstance(getApplicationContext()).isConnected() ||
                                MdsConnectionHelper.isMdsConnected(getApplicationContext()) ){
                            if (isAlreadyActivated()) {
                                // An app already activated (state 2 or 3) goes straight to
                                // handleIntentData with no job, so the URLs come from
                                // ServiceConfigManager.
                                proceedActivation(false, uri);
                            }
                            else {
                                activator = new ActivationManager(this);
                                activator.activateThroughUriData(mHandler, uri);
                            }
                        } else {

                            webView.setVisibility(View.GONE);
                            progressBar.setVisibility(View.INVISIBLE);
                            statusText.setVisibility(View.VISIBLE);
                            statusText.setText(R.string.conn_error_msg);
                        }
                        // Clears the intent so a later onResume does not process the same URI
                        // again.
                        setIntent(null);
                    }
                }
            }
        }

        // An activated app that is not reactivating always closes here and opens the networks
        // screen, so any URI it received is dropped.
        if (alreadyActivated && !reactivating) {
            provisioningInProgress = false;
            ActivationTransaction.i(TAG, "closing the browser");
            finish();
            super.launchNetworksActivity();
        } else {
            // Runs when processHTML earlier reported busy: still in progress shows the loading
            // dialog, success finishes, and any other status is treated as a hard error.
            if (provisioningInProgress) {
                    ProvisionStatus status = ProvisionManager.getInstance(getApplicationContext())
                            .getLastProvisionStatus();

                    ActivationTransaction.i(TAG, "status:" + status);
                    if (status == ProvisionManager.ProvisionStatus.STATUS_CONFIGURATION_IN_PROGRESS
                            || status == ProvisionManager.ProvisionStatus.STATUS_PROVISION_IN_PROGRESS) {
                        dialogHelper.showLoadingProgress();
                    } else if(status == ProvisionStatus.STATUS_PROVISION_SUCCESSFUL) {
                        provisioningInProgress = false;
                        finish();
                    } else {
                        //hard error while configuration
                        provisioningInProgress = false;
                        dialogHelper.showInstallError();
                    }
                }
            }

            if(validating) {
                super.setTitle(R.string.welex_text_get_started, false);
                super.setHomeButtonEnabled(false);
            }
    }

    /**
     * Returns true only for a non-empty token that differs from the last successful activation
     * token; for example, null, "" or a repeat of the last token all give false.
     */
    private boolean isValidToken(String token) {
        boolean isValid;
        String lastEncounteredToken = ActivationState.getInstance(getApplicationContext()).getLastSuccessfulActivationToken();
        isValid = (StringUtils.isNullOrEmpty(token) || token.equals(lastEncounteredToken)) ? false: true;
        ActivationTransaction.i(TAG, "Activation token is : "+((isValid)?"Valid":"Old/Empty"));
        return isValid;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Brings the start screen to the front and asks it to return to the previous screen afterwards
     */
    private void launchStartActivity() {
        // REORDER_TO_FRONT brings an existing StartActivity forward instead of stacking a new one.
        Intent intent = new Intent(this, StartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("RETURN_TO_PREV_ACTIVITY", true);
        startActivity(intent);
    }

    /**
     * Terms acceptance is required exactly when App.isFirstLaunch() returns true.
     */
    private boolean needTermsAndConditionsAcceptance() {
        return App.isFirstLaunch();
    }


    /**
     * Builds the POST body in doInBackground and posts it to url from onPostExecute on the UI
     * thread. The class is static and holds the activity only weakly, so a destroyed activity
     * leads to an empty body or to no post at all.
     */
    private static class ActivationUrlTask extends AsyncTask<Void, String, String> {

        private String token;
        private final String url;

        //this is set only for referrer flow
        private boolean referrerFlow = false;

        private ValidationType validationType;

        private final WeakReference<ActivationBrowser> browserRef;

        /**
         * Used for code or token validation: doInBackground appends "code=" or "token=" with this
         * value.
         */
        public ActivationUrlTask(String url, ValidationType type, String token,
                                 ActivationBrowser activationBrowser) {
            this.url = url;
            this.validationType = type;
            this.token = token;
            this.browserRef = new WeakReference<ActivationBrowser>(activationBrowser);
        }

        /**
         * Used for plain URL and referrer starts; when isReferrerFlow is true, onPostExecute
         * appends the stored referrer token.
         */
        public ActivationUrlTask(String url, boolean isReferrerFlow, ActivationBrowser activationBrowser) {
            this.url = url;
            this.referrerFlow = isReferrerFlow;
            this.browserRef = new WeakReference<ActivationBrowser>(activationBrowser);
        }

        /**
         * URL-encodes the value and prefixes the parameter name; for example, TOKEN with "a b&c"
         * gives "token=a+b%26c". A null token or a type other than the two listed gives null, and
         * the caller then appends nothing.
         */
        private static String buildValidationParam(ValidationType type, String token) {

            String tokenString = null;
            if (null == token) {
                ActivationTransaction.e(TAG, "null param value");
                return null;
            }

            try {
                tokenString = URLEncoder.encode(token, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                ActivationTransaction.e(TAG, "UnsupportedEncodingException:", ex.getMessage());
            }

            if (type == ValidationType.CODE) {
                return "code=" + tokenString;
            } else if (type == ValidationType.TOKEN) {
                return "token=" + tokenString;
            }
            ActivationTransaction.e(TAG, "invalid mType");
            return null;
        }

        /**
         * Appends the referrer token as a URL-encoded "&token=" pair after all the other
         * parameters.
         */
        private String appendReferrerToken(final String activationParams, String token) throws UnsupportedEncodingException {
            return activationParams + "&token=" + URLEncoder.encode(token, "UTF-8");
        }

        /**
         * URL-encodes each value and joins them as key=value pairs in a fixed order, then appends
         * the Devicescape fields unencoded via addDSData.
         */
        private static String buildActivationParams(String lang, String targetPlatform, String targetClass, String productName,
                String productVersion, String publicKey, String guid, String manufacturer, String modelId, String configurationVersion) throws UnsupportedEncodingException {

            StringBuffer activationStrBuff = new StringBuffer();
            ActivationTransaction.i(TAG, "locale: " + lang);
            lang = URLEncoder.encode(lang, "UTF-8");
            targetPlatform = URLEncoder.encode(targetPlatform, "UTF-8");
            targetClass = URLEncoder.encode(targetClass, "UTF-8");
            productName = URLEncoder.encode(productName, "UTF-8");
            productVersion = URLEncoder.encode(productVersion, "UTF-8");
            manufacturer = URLEncoder.encode(manufacturer, "UTF-8");
            modelId = URLEncoder.encode(modelId, "UTF-8");
            String cncToken = CncPrefs.getInstance(App.getContext()).getCncToken();
            if (cncToken != null) {
                cncToken = URLEncoder.encode(cncToken, "UTF-8");
            }

            // Without a stored public key, a new key set is generated so the server has a key for
            // this device; processHTML later decrypts the returned AES key with
            // EncryptionUtil.getPrivateKey().
            if(StringUtils.isNullOrEmpty(publicKey)) {
                // Let's generate a new set of keys
                EncryptionUtil.init();
                publicKey = EncryptionUtil.getPublicKey();
            }
            publicKey = URLEncoder.encode(publicKey, "UTF-8");

            guid = URLEncoder.encode(guid, "UTF-8");

            configurationVersion = URLEncoder.encode(configurationVersion, "UTF-8");

            // The result looks like "lang=en_US&targetplatform=Android&targetclass=…&cncToken=…",
            // followed by the dsReg fields.
            activationStrBuff.append("lang=").append(lang).append("&targetplatform=").append(targetPlatform).append("&targetclass=").append(targetClass)
                    .append("&productname=").append(productName).append("&productversion=").append(productVersion)
                    .append("&key=").append(publicKey).append("&guid=").append(guid)
                    .append("&manufacturer=").append(manufacturer).append("&modelId=").append(modelId)
                    .append("&cv=").append(configurationVersion).append("&cncToken=").append(cncToken);

            addDSData(activationStrBuff);
            return activationStrBuff.toString();
        }

        @Override
        protected String doInBackground(Void... params) {
            String activationParams = "";
            if (null != browserRef.get()) {

                Activity activity = browserRef.get();
                Context context = null;
                if(null != activity) {
                    context = activity.getApplicationContext();
                }
                if (null != context) {
                    String targetClass = context.getString(R.string.target_class);
                    String productName = context.getString(R.string.entity_name);
                    String productVersion = context.getString(R.string.ipass_internal_version_number);
                    String configurationVersion = context.getString(R.string.ipass_configuration_version);
                    // For example "en_US"; URL encoding leaves the underscore unchanged.
                    String lang = Locale.getDefault().toString();
                    String guid = DeviceUtils.getSecuredDeviceId(context);
                    String targetPlatform = "Android";
                    // Manufacturer and model are XML-escaped first and then URL-encoded again in
                    // buildActivationParams.
                    String manufacturer = StringUtils.XmlEscape(Build.MANUFACTURER);
                    String modelId = StringUtils.XmlEscape(Build.MODEL);
                    ActivationTransaction.i(TAG, "manufacturer:", manufacturer, "model:", modelId);

                    String publicKey = EncryptionUtil.getPublicKey();
                    try {
                        activationParams = buildActivationParams(lang, targetPlatform, targetClass, productName, productVersion, publicKey,
                                guid, manufacturer, modelId, configurationVersion);
                    } catch (UnsupportedEncodingException ex) {
                        ActivationTransaction.e(TAG, "UnsupportedEncodingException: " + ex.getMessage());
                    }

                    // Only the validation constructor sets both fields, so the code or token pair
                    // always comes after the Devicescape fields.
                    if (null != validationType && null != token) {
                        String validationParam = buildValidationParam(validationType, token);
                        if (!StringUtils.isNullOrEmpty(validationParam)) {
                            activationParams = activationParams.concat("&").concat(validationParam);
                        }
                    }
                }
            }

            return activationParams;
        }

        @Override
        protected void onPostExecute(String activationParams) {
            if (!isCancelled()) {

                if(browserRef.get() == null) {
                    return;
                }

                ActivationBrowser activationBrowser = browserRef.get();
                if(referrerFlow) {
                    String activationToken = ActivationState.getInstance(activationBrowser.getApplicationContext())
                            .getReferrerToken();
                    try {
                        activationParams = appendReferrerToken(activationParams, activationToken);
                    } catch (UnsupportedEncodingException e) {
                        ActivationTransaction.e(TAG, e.getMessage());
                    }
                    activationBrowser.activationToken = activationToken;
                }
                byte[] postData = EncodingUtils.getBytes(activationParams, "UTF-8");
                if (activationBrowser != null && activationBrowser.webView != null) {
                    activationBrowser.webView.postUrl(url, postData);
                }
            }
        }
    }

    /**
     * Continues the activation with the validation URLs of the given job
     */
    private void proceedActivation(DeviceActivateJob deviceActivateJob) {
        boolean isReferralAvailable = activator.isIsReferral();
        if (isReferralAvailable) {
            String url = deviceActivateJob.getDynamicTokenValidationUrl();
            activationTask = new ActivationUrlTask(url, true, this);
            activationTask.execute();
        }
        else if (activator.getUriData() != null) {
            handleIntentData(activator.getUriData(), deviceActivateJob);
        }
    }

    /**
     * Path for an app that is already activated: no job exists, so the referral URL and the URLs
     * chosen later come from ServiceConfigManager.
     */
    private void proceedActivation(boolean isReferral, Uri data) {
        if(isReferral) {
            String dynamicTokenValidationUrl = ServiceConfigManager.getInstance(getApplicationContext()).getDynamicTokenValidationUrl();
            activationTask = new ActivationUrlTask(dynamicTokenValidationUrl, true, this);
            activationTask.execute();
        }
        else if(data != null) {
            handleIntentData(data, null);
        }
    }

    //this method is only For data scheme
    private void handleIntentData(Uri uri, DeviceActivateJob deviceActivateJob) {
        // The scheme must equal R.string.scheme_data, ignoring case. When both code and token are
        // present, code wins; for example, "?code=1&token=2" is validated as CODE, and
        // activationToken stays "".
        String scheme = StringUtils.null2Empty(uri.getScheme());
        activationToken = "";
        String url;
        ValidationType validationType;
        if (scheme.equalsIgnoreCase(getString(R.string.scheme_data))) {
            String code = uri.getQueryParameter("code");
            String token = uri.getQueryParameter("token");
            if (!StringUtils.isNullOrEmpty(code)) {
                validationType = ValidationType.CODE;
                url = getUrl(validationType, deviceActivateJob);
                validating = true;
                setProgressBarVisible();
                activationTask = new ActivationUrlTask(url, validationType, code, this);
                activationTask.execute();
            }
            else if (!StringUtils.isNullOrEmpty(token)) {
                validationType = ValidationType.TOKEN;
                url = getUrl(validationType, deviceActivateJob);
                validating = true;
                activationToken = token;
                setProgressBarVisible();
                activationTask = new ActivationUrlTask(url, validationType, token, this);
                activationTask.execute();
            }
            else {
                // A URI with neither code nor token opens the networks screen and closes this
                // activity.
                super.launchNetworksActivity();
                finish();
                ActivationTransaction.e(TAG, "Empty or null activation code/token");
            }
        }
        else {
            ActivationTransaction.e(TAG, "Invalid URI scheme: ", scheme);
        }
    }

    private boolean isAlreadyActivated() {
        // Both state 2 and state 3 count as activated here, unlike the check in onResume, which
        // accepts only 2.
        int appActivationState = ActivationState.getInstance(getApplicationContext()).getAppActivatedState();
        return (appActivationState == 2 || appActivationState == 3);
    }



    /**
     * We always consider CNC prov config URLs as preferred over all other URLs
     */
    private String getUrl(ValidationType type, DeviceActivateJob deviceActivateJob) {
        String url = null;
        switch(type) {
            case TOKEN:
                if(deviceActivateJob != null) {
                    url = deviceActivateJob.getDynamicTokenValidationUrl();
                }
                else {
                    ServiceConfigManager scm = ServiceConfigManager.getInstance(getApplicationContext());
                    url = scm.getDynamicTokenValidationUrl();
                }
                break;
            case CODE:
                if(deviceActivateJob != null) {
                    url = deviceActivateJob.getDynamicCodeValidationUrl();
                }
                else {
                    ServiceConfigManager scm = ServiceConfigManager.getInstance(getApplicationContext());
                    url = scm.getDynamicCodeValidationUrl();
                }
                break;
        }
        return url;
    }

    /**
     * sets the visibility of the loading progress bar on this activation browser
     */
    private void setProgressBarVisible() {
        // Does nothing if the progress bar is absent or already visible.
        if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that the onResume which follows reads its data URI instead of
        // the old one.
        setIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(null != webView) {
            // Saves the WebView's back/forward state into the same bundle as the activity state.
            webView.saveState(outState);
        }
    }

    /**
     * Adds the Devicescape registration data to the activation data sent to the server:
     *               Registration type
     *               UUID
     *               Signature
     *               Country code (may be null)
     *               Encrypted key
     *               If an encrypted key is not available, the non-encrypted key will be used.
     */
    private static void addDSData(StringBuffer sb) {
        // Values are appended without URL encoding, and exactly one of dsRegKey or dsRegEncKey is
        // sent, the encrypted key being preferred. Exceptions are logged and leave whatever had
        // already been appended in the body.
        try {
            DsRegistrar dsManager = new DsRegistrar(App.getContext());
            ActivationTransaction.d(TAG, "Getting DSReg data start...");
            DsRegData dsRegData = dsManager.getDSRegData("", "");
            ActivationTransaction.d(TAG, "DSReg data End...");

            if (dsRegData != null) {
                sb.append("&dsRegType=").append(dsRegData.type);
                sb.append("&dsRegUuid=").append(dsRegData.uuid);
                sb.append("&dsRegSig=").append(dsRegData.signature);
                sb.append("&dsRegCountryCode=").append(dsRegData.countryCode);
                if (StringUtils.isNullOrEmpty(dsRegData.encKey)) {
                    // Use non encrypted key
                    sb.append("&dsRegKey=").append(dsRegData.key);
                } else {
                    sb.append("&dsRegEncKey=").append(dsRegData.encKey);
                }
            } else {
                ActivationTransaction.e(TAG, "DS Registration data is null, registration cannot proceed!!!");
            }
        } catch (Exception ex) {
            ActivationTransaction.e(TAG, "addDSData: ", ex.getMessage());
        }
    }

}

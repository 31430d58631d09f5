package app.core.connection.probe;

import android.content.Context;

import app.core.AppStrings;
import app.policy.DirectoryManager;
import app.device.AppConstants;
import app.device.Logger2;
import app.http.HttpRequestSender;

import net.ralmero.HttpClientFactory;

/**
 * The am-I-on test: fetches the configured am-I-on URL and reports CONNECTED when the answer is a
 * 200 whose body holds the expected text (the string response_sub_string), NOT_CONNECTED for
 * anything else, such as a captive portal's redirect or login page. The test runs on its own
 * thread and the registered callback is called on that thread, with the id the caller gave.
 */
public class ConnectionTester {

    private static final String TAG = "SMC.ConnectionTester";

    public enum ConnectionResult {
        CONNECTED,
        NOT_CONNECTED
    }

    public interface ConnectionCallback {
        void onTestAmIOnCallback(ConnectionResult result, int id);
    }

    private ConnectionCallback callback;

    public void registerCallback(ConnectionCallback callback) {
        this.callback = callback;
    }

    public void unregistercallback() {
        this.callback = null;
    }

    /**
     * Tests with a 10 second timeout, without following redirects.
     */
    public void testConnection(Context context, int id) {
        testConnection(context, id, 10, false);
    }

    public void testConnection(final Context context, final int id, final int timeoutSecs,
                               final boolean followRedirects) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ConnectionResult result = runTest(context, timeoutSecs, followRedirects);
                Logger2.i(TAG, "am-I-on test ", id, ": ", result);
                ConnectionCallback cb = callback;
                if (cb != null) {
                    cb.onTestAmIOnCallback(result, id);
                }
            }
        }, TAG).start();
    }

    private ConnectionResult runTest(Context context, int timeoutSecs, boolean followRedirects) {
        try {
            String url = DirectoryManager.getInstance(context).getAmIOnUrl();
            String expected = context.getString(AppStrings.response_sub_string);
            HttpRequestSender sender = new HttpClientFactory().getApacheInstance(AppConstants.USER_AGENT);
            sender.setAllowHtmlRedirect(followRedirects);
            sender.setFollowHttpRedirects(followRedirects);
            sender.sendHttpRequest(url, 0, (String) null, true, timeoutSecs);
            String body = sender.getResponseData();
            if (sender.getStatusCode() == 200 && body != null && expected != null && body.contains(expected)) {
                return ConnectionResult.CONNECTED;
            }
        } catch (Exception e) {
            Logger2.e(TAG, "am-I-on test failed: ", e.getMessage());
        }
        return ConnectionResult.NOT_CONNECTED;
    }
}

package app.core.connection.probe;

import android.content.Context;

import app.core.AppStrings;
import app.policy.DirectoryManager;
import app.policy.EngineConfigParser;
import app.device.AmIOnEntry;
import app.device.AppConstants;
import app.device.Logger2;
import app.http.HttpRequestSender;

import net.ralmero.HttpClientFactory;

import java.io.InputStream;
import java.util.List;

/**
 * The am-I-on test: fetches the configured am-I-on URL (the shipped profile's while the installed
 * configuration names none) and reports CONNECTED when the answer is a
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
            if (url == null) {
                // nothing installed names one (a first launch): the profile the app ships does
                url = shippedAmIOnUrl(context);
            }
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

    /**
     * The URL of the first am-I-on probe of the engine configuration in the app's own profile
     * bundle (assets "profile/Engine.xml"), null without one.
     */
    private static String shippedAmIOnUrl(Context context) throws Exception {
        EngineConfigParser engine = new EngineConfigParser();
        InputStream in = context.getAssets().open("profile/Engine.xml");
        try {
            engine.readXML(in);
        } finally {
            in.close();
        }
        List<AmIOnEntry> list = engine.getAmIOnList();
        return list.isEmpty() ? null : list.get(0).getUrl();
    }
}

package app.tracking;

import android.content.Context;

import app.device.Logger2;
import app.device.NamedThread;
import app.device.StringUtils;

import com.sollevel.cnc.config.ServiceConfigManager;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The activation confirmation that tells the provisioning server how an activation ended. Its
 * attributes go out as one JSON object, with the activation source, to the activation
 * confirmation URL of the service configuration. Nothing is sent while that URL is unknown.
 */
public class ActivationRecord {
    private static final String TAG = "SMC.ActivationRecord";

    public enum ActivationSource {
        Code, API, Wizard, Generic
    }

    private final JSONObject attributes = new JSONObject();

    public void setAttribute(String name, String value) {
        try {
            attributes.put(name, value == null ? "" : value);
        } catch (Exception e) {
            Logger2.e(TAG, e.getMessage());
        }
    }

    public void sendActivationConfirmRecord(Context context, ActivationSource source) {
        final String url = ServiceConfigManager.getInstance(context).getActivationConfirmationUrl();
        if (StringUtils.isNullOrEmpty(url)) {
            Logger2.i(TAG, "no activation confirmation url, record not sent");
            return;
        }
        setAttribute("source", source != null ? source.toString() : "");
        final String body = attributes.toString();
        new NamedThread(new Runnable() {
            @Override
            public void run() {
                post(url, body);
            }
        }, "SMC.ActivationConfirm").start();
    }

    private static void post(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            Logger2.i(TAG, "activation confirmation sent, response " + connection.getResponseCode());
        } catch (Exception e) {
            Logger2.e(TAG, "activation confirmation failed: " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

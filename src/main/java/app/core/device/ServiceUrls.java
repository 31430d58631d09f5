package app.core.device;

import app.wifi.core.DeviceCheckFactory;
import app.wifi.core.WifiOperationException;

import com.sollevel.cnc.config.ServiceConfigManager;

/**
 * The URLs of the provider's services that code without a Context of its own needs, read from the
 * service configuration of the app's context.
 */
public class ServiceUrls {

    private ServiceUrls() {
    }

    /**
     * Where the push registration id is reported; empty when the service configuration names none,
     * null before the app has initialized.
     */
    public static String getGcmRegistrationUrl() {
        try {
            return ServiceConfigManager.getInstance(DeviceCheckFactory.getApplicationContext()).getPushRegistrationUrl();
        } catch (WifiOperationException e) {
            return null;
        }
    }
}

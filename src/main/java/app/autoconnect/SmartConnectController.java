package app.autoconnect;

import android.content.Context;

import app.device.Logger2;

/**
 * Holds the smart-connect state of the engine: whether the connection controller it was created
 * for is suspended together with the app.
 */
public class SmartConnectController {

    private static SmartConnectController instance;

    private final Context context;
    private final WifiController controller;
    private boolean suspended = false;

    private SmartConnectController(Context context, WifiController controller) {
        this.context = context;
        this.controller = controller;
    }

    public static synchronized SmartConnectController getInstance(Context context, WifiController controller) {
        if (instance == null) {
            instance = new SmartConnectController(context, controller);
        }
        return instance;
    }

    public synchronized void onSuspendState() {
        suspended = true;
        Logger2.i("SMCSmartConnectController", "suspended");
    }

    public synchronized void onResumeState() {
        suspended = false;
        Logger2.i("SMCSmartConnectController", "resumed");
    }
}

package app.tracking.services;

import android.content.Context;
import android.content.Intent;

import app.device.Logger2;

import com.sollevel.demeter.DemeterManager;
import com.sollevel.service.KeepAliveService;

/**
 * Stops what keeps the client running in the background once it is deactivated: the keep-alive
 * service and the pending Demeter heartbeat.
 */
public class ServiceLifecycle {
    private static ServiceLifecycle instance;
    private final Context context;

    private ServiceLifecycle(Context context) {
        this.context = context;
    }

    public static synchronized ServiceLifecycle getInstance(Context context) {
        if (instance == null) {
            instance = new ServiceLifecycle(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public void uninitialize() {
        Logger2.i("SMC.ServiceLifecycle", "stopping background services");
        context.stopService(new Intent(context, KeepAliveService.class));
        DemeterManager demeterManager = DemeterManager.getInstance(context);
        if (demeterManager != null) {
            demeterManager.cancelHeartBeatJob();
        }
    }
}

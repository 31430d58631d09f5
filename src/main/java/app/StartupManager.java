package app;

import android.content.Context;
import android.content.Intent;

import app.core.util.BatteryMonitor;
import app.core.util.ConnectivityMonitor;
import app.device.Logger2;
import app.themis.ThemisEcdhKeyExchanger;
import app.themis.db.ProbeStore;
import app.themis.probe.ThemisProbeManager;
import app.usage.UsageTracker;

import com.fendaTro.OpenMobile.App;
import com.fendaTro.OpenMobile.Initializable;
import com.sollevel.aid.AidRecordManager;
import com.sollevel.cnc.CncMediator;
import com.sollevel.cnc.config.ServiceConfigManager;
import com.sollevel.demeter.DemeterManager;
import com.sollevel.entitlements.EntitlementEngine;
import com.sollevel.jsonlog.JsonLogManager;
import com.sollevel.service.KeepAliveService;

import core.client.connection.ConnectionStats;

/**
 * Starts the app's background parts when the application is created: the battery monitor, the
 * connection times, the log collection, the remote jobs, the service configuration, the records, the entitlements,
 * the Themis key exchange and probes, the keep-alive service, the usage tracking (with the recent
 * connections) and the device's connectivity.
 */
public class StartupManager implements Initializable {

    public void initialize() {
        Context context = App.getContext();
        BatteryMonitor.start(context);
        ConnectionStats.getInstance(context);
        new JsonLogManager(context);
        // false: the app starts it, so the first hello waits for the first launch
        CncMediator.getInstance(context).initialize(false);
        ServiceConfigManager.getInstance(context);
        // null while Demeter is disabled, as is the AID record manager below
        DemeterManager demeterManager = DemeterManager.getInstance(context);
        if (demeterManager != null) {
            demeterManager.initialize(false);
        }
        EntitlementEngine.getInstance(context).initialize();
        AidRecordManager aidRecordManager = AidRecordManager.getInstance(context);
        if (aidRecordManager != null) {
            aidRecordManager.initialize();
        }
        // the key exchange follows the connectivity and the provisioning, so that the key is there
        // before the first status request is signed
        ThemisEcdhKeyExchanger.getInstance(context);
        new ThemisProbeManager(context, new ProbeStore(context));
        // its alarm starts it again; ServiceLifecycle stops it on deactivation. From Android 8 on,
        // the OS refuses the start while the app is in the background (a process started for a
        // broadcast); the process then runs without it.
        try {
            context.startService(new Intent(context, KeepAliveService.class));
        } catch (IllegalStateException e) {
            Logger2.i("SMC.StartupManager", "keep-alive service not started in the background");
        }
        // counts usage and records connections from now on, not from the first visit to Usage
        UsageTracker.getInstance(context);
        // last, so that the parts started above hear the connectivity it reports at once
        ConnectivityMonitor.start(context);
    }
}

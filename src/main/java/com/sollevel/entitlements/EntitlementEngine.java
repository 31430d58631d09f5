/*
 * Singleton that decides which authentication methods the current network pack allows, and that
 * reacts to remote jobs and Wi-Fi scans. Each method maps to a named tier whose bitmask is ANDed
 * with the value held by EntitlementOperations. An entitlement-apply job sets that value, an
 * entitlement-update job starts a download, and a non-empty scan result triggers a refresh.
 * initialize must be called for the listeners to receive events.
 */
package com.sollevel.entitlements;

import android.content.Context;

import app.core.events.EventBus;
import app.core.model.AccessType;
import app.core.model.JobState;
import app.core.subscriber.EventSubscriber;
import app.device.Logger2;
import app.device.StringUtils;

import com.sollevel.cnc.CncJobReporter;
import com.sollevel.cnc.jobs.EntitlementApplyJob;
import com.sollevel.cnc.jobs.Job;
import com.sollevel.entitlements.data.StoredEntitlement;
import com.sollevel.events.OMCncJobEvent;
import com.sollevel.events.wifi.OMWiFiScanResultEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EntitlementEngine {
    private static EntitlementEngine instance = null;
    private EntitlementOperations operations;

    private static boolean initialized;
    /**
     * Static map from tier name to bit. The All entries are unions: All Premium Terrestrial 0xFE
     * is the OR of terrestrial tiers 1 to 7 (0x02 through 0x80).
     */
    private static HashMap<String, Long> tierBitmasks = new HashMap<>();

    private CncJobListener cncJobListener;
    private WifiScanListener wifiScanListener;

    private EntitlementEngine(Context appContext) {
        cncJobListener = new CncJobListener();
        wifiScanListener = new WifiScanListener();
        operations = new EntitlementOperations(appContext);

        // Filled in the constructor, so the map is populated when the singleton is first built.
        populateTierBitmasks();
    }

    private void populateTierBitmasks() {
        tierBitmasks.put("Open Access", 0x00000001L);
        tierBitmasks.put("Premium Terrestrial Tier 1", 0x00000002L);
        tierBitmasks.put("Premium Terrestrial Tier 2", 0x00000004L);
        tierBitmasks.put("Premium Terrestrial Tier 3", 0x00000008L);
        tierBitmasks.put("Premium Terrestrial Tier 4", 0x00000010L);
        tierBitmasks.put("Premium Terrestrial Tier 5", 0x00000020L);
        tierBitmasks.put("Premium Terrestrial Tier 6", 0x00000040L);
        tierBitmasks.put("Premium Terrestrial Tier 7", 0x00000080L);
        tierBitmasks.put("All Premium Terrestrial", 0x000000FEL);
        tierBitmasks.put("Inflight Wi-Fi Tier 1", 0x00000100L);
        tierBitmasks.put("Inflight Wi-Fi Tier 2", 0x00000200L);
        tierBitmasks.put("Inflight Wi-Fi Tier 3", 0x00000400L);
        tierBitmasks.put("Inflight Wi-Fi Tier 4", 0x00000800L);
        tierBitmasks.put("All Inflight Tier", 0x00000F00L);
        tierBitmasks.put("Customer Defined Tier 1", 0x00001000L);
        tierBitmasks.put("Customer Defined Tier 2", 0x00002000L);
        tierBitmasks.put("Customer Defined Tier 3", 0x00004000L);
        tierBitmasks.put("Customer Defined Tier 4", 0x00008000L);
        tierBitmasks.put("All customer tier", 0x0000F000L);
    }

    private boolean isTierEntitled(long tierBitmask) {
        // Any overlapping bit grants the tier. For example, pack 0x104 with All Premium
        // Terrestrial 0xFE gives 0x04, so it is entitled; with Open Access 0x01 it gives 0, so it
        // is not.
        return ((tierBitmask & operations.getNetworkPackValue()) > 0);
    }

    private void refreshEntitlements() {
        operations.refresh();
    }

    /**
     * Filters the given list in its own order, keeping each method whose mapped tier is entitled;
     * the result is a new list and the input is not changed.
     */
    public synchronized List<AccessType> getEntitledAuthMethodList(List<AccessType> authMethodList) {
        List<AccessType> entitledAuthMethodList = new ArrayList<>();
        // Declared outside the loop: an unmatched method keeps the previous tier.
        String currentAuthMthod = "";
        for (AccessType authMethod : authMethodList) {
            switch (authMethod) {
                case GIS:
                    currentAuthMthod = "All Premium Terrestrial";
                    break;
                case FHIS:
                case FHIS2:
                    currentAuthMthod = "Open Access";
                    break;
                case DS:
                    currentAuthMthod = "Open Access";
                    break;
                case GC:
                case CG:
                case FLT1:
                case FLT2:
                    currentAuthMthod = "All Inflight Tier";
                    break;
                case X8021:
                    currentAuthMthod = "All Premium Terrestrial";
                    break;
            }

            // Skips methods that come before any mapped method, because the tier is still empty at
            // that point.
            if (!StringUtils.isNullOrEmpty(currentAuthMthod)) {
                if (isTierEntitled(tierBitmasks.get(currentAuthMthod))) {
                    entitledAuthMethodList.add(authMethod);
                }
            }
        }
        return entitledAuthMethodList;
    }

    /**
     * Synchronized so that concurrent first calls create only one engine; the first caller's
     * context is kept and later contexts are ignored.
     */
    public static synchronized EntitlementEngine getInstance(Context context) {
        if (instance == null) {
            instance = new EntitlementEngine(context);
        }
        return instance;
    }

    public void applyEntitlement() {
        operations.updateActiveEntitlements();
    }

    public boolean checkIfCustomTierIsEntitled() {
        // True when any of the four customer-defined bits, 0x1000 to 0x8000, is set in the pack
        // value.
        return isTierEntitled(tierBitmasks.get("All customer tier"));
    }

    public void deleteEntitlementTable() {
        operations.clearAll();
    }

    public List<Entitlement> getAllEntitlementList() {
        return operations.getAllEntitlements();
    }

    public List<Entitlement> getValidEntitlementList() {
        return operations.getValidEntitlements();
    }

    public void initialize() {
        // The static flag makes repeated calls subscribe the listeners only once.
        if (!initialized) {
            Logger2.i("SMC.EntitlementEngine", "Initializing Entitlement Engine.");
            EventBus.getInstance().subscribe(OMCncJobEvent.class, cncJobListener);
            EventBus.getInstance().subscribe(OMWiFiScanResultEvent.class, wifiScanListener);
            initialized = true;
        }
    }

    public synchronized boolean isAuthMethodEntitled(AccessType authMethod) {
        String currentAuthMethod = "";
        // Uses the same mapping as getEntitledAuthMethodList, but here a method with no case
        // yields false instead of inheriting an earlier tier.
        switch (authMethod) {
            case DS:
            case FHIS:
            case FHIS2:
                currentAuthMethod = "Open Access";
                break;
            case GIS:
            case X8021:
                currentAuthMethod = "All Premium Terrestrial";
                break;
            case GC:
            case CG:
            case FLT1:
            case FLT2:
                currentAuthMethod = "All Inflight Tier";
                break;
        }

        if (!StringUtils.isNullOrEmpty(currentAuthMethod))
            return isTierEntitled(tierBitmasks.get(currentAuthMethod));
        else
            return false;
    }

    public void storeEntitlementData(List<StoredEntitlement> entitlementList) {
        // An empty list does nothing; otherwise each entitlement is stored one at a time through
        // operations, in list order.
        if (entitlementList.size() > 0) {
            for (StoredEntitlement entitlement : entitlementList) {
                operations.storeEntitlement(entitlement);
            }
        }
    }

    private class CncJobListener extends EventSubscriber<OMCncJobEvent> {

        @Override
        public void onEvent(final OMCncJobEvent event) {
            // Locks this listener object, so job events are handled one at a time but not in step
            // with the engine's synchronized methods.
            synchronized (this) {
                if (event != null) {
                    if (event.getType().equals(OMCncJobEvent.CncJobType.job_available)) {
                        final Job job = event.getJob();
                        String jobCommand = event.getJob().getCommand();

                        Logger2.i("SMC.EntitlementEngine", "Entitlement Job Received with command", jobCommand);

                        // Commands other than these two are ignored, and no report is sent for
                        // them.
                        switch (jobCommand) {
                            case "entitlement-update":
                                CncJobReporter.sendJobReport(job.getJobId(), JobState.IN_PROGRESS, false, "");
                                // Only IN_PROGRESS is reported here; this branch sends no
                                // completion report.
                                operations.startEntitlementDownload(job);
                                break;

                            case "entitlement-apply":
                                CncJobReporter.sendJobReport(job.getJobId(), JobState.IN_PROGRESS, false, "");
                                // Assumes every entitlement-apply job is an EntitlementApplyJob;
                                // any other Job type throws ClassCastException.
                                EntitlementApplyJob entitlementApplyJob = (EntitlementApplyJob) job;
                                // Setting the pack value changes the outcome of every later tier
                                // check, and success is then reported at once.
                                operations.setNetworkPackValue(entitlementApplyJob.getNetworkPackValue());
                                CncJobReporter.sendJobReport(job.getJobId(), JobState.COMPLETED, true, "");
                                break;
                        }
                    }
                }
            }
        }
    }

    private class WifiScanListener extends EventSubscriber<OMWiFiScanResultEvent> {

        @Override
        public void onEvent(OMWiFiScanResultEvent event) {
            if (event != null && event.getNetworkScanList().size() > 0) {
                refreshEntitlements();
            }
        }
    }
}

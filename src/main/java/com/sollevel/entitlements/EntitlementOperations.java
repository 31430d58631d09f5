package com.sollevel.entitlements;

import android.content.Context;

import app.device.Logger2;
import app.device.NamedThread;
import app.device.StringUtils;

import app.core.events.EventBus;

import com.sollevel.cnc.jobs.EntitlementUpdateJob;
import com.sollevel.cnc.jobs.Job;
import com.sollevel.cnc.storage.CncPrefs;
import com.sollevel.entitlements.data.StoredEntitlement;
import com.sollevel.events.EntitlementUpdateEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * This class handles entitlement related operations such as downloading and
 * storing of entitlement info.
 */
class EntitlementOperations
{
    /**
     * The context is also used later to reach CncPrefs, so it must stay valid for the life of this
     * object.
     */
    Context context;
    EntitlementDao dao;
    private NamedThread downloadThread;
    /**
     * Cached copy of the pack value held in CncPrefs. It is loaded at construction and rewritten
     * each time updateActiveEntitlements or setNetworkPackValue writes the preference.
     */
    private long networkPackValue;

    EntitlementOperations(Context context)
    {
        this.context = context;
        dao = EntitlementDatabaseHolder.getInstance(this.context).getDb().getEntitlementDao();
        networkPackValue = CncPrefs.getInstance(context).getCurrentNetworkPackValue();
    }

    /**
     * If now is within valid time range returns true.
     * Used to set isActive value.
     */
    private boolean isWithinValidity(Entitlement entitlement)
    {
        // We need to parse the date string to Date objects.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        String startedAt = entitlement.getStartedAt();
        String expireOn = entitlement.getExpireOn();
        try {
            Date startedAtDate = formatter.parse(startedAt);
            Date expireOnDate = formatter.parse(expireOn);
            long now = System.currentTimeMillis();
            // Both bounds are inclusive, so an entitlement counts as valid at its exact start and
            // expiry instants. A date that fails to parse makes it invalid.
            if(now >= startedAtDate.getTime() && now <= expireOnDate.getTime()) {
                return true;
            }
        } catch (ParseException e) {
            Logger2.e("SMC.EntitlementOperations", e.getMessage());
        }
        return false;
    }

    /**
     * Returns true if now is greater than or equal to the expiry date.
     * Used to check whether to mark an entitlement as inactive.
     */
    private boolean isExpired(Entitlement entitlement)
    {
        // We need to parse the date string to Date objects.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        String expireOn = entitlement.getExpireOn();
        try {
            Date expireOnDate = formatter.parse(expireOn);
            // At the exact expiry instant this and isWithinValidity both return true.
            // updateActiveEntitlements checks validity first, so that row is marked active.
            if(System.currentTimeMillis() >= expireOnDate.getTime()) {
                return true;
            }
        } catch (ParseException e) {
            Logger2.e("SMC.EntitlementOperations", e.getMessage());
        }
        return false;
    }

    /**
     * Checks if isActive state of any entitlement is out of sync with its validity dates.
     * If yes, update dB records.
     */
    private synchronized void refreshActiveState()
    {
        /*
        If any entitlement in database is having wrong value for isActive attribute,
        entries of active entitlements need to updated. So instead of updating only the
        wrong entitlement, we update everything.
        */
        boolean dBUpdateNeeded = false;
        List<Entitlement> entitlementList = getAllEntitlements();
        // An empty table has nothing to compare, so nothing is written and nothing is broadcast.
        if(entitlementList.size() > 0) {
            for(Entitlement
                entitlement : entitlementList) {
                // A single mismatch rewrites every row, because the combined pack value has to be
                // rebuilt from all active entitlements.
                if(isWithinValidity(entitlement) != entitlement.isActive()) {
                    // isActive is out of sync with the validity dates.
                    dBUpdateNeeded = true;
                }
            }
            if(dBUpdateNeeded) {
                updateActiveEntitlements();
            }
        }
    }

    /**
     * Method to broadcast update
     */
    private void broadcastUpdate()
    {
        EntitlementUpdateEvent entitlementUpdateEvent = new EntitlementUpdateEvent();
        EventBus.getInstance().broadcast(entitlementUpdateEvent);
    }

    /**
     * Updates isActive values of entitlement present in database.
     */
    synchronized void updateActiveEntitlements()
    {
        boolean dBUpdateNeeded = false;
        List<Entitlement> entitlementList = getAllEntitlements();
        if(entitlementList.size() > 0) {
            long totalPackValue = 0;
            for(Entitlement
                entitlement : entitlementList) {
                // An entitlement that has not started yet matches neither branch and keeps its
                // stored flag.
                if(isWithinValidity(entitlement)) {
                    // mark as active.
                    dao.updateEntitlementById(entitlement.getId(), true);
                    // Pack values are combined with bitwise OR, so overlapping bits count once.
                    // For example, 3 | 6 = 7 (0b011 | 0b110 = 0b111).
                    totalPackValue = totalPackValue | entitlement.getNetworkPackValue();
                    dBUpdateNeeded = true;
                } else if(isExpired(entitlement)) {
                    // mark as inactive.
                    dao.updateEntitlementById(entitlement.getId(), false);
                    dBUpdateNeeded = true;
                }
            }

            // DB updated, also update cnc preference with the calculated pack value
            if(dBUpdateNeeded) {
                Logger2.i("SMC.EntitlementOperations", "Network Pack Value Updated with pack value", totalPackValue);
                // If every touched row has expired, totalPackValue stays 0 and the stored value is
                // reset to 0.
                networkPackValue = totalPackValue;
                CncPrefs.getInstance(context).setCurrentNetworkPackValue(networkPackValue);
                broadcastUpdate();
            }
        }
    }

    /**
     * Updates the CNC preference with the given pack value. Negative values are ignored.
     *
     * @param netwrokPackValue total network pack value of valid entitlements
     */
    void setNetworkPackValue(long netwrokPackValue)
    {
        // A negative value is dropped before the field or prefs change. The last value is kept and
        // no event is broadcast.
        if(netwrokPackValue < 0){
            Logger2.i("SMC.EntitlementOperations","Negative network pack value. Entitlement server might be down.");
            return;
        }
        this.networkPackValue = netwrokPackValue;
        CncPrefs.getInstance(context).setCurrentNetworkPackValue(networkPackValue);
        broadcastUpdate();
    }

    /**
     * It starts a EntitlementDownloadThread to get entitlement info from the entitlement server.
     * Nothing is started while a previous download thread is still alive.
     *
     * @param job Job of type EntitlementUpdateJob
     */
    void startEntitlementDownload(Job job)
    {
        if(job == null)
            return;

        // Throws ClassCastException if the job is not an EntitlementUpdateJob.
        EntitlementUpdateJob entitlementJob = (EntitlementUpdateJob)job;
        String entitlementUrl = entitlementJob.getEntitlementSubscriptionsUrl(context);
        String apiKeyName = entitlementJob.getApiKeyName();
        String apiKeyValue = entitlementJob.getApiKeyValue();

        // Only one download runs at a time. A call made while the previous thread is alive does
        // nothing, and its job is dropped.
        if(downloadThread == null || !downloadThread.isAlive()) {
            downloadThread = new NamedThread(new EntitlementDownloadTask(this, entitlementUrl, apiKeyName, apiKeyValue,
                    job), "SMC.EntitlementEngine.EntitlementDownloadThread");
            downloadThread.start();
        }
    }

    /**
     * Stores fetched entitlement info to the database
     */
    void storeEntitlement(StoredEntitlement storedEntitlement)
    {
        if(storedEntitlement != null) {
            String title = StringUtils.null2Empty(storedEntitlement.getTitle());
            String id = StringUtils.null2Empty(storedEntitlement.getUserEntitlementId());
            String description = StringUtils.null2Empty(storedEntitlement.getDescription());
            long networkPackValue = storedEntitlement.getNetworkPacksValue();
            // A negative pack value rejects the whole record, not just that field.
            if(networkPackValue < 0){
                Logger2.e("SMC.EntitlementOperations","Negative network pack value. Not storing in database");
                return;
            }
            String token = StringUtils.null2Empty(storedEntitlement.getToken());
            long duration = storedEntitlement.getDuration();
            String durationUnits = StringUtils.null2Empty(storedEntitlement.getValidityType());
            String startedAt = StringUtils.null2Empty(storedEntitlement.getStartedAt());
            String expireOn = StringUtils.null2Empty(storedEntitlement.getExpireOn());

            // The new row is created with false as the last argument. updateActiveEntitlements
            // later rewrites the active flag from the dates.
            Entitlement entitlement = new Entitlement(title, id, description, networkPackValue,
                    token, duration, durationUnits, startedAt, expireOn, false);

            // Insert to DB.
            if(dao.insertEntitlement(entitlement) > 0L){
                Logger2.i("SMC.EntitlementOperations","Successfully inserted entitlement info with id:",id);
            }
        }
    }
    
    void clearAll()
    {
        // Only the table is cleared. The cached networkPackValue and the CncPrefs value are left
        // as they were.
        dao.nukeTable();
    }

    /**
     * It returns list of all Entitlement POJO in the database.
     * To get only the valid ones, use getValidEntitlements.
     *
     * @return List<Entitlement> list of entitlement POJOs.
     */
    List<Entitlement> getAllEntitlements()
    {
        return dao.getAll();
    }

    /**
     * @return Combined network pack value of the active entitlements.
     */
    long getNetworkPackValue()
    {
        // Returns the cached value, which can lag behind the table until an update or refresh
        // runs.
        return  networkPackValue;
    }

    /**
     * Gives list of only valid entitlements
     */
    List<Entitlement> getValidEntitlements()
    {
        List<Entitlement> validEntitlements = new ArrayList<Entitlement>();
        List<Entitlement> allEntitlements = dao.getAll();
        for(Entitlement entitlement : allEntitlements) {
            // Filters on the dates rather than the stored active flag, so the result is right even
            // when flags are stale.
            if(isWithinValidity(entitlement)) {
                validEntitlements.add(entitlement);
            }
        }
        return validEntitlements;
    }

    /**
     * Re-syncs the isActive state of the stored entitlements.
     */
    void refresh()
    {
        // Writes to the database only when a stored flag disagrees with its dates.
        refreshActiveState();
    }
}

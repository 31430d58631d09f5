/*
 * Runnable that fetches entitlements from a URL with the given credentials, replaces the stored
 * rows with the downloaded set and reports the outcome of the triggering job. It reads the context
 * and DAO straight from the shared EntitlementOperations and hands storage to the
 * EntitlementEngine singleton.
 */
package com.sollevel.entitlements;

import app.core.model.JobState;
import app.device.Logger2;

import com.sollevel.cnc.CncJobReporter;
import com.sollevel.cnc.jobs.Job;
import com.sollevel.entitlements.data.StoredEntitlement;
import com.sollevel.entitlements.data.UserEntitlement;
import com.sollevel.entitlements.download.EntitlementDownloader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class EntitlementDownloadTask implements Runnable {
    final EntitlementOperations operations;
    final String url, authKey, authToken;
    final Job job;

    EntitlementDownloadTask(EntitlementOperations operations, String url, String authKey, String authToken, Job job) {
        this.operations = operations;
        this.url = url;
        this.authKey = authKey;
        this.authToken = authToken;
        this.job = job;
    }


    @Override
    public void run() {
        EntitlementDownloader downloader = new EntitlementDownloader(operations.context);
        UserEntitlement downloaded = downloader.downloadEntitlement(url, authKey, authToken);
        Logger2.i("SMC.EntitlementOperations", "Downloading entitlement through url:", url);

        // Both the response and its entitlement array must be present; otherwise the job is
        // reported completed with failure and the stored rows are left untouched.
        if (downloaded != null && downloaded.getEntitlement() != null) {
            List<StoredEntitlement> entitlementList = new ArrayList<>();
            Collections.addAll(entitlementList, downloaded.getEntitlement());
            // Deleting first means rows absent from the download do not survive; an empty array
            // clears the table, stores nothing and still reports success.
            operations.dao.deleteAllEntitlements();
            EntitlementEngine.getInstance(operations.context).storeEntitlementData(entitlementList);
            CncJobReporter.sendJobReport(job.getJobId(), JobState.COMPLETED, true, "");
        } else {
            CncJobReporter.sendJobReport(job.getJobId(), JobState.COMPLETED, false, "Error");
        }
    }
}

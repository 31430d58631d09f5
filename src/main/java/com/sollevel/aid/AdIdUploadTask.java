/*
 * Runs on the thread started by AidRecordManager.startUpload. It reads the advertising ID and the
 * tracking-limit flag, adds the client ID and the device record, and hands all four to the
 * manager's submitter. If the helper or the ad info is null, the task ends without submitting
 * anything. It relies on AidRecordManager.initialize having set appContext and submitter first.
 */
package com.sollevel.aid;

import base.ads.identifier.client.AdIdHelper;
import app.policy.ActivationState;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sollevel.demeter.DemeterManager;

import org.json.JSONObject;

class AdIdUploadTask implements Runnable {
    final AidRecordManager manager;

    AdIdUploadTask(AidRecordManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        AdIdHelper adIdHelper;

        //initialize ad reading helper
        adIdHelper = AdIdHelper.getInstance(new AdIdContextProvider(this));
        if (adIdHelper != null) {
            // get ad info, 7 days in milliseconds
            AdIdHelper.AdInfo adInfo = adIdHelper.getAdvertisingIdInfo(604800000L);
            if (adInfo != null) {

                String clientId = ActivationState.getInstance(AidRecordManager.appContext).getClientID();

                // device record as JSON
                JSONObject demeterSummary = DemeterManager.getInstance(AidRecordManager.appContext).getDeviceRecord().getJSONObject();
                // Re-parses the org.json device record text into a Gson JsonObject, the type the
                // submitter embeds in the record. The cast assumes the record serialises as a JSON
                // object.
                JsonObject dv = (JsonObject) (new JsonParser()).parse(demeterSummary.toString());

                manager.submitter.submit(adInfo.getId(), adInfo.isLimitAdTrackingEnabled(), clientId, dv);
            }
        }
    }
}

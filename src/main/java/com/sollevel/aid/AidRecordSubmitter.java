/*
 * Builds ad ID records as JSON and posts them asynchronously to the feed URL given at
 * construction, acting as its own HTTP callback. submit stores the record in lastRecord before
 * posting. onResponse then queues RecordClearer on success or PendingRecordSaver on failure
 * through a main-looper Handler. Both runnables read or reset lastRecord when they run.
 */
package com.sollevel.aid;

import android.content.Context;
import android.os.Handler;

import net.ralmero.HttpClientFactory;
import net.ralmero.HttpResponse2;
import base.app.net.http.HttpResponseCallback;
import base.app.net.http.IpassHttpClient;
import app.policy.ActivationState;
import app.device.Logger2;

import com.google.gson.JsonObject;

public class AidRecordSubmitter implements HttpResponseCallback {
    private static final String TAG = "iPass.AidRecordCreator";

    Context context;
    Handler handler;
    String lastRecord;
    private String feedUrl;

    public AidRecordSubmitter(Context appContext, String feedUrl) {
        context = appContext;
        this.feedUrl = feedUrl;
        // Binds the handler to the main thread, so clearing and saving run there whichever thread
        // delivers the HTTP response.
        handler = new Handler(this.context.getMainLooper());
    }

    private void clearRecordAsync() {
        handler.post(new RecordClearer(this));
    }

    private void postRecord(String record) {
        Logger2.i(TAG, "postAdIDRecord called");

        IpassHttpClient.HttpClientBuilder builder = HttpClientFactory.getIpassHttpClientBuilder();
        builder.setConnectionTimeout(20);
        builder.setReadTimeout(20);
        builder.setFollowRedirects(true);

        IpassHttpClient client = builder.createIpassHttpClient();
        client.postAsync(1, feedUrl, record, "application/json; charset=utf-8", "iPassConnect", null, this);
    }

    private void savePendingRecordAsync() {
        handler.post(new PendingRecordSaver(this));
    }

    /**
     * Stamps the record with the current epoch milliseconds, the fixed type "adid" and version
     * "1.0". The result is whatever AidRecord.toString produces.
     */
    protected String create(String id, boolean lat, String clientId, JsonObject dv) {
        AidRecord record = new AidRecord();
        record.dv = dv;
        //current UTC time in epoch format
        record.t = System.currentTimeMillis();
        record.id = id;
        record.lat = lat;
        record.ty = "adid";
        record.ver = "1.0";
        record.cid = clientId;
        return record.toString();
    }

    @Override
    public void onResponse(HttpResponse2 lastResponse) {
        if (lastResponse.isSuccess()) {
            Logger2.i(TAG, "Successfully posted ad ID record", lastResponse.getResponseBody());
            clearRecordAsync();
        } else {
            Logger2.e(TAG, "failed to send ad ID record");
            // The runnable reads lastRecord when it runs, not now, so a submit that happens before
            // then changes which record gets saved as pending.
            savePendingRecordAsync();
        }
    }

    public void submit(String adId, boolean lat, String clientId, JsonObject dv) {
        Logger2.d(TAG, "submit called");

        // With no feed URL, nothing is created or posted, and lastRecord keeps its previous value.
        if (feedUrl != null) {
            lastRecord = create(adId, lat, clientId, dv);

            String jstr = lastRecord;

            // Falls back to the pending record saved after an earlier failed post. If neither
            // exists, the call ends without posting.
            if (jstr == null) {
                jstr = ActivationState.getInstance(context).getPendingAdIdRecord();
                if (jstr == null) {
                    Logger2.v(TAG, "record not available to submit");
                    return;
                }
            }

            postRecord(jstr);
        } else {
            Logger2.e(TAG, "feed url not available");
        }
    }
}

/*
 * Starts ad ID record uploads once the app is activated and connected. getInstance stores the
 * context and returns a lazily created singleton, or null when demeter is disabled in app
 * resources. initialize then creates the submitter, records the current connection state,
 * subscribes to connection result events and registers for client ID broadcasts. An upload starts
 * at once if the app is activated and connected, and again on each later CONNECTED event while the
 * client ID is valid.
 */
package com.sollevel.aid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import app.core.AppResources;
import app.core.events.EventBus;
import app.wifi.mds.MdsConnectionHelper;
import app.wifi.manager.ConnectionManager;
import app.core.subscriber.EventSubscriber;
import app.core.model.ConnectionStatus;
import app.policy.ActivationState;
import app.policy.DirectoryManager;
import app.device.Logger2;
import app.device.NamedThread;

import com.sollevel.events.OMConnectionResultEvent;

public class AidRecordManager {
    static String TAG = "iPass.AidRecordManager";
    /**
     * Shared with AdIdUploadTask and AdIdContextProvider. It is replaced on every getInstance
     * call, even when that call returns null.
     */
    static Context appContext;
    AidRecordSubmitter submitter;
    boolean clientIdValid;
    private boolean connected;
    private BroadcastReceiver clientIdReceiver = new ClientIdReceiver(this);
    private static AidRecordManager instance;

    private AidRecordManager() {
    }

    /**
     * Callers must handle a null result. The disable flag is checked on every call, so an instance
     * created earlier is not returned while demeter is disabled.
     */
    public static AidRecordManager getInstance(Context ctx) {
        appContext = ctx;

        // we just return if disable demeter is true
        if (appContext.getResources().getBoolean(AppResources.disable_demeter)) {
            Logger2.i("demeter is disabled, so not starting Aid thread");
            return null;
        }

        if (instance == null) {
            instance = new AidRecordManager();
        }

        return instance;

    }

    public void initialize() {
        String feedUrl = DirectoryManager.getInstance(appContext).getAidFeedUrl();

        // Must exist before the event subscription and before any startUpload, because both paths
        // end in submitter.submit.
        submitter = new AidRecordSubmitter(appContext, feedUrl);

        connected = MdsConnectionHelper.isMdsConnected(appContext) ||
                ConnectionManager.getsInstance(appContext).isConnected();

        EventBus.getInstance()
                .subscribe(OMConnectionResultEvent.class, new ConnectionResultListener());

        registerClientIdReceiver();

        String clientId = ActivationState.getInstance(appContext).getClientID();
        // A null client ID or the value "00000" counts as invalid. Only the CONNECTED event path
        // checks this flag; the start-up upload below does not.
        if (clientId != null && clientId.compareTo("00000") != 0)
            clientIdValid = true;
        else
            clientIdValid = false;

        // If the app is activated but not connected, the upload waits for a CONNECTED event.
        if (ActivationState.getInstance(appContext).getAppActivatedState() == 1) {
            if (connected) {
                startUpload();
            } else {
                Logger2.i(TAG, "not connected, pending submit ");
            }
        }
    }

    private void registerClientIdReceiver() {
        Logger2.i(TAG, "registering for client id intent");

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fendaTro.OpenMobile.ClientIDReceived");
        LocalBroadcastManager.
                getInstance(appContext).
                registerReceiver(clientIdReceiver, filter);
    }

    final void startUpload() {
        Thread thread;
        // Each call starts a new thread, so repeated CONNECTED events produce repeated
        // submissions.
        thread = new NamedThread(new AdIdUploadTask(this), "iPass.AidRecordUpload");
        thread.start();
    }

    private class ConnectionResultListener extends EventSubscriber<OMConnectionResultEvent> {
        @Override
        public void onEvent(OMConnectionResultEvent event) {
            ConnectionStatus status = event.getStatus();

            // Statuses other than these three leave connected unchanged.
            if (status == ConnectionStatus.CONNECTED) {
                connected = true;
                if (clientIdValid)
                    startUpload();
                else
                    Logger2.e(TAG, "valid client id not available to post record");
            } else if (status == ConnectionStatus.DISCONNECTED ||
                    status == ConnectionStatus.CONNECTION_FAILED) {
                connected = false;
            }
        }
    }
}

/*
 * Runs one forced log collection for the log type named by an OMForceCollectLogsEvent, then starts
 * an upload with the event's callback. For the cnc, activation and connection types, it increments
 * the matching transaction counter, collects logs synchronously under the resulting transaction
 * id, and resets that id afterward, so each forced collection gets its own id. Any other type
 * collects nothing but still uploads.
 */
package com.sollevel.jsonlog;

import com.sollevel.events.OMForceCollectLogsEvent;
import com.sollevel.jsonlog.logger.ActivationTransaction;
import com.sollevel.jsonlog.logging.CncTransaction;
import com.sollevel.jsonlog.logger.JsonLogger;

class ForceCollectTask implements Runnable
{
    final JsonLogManager.ForceCollectListener listener;
    final OMForceCollectLogsEvent event;
    final JsonLogManager manager;
    
    ForceCollectTask(JsonLogManager.ForceCollectListener listener, OMForceCollectLogsEvent event, JsonLogManager jsonLogManager)
    {
        this.listener = listener;
        this.event = event;
        this.manager = jsonLogManager;
    }

    @Override
    public void run()
    {
        // A null log type makes the string switch throw NullPointerException, so no upload happens
        // either.
        String logType = event.getLogType();
        switch(logType)
        {
            case "cnc":
                CncTransaction.incrementCounter();
                LogCollector.getInstance(manager.context).collectCncLogsInSync(CncTransaction.getTransactionId(), 
                        event.getFailureType(), event.getReason(), event.getHttpStatusCode(), 
                        event.isServiceConfigPresent(), event.getClientStatus());
                CncTransaction.resetTransactionId();
                break;
    
            case "activation":
                ActivationTransaction.incrementCounter();
                LogCollector.getInstance(manager.context).
                collectActivationLogsInSync(ActivationTransaction.getTransactionId(), event.getReason());
                ActivationTransaction.resetTransactionId();
                break;
            case "connection":
                JsonLogger.incrementCounter();
                LogCollector.getInstance(manager.context).collectConnectionLogsInSync(
                        JsonLogger.getTransactionId(), "", "", null, false);
                JsonLogger.resetTransactionId();
                break;
        }
        // Reached after every matched or unmatched non-null type, so an unknown type still
        // triggers an upload.
        manager.uploader.upload(event.getLogUploadCallback());
    }
}

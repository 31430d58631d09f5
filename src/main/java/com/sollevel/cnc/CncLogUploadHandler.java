/*
 * Requests log collection after a CNC failure by broadcasting an OMForceCollectLogsEvent with
 * source "cnc" and the failure details. The event also records whether service configuration has
 * been retrieved, judged by whether its query URL is set.
 */
package com.sollevel.cnc;

import android.content.Context;

import app.core.events.EventBus;
import app.device.StringUtils;
import com.sollevel.cnc.config.ServiceConfigManager;
import com.sollevel.events.OMForceCollectLogsEvent;
import com.sollevel.jsonlog.logging.CncTransaction;

/**
 * A class that collects cnc logs
 */
public class CncLogUploadHandler
{
    private Context context;
    
    CncLogUploadHandler(Context ctx)
    {
        this.context = ctx;
    }
    
    void uploadLogs(String failureType, String reason, String clientStatus, String attribute)
    {
        CncTransaction.i("SMC.CncLogUploadHandler", "uploading cnc logs for failure type: ", failureType);
        
        OMForceCollectLogsEvent forceEvent;
        String apiUrl = ServiceConfigManager.getInstance(context).getKronosRestApQueryUrl();
        // Set to false when the query URL is null or empty, so subscribers can tell that
        // configuration is missing.
        boolean configExists = true;
        
        // If API url is null or empty, service config has not been retrieved
        if (StringUtils.isNullOrEmpty(apiUrl)) {
            configExists = false;
        }
        
        // The constructor order is failureType, attribute, reason, configExists, clientStatus;
        // attribute comes before reason, unlike this method's parameters.
        forceEvent = new OMForceCollectLogsEvent(null, "cnc", failureType,
                attribute, reason, configExists, clientStatus);
        EventBus.getInstance().broadcast(forceEvent);
    }
}

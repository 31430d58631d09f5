package com.sollevel.cnc;

import app.core.events.EventBus;
import app.core.model.JobState;
import app.device.StringUtils;
import com.sollevel.events.OMCncJobReportEvent;
import com.sollevel.jsonlog.logging.CncTransaction;

/**
 * A class that reports job status updates to other plugins who desire to.
 */
public class CncJobReporter
{
    
    /**
     * Broadcasts only for a non-empty id still in CncJobHandler's job map, and status must be
     * non-null. A null reason is sent as "".
     */
    public static void sendJobReport(String jobId, JobState status, boolean success, String reason)
    {
        if (!StringUtils.isNullOrEmpty(jobId)) {
            CncTransaction.i("SMC.CncJobReport", "sending cnc job report for job id=",
                    jobId, " Status=", status.toString());
            
            // Check if job with id "jobId" is in the list of current jobs
            if (CncJobHandler.getJob(jobId) == null) {
                CncTransaction.i("SMC.CncJobReport", "Job with id:", jobId,
                        " is not in the current job list. Aborting !!");
                return;
            }

            // Broadcast job report event
            OMCncJobReportEvent cncEvent = new OMCncJobReportEvent(jobId,
                    CncJobHandler.getJob(jobId).getCommand(), status, success, StringUtils.null2Empty(reason));
            EventBus.getInstance().broadcast(cncEvent);
        }
    }
}

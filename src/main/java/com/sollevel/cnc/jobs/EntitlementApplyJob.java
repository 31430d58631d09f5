/*
 * Job for entitlement-apply that exposes the networkPacksValue entry as a long.
 */
package com.sollevel.cnc.jobs;

import java.util.HashMap;

public class EntitlementApplyJob extends AbstractJob
{
    EntitlementApplyJob(String jobId, String command, HashMap<String, String> jobData)
    {
        super(EntitlementApplyJob.class.getName(), jobId, command, jobData);
    }

    /**
     * A missing key gives an empty string, so Long.parseLong throws NumberFormatException, just as
     * it does for any non-numeric value.
     */
    public long getNetworkPackValue()
    {
        return Long.parseLong(super.getJobData("networkPacksValue"));
    }
}

/*
 * Job for device-suspend; it adds nothing beyond the base data and state.
 */
package com.sollevel.cnc.jobs;

import java.util.HashMap;

public class DeviceSuspendJob extends AbstractJob
{
    DeviceSuspendJob(String jobId, String command, HashMap<String, String> jobData)
    {
        super(DeviceSuspendJob.class.getName(), jobId, command, jobData);
    }
}

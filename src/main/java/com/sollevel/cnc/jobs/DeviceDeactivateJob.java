/*
 * Job for device-deactivate; it adds nothing beyond the base data and state.
 */
package com.sollevel.cnc.jobs;

import java.util.HashMap;

public class DeviceDeactivateJob extends AbstractJob
{
    DeviceDeactivateJob(String jobId, String command, HashMap<String, String> jobData)
    {
        super(DeviceDeactivateJob.class.getName(), jobId, command, jobData);
    }
}
